/*
 * Draws a horizontally scrollable weight line chart: dashed grid and y labels, an optional dashed
 * target line, S-shaped curves joining consecutive weights, and point bitmaps, value bubbles and
 * date labels. setWeightData must run first, since it sets the column width mX_Range, the row
 * height mY_Range and the value scale that onDraw, scrollChart and onSingleTapUp read. Drags reach
 * scrollChart through onScroll; flings start the Scroller, and each onDraw calls onUpdate to feed
 * its movement into scrollChart. The shared mMoveIndex and mMoveX choose which points are in view,
 * and taps on a drawn point go to the OnClickListener.
 */
package com.valrara.thin.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.model.WeightInfo;
import com.valrara.thin.util.image.BitmapCache;

import java.util.Arrays;
import java.util.List;

/**
 * 增重图
 */
public class ChartView extends View implements GestureDetector.OnGestureListener {
	/**
	 * setWeightData makes mX_Range twice the usable width divided by this, so each point takes two
	 * columns: three points per screen, with a vertical grid line every half point. At 720 px wide
	 * that is (720-60)/6*2 = 220 px per point.
	 */
	public final int COLUMN_NUMBER = 6;
	/**
	 * Count of horizontal grid lines and y labels; setLabelY and setWeightData each build exactly
	 * five labels, and onDraw's loop relies on the two agreeing.
	 */
	public final int ROW_NUMBER = 5;
	
	/**
	 * y轴开始坐标
	 */
	public final int Y_START_X = 30;
	/**
	 * Y_START_Y plus Y_HEIGHT equals X_START_Y, and mY_Range is a quarter of Y_HEIGHT, so the top
	 * grid line (row 4) lands at this y.
	 */
	public final int Y_START_Y = 130;
	/**
	 * x轴开始坐标
	 */
	public final int X_START_Y = 450;
	/**
	 * y轴高度
	 */
	public final int Y_HEIGHT = 320;
	
	public String mTitle;
	
	protected String[] mLabelX;
	protected String[] mLabelY;
	protected Paint mTitleTextPaint;
	protected Paint mWeightValuePaint;
	protected Paint mRowLinePaint;
	protected Paint mYTextPaint;
	protected Paint mXTextPaint;
	protected Paint mDataLinePaint;
	protected Paint mTargetPaint;
	protected Paint mTargetTextPaint;
	/**
	 * Consulted in init for the point and bubble bitmaps, keyed by "chart_" plus the resource id.
	 */
	private BitmapCache mImageCache;
	/**
	 * Stays null when there is no cache or decoding runs out of memory; onDraw then skips the
	 * bitmap and places the value text by the fixed offset alone.
	 */
	protected Bitmap mWeightPoint;
	protected Bitmap mWeightValueBg;
	
	/**
	 * y轴开始坐标
	 */
	protected float mY_startX;
	protected float mY_startY;
	/**
	 * x轴开始坐标
	 */
	protected float mX_startX;
	protected float mX_startY;
	
	protected Path mAreaPath;
	protected Path mLinePath;
	/**
	 * x轴数据间距
	 */
	protected float mX_Range;
	/**
	 * y轴数据间距
	 */
	protected float mY_Range;
	
	/**
	 * Reset to -1 by setWeightData and otherwise only handed to the OnScrollListener callbacks.
	 */
	protected int mSelectedIndex = -1;
	
	/**
	 * Weight data
	 */
	protected float[] mData;
	
	/**
	 * Target weight data
	 */
	protected float mTargetWeight;
	
	/**
	 * y轴数值初始点
	 */
	protected int mMinValueY;
	/**
	 * y轴数值所占的比例
	 */
	protected float mScaleY;
	
	/**
	 * 当前有数据的开始
	 */
	protected int mMoveIndex;
	
	/**
	 * 滚动距离X
	 */
	protected float mMoveX;
	
	protected Scroller mScroller = null;
	
	private GestureDetector mDetector;
	
	protected boolean mShowText = true;
	
	/**
	 * Scroller x at the previous onUpdate frame; zero, set by onFling, marks the first frame so
	 * its delta is taken from the start position.
	 */
	private float mLastFinalX;
	
