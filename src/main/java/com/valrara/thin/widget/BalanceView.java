/*
 * Draws the home weighing dial: a white disc ringed by five fading bands, the weight number
 * colored by BMI band, status and tip texts, and an optional rotating scan image. Callers push
 * data through setWeight, setState, setTime and setUser, and turn the scan on or off with
 * setBalanceAnim. onDraw paints from those fields and then calls onUpdate, which advances the fade
 * and rotation and posts another invalidate while anything still moves. Touches go through a
 * GestureDetector to hit rectangles built on the first onDown, and hits are reported to a
 * BalanceOnClickListener. Sizes are design pixels multiplied by PathConfig scales.
 */
package com.valrara.thin.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.util.CommonUtils;

import java.util.Random;

public class BalanceView extends View implements OnGestureListener {
	
	private static final String TAG = "TH.weight";

	/**
	 * Values for setBalanceAnim; only ANIMATION_STEP_CIRCLE starts the scan, and any other value
	 * makes onUpdate fade it out.
	 */
	public static final int ANIMATION_STEP_INIT = 0;
	public static final int ANIMATION_STEP_AUTO = 1;
	public static final int ANIMATION_STEP_CIRCLE = 2;
	
	public static final int WEIGHT_CHANGE_NONE = 0;
	public static final int WEIGHT_CHANGE_UP = 1;
	public static final int WEIGHT_CHANGE_DOWN = 2;
	
	private Paint mBalancePaint; // 白色圆形
	private Paint mCirclePaint;
	 
	private Paint mTipBgPaint; // 底部提示背景
	private Path mTipBgPath; // 底部提示路径
	
	private Paint mTextPaint; // 居中文字
	private Paint mWeightPaint; // 体重
	private Paint mAnimPaint; // 动画
	 
	private Paint mTipPaint; // 提醒文字
	private Paint mTipSecondPaint; // 底部下划线提示文字
	private Paint mTipPaintTrans; // 提示文字
	
	private Paint mHelpPaint; // 帮助文字
	private RectF mHelpRec;

	private Paint mUserPaint; // 用户名
	private String mUser; // 用户名

	private GestureDetector mDetector;

	/**
	 * One color per BMI band, indexed by mCircleNumber (0 to 4); sized from BMI_RANGE and filled
	 * from BMI_COLOR, both five long.
	 */
	private int[] mColors;
	private int mCircleRadius;
	private int mCircleCenterY;
	private int mCircleWidth;
	private float mTipHeight;
	private float mTriangleWidth; // 底部尖朝上三角形宽
 
	private float mWeight; // 当前体重
	private float mBMI; // 当前BMI值

	private boolean mOpen;

	private String mState; // 提醒文字
	private String mTipText; // 底部提示文字

	// 历史信息
	private String mTime; // 体重更新时间

	// 圆进度
	private int mCircleNumber; // 用于确定画笔颜色
	/**
	 * Index of the highest BMI_RANGE bound that mBMI exceeds, 0 to 4; it picks the tip array and,
	 * through mCircleNumber, the weight color.
	 */
	private int mBMIStep;
	private float mBMIRate;

	private Matrix mCircleMatrix;
	private Bitmap mCircleBitmap;
	/**
	 * Scan image alpha, 0 to 255; onDraw skips the image while it is 0.
	 */
	private int mCircleAlpha;
	private int mRotateRadius; // 旋转半径
	private int mCircleRotate;
	private float mRotateRate; // 图片放大倍率

	private int mAnimationStep;

	private RectF mWeightRect;
	private RectF mCloseRect;
	private RectF mTextRect;
	
	private PaintFlagsDrawFilter mPaintFlagsDrawFilter;
	private Bitmap mBarBgBitmap;
	private Bitmap mBarBitmap;

	private BalanceOnClickListener mListener;

	private static final int CIRCLE_NUMBER = 5; // 圆进度圆数量
	/**
	 * Lower bounds of the five BMI bands; a value must be strictly greater than a bound to enter
	 * its band, so 18.5 itself is still band 0.
	 */
	private static final float[] BMI_RANGE = { 0.0f, 18.5f, 24f, 28f, 35f };
	 
