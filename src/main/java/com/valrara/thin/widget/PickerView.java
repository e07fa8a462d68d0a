/*
 * A vertical wheel picker that draws five rows around the selected item, each row smaller and
 * fainter the farther it sits from the centre. Drags reach move() through the GestureDetector, and
 * flings drive a Scroller. move() adds to the offset mMoveLen, and each time the offset passes one
 * row height it either rotates the list, which wraps when there are five or more items, or steps
 * the selection, which stops at either end when there are fewer. Each onDraw calls onUpdate, which
 * takes the next Scroller step or nudges a leftover offset by one pixel. Because move()
 * invalidates, each frame asks for the next. The listener hears of the selection when the finger
 * lifts and when motion settles.
 */
package com.valrara.thin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.valrara.thin.config.PathConfig;

import java.util.ArrayList;
import java.util.List;

public class PickerView extends View implements GestureDetector.OnGestureListener {
	public static final String TAG = "TH.PickerView";
	private static final int ROWS = 5;
	private static final int MAX_TEXT_SIZE = 33;
	private static final int MIN_TEXT_SIZE = 25;

	private static final int MIN_TEXT_ALPHA = 120;
	/**
	 * Holds the list given to setData so resetList can restore its order; mDataList is the working
	 * copy that gets rotated.
	 */
	private List<String> mOriginList;
	private List<String> mDataList;
	/**
	 * With five or more items, move() keeps this index fixed and rotates mDataList around it.
	 */
	private int mCurrentSelected;
	private Paint mPaint;

	private float mMaxTextSize;
	private float mMinTextSize;
	private int mColorText = 0x333333;

	private int mViewHeight;
	private int mViewWidth;
	/**
	 * Pixel shift of every drawn row from its resting place; a positive value moves rows down.
	 */
	private float mMoveLen = 0;
	/**
	 * -1 after a positive delta, otherwise 1; onUpdate uses it to keep settling in the last
	 * direction.
	 */
	private int mLastScrollDirection;
	private boolean mTouchDown = false;

	private OnSelectListener mSelectListener;
	private Scroller mScroller=null;
	/**
	 * Last Scroller y already consumed; onFling sets it to zero to mark a new fling.
	 */
	private float mLastFinalY;
	/**
	 * Height of one row, one fifth of the measured height.
	 */
	private float mRangY;
	private GestureDetector mDetector;

	public interface OnSelectListener {
		void onSelect(PickerView pickerView, String text);
	}

	public void setOnSelectListener(OnSelectListener listener) {
		mSelectListener = listener;
	}

	private void performSelect() {
		if (mSelectListener != null && !mDataList.isEmpty())
			mSelectListener.onSelect(this, mDataList.get(mCurrentSelected));
	}

	public PickerView(Context context) {
		super(context);
		init();
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mScroller = new Scroller(getContext());
		mDetector = new GestureDetector(getContext(), this);
		mDataList = new ArrayList<String>();
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(mColorText);
		mMaxTextSize = MAX_TEXT_SIZE * PathConfig.widthScale;
		mMinTextSize = MIN_TEXT_SIZE * PathConfig.widthScale;
	}

	/**
	 * Only reached with at least ROWS items, so the list is never empty here.
	 */
	private void moveHeadToTail() {

		String head = mDataList.get(0);
		mDataList.remove(0);
		mDataList.add(head);
	}

	private void moveTailToHead() {
		String tail = mDataList.get(mDataList.size() - 1);
		mDataList.remove(mDataList.size() - 1);
		mDataList.add(0, tail);
	}

	/**
	 * 设置数据，并且默认选中中间
	 */

	public void setData(List<String> list) {
		mOriginList = list;
		mDataList = new ArrayList<String>(mOriginList);
		// For example, seven items select index 3; the list is not rotated here.
		mCurrentSelected = list.size() / 2;
		invalidate();
	}

