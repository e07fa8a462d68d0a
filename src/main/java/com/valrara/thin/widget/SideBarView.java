/*
 * Draws a fixed column of 27 index labels, "#" then A to Z, and turns vertical touches on it into
 * label picks. dispatchTouchEvent maps the touch y to an index into LETTER. It reports each new
 * index once to the listener, shows it in the optional TextView and records it in mChoose. Lifting
 * or cancelling clears the choice, the background and the TextView. onMeasure fixes the height
 * from PathConfig, and both onDraw and the touch mapping split that height into 27 equal bands.
 */
package com.valrara.thin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.config.PathConfig;

/**
 * 右方的字母导航视图
 */
public class SideBarView extends View {
	
	private TextView mTextLetter;
	/**
	 * Index into LETTER of the current touch, or -1 when no touch is active; each new index is
	 * compared with it so the listener fires only on a change.
	 */
	private int mChoose = -1;					// 标记选定的字母
	private Paint mPaint;						// 画笔
	private int mSelectedColor;					// 字母的颜色
	private int mUnSelectColor;					// 没选中的颜色
	
	public static final String[] LETTER = { "#", "A", "B", "C", "D", "E", 
											"F", "G", "H", "I", "J", "K", 
											"L", "M", "N", "O", "P", "Q", 
											"R", "S", "T", "U", "V", "W", 
											"X", "Y", "Z" };
	

	public SideBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SideBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SideBarView(Context context) {
		super(context);
		init();
	}
	
	/**
	 * 初始化参数
	 */
	private void init() {
		mSelectedColor = getResources().getColor(R.color.preference_title_disabled);
		
		mPaint = new Paint();
		mPaint.setColor(mSelectedColor);
		mPaint.setAntiAlias(true);
		// Text size scales with PathConfig.widthScale, e.g. 18 × 1.5 = 27 px.
		mPaint.setTextSize(18 * PathConfig.widthScale);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View#dispatchTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float y = event.getY();// 点击Y坐标
		int lastChoose = mChoose;
		// Example: height 540, y 45 gives 45 / 540 × 27 = 2.25, truncated to 2, "B". A y at or
		// below the bottom gives 27 or more and is dropped by the range check; a y slightly above
		// the top, such as -5, gives -0.25, which the cast truncates to 0, "#".
		final int lastPosition = (int) (y / getHeight() * LETTER.length);// 点击位置
		switch (action) {// 抬起后
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundResource(R.color.transparent);
			mChoose = -1;// 重置位置为-1
			invalidate();// 调用onDraw()
			if (mTextLetter != null)
				mTextLetter.setVisibility(View.INVISIBLE);
			break;
		default:
			setBackgroundResource(R.color.help_button_view);
			// Repeat moves within the same band are skipped, so the listener and the redraw run
			// once per band entered.
			if (lastChoose != lastPosition) {
				if (lastPosition >= 0 && lastPosition < LETTER.length) {
					if (mTouchListener != null)
						mTouchListener.onTouchingLetterChanged(LETTER[lastPosition]);// 监听到点击的字母
					if (mTextLetter != null) {
						mTextLetter.setText(LETTER[lastPosition]);
						mTextLetter.setVisibility(View.VISIBLE);
					}
					mChoose = lastPosition;
					invalidate();// 调用onDraw()
				}
			}
			break;
		}
		// Returning true for every event keeps this view receiving the whole gesture, including
		// the final up or cancel.
		return true;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();// 获取对应高度
		int width = getWidth(); // 获取对应宽度
		// Integer division: with height 540 each band is 20 px, and leftover pixels from uneven
		// heights end up below Z.
		int singleHeight = height / LETTER.length;// 获取每一个字母的高度
 
		for (int i = 0; i < LETTER.length; i++) {
			// 文字居中对齐,x坐标取中间
			float xPos = width / 2;
			// Baseline at the bottom of band i, e.g. i = 2 draws "B" at y 60.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(LETTER[i], xPos, yPos, mPaint);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height ignores heightMeasureSpec: half the screen height minus 50 scaled units, e.g.
		// 1920 / 2 − 50 × 1.0 = 910.
		int height = PathConfig.screenHeight / 2 - (int) (PathConfig.heightScale * 50.0F);
		
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}
	
	
	/**
	 * 设置右方提示字母的view
	 */
	public void setTextView(TextView mTextLetter) {
		this.mTextLetter = mTextLetter;
	}

	/**
	 * 回调接口
	 */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private OnTouchingLetterChangedListener mTouchListener;

	public void setTouchListener(OnTouchingLetterChangedListener listener) {
		this.mTouchListener = listener;
	}
	
	

}