	private static final int[] BMI_COLOR = {R.color.bmi_color_1, R.color.bmi_color_2, R.color.bmi_color_3, R.color.bmi_color_4, R.color.bmi_color_5};
	/**
	 * Alpha per ring from inner to outer, so the white rings fade outward; its length sets how
	 * many rings onDraw paints.
	 */
	private static final int[] BMI_ALPHA = {65, 30, 20, 15, 7};
	private static int[] WEIGHT_BMI_TIPS;
	static {
		// Chooses one of three tip sets once, when the class loads, so every BalanceView in the
		// process shares it; each set holds one string-array id per BMI band.
		int temp = new Random().nextInt(3);
		if (temp == 0) {
			WEIGHT_BMI_TIPS = new int[] { R.array.weight_remind_bmi_level_1_1, R.array.weight_remind_bmi_level_1_2,
					R.array.weight_remind_bmi_level_1_3, R.array.weight_remind_bmi_level_1_4,
					R.array.weight_remind_bmi_level_1_5  };
		}else if (temp == 1) {
			WEIGHT_BMI_TIPS = new int[] { R.array.weight_remind_bmi_level_2_1, R.array.weight_remind_bmi_level_2_2,
					R.array.weight_remind_bmi_level_2_3, R.array.weight_remind_bmi_level_2_4,
					R.array.weight_remind_bmi_level_2_5  };
		}else {
			WEIGHT_BMI_TIPS = new int[] { R.array.weight_remind_bmi_level_3_1, R.array.weight_remind_bmi_level_3_2,
					R.array.weight_remind_bmi_level_3_3, R.array.weight_remind_bmi_level_3_4,
					R.array.weight_remind_bmi_level_3_5  };
		}
	}

	// 圆环尺寸
	private static final int CIRCLE_CENTER_RADIUS = 134;
	private static final int CIRCLE_WIDTH = 33;
	private static final int CIRCLE_CENTER_Y = 330;

	// 字体大小
	private static final int TEXT_BIG_SIZE = 40;
	private static final int TEXT_SMALL_SIZE = 26;
	private static final int WEIGHT_SIZE = 80;

	public BalanceView(Context context) {
		super(context);
		init();
	}