	public String getCurValue() {
		try {
			// Gives null when the index is out of range, as with an empty list.
			return mDataList.get(mCurrentSelected);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 选中某项
	 */
	public void setSelected(String selected) {
		if (mDataList != null) {
			mCurrentSelected = mDataList.indexOf(selected);
			// A value not in the list selects the first item.
			if (mCurrentSelected < 0)
				mCurrentSelected = 0;
			checkData();
		}
	}

	// 一个平移函数 ，当valueY大于rangY时，则为0
	private float parabola(float rangY, float valueY) {

		float m = rangY;
		// With rangY 100: a valueY of 0 gives 1, 50 gives 0.5, and 100 or more gives 0.
		float r = 1- Math.abs(valueY) / m;
		return r < 0 ? 0 : r;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawData(canvas);
		onUpdate();

	}
	/**
	 * 偏移后重新判断起始的位置数据是否合法
	 */
	private void checkData() {
		// Rotates so that two items exist above and below the selection. With seven items and
		// index 0, two tail items move to the head and the index becomes 2; with index 6, two head
		// items move to the tail and the index becomes 4.
		if (mDataList.size() < ROWS)
			return;
		if (mCurrentSelected < 2) {

			for (int i = mCurrentSelected; i < 2; i++) {
				moveTailToHead();
				mCurrentSelected++;
			}
		} else {
			if (mCurrentSelected > mDataList.size() - 3) {
				for (int i = mCurrentSelected; i > mDataList.size() - 3; i--) {
					moveHeadToTail();
					mCurrentSelected--;
				}
			}
		}

	}
	/**
	 * 绘制数据
	 * @param canvas
	 */
	private void drawData(Canvas canvas) {
		for (int i = -2; i < 3; i++) {
			int index=mCurrentSelected + i;

			if (index >-1&& index < mDataList.size()) {
				// 上方各行为-1，中间及下方各行为1
				int direction = i >= 0 ? 1 : -1;
				// Distance from the centre; for i of 0 it is just mMoveLen and may be negative,
				// which parabola absorbs with abs.
				float delaY =  Math.abs(i) *mRangY+ direction * mMoveLen;
				float parabolaValue = parabola(mViewHeight / 5, delaY);
				// Halfway between the centre and one row away, parabolaValue is 0.5, so the size
				// lies midway between the two limits.
				float textSize = mMinTextSize + (mMaxTextSize - mMinTextSize)* parabolaValue;
				// 根据递增算法计算后的size
				mPaint.setTextSize(textSize);// 字体= 默认字体加上这个值

				int alpha = (int) (120 + (255 - 120) * parabolaValue);
				mPaint.setAlpha(alpha);

				 // Taking away the mean of the font's top and bottom puts the glyphs' vertical
				 // centre on currtY.
				 float currtY=mViewHeight/2+direction*delaY;
			    //计算画笔绘制位置的基线
				 canvas.drawText(mDataList.get(mCurrentSelected + i), mViewWidth / 2, currtY - (
						 mPaint.getFontMetricsInt().bottom/2.0f
			              +mPaint.getFontMetricsInt().top/2.0f), mPaint);
			}
		}
	}

	/**
	 * 向下还是向上移动
	 */
	private void move(float deltaY) {
		mLastScrollDirection = deltaY > 0 ? -1 : 1;
		mMoveLen -= deltaY;

		// Five or more items wrap around; fewer items move the index and stop at the ends.
		if (mDataList.size() >= ROWS) {
			if (mMoveLen > mRangY) {
				moveTailToHead();
				mMoveLen -= mRangY;
			} else if (mMoveLen < -mRangY) {
				moveHeadToTail();
				mMoveLen += mRangY;
			}
		} else {

			if ((mCurrentSelected == 0 && mMoveLen > 0)
					|| (mCurrentSelected == mDataList.size() - 1 && mMoveLen < 0)) {
				mScroller.forceFinished(true);// 强制停止滑动
				mMoveLen = 0;
			} else if (mMoveLen > mRangY) {
				mMoveLen = mMoveLen - mRangY;
				mCurrentSelected--;
			} else if (mMoveLen < -mRangY) {
				mCurrentSelected++;
				mMoveLen = mMoveLen + mRangY;
			}
		}
		// Snaps to rest once within 2 px and moving under 5 px with the finger up, then reports
		// the selection.
		if (Math.abs(mMoveLen)<2&&Math.abs(deltaY)<5&&!mTouchDown) {
			mMoveLen=0;
			mScroller.forceFinished(true);
	        performSelect();
		}

		// Leads to onDraw, then onUpdate, so scrolling and settling go on frame by frame.
		invalidate();

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		/* 获得画图的区域 */
		mViewHeight = getMeasuredHeight();
		mViewWidth = getMeasuredWidth();
		// Integer division, so a 503 px view gives rows of 100 px.
		mRangY = mViewHeight / 5;


	}

	private void onUpdate() {
		if (mScroller!= null && mScroller.computeScrollOffset()) {
	           float deltY;
	           // The first frame after a fling measures from the Scroller's start; later frames
	           // measure from the stored y.
	           if (mLastFinalY==0) {
				deltY=mScroller.getStartY()-mScroller.getCurrY();
				mLastFinalY = deltY;
			 }else {
		      deltY=mScroller.getCurrY()-mLastFinalY;
			  mLastFinalY=mScroller.getCurrY();
			}
			 move(-deltY/PathConfig.heightScale);
		} else if (mMoveLen != 0&&(!mTouchDown)) {
				 // Moves one pixel per frame in the last direction, so the offset runs on to the
				 // next row and then snaps.
				 float detly=mLastScrollDirection > 0 ? -1:1;
				 move(detly);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			mTouchDown = false;
			performSelect();
			invalidate();
		}
		// Even after a lift, the event still goes to the detector so a fling can start.
		return mDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		if (mScroller!= null) {
			if(!mScroller.isFinished()){
				mScroller.forceFinished(true);
			}
		}

		// Drops any partial offset, so the rows jump back to their rows when touched.
		mMoveLen = 0;
		mTouchDown = true;
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		move(distanceY);
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Needs over 30 px of vertical travel and over 300 px/s of speed, mostly vertical.
		if(mScroller!= null  && Math.abs(e1.getY() - e2.getY()) > 30
				&& Math.abs(velocityY) > 300
				&& Math.abs(velocityY) > Math.abs(velocityX)){
			mLastFinalY = 0;
			mScroller.fling(0, 0, 0, (int)velocityY, 0, 0, -getMeasuredHeight()
					, getMeasuredHeight());
		}
		 return true;
	}

	public void resetList() {
		mCurrentSelected =  0;
		// Needs setData to have been called first; checkData then puts the first item in the
		// centre with tail items above it.
		mDataList = new ArrayList<String>(mOriginList);
		checkData();
		invalidate();
	}
}