	/**
	 * Set on the canvas in onDraw so every paint and bitmap is drawn anti-aliased and filtered,
	 * including paints that do not enable anti-aliasing themselves.
	 */
	private PaintFlagsDrawFilter mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|
			Paint.FILTER_BITMAP_FLAG);
	
	/**
	 * Kept beside mData so a tapped index maps back to the WeightInfo it came from.
	 */
	private List<WeightInfo> mDataInfoList;

	public ChartView(Context context) {
		super(context);
		init();
	}

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	/**
	 * Called by both constructors. Text sizes and dash lengths are multiplied by widthScale and
	 * the data stroke by heightScale, and the axis origins are the layout constants scaled the
	 * same way. An OutOfMemoryError while loading bitmaps returns early, leaving the failed bitmap
	 * null and skipping the switch to a software layer.
	 */
	protected void init() {
		mImageCache = ThinApp.instance.getCache();
		
		mScroller = new Scroller(getContext());
		mDetector = new GestureDetector(getContext(), this);

		Resources resources = getResources();
		mRowLinePaint = new Paint();
		mRowLinePaint.setColor(resources.getColor(R.color.chart_dash_line));
		mRowLinePaint.setStyle(Paint.Style.STROKE);
		DashPathEffect effects = new DashPathEffect(new float[]{14*PathConfig.widthScale,6*PathConfig.widthScale},1);
		mRowLinePaint.setPathEffect(effects);
		
		mYTextPaint = new Paint();
		mYTextPaint.setColor(mRowLinePaint.getColor());
		mYTextPaint.setTextSize(22*PathConfig.widthScale);
		
		mTargetPaint = new Paint();
		mTargetPaint.setColor(resources.getColor(R.color.chart_target_line));
		mTargetPaint.setStyle(Paint.Style.STROKE);
		
		mTargetTextPaint = new Paint();
		mTargetTextPaint.setColor(mTargetPaint.getColor());
		mTargetTextPaint.setTextSize(16*PathConfig.widthScale);
		mTargetTextPaint.setTextAlign(Paint.Align.CENTER);
		DashPathEffect targetEffects = new DashPathEffect(new float[]{14*PathConfig.widthScale,6*PathConfig.widthScale},1);
		mTargetPaint.setPathEffect(targetEffects);
		
		mXTextPaint = new Paint();
		mXTextPaint.setTextSize(22*PathConfig.widthScale);
		mXTextPaint.setColor(resources.getColor(R.color.theme_green));
		
		mWeightValuePaint = new Paint();
		mWeightValuePaint.setTextSize(22*PathConfig.widthScale);
		mWeightValuePaint.setColor(Color.WHITE);
		mWeightValuePaint.setTextAlign(Paint.Align.CENTER);
		mWeightValuePaint.setAntiAlias(true);
		
		mTitleTextPaint = new Paint();
		mTitleTextPaint.setTextSize(28*PathConfig.widthScale);
		mTitleTextPaint.setColor(mXTextPaint.getColor());
		mTitleTextPaint.setAntiAlias(true);
		mTitleTextPaint.setTextAlign(Paint.Align.CENTER);
		
		mDataLinePaint = new Paint();
		mDataLinePaint.setColor(mXTextPaint.getColor());
		mDataLinePaint.setAntiAlias(true);
		mDataLinePaint.setStyle(Paint.Style.STROKE);
		mDataLinePaint.setStrokeWidth(8*PathConfig.heightScale);
		
		mAreaPath = new Path();
		mLinePath = new Path();		
		
		mY_startX = Y_START_X*PathConfig.widthScale;
		mY_startY = Y_START_Y*PathConfig.heightScale;
		mX_startX = mY_startX;
		mX_startY = X_START_Y*PathConfig.heightScale;
		
		try {
			if(mImageCache!=null) {
				// The cache is checked first; on a miss the resource is decoded and scaled, and
				// the result is not put back into the cache here.
				BitmapDrawable accountDraw = mImageCache.getBitmapDrawable("chart_"+getPointRes());
				if(accountDraw!=null) {
					mWeightPoint = accountDraw.getBitmap();
				} else {
					mWeightPoint = loadBitmap(getPointRes());
				}
				
				accountDraw = mImageCache.getBitmapDrawable("chart_"+getValueBgRes());
				if(accountDraw!=null) {
					mWeightValueBg = accountDraw.getBitmap();
				} else {
					mWeightValueBg = loadBitmap(getValueBgRes());
				}
			}			
		} catch(OutOfMemoryError e) {
			return;
		}
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	
	 @Override
     protected void onDetachedFromWindow() {
         super.onDetachedFromWindow();
     }
	
	protected int getPointRes() {
		return R.drawable.weight_point;
	}
	
	protected int getValueBgRes() {
		return R.drawable.weight_value_bg;
	}
	
	/**
	 * Scales both sides by widthScale to keep the aspect ratio, e.g. a 40x30 image at scale 1.5
	 * becomes 60x45. The unscaled copy is recycled only when createScaledBitmap returned a
	 * different object, since it may return the source itself.
	 */
	private Bitmap loadBitmap(int resID) {
		Bitmap bit = BitmapFactory.decodeResource(getResources(), resID);
		float scale = PathConfig.widthScale;
		if(scale!=1) {
			Bitmap result = Bitmap.createScaledBitmap(bit, (int)(scale*bit.getWidth())
					, (int)(PathConfig.widthScale*(bit.getHeight())), true);
			if(result!=bit) bit.recycle();
			return result;
		} else {
			return bit;
		}		
	}
	
	/**
	 * Call only when the view will not draw again: the fields still hold the recycled bitmaps, and
	 * onDraw draws any non-null one.
	 */
	public void recycleBitmap() {
		if(mWeightValueBg!=null) mWeightValueBg.recycle();
		if(mWeightPoint!=null) mWeightPoint.recycle();
	}
	
	/**
	 * Ignores the parent's measure specs and always takes the full screen width and 560 scaled
	 * pixels of height.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(PathConfig.screenWidth, (int)(560*PathConfig.heightScale));
	}
	

	/**
	 * Draws in layers: horizontal grid and y labels, the vertical half-column grid, the target
	 * line, the unit caption, then (only with data) clipped curve segments, then points, bubbles
	 * and x labels without the clip. Both data loops and onSingleTapUp compute the same positions,
	 * so a change to one must be mirrored in the others.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(mPaintFlagsDrawFilter);
		
		mXTextPaint.setTextAlign(Paint.Align.LEFT);
		
		if(mLabelY!=null){
			//横坐标
			for(int i = 0;i < ROW_NUMBER; i++){
				mLinePath.reset();
				mLinePath.moveTo(mX_startX, mX_startY-i*mY_Range);
				mLinePath.lineTo(getWidth()-mX_startX, mX_startY-i*mY_Range);
				canvas.drawPath(mLinePath, mRowLinePaint);
				//纵坐标
				canvas.drawText(mLabelY[i], mX_startX, mX_startY-i*mY_Range-10*PathConfig.heightScale, mYTextPaint);
			}
		}
		
		//竖坐标
		if(mData!=null) {
			for(int i = -1;i < COLUMN_NUMBER+1; i++){
				float currentX = mX_startX+i*mX_Range/2-mMoveX;
				// Lines are kept right of the first point slot (a fifth of a column when there are
				// fewer than four points) and left of the right margin, so lines scrolled past
				// either edge are not drawn.
				if(currentX>=mX_startX+mX_Range/(mData.length<4?5:2)&&currentX<getWidth()-mX_startX-(mData.length<4?mX_Range/2-1:0)) {
					mLinePath.reset();
					mLinePath.moveTo(currentX, mX_startY-(ROW_NUMBER-1)*mY_Range);
					mLinePath.lineTo(currentX, mX_startY);
					canvas.drawPath(mLinePath, mRowLinePaint);
				}
			}
		}
		
		// 绘制图中的目标线条
		if(mTargetWeight > 0) {
			// Converts kilograms to a y pixel: with mMinValueY 56 and mScaleY 0.025, a 60 kg
			// target sits (60-56)/0.025 = 160 px above the x axis.
			float targetPointY = mX_startY - (mTargetWeight-mMinValueY)/mScaleY;
			// 目标线超出图形范围
			if(targetPointY>mX_startY) {
				targetPointY = mX_startY + 10*PathConfig.heightScale;
			} else if(targetPointY<(mX_startY-(ROW_NUMBER-1)*mY_Range)) {
				targetPointY = (mX_startY-(ROW_NUMBER-1)*mY_Range) + 20*PathConfig.heightScale;
			}
			mLinePath.reset();
			mLinePath.moveTo(mX_startX, targetPointY);
			mLinePath.lineTo(getChartWidth()-mX_startX, targetPointY);
			canvas.drawPath(mLinePath, mTargetPaint);
			
			canvas.drawText("目标", getChartWidth()-mX_startX-20*PathConfig.widthScale, targetPointY-6*PathConfig.heightScale, mTargetTextPaint);
			canvas.drawText(""+mTargetWeight, getChartWidth()-mX_startX-20*PathConfig.widthScale, targetPointY+18*PathConfig.heightScale, mTargetTextPaint);
		}
		
		if(mShowText) canvas.drawText("单位：kg", mY_startX, 30*PathConfig.heightScale, mYTextPaint);
		
		// Without data only the grid, target line and caption are drawn, and onUpdate is not
		// reached, so no fling is driven and no scrollStop is reported.
		if(mData==null) return ;
		
		canvas.save();
		
		// The clip hides curve parts scrolled past the first slot or the right margin, while
		// off-screen neighbours still supply the segment ends.
		canvas.clipRect(mX_startX+mX_Range/2-1*PathConfig.widthScale, 0, getWidth()-mX_startX, getHeight());
		mXTextPaint.setTextAlign(Paint.Align.CENTER);
		for(int i = -1;i < 4; i++){
			// i covers one slot before and one after the three visible ones. With 10 points,
			// mMoveIndex 0, mX_Range 220 and mMoveX 0, indexes run 6 to 10; index 10 is skipped,
			// and points 7, 8 and 9 sit at x 140, 360 and 580. Negative mMoveIndex shows older
			// points.
			int index = mData.length-3+i + mMoveIndex;
			float column_cx = mX_startX+mX_Range/2+i*mX_Range - mMoveX;
			float pointX = 0;
			if(index<mData.length&&index>-1) {
				// With one or two points everything shifts left by mX_Range divided by the count,
				// e.g. 110 px for two points.
				pointX = column_cx-(mData.length<3?mX_Range/mData.length:0);
				float pointY = mX_startY-(mData[index]-mMinValueY)/mScaleY;
				index++;
				if(index<mData.length) {
					float endPointX = pointX+mX_Range;
					float endPointY = mX_startY-(mData[index]-mMinValueY)/mScaleY;

					float middleX = pointX+(endPointX-pointX)/2;
					float middleY = pointY+(endPointY-pointY)/2;
					
					// Each segment is two quadratic halves meeting at the chord's midpoint;
					// getPoint bends the first half one way and the second the other, giving an S
					// shape.
					float[] tp = getPoint(pointX,pointY, middleX,middleY, 15,0);
					
					mAreaPath.reset();
					mAreaPath.moveTo(pointX, pointY);
					mAreaPath.quadTo(tp[0], tp[1], middleX, middleY);
					
					tp = getPoint(middleX,middleY, endPointX,endPointY, 15,-1);
					mAreaPath.quadTo(tp[0], tp[1], endPointX, endPointY);
					canvas.drawPath(mAreaPath, mDataLinePaint);
				}
			}
		}
		
		canvas.restore();
		
		for(int i = -1;i < 4; i++){
			int index = mData.length-3+i + mMoveIndex;
			float column_cx = mX_startX+mX_Range/2+i*mX_Range - mMoveX;
			float pointX = 0;
			if(index<mData.length&&index>-1) {
				pointX = column_cx-(mData.length<3?mX_Range/mData.length:0);
				// Same bounds as the vertical grid lines, tested per point because this pass is
				// not clipped.
				if(pointX<mX_startX+mX_Range/(mData.length<4?5:2)||pointX>=getWidth()-mX_startX) {
					continue;
				}
				float pointY = mX_startY-(mData[index]-mMinValueY)/mScaleY;
				//画点
				if(mWeightPoint!=null) canvas.drawBitmap(mWeightPoint, pointX-mWeightPoint.getWidth()/2
						, pointY-mWeightPoint.getHeight()/2, mWeightValuePaint);
				// The bubble's bottom sits 20 scaled px above the point, and the value text's
				// baseline is at the bubble's vertical middle.
				if(mWeightValueBg!=null) canvas.drawBitmap(mWeightValueBg, pointX-mWeightValueBg.getWidth()/2
						, pointY-20*PathConfig.heightScale-mWeightValueBg.getHeight(), mWeightValuePaint);
				canvas.drawText(String.valueOf(mData[index]), pointX
						, pointY-20*PathConfig.heightScale-(mWeightValueBg!=null?mWeightValueBg.getHeight()/2:0), mWeightValuePaint);
				//画横坐标文字
				if(mLabelX!=null&&index<mLabelX.length) {
					// Placed getHeight()/10 below the axis, e.g. 56 px in a 560 px tall view.
					canvas.drawText(mLabelX[index], pointX, mX_startY+getHeight()/10, mXTextPaint);
				}
			}
		}

		// Each frame advances a running fling. scrollChart posts the next invalidate, so this
		// keeps drawing until the scroller finishes. After that, every draw reports scrollStop.
		onUpdate();
	}
	
	/**
	 * 根据数据的最大值与最小值设置y轴刻度
	 * @param mData
	 */
	protected void setLabelY(float[] mData) {
		// Sorting a clone finds the minimum and maximum while mData keeps its date order. At least
		// one value is required, as data[0] is read.
		float[] data = mData.clone();
		Arrays.sort(data);
		float minData = data[0];
		float maxData = data[data.length-1];
		
		int average = getAverage(mData);
		//设置两遍刻度,如果y轴只显示五个数值,则中间那个刻度固定为数据平均值
		int range = (int)Math.max(Math.max(Math.abs(average-minData), Math.abs(average-maxData)), 1.0F);
		mLabelY = new String[5];
		for(int i = 0;i < mLabelY.length; i++) {
			mLabelY[i] = String.valueOf(average+range*(i-2));
		}
		mMinValueY = average-range*2;
		// Kilograms per pixel: four steps span the chart height, so 8 kg over 320 px gives 0.025.
		mScaleY = range*4/getChartHeight();
	}
	
	/**
	 * The sum divided by the count, truncated toward zero, so 180.5/3 gives 60; an empty array
	 * gives NaN, which the cast turns into 0.
	 */
	public static int getAverage(float[] mData) {
		int result = 0;
		int len = mData.length;
		float sum = 0;
		for(float data : mData) {
			sum += data;
		}
		result = (int)(sum/len);
		return result;
	}
	
	protected float getChartWidth() {
		return PathConfig.screenWidth;
	}
	
	protected float getChartHeight() {
		return Y_HEIGHT*PathConfig.heightScale;
	}
	
	protected float getViewHeight() {
		return Y_HEIGHT*PathConfig.heightScale;
	}
	
	/**
	 * A non-empty list puts times in mLabelX and weights in mData and fits the y scale to them; a
	 * null or empty list clears mData and uses fixed 40 to 80 kg labels. Either way the scroll
	 * position returns to the newest points and the column and row spacing are recomputed before
	 * the redraw.
	 */
	public void setWeightData(List<WeightInfo> list, float targetWeight) {
		mDataInfoList = list;
		mTargetWeight = targetWeight;
		if(list==null || list.size()==0) {
			mLabelY = new String[]{"40","50","60","70","80"};
			mMinValueY = 40;
			mSelectedIndex = -1;
			mMoveIndex = 0;
			mMoveX = 0;
			mData = null;
			// 40 kg over the whole chart height, so the fixed labels run from 40 at the axis to 80
			// on the top line.
			mScaleY = 40/getChartHeight();
		} else {
			String[] weightTime = new String[list.size()];
			float[] weightValue = new float[list.size()];
			int i = 0;
			for(WeightInfo info : list) {
				weightTime[i] = info.time;
				weightValue[i] = info.weight;
				i++;
			}
			mLabelX = weightTime;
			mData = weightValue;
			//根据数据值设置Y刻度
			setLabelY(mData);
			mSelectedIndex = -1;
			mMoveIndex = 0;
			mMoveX = 0;
		}
		mX_Range = (getChartWidth()-60*PathConfig.widthScale)/COLUMN_NUMBER*2;
		mY_Range = getChartHeight()/4;
		mMoveIndex = 0;
		invalidate();
	}
	
	/**
	 * Returns a quadratic control point for the chord from (x1,y1) to (x2,y2): the apex of a
	 * triangle over the chord with base angles of num degrees, taken from one end or the other,
	 * with signs flipped, depending on x_y and whether y2 is above y1. For (0,0) to (100,0) and
	 * num 15, x_y 0 gives (50, -13.4) and x_y -1 gives (50, 13.4). A chord of zero length makes
	 * acos yield NaN.
	 */
	public static float[] getPoint(float x1, float y1, float x2, float y2,int num, int x_y) {
		float distenceX = (x1+x2)/2-x1;
		float distenceY = (y1+y2)/2-y1;
		float Pline = (float) Math.sqrt(distenceX*distenceX+distenceY*distenceY);
		float angle = (float) Math.acos((distenceX)/(Pline));
		float d = (float) (Math.PI*num)/180;
		angle = angle-d;
		Pline = (float) (Pline/Math.cos(d));
		
		float[] pointCenter;
		if(y2<y1) {
			if(x_y==0) {
				pointCenter = new float[] {(float) (x2+(-Pline)*Math.cos(angle)),
						(float) (y2+(Pline)*Math.sin(angle))};
			} else {
				pointCenter = new float[] {(float) (x1+(Pline)*Math.cos(angle)),
						(float) (y1+(-Pline)*Math.sin(angle))};
			}
		} else {
			if(x_y==0) {
				pointCenter = new float[] {(float) (x1+(Pline)*Math.cos(angle)),
						(float) (y1+(Pline)*Math.sin(angle))};
			} else {
				pointCenter = new float[] {(float) (x2+(-Pline)*Math.cos(angle)),
						(float) (y2+(-Pline)*Math.sin(angle))};
			}
		}

		return pointCenter;
	}
	

	
	/**
	 * Any touch stops a running fling before the detector sees the event, so touching the chart
	 * halts scrolling at once.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(mScroller!=null&&!mScroller.isFinished()){
			mScroller.forceFinished(true);
		}
		return mDetector.onTouchEvent(event);
	}
	
	public float getTargetWeight() {
		return mTargetWeight;
	}
	
	public void setTargetWeight(float weight) {
		this.mTargetWeight = weight;
		postInvalidate();
	}

	/**
	 * Returning true claims the gesture, so the detector receives the following events and can
	 * report scrolls, flings and taps.
	 */
	@Override
	public boolean onDown(MotionEvent event) {
		return true;
	}

	/**
	 * Flings a virtual x from 0, bounded to ten columns either way, using only horizontal
	 * velocity; onUpdate turns its progress into per-frame deltas.
	 */
	@Override
	public boolean onFling(MotionEvent startEvent, MotionEvent endEvent, float velocityX,
			float velocityY) {
		if(mScroller!=null) {
			mScroller.fling(0, 0, (int)velocityX, 0, -(int)mX_Range*10, (int)mX_Range*10, 0, 0);
			mLastFinalX = 0;
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent event) {
		
	}

	@Override
	public boolean onScroll(MotionEvent startEvent, MotionEvent endEvent, float distanceX,
			float distanceY) {
		scrollChart(distanceX,0);
		return true;
	}

	@Override
	public void onShowPress(MotionEvent event) {
		
	}

	/**
	 * Hit-tests the same positions onDraw uses, within 20 px scaled by widthScale on both axes,
	 * and reports the first match; the tap is consumed whether or not a point is hit.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		if(mClickListener!=null&&mData!=null&&mDataInfoList!=null) {
			float event_x = event.getX();
			float event_y = event.getY();
			for(int i = -1;i < 4; i++){
				int index = mData.length-3+i + mMoveIndex;
				float column_cx = mX_startX+mX_Range/2+i*mX_Range - mMoveX;
				if(index<mData.length&&index>-1) {
					float pointX = column_cx-(mData.length<3?mX_Range/mData.length:0);
					if(pointX<mX_startX+mX_Range/(mData.length<4?5:2)||pointX>=getWidth()-mX_startX) {
						continue;
					}
					float pointY = mX_startY-(mData[index]-mMinValueY)/mScaleY;
					if(Math.abs(event_x-pointX)<20*PathConfig.widthScale&&Math.abs(event_y-pointY)<20*PathConfig.widthScale) {
						//找到点
						if(mClickListener!=null&&mDataInfoList.size()>index) {
							mClickListener.clickWeightInfo(mDataInfoList.get(index));
						}
						return true;
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * distX follows GestureDetector's sign: positive when the finger moves left, which moves
	 * toward newer points. At mMoveIndex 0 the view stops at the newest point, and once mMoveIndex
	 * reaches 3 minus the point count it stops one column past the oldest; reaching either limit
	 * also ends a fling.
	 */
	protected void scrollChart(float distX, long delay){
		// Three or fewer points already fit, so there is nothing to scroll; a non-null mData also
		// means setWeightData has set mX_Range for the loop below.
		if(mData == null || mData.length<=3) return ;
		boolean refresh = false;
		if(distX > 0) {
			if(mMoveX+distX > 0&&mMoveIndex>=0) {
				mMoveX = 0;
				if(mScroller!=null)mScroller.forceFinished(true);
			} else {
				mMoveX += distX;
			}
		} else {
			if(mMoveX+distX < -mX_Range&&mMoveIndex<=-mData.length+3) {
				mMoveX = -mX_Range;
				if(mScroller!=null)mScroller.forceFinished(true);
			} else {
				mMoveX += distX;
			}
		}
		
		// Moves whole columns from mMoveX into mMoveIndex: with mX_Range 220, mMoveX -100 plus
		// distX -150 gives -250, which becomes -30 with mMoveIndex one lower.
		while(Math.abs(mMoveX)>mX_Range){
			refresh = true;
			if(mMoveX>mX_Range){
				mMoveX -= mX_Range;
				mMoveIndex++;
			}else if(mMoveX<-mX_Range){
				mMoveX += mX_Range;
				mMoveIndex--;
			}
		}
		
		// dataChanged fires only for column steps taken while the scroller is finished, as during
		// a plain drag.
		if(refresh&&mScroller.isFinished()) {
			
			if(mListener!=null) {
				mListener.dataChanged(mSelectedIndex);
			}
		}
	
		if(delay != 0){
			this.postInvalidateDelayed(delay);
		}else{
			this.postInvalidate();
		}
	}
	
	/**
	 * The first frame measures from the fling's start x, later frames from the previous frame's x.
	 * The delta is divided by widthScale and negated, because a rightward fling raises the
	 * scroller's x yet must show older points, as a rightward drag does.
	 */
	protected void onUpdate(){
		if(mScroller!=null&&mScroller.computeScrollOffset()){
			//本次滑动的距离
			float distX = 0;
			if(mLastFinalX==0) {
				mLastFinalX = mScroller.getCurrX() - mScroller.getStartX();
				distX = mLastFinalX;
			} else {
				distX = mScroller.getCurrX() - mLastFinalX;
				mLastFinalX = mScroller.getCurrX();
			}
			
			scrollChart(-distX/PathConfig.widthScale, 0);
		} else if(mListener!=null) {
			mListener.scrollStop(mSelectedIndex);
		}
	}
	
	public void setScrollListener(OnScrollListener l) {
		this.mListener = l;
	}

	protected OnScrollListener mListener;
	
	/**
	 * Called from scrollChart and onUpdate; both methods receive mSelectedIndex.
	 */
	public interface OnScrollListener {
		public void scrollStop(int index);
		public void dataChanged(int index);
	}
	
	public void setClickListener(OnClickListener l) {
		this.mClickListener = l;
	}

	protected OnClickListener mClickListener;
	
	/**
	 * Receives the WeightInfo whose point was tapped.
	 */
	public interface OnClickListener {
		public void clickWeightInfo(WeightInfo info);
	}

}