	public BalanceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void init() {
		// The view passes itself as listener, and onTouchEvent forwards every event to this
		// detector.
		mDetector = new GestureDetector(getContext(), (OnGestureListener) this);
		
		mTipBgPath = new Path();

		Resources resorces = getResources();
		// Design pixel constants are scaled to the screen: vertical ones by heightScale,
		// horizontal ones and text sizes by widthScale.
		mCircleCenterY = (int) (CIRCLE_CENTER_Y*PathConfig.heightScale);
		mCircleRadius = (int) (CIRCLE_CENTER_RADIUS*PathConfig.widthScale);
		mCircleWidth = (int) (CIRCLE_WIDTH*PathConfig.widthScale);
		mTriangleWidth = 16*PathConfig.widthScale;
		mTipHeight = 38*PathConfig.heightScale;
		
		mAnimPaint = new Paint();

		mColors = new int[BMI_RANGE.length];
		for (int i = 0; i < BMI_COLOR.length; i++) {
			mColors[i] = resorces.getColor(BMI_COLOR[i]);
		}

		mBalancePaint = new Paint();
		mBalancePaint.setColor(resorces.getColor(R.color.white));

		mCirclePaint = new Paint();
		mCirclePaint.setColor(mBalancePaint.getColor());
		mCirclePaint.setStyle(Paint.Style.STROKE);
		mCirclePaint.setStrokeWidth(mCircleWidth);

		mTipBgPaint = new Paint();
		mTipBgPaint.setColor(resorces.getColor(R.color.transparent));
		mTipBgPaint.setStyle(Style.FILL);

		mWeightPaint = new Paint();
		mWeightPaint.setTextSize(WEIGHT_SIZE*PathConfig.widthScale);
		mWeightPaint.setTextAlign(Align.CENTER);

		mTextPaint = new Paint();
		mTextPaint.setTextSize(TEXT_SMALL_SIZE*PathConfig.widthScale);
		mTextPaint.setTextAlign(Align.CENTER);
		mTextPaint.setColor(resorces.getColor(R.color.weight_text_color));

		mTipPaint = new Paint();
		mTipPaint.setColor(mBalancePaint.getColor());
		mTipPaint.setTextSize(20*PathConfig.widthScale);
		mTipPaint.setTextAlign(Align.CENTER);

		mTipSecondPaint = new Paint();
		mTipSecondPaint.setColor(mBalancePaint.getColor());
		mTipSecondPaint.setTextSize(20*PathConfig.widthScale);
		mTipSecondPaint.setTextAlign(Align.CENTER);

		mTipPaintTrans = new Paint();
		mTipPaintTrans.setColor(resorces.getColor(R.color.transparent));
		mTipPaintTrans.setTextSize(20*PathConfig.widthScale);
		mTipPaintTrans.setTextAlign(Align.CENTER);

		mHelpPaint = new Paint();
		mHelpPaint.setColor(mBalancePaint.getColor());
		mHelpPaint.setTextSize(22*PathConfig.widthScale);
		mHelpPaint.setTextAlign(Align.CENTER);

		mUserPaint = new Paint();
		mUserPaint.setColor(mBalancePaint.getColor());
		mUserPaint.setTextSize(32*PathConfig.widthScale);
		mUserPaint.setTextAlign(Align.CENTER);

		mCircleMatrix = new Matrix();

		// Outer edge of the five rings; with scale 1 that is 134 + 33 * 5 = 299.
		mRotateRadius = mCircleRadius + mCircleWidth * 5;

		try {
			mBarBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bar_5_bg);
			mBarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bar);
			
			
			mCircleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.balance_scan);
			// Scale that stretches the scan image's width to the ring diameter; e.g. radius 299
			// and a 299-px-wide image give 2.0.
			mRotateRate = (float) mRotateRadius * 2 / mCircleBitmap.getWidth();
			if (PathConfig.widthScale != 1f) {
				Bitmap bkB = Bitmap.createScaledBitmap(mBarBgBitmap, (int)(mBarBgBitmap.getWidth()*PathConfig.widthScale), (int)(mBarBgBitmap.getHeight()*PathConfig.widthScale), true);
				// createScaledBitmap can return the source itself when the size doesn't change, so
				// the old bitmap is recycled only when a new one was made.
				if (bkB != mBarBgBitmap) mBarBgBitmap.recycle();
				mBarBgBitmap = bkB;
				
				bkB = Bitmap.createScaledBitmap(mBarBitmap, (int)(mBarBitmap.getWidth()*PathConfig.widthScale), (int)(mBarBitmap.getHeight()*PathConfig.widthScale), true);
				if (bkB != mBarBitmap) mBarBitmap.recycle();
				mBarBitmap = bkB;
			
			}
		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError the setup below (animation step, open flag, software layer, draw
			// filter) is skipped.
			return;
		}

		mAnimationStep = ANIMATION_STEP_INIT;

		mOpen = true;

		// 使用软件绘制，关闭硬件加速
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		// Clears no flags and adds antialiasing and bitmap filtering to every paint used while
		// this filter is set on the canvas.
		mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	}
	
	/**
	 * Recycles the three decoded bitmaps; afterwards the scan image must not be drawn, so the scan
	 * step should be off and its alpha zero. Any exception is swallowed.
	 */
	public void onDestory(){
		try{
			if (mCircleBitmap != null) {
				mCircleBitmap.recycle();
			}
			if (mBarBgBitmap != null) {
				mBarBgBitmap.recycle();
			}
			if (mBarBitmap != null) {
				mBarBitmap.recycle();
			}
		}catch(Exception e){};
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Hit rectangles are built lazily on the first touch because getWidth and getHeight are
		// only valid after layout; once set they are kept, so a later size change doesn't move
		// them.
		if (mWeightRect == null) {
			mWeightRect = new RectF(getWidth() / 2 - mCircleRadius, mCircleCenterY - mCircleRadius,
					getWidth() / 2 + mCircleRadius, mCircleCenterY + mCircleRadius);
		}

		if (mCloseRect == null) {
			mCloseRect = new RectF(PathConfig.screenWidth - 100 * PathConfig.widthScale, 50 * PathConfig.heightScale, PathConfig.screenWidth - 20 * PathConfig.widthScale, 90 * PathConfig.heightScale);
		}

		if (mTextRect == null) {
			mTextRect = new RectF(PathConfig.screenWidth / 2, 90 * PathConfig.heightScale, PathConfig.screenWidth - 20 * PathConfig.widthScale, 130 * PathConfig.heightScale);
		}
		
		if (mHelpRec == null) {
			mHelpRec = new RectF(PathConfig.screenWidth / 4, 200*PathConfig.heightScale, PathConfig.screenWidth - 40*PathConfig.widthScale, getHeight());
		}
		// Returning true reports the down as handled, so the view keeps receiving the gesture and
		// onSingleTapUp or onLongPress can fire.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 抗锯齿
		canvas.setDrawFilter(mPaintFlagsDrawFilter);
		
		// 画圆形
		canvas.drawCircle(PathConfig.screenWidth / 2, mCircleCenterY, mCircleRadius, mBalancePaint);
		
		// 画BMI环
		for (int i = 0; i < BMI_ALPHA.length; i++) {
			// 画圆进度
			mCirclePaint.setAlpha(BMI_ALPHA[i]);
			// Each ring is a stroke centered on its radius: with scale 1, radius 134 + 33 * i + 16
			// puts ring 0 at 150, covering 134 to 167, and ring 4 at 282, ending at 299, so the
			// bands tile without gaps.
			canvas.drawCircle(PathConfig.screenWidth / 2, mCircleCenterY, mCircleRadius + mCircleWidth * i+mCircleWidth/2, mCirclePaint);
		}
		if (mCircleAlpha != 0) {
			mAnimPaint.setAlpha(mCircleAlpha);
			// mCircleMatrix is rebuilt by onUpdate on each frame of the scan step.
			canvas.drawBitmap(mCircleBitmap, mCircleMatrix, mAnimPaint);
		}

		if (ThinApp.visitorMode) {
			// 调试模式
			canvas.drawText("访客", PathConfig.screenWidth / 2, 80 * PathConfig.heightScale, mUserPaint);
			canvas.drawText("该模式下的体重数据无法保存", PathConfig.screenWidth / 2, mCircleCenterY + mCircleRadius
					+ 50 * PathConfig.heightScale + mTipPaint.getTextSize(), mTipPaint);

			canvas.drawText("关闭", PathConfig.screenWidth - 60 * PathConfig.widthScale, 80 * PathConfig.heightScale, mUserPaint);
		} else if (!ThinApp.checkInMode && !ThinApp.eventMode) {
			// 不是调试模式
			if (mUser != null) {
				canvas.drawText(mUser, PathConfig.screenWidth / 2, 80 * PathConfig.heightScale, mUserPaint);
			}

			if (CommonUtils.isLoggedIn()) {
				// 画底部提示背景
				mTipBgPath.reset();
				// Bottom strip mTipHeight tall across the full width, with a center triangle of
				// half-width mTriangleWidth rising mTriangleWidth above it; at scale 1 that is 38
				// px tall with a 32-px base and a 16-px peak.
				mTipBgPath.moveTo(0, getHeight() - mTipHeight);
				mTipBgPath.lineTo(getWidth() / 2 - mTriangleWidth, getHeight() - mTipHeight);
				mTipBgPath.lineTo(getWidth() / 2, getHeight() - mTipHeight - mTriangleWidth);
				mTipBgPath.lineTo(getWidth() / 2 + mTriangleWidth, getHeight() - mTipHeight);
				mTipBgPath.lineTo(getWidth(), getHeight() - mTipHeight);
				mTipBgPath.lineTo(getWidth(), getHeight());
				mTipBgPath.lineTo(0, getHeight());
				mTipBgPath.close();
				canvas.drawPath(mTipBgPath, mTipBgPaint);
		
				if(!TextUtils.isEmpty(mTipText)){
					// Drawn with mTipPaintTrans, whose color comes from R.color.transparent; the
					// baseline sits half a text height above the bottom.
					canvas.drawText(mTipText, PathConfig.screenWidth / 2,  getHeight() - mTipPaint.getTextSize() / 2, mTipPaintTrans);
				}
			}
		}

		// 画提醒文字
		if (mState != null) {
			if (CommonUtils.isLoggedIn()) {
				canvas.drawText(mState, PathConfig.screenWidth / 2, ThinApp.checkInMode ? getHeight() - 30*PathConfig.heightScale : 110*PathConfig.heightScale, mTipPaint);
			} else {
				// This size change stays on mTipPaint, so every later draw with it, including the
				// lines above on the next frame, uses 30 scaled px.
				mTipPaint.setTextSize(30*PathConfig.widthScale);
				canvas.drawText(mState, PathConfig.screenWidth / 2, ThinApp.checkInMode ? getHeight() - 30*PathConfig.heightScale : 110*PathConfig.heightScale, mTipPaint);
			}
			// 画帮助按钮
			if (ThinApp.bluetoothState == 2 || ThinApp.bluetoothState == 5) {
				// The help label starts three quarters of the state text's width right of center;
				// e.g. a 200-px measure plus a 10-px margin gives 157.5 px. The width is measured
				// with mHelpPaint, not mTipPaint.
				float margin = 10 * PathConfig.widthScale;
				float width = mHelpPaint.measureText(mState) + margin;

				mHelpPaint.setColor(getResources().getColor(R.color.help_text_color));
				// setFlags replaces all flags, leaving only underlining on the paint; the canvas
				// draw filter adds antialiasing back.
				mHelpPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);

				if (ThinApp.checkInMode || ThinApp.eventMode) {
					// 设备追踪、会员登录模式
				} else {
					canvas.drawText("帮助?", PathConfig.screenWidth / 2 + (float) 3 / 4 * width, 110 * PathConfig.heightScale, mHelpPaint);
				}
			}
		}

		mTextPaint.setTextSize(TEXT_SMALL_SIZE*PathConfig.widthScale);
		// Pixel offset that lifts the time, weight and unit texts together.
		int height_up_small = getResources().getDimensionPixelOffset(R.dimen.main_circle_text_move_up);

		// 画时间		
		if (mTime != null) {
			canvas.drawText(mTime, PathConfig.screenWidth / 2, mCircleCenterY - 50*PathConfig.heightScale
					 - mTextPaint.getTextSize() - height_up_small, mTextPaint);
		}

		// 画体重
		if (!ThinApp.checkInMode && !ThinApp.eventMode) {
			// mCircleNumber follows the BMI band from setWeight; check-in and event modes always
			// use the fourth color.
			mWeightPaint.setColor(mColors[mCircleNumber]);
		} else {
			mWeightPaint.setColor(mColors[3]);
		}

		// In check-in or event mode a zero weight shows a half-size prompt instead of a number.
		if (ThinApp.checkInMode && mWeight == 0f) {
			// 设备追踪模式
			mWeightPaint.setTextSize(WEIGHT_SIZE*PathConfig.widthScale / 2);
			canvas.drawText("现在称重", PathConfig.screenWidth / 2, mCircleCenterY + mWeightPaint.getTextSize() / 2 - height_up_small, mWeightPaint);
		} else if (ThinApp.eventMode && mWeight == 0f) {
			// 会员未登录
			mWeightPaint.setTextSize(WEIGHT_SIZE*PathConfig.widthScale / 2);
			canvas.drawText("现在称重", PathConfig.screenWidth / 2, mCircleCenterY + mWeightPaint.getTextSize() / 2 - height_up_small, mWeightPaint);
		} else {
			// 正常模式
			mWeightPaint.setTextSize(WEIGHT_SIZE*PathConfig.widthScale);

			if (CommonUtils.isLoggedIn()) {
				// A baseline at center plus half the text size roughly centers the digits
				// vertically; String.valueOf prints the float as stored, e.g. 62.5.
				canvas.drawText(String.valueOf(mWeight), PathConfig.screenWidth / 2,
						mCircleCenterY + mWeightPaint.getTextSize() / 2 - height_up_small, mWeightPaint);
				if(!ThinApp.checkInMode && !ThinApp.eventMode){
					canvas.drawText("kg", PathConfig.screenWidth / 2, mCircleCenterY + 36*PathConfig.heightScale + mWeightPaint.getTextSize()
							- height_up_small, mTextPaint);
				}
			} else {
				mWeightPaint.setTextSize(WEIGHT_SIZE*PathConfig.widthScale / 2);
				canvas.drawText("未登录", PathConfig.screenWidth / 2, mCircleCenterY + mWeightPaint.getTextSize() / 2 - height_up_small, mWeightPaint);
			}

			// As with mHelpPaint, setFlags leaves only underlining and the draw filter restores
			// antialiasing.
			mTipSecondPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);

			int height_up_small2 = getResources().getDimensionPixelOffset(R.dimen.main_circle_text_move_up_second);
			canvas.drawText("瘦啦秤连接不上怎么办？", PathConfig.screenWidth / 2, getHeight() - mTipPaint.getTextSize() / 2 - height_up_small2,
					mTipSecondPaint);
		}

		mTextPaint.setTextSize(TEXT_BIG_SIZE*PathConfig.widthScale);

		// Runs after every frame and posts the next invalidate while the scan turns or fades,
		// which is what drives the animation loop.
		onUpdate();
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// Long presses count only inside the disc's bounding square; mWeightRect is already set
		// because onDown runs first.
		if (mWeightRect != null && mWeightRect.contains(e.getX(), e.getY())) {
			if (mListener != null) {
				mListener.onLongClickBalance();
			}
		}
		this.invalidate();
	}

	/**
	 * Advances one frame: in the circle step alpha rises 20 per frame, capped at 255 (13 frames
	 * from 0), while the image turns 4 degrees per frame; otherwise alpha falls 20 per frame to 0
	 * and redraws stop once it gets there.
	 */
	private void onUpdate() {
		boolean needInvalidate = false;

		if (mAnimationStep == ANIMATION_STEP_CIRCLE) {
			// 更新圆圈透明度
			if (mCircleAlpha < 255) {
				needInvalidate = true;

				mCircleAlpha += 20;
				mCircleAlpha = Math.min(255, mCircleAlpha);
			}
			// 旋转
			needInvalidate = true;
			mCircleRotate += 4;
			// The angle is reset only at exactly 360; the step of 4 divides 360, so starting from
			// 0 it lands there after 90 frames.
			if (mCircleRotate == 360) {
				mCircleRotate = 0;
			}
			mCircleMatrix.reset();

			int widthHalf = mCircleBitmap.getWidth() / 2;
			int heightHalf = mCircleBitmap.getHeight();

			// Rotates about the point (half width, full height) of the image, scales by
			// mRotateRate, then translates so that scaled point lands on the disc center.
			mCircleMatrix.postRotate(mCircleRotate, widthHalf, heightHalf);
			mCircleMatrix.postScale(mRotateRate, mRotateRate);
			mCircleMatrix.postTranslate(PathConfig.screenWidth / 2 - widthHalf * mRotateRate, mCircleCenterY - heightHalf * mRotateRate);
		} else {
			// 隐藏透明度动画
			if (mCircleAlpha > 0) {
				needInvalidate = true;

				mCircleAlpha -= 20;
				mCircleAlpha = Math.max(0, mCircleAlpha);
			}
		}

		if (needInvalidate) {
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs: always full screen width and 630 design px tall,
		// e.g. 945 px with heightScale 1.5.
		int heightSize = (int) (630*PathConfig.heightScale);
		setMeasuredDimension(PathConfig.screenWidth, heightSize);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Checks run in order and the first hit wins; mHelpRec runs from a quarter of the width
		// down to the bottom and can overlap the disc, which the earlier disc check takes first.
		if (mWeightRect != null && mWeightRect.contains(e.getX(), e.getY())) {
			if (mListener != null) {
				mListener.onClickBalance();
			}
		} else if (mWeightRect != null && mWeightRect.contains(e.getX(), e.getY())) {
			if (mListener != null) {
				mListener.onClickBalance();
			}
		} else if (ThinApp.visitorMode && mCloseRect != null && mCloseRect.contains(e.getX(), e.getY())) {
			// 测试模式
			if (mListener != null) {
				mListener.onClickClose();
			}
		} else if (mTextRect != null && mTextRect.contains(e.getX(), e.getY())
				&& (ThinApp.bluetoothState == 2 || ThinApp.bluetoothState == 5)) {
			if (mListener != null) {
				mListener.onClickGuide();
			}
			this.invalidate();
			return true;
		} else if (mHelpRec != null && mHelpRec.contains(e.getX(), e.getY())) {
			// 帮助
			if (mListener != null) {
				mListener.onClickHelp();
			}
			}
		this.invalidate();

		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// All touch handling goes through the detector, and its result tells the framework whether
		// to keep sending this gesture.
		return mDetector.onTouchEvent(event);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return true;
	}

	/**
	 * Callbacks from the tap and long-press handlers; each call is skipped while no listener is
	 * set.
	 */
	public interface BalanceOnClickListener {

		public void onClickBalance();

		public void onClickClose();

		public void onClickGuide();

		public void onClickHelp();

		public void onLongClickBalance();
	}

	public void setBalanceOnClickListener(BalanceOnClickListener listener) {
		mListener = listener;
	}

	/**
	 * Only entering the circle step posts a redraw; when leaving, the loop already running through
	 * onUpdate keeps redrawing and fades the image out.
	 */
	public void setBalanceAnim(int step) {
		if (mAnimationStep != step) {
			mAnimationStep = step;

			if (mAnimationStep == ANIMATION_STEP_CIRCLE) {
				postInvalidate();
			}
		}
	}

	public void setState(String str) {
		// 提醒文字
		mState = str;
		postInvalidate();
	}

	/**
	 * No invalidate here; the text appears on the next redraw.
	 */
	public void setTime(String str) {
		// 上一次称重时间文字
		mTime = str;
	}

	public void setUser(String user) {
		// Like setTime, this waits for the next redraw.
		mUser = user;
	}

	/**
	 * Stores weight and BMI, finds the band and picks the tip. Example: BMI 25 fails 35 and 28 and
	 * passes 24, giving band 2; BMI 17 passes nothing above index 0, giving band 0. bmiTipsSeed
	 * indexes the chosen string array and must be within its length, or the lookup throws.
	 */
	public void setWeight(float weight, float bmi, int bmiTipsSeed) {
		mWeight = weight;
		mBMI = bmi;

		// 计算BMI区间
		mBMIStep = 0;
		for (int i = BMI_RANGE.length - 1; i > 0; i--) {
			if (mBMI > BMI_RANGE[i]) {
				mBMIStep = i;
				break;
			}
		}
		mCircleNumber = mBMIStep;
		// A BMI of exactly 0 shows the start tip instead of a band tip.
		if (mBMI == 0f) {
			mTipText = getContext().getString(R.string.weight_remind_bmi_start);
		} else {
			mTipText = getContext().getResources().getStringArray(WEIGHT_BMI_TIPS[mBMIStep])[bmiTipsSeed];
		}

		postInvalidate();
	}

	/**
	 * Updates only the number; band, color and tip stay from the last three-argument call.
	 */
	public void setWeight(float weight) {
		mWeight = weight;

		postInvalidate();
	}

	public float getBMI() {
		return mBMI;
	}

	public float getWeight() {
		return mWeight;
	}

	/**
	 * Same effect as setState: sets the status text and redraws.
	 */
	public void setWeightBmiTipsvisibile(String str) {
		// 提醒文字
		mState = str;
		postInvalidate();
	}

}
