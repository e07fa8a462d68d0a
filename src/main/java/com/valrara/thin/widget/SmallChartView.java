/*
 * Compact variant of the base chart: it keeps the parent's drawing and data handling but replaces
 * paint sizes and colours, axis start offsets, point and value-bubble drawables, and the measured
 * size, all scaled by PathConfig factors. init calls super.init first, so every setting here
 * overrides a parent default rather than being overwritten by it.
 */
package com.valrara.thin.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.valrara.thin.R;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.model.WeightInfo;

import java.util.List;

/**
 * @brief 自定义折线图控件
 */
public class SmallChartView extends ChartView {
	public SmallChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SmallChartView(Context context) {
		super(context);
		init();
	}

	@Override
	protected void init() {
		super.init();
		mRowLinePaint.setTextSize(14 * PathConfig.widthScale);// 设置坐标上的数字大小

		mXTextPaint.setTextSize(20 * PathConfig.widthScale);
		mXTextPaint.setColor(getResources().getColor(R.color.chart_small_x_line));

		mWeightValuePaint.setTextSize(16 * PathConfig.widthScale);

		mDataLinePaint.setStrokeWidth(6 * PathConfig.heightScale);
		mDataLinePaint.setColor(getResources().getColor(R.color.chart_small_data_line));// 数据线颜色

		// The chained assignments leave the y-axis start, the first week mark and the first number
		// mark all at 30 units; with widthScale 1.5 each is 45 px.
		mY_startX = 30 * PathConfig.widthScale;// y轴起始标记
		mX_startX = mY_startX;// 第一周标记位置
		mY_startY = mX_startX;// 第一个数字标记位置
		mX_startY = 220 * PathConfig.heightScale;

		mShowText = false;
	}

	@Override
	protected int getPointRes() {// 坐标点
		return R.drawable.weight_small_point;
	}

	@Override
	protected int getValueBgRes() {
		return R.drawable.weight_small_value_bg;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the specs from the parent layout and always reports a fixed 470 by 280 size,
		// both scaled by heightScale; at heightScale 2 that is 940 by 560 px.
		setMeasuredDimension((int) (470 * PathConfig.heightScale), (int) (280 * PathConfig.heightScale));
	}

	@Override
	protected float getViewHeight() {
		return 160 * PathConfig.heightScale;
	}

	@Override
	protected float getChartHeight() {
		return 160 * PathConfig.heightScale;
	}

	@Override
	protected float getChartWidth() {
		return 470 * PathConfig.heightScale;
	}

	@Override
	public void setWeightData(List<WeightInfo> weightDatas, float max) {
		super.setWeightData(weightDatas, max);
		// Set after the parent call so this shift replaces whatever value the parent's
		// setWeightData leaves in mMoveX.
		mMoveX = 10 * PathConfig.widthScale;// 移动的x轴距离
	}
}
