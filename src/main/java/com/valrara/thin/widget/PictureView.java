/*
 * Shows a bitmap under a fixed crop frame, lets the user drag it with one finger and pinch-zoom it
 * with two, and cuts the framed area out of the image file. initCamera derives the frame
 * (mCameraX/Y/W/H) from the view size and the values given to setScreenParam and setCameraParams.
 * reset() fits the image so it covers the frame. mImageCenterX/Y and mImageCurWidth/Height track
 * the on-screen image rectangle alongside mMatrix, and setLimit keeps that rectangle covering the
 * frame. getImage maps the frame back to bitmap pixels for the current rotation, and
 * getScaleBitmap rescales those to the file at mImagePath and decodes the region, so both setters
 * should run before setImage.
 */
package com.valrara.thin.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valrara.thin.R;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.util.Logger;

/**
 * 显示和编辑图片， 包括移动、 缩放、 裁剪、 选取区域
 */
public class PictureView extends View {

	private static final String TAG = "TH.PictureView";

	/**
	 * Rotation is kept in whole degrees; reset and getImage act only on these four values, and any
	 * other value gives getImage an empty cut.
	 */
	private static final int ROTATE_0 = 0;
	private static final int ROTATE_90 = 90;
	private static final int ROTATE_180 = 180;
	private static final int ROTATE_270 = 270;
	private static final int ROTATE_360 = 0;

	/**
	 * DRAG is set by a two-pointer ACTION_DOWN and does nothing on move; ZOOM is set only when the
	 * second finger lands more than 10 px from the first.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private Paint mPaint_Line;
	private Paint mPaint_Bmp;
	private Paint mPaint_Bg;

	private int mRotate;
	private Bitmap mBitmap;
	private Bitmap mGaussBitmap;
	private String mImagePath;
	private Matrix mMatrix;
	private int mWidth;
	private int mHeight;

	private int mScreenWidth;
	private int mScreenHeight;
	private int mStatusBarHeight;
	private int mBottomHeight;

	private int mMode = NONE;
	private float mOldDist;
	private PointF mMidPoint = new PointF();

	/**
	 * Last single-finger position in view pixels, used to turn each ACTION_MOVE into a delta.
	 */
	private int mLastTouchX;
	private int mLastTouchY;

	private float mScaleX;// 相对480宽度的缩放比例
	private float mCameraX;// 裁剪框X坐标
	private float mCameraY;// 裁剪框Y坐标
	private float mCameraW; // 裁剪框宽度
	private float mCameraH; // 裁剪框高度

	/**
	 * mImageCenterX 图片中心x坐标 mImageCenterY 图片中心y坐标 mImageCurWidth 图片当前宽度
	 * mImageCurHeight 图片当前高度
	 */
	public float mImageCenterX, mImageCenterY, mImageCurWidth, mImageCurHeight;
	public float mLineWidth;

	/**
	 * Screen pixels per bitmap pixel of the displayed image; reset sets it and each pinch step
	 * multiplies it, and getImage divides screen distances by it.
	 */
	private float mScale;
	/**
	 * When true, onDraw paints mGaussBitmap with the same matrix instead of mBitmap; setImage
	 * clears it.
	 */
	private boolean mGauss;

	public PictureView(Context context) {
		super(context);
		init();
	}

	public PictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void initCamera() {

		mWidth = getWidth();
		mHeight = getHeight();
		// Example: a 1080-wide view gives mScaleX 2.25 and a 4.5 px frame line.
		mScaleX = mWidth / 480.0f;
		mLineWidth = 2 * mScaleX;// 裁剪框线条宽度
		mPaint_Line.setStrokeWidth(mLineWidth);
		// From here on mHeight is the view height plus the status bar, so the vertical frame maths
		// and the shading use that taller height.
		mHeight += mStatusBarHeight;

		float tempY = (mHeight - mCameraH) / 2;

		if (tempY < 0) {
			mCameraY = 0;
			if (mCameraH <= 0) {
				mCameraH = mHeight - mBottomHeight - mStatusBarHeight;
				mCameraY = (mHeight - mBottomHeight - mStatusBarHeight - mHeight * 0.8f) / 2;
			}
		} else {
			// Example without a preset size: a 1080x1800 view, status bar 60 and bottom bar 120
			// give mHeight 1860, mCameraH (1860-60)*0.8=1440 and mCameraY (1860-120-60-1488)/2=96.
			if (mCameraH <= 0) {
				mCameraH = (mHeight - mStatusBarHeight) * 0.8f;
				mCameraY = (mHeight - mBottomHeight - mStatusBarHeight - mHeight * 0.8f) / 2;
			} else {
				mCameraY = tempY;
			}
		}

		if (mCameraW <= 0) {
			// Without a preset width the frame takes the screen's aspect ratio, so mScreenHeight
			// must already be set; a 1080x1920 screen turns height 1440 into width 810 and
			// mCameraX 135.
			mCameraW = mCameraH * mScreenWidth / mScreenHeight;
		}
		mCameraX = (mWidth - mCameraW) / 2;
	}

	/**
	 * Takes effect only at the next initCamera, which runs on setImage or on the first draw; zero
	 * or negative values select the defaults.
	 */
	public void setCameraParams(float cameraW, float cameraH) {
		mCameraW = cameraW;
		mCameraH = cameraH;
	}

	/**
	 * 获取触摸时两个点的中点
	 */
	private void midPoint(PointF point, MotionEvent event) {

		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);

		point.set(x / 2, y / 2);
	}

	private void reset() {
		// A quarter turn swaps the displayed width and height.
		if (mRotate == ROTATE_90 || mRotate == ROTATE_270) {
			mImageCurWidth = mBitmap.getHeight();
			mImageCurHeight = mBitmap.getWidth();
		} else {
			mImageCurWidth = mBitmap.getWidth();
			mImageCurHeight = mBitmap.getHeight();
		}

		float scaleX;
		float scaleY;

		// 以小边为基准缩放
		if (mImageCurWidth > mImageCurHeight) {
			scaleX = mCameraH / (mImageCurHeight - 2.0f);
			scaleY = mCameraW / (mImageCurWidth - 2.0f);
		} else {
			scaleX = mCameraW / (mImageCurWidth - 2.0f);
			scaleY = mCameraH / (mImageCurHeight - 2.0f);
		}

		// 选用较大收缩比
		if (scaleX > scaleY) {
			mScale = scaleX;
		} else {
			mScale = scaleY;
		}

		// 缩放后的宽高
		mImageCurWidth = mImageCurWidth * mScale;
		mImageCurHeight = mImageCurHeight * mScale;

		// The matrix scales the unrotated bitmap, turns it about its scaled centre, then moves
		// that centre onto mImageCenterX/Y.
		float realW = mBitmap.getWidth() * mScale;
		float realH = mBitmap.getHeight() * mScale;

		mMatrix.reset();
		mMatrix.setScale(mScale, mScale);
		mMatrix.postRotate(mRotate, (realW) / 2, (realH) / 2);
		mMatrix.postTranslate(mImageCenterX - realW / 2, mImageCenterY - realH / 2);

		setLimit();
	}

	/**
	 * 边界检查
	 */
	private void setLimit() {
		// Each axis corrects only one side: if an image edge lies inside the frame (with a 1 px
		// tolerance) the centre and the matrix shift by the same delta. Example: frame left 135,
		// width 1921, centre 1200 puts the left edge at 239.5, so dx=-105.5 and the centre becomes
		// 1094.5.
		float dx = 0;
		float dy = 0;

		if (mImageCenterX - mImageCurWidth / 2 > mCameraX - 1) {
			dx = mCameraX - 1 - (mImageCenterX - mImageCurWidth / 2);
			mImageCenterX = mCameraX - 1 + mImageCurWidth / 2;
		} else if (mImageCenterX + mImageCurWidth / 2 < mCameraX + mCameraW + 1) {
			dx = mCameraX + mCameraW + 1 - (mImageCenterX + mImageCurWidth / 2);
			mImageCenterX = mCameraX + mCameraW + 1 - mImageCurWidth / 2;
		}

		if (mImageCenterY - mImageCurHeight / 2 > mCameraY - 1) {
			dy = mCameraY - 1 - (mImageCenterY - mImageCurHeight / 2);
			mImageCenterY = mCameraY - 1 + mImageCurHeight / 2;
		} else if (mImageCenterY + mImageCurHeight / 2 < mCameraY + mCameraH + 1) {
			dy = mCameraY + mCameraH + 1 - (mImageCenterY + mImageCurHeight / 2);
			mImageCenterY = mCameraY + mCameraH + 1 - mImageCurHeight / 2;
		}

		if (dx != 0 || dy != 0) {
			mMatrix.postTranslate(dx, dy);
		}
	}

	/**
	 * 根据屏幕尺寸初始化参数
	 */
	public void init() {
		// When called from a constructor, getWidth() is still 0, so the width and line values
		// start at 0 until initCamera recomputes them after layout.
		mScaleX = getWidth() / 480.0f;
		mLineWidth = 2 * mScaleX;// 裁剪框线条宽度

		mMatrix = new Matrix();

		mPaint_Bmp = new Paint();
		mPaint_Bg = new Paint();
		mPaint_Bg.setColor(Color.BLACK);
		mPaint_Bg.setAlpha(127);// 黑色阴影
		mPaint_Bg.setStyle(Style.FILL);

		mPaint_Line = new Paint();
		mPaint_Line.setColor(Color.WHITE);
		mPaint_Line.setStrokeWidth(mLineWidth);
		mPaint_Line.setAlpha(102);
		mPaint_Line.setStyle(Style.STROKE);

		Resources res = getContext().getResources();
		// Bottom bar height in pixels, subtracted when placing the frame vertically.
		mBottomHeight = res.getDimensionPixelSize(R.dimen.title_height);
	}

	public boolean isGauss() {
		return mGauss;
	}

	public boolean isHasImage() {
		return mBitmap != null;
	}

	/**
	 * Meant as the final call: mMatrix becomes null, so no further setImage, drag or zoom may
	 * follow.
	 */
	public void onDestory() {

		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}

		if (mGaussBitmap != null) {
			mGaussBitmap.recycle();
			mGaussBitmap = null;
		}

		mMatrix = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// mCameraX of 0 marks the frame as not yet computed; the view has its size by draw time.
		if (mCameraX == 0) {
			initCamera();
		}
		if (null == mBitmap || mBitmap.isRecycled()) {
			// Keeps requesting frames until a usable bitmap arrives.
			invalidate();
			return;
		}
		// After the image, four translucent rectangles shade everything outside the frame, then
		// the frame outline is stroked.
		if (!mGauss) {
			canvas.drawBitmap(mBitmap, mMatrix, mPaint_Bmp);
		} else {
			if (null != mGaussBitmap && !mGaussBitmap.isRecycled()) {
				canvas.drawBitmap(mGaussBitmap, mMatrix, mPaint_Bmp);
			}
		}

		// 左侧阴影
		canvas.drawRect(0, 0, mCameraX, mHeight, mPaint_Bg);

		// 右侧阴影
		canvas.drawRect(mCameraX + mCameraW, 0, getWidth(), mHeight, mPaint_Bg);

		// 顶部阴影
		canvas.drawRect(mCameraX, 0, mCameraX + mCameraW, mCameraY, mPaint_Bg);

		// 底部阴影
		canvas.drawRect(mCameraX, mCameraH + mCameraY, mCameraX + mCameraW, mHeight, mPaint_Bg);

		// 裁剪框线条
		canvas.drawRect(mCameraX, mCameraY, mCameraX + mCameraW, mCameraY + mCameraH, mPaint_Line);

		// Requests the next frame on every draw, so the view redraws continuously.
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int action;

		// The result is always super's; this handler only updates the image position and scale.
		if (event.getPointerCount() == 1) {
			int curX = 0;
			int curY = 0;

			curX = (int) event.getX();
			curY = (int) event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				mLastTouchX = curX;
				mLastTouchY = curY;
			}
				break;
			case MotionEvent.ACTION_MOVE: {

				float dx;
				float dy;

				// Set when a finger of a two-finger gesture lifts; the first single-finger move
				// afterwards drops its delta so the image does not jump to the remaining finger.
				if (releaseOneHand) {
					dx = 0;// 放弃本次移动
					dy = 0;
					releaseOneHand = false;
					mLastTouchX = curX;
					mLastTouchY = curY;
				} else {
					dx = curX - mLastTouchX;
					dy = curY - mLastTouchY;
					mLastTouchX = curX;
					mLastTouchY = curY;
					mImageCenterX += dx;
					mImageCenterY += dy;

				}

				// The centre and the matrix move by the same delta, then setLimit pulls them back
				// together if needed.
				mMatrix.postTranslate(dx, dy);
				setLimit();
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
		}

		} else if (event.getPointerCount() == 2) {

			// Masks out the pointer-index bits so POINTER_DOWN and POINTER_UP match whichever
			// finger caused them.
			action = event.getAction() & 0xff;

			switch (action) {

			case MotionEvent.ACTION_DOWN: {
				mMode = DRAG;
			}
				break;

			case MotionEvent.ACTION_POINTER_DOWN: {
				mOldDist = spacing(event);

				if (mOldDist > 10f) {
					midPoint(mMidPoint, event);
					mMode = ZOOM;
				}
			}
				break;

			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP: {
				mMode = NONE;
				releaseOneHand = true;
			}
				break;

			case MotionEvent.ACTION_MOVE: {

				if (mMode == DRAG) {

				} else if (mMode == ZOOM) {

					float newDist = spacing(event);
					if (newDist > 10f) {
						if (mBitmap == null || mBitmap.isRecycled()) {
							return super.onTouchEvent(event);
						}

						// Each step is relative to the previous spacing; fingers going from 200 to
						// 220 px scale by 1.1.
						float scale = newDist / mOldDist;
						mOldDist = newDist;

						// Shrinking stops once either side is within 2 px of the frame.
						if (scale < 1) {
							if (mImageCurWidth <= mCameraW + 2 || mImageCurHeight <= mCameraH + 2) {
								break;
							}
						}

						mImageCurWidth *= scale;
						mImageCurHeight *= scale;

						// If a step would leave the image smaller than the frame, reset refits it
						// to the smallest covering scale instead.
						if (mImageCurWidth < mCameraW + 2 || mImageCurHeight < mCameraH + 2) {
							reset();
							break;
						}

						mScale *= scale;

						// postScale about the image centre keeps that centre fixed, so the
						// rectangle setLimit just clamped matches the matrix.
						setLimit();
						mMatrix.postScale(scale, scale, mImageCenterX, mImageCenterY);

					}

				}
			}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Distance between the first two pointers.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private boolean releaseOneHand = false;

	/**
	 * 设置图片
	 */
	public void setImage(Bitmap bm) {

		// Both old bitmaps are recycled here, so the view takes ownership of each bitmap passed
		// in.
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}

		if (mGaussBitmap != null) {
			mGaussBitmap.recycle();
			mGaussBitmap = null;
		}

		if (bm != null && !bm.isRecycled()) {
			mBitmap = bm;
			// The frame must exist before setRotate centres the image on it. setRotate(0) keeps
			// the current rotation.
			initCamera();
			setRotate(0);
			mGauss = false;
			reset();
		}
	}

	/**
	 * 获取图片
	 */
	public Bitmap getImage() {

		// Returns null when there is no bitmap, when the image is smaller than the frame, when any
		// frame edge falls outside the image, or on an exception.
		Bitmap b = null;

		try {
			if (mBitmap == null) {
				return b;
			}

				// 图片小于裁剪框
				if (mCameraW > mImageCurWidth || mCameraH > mImageCurHeight) {
					return b;
				}

				if ((mImageCenterX == getWidth() / 2) && (mImageCenterY == (mHeight - mBottomHeight) / 2)
						&& mImageCurWidth == mCameraW && mImageCurHeight == mCameraH) {

				}else{

					if ((mCameraX - mImageCenterX + mImageCurWidth/2 < 0)
							|| (mCameraY - mImageCenterY + mImageCurHeight / 2 < 0)
							|| (mImageCenterX + mImageCurWidth / 2 - mCameraW - mCameraX < 0)
							|| (mImageCenterY + mImageCurHeight / 2 - mCameraY - mCameraH < 0)) {
						return b;
					}
				}

				int cutX, cutY, cutW, cutH;
				switch (mRotate) {

					case ROTATE_0: {
						// Example: centre 540, width 1921 and scale 0.4803 put the image's left
						// edge at -420.5, so frame left 135 becomes cutX (135+420.5)/0.4803≈1156
						// and cutW 810/0.4803≈1686.
						cutX = (int) ((mCameraX - mImageCenterX + mImageCurWidth / 2) / mScale);
						cutY = (int) ((mCameraY - mImageCenterY + mImageCurHeight / 2) / mScale);
						cutW = (int) (mCameraW / mScale);
						cutH = (int) (mCameraH / mScale);
					}
					break;

					case ROTATE_90: {
						// After a clockwise quarter turn, the bitmap's x runs down the screen and
						// its y runs left from the displayed right edge, so the offsets and the
						// frame sides swap.
						cutX = (int) ((mCameraY - mImageCenterY + mImageCurHeight / 2) / mScale);
						cutY = (int) ((mImageCenterX + mImageCurWidth / 2 - mCameraX - mCameraW) / mScale);
						cutW = (int) (mCameraH / mScale);
						cutH = (int) (mCameraW / mScale);
					}
					break;

					case ROTATE_180: {
						// A half turn measures both offsets from the displayed right and bottom
						// edges.
						cutX = (int) ((mImageCenterX + mImageCurWidth / 2 - mCameraX - mCameraW) / mScale);
						cutY = (int) ((mImageCenterY + mImageCurHeight / 2 - mCameraY - mCameraH) / mScale);
						cutW = (int) (mCameraW / mScale);
						cutH = (int) (mCameraH / mScale);
					}
					break;

					case ROTATE_270: {
						// Three quarters: bitmap x runs up from the displayed bottom edge and y
						// runs right from the left edge.
						cutX = (int) ((mImageCenterY + mImageCurHeight / 2 - mCameraY - mCameraH) / mScale);
						cutY = (int) ((mCameraX - mImageCenterX + mImageCurWidth / 2) / mScale);
						cutW = (int) (mCameraH / mScale);
						cutH = (int) (mCameraW / mScale);
					}
					break;

					default:
						cutX = 0;
						cutY = 0;
						cutW = 0;
						cutH = 0;
						break;
				}

				// 计算精度可能导致cutX 等值接近于0或等于0
				if (mScreenWidth - cutW <= 2 && cutX <= 1 && (mRotate == ROTATE_0 || mRotate == ROTATE_180)) {
					cutX = 0;
					cutW = mScreenWidth;
				}

				b = getScaleBitmap(cutX, cutY, cutW, cutH, mMatrix);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * 根据矩阵获取原图上指定区域bitmap
	 * 
	 * @param cutX
	 *            区域x轴坐标
	 * @param cutY
	 *            区域y轴坐标
	 * @param cutW
	 *            区域宽度
	 * @param cutH
	 *            区域高度
	 * @param scaleM
	 *            缩放矩阵
	 */
	public Bitmap getScaleBitmap(int cutX, int cutY, int cutW, int cutH, Matrix scaleM) {

		// The cut arrives in mBitmap pixels and is scaled to the file at mImagePath, which can be
		// larger than mBitmap.
		Bitmap b = null;
		BitmapRegionDecoder scaleDecoder = null;

		try {
			scaleDecoder = BitmapRegionDecoder.newInstance(mImagePath, true);
			// 原图宽高
			int originW = scaleDecoder.getWidth();
			int originH = scaleDecoder.getHeight();

			// 原图宽度/当前图片宽度
			int initMode = mRotate == ROTATE_0 || mRotate == ROTATE_180 ? ROTATE_0 : ROTATE_90;
			// Original width divided by mBitmap's width, since the displayed size divided by
			// mScale is the bitmap's width, or its height when quarter-turned. A 4000-wide file
			// shown from a 2000-wide bitmap gives 2.
			float proportion = originW / ((initMode == ROTATE_0 ? mImageCurWidth : mImageCurHeight) / mScale);
			
			// Compound assignment on int truncates each scaled value.
			cutX *= proportion;
			cutY *= proportion;
			cutW *= proportion;
			cutH *= proportion;

			if (PathConfig.enabled) {
				Logger.debug(TAG, "getScaleBitmap params: originW=" + originW + ", originH=" + originH + ", rotate=" + mRotate
						+ ", cutX=" + cutX + ", cutY=" + cutY + ", cutW=" + cutW + ", cutH=" + cutH);
			}

			// A region running past the file edge is shifted back inside; one wider than the file
			// is cut to the full width. The height is handled the same way below.
			if (cutW + cutX > originW) {
				if (cutW > originW) {
					cutX = 0;
					cutW = originW;
				} else {
					cutX = originW - cutW;
				}
			}
			if (cutH + cutY > originH) {
				if (cutH > originH) {
					cutY = 0;
					cutH = originH;
				} else {
					cutY = originH - cutH;
				}
			}

			b = scaleDecoder.decodeRegion(new Rect(cutX, cutY, cutX + cutW, cutY + cutH), null);

			// If region decoding yields nothing, the same area is cut from mBitmap in its own
			// pixels.
			if (b == null) {
				try {
					b = Bitmap.createBitmap(mBitmap, (int) (cutX / proportion), (int) (cutY / proportion),
							(int) (cutW / proportion), (int) (cutH / proportion));
					// Bitmap.createBitmap may return its source when the region is the whole
					// bitmap; copying keeps a later recycle of b from destroying mBitmap.
					if (b == mBitmap) {
						b = mBitmap.copy(mBitmap.getConfig(), true);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}

			}

			// The cut is turned by mRotate so it matches what the frame showed, and the unturned
			// cut is recycled.
			if (b != null && !b.isRecycled() && mRotate != ROTATE_0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(mRotate);
				Bitmap tmpBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix,
						true);
				b.recycle();

				return tmpBitmap;
			}
		} catch (Throwable e) {
			Logger.error(TAG, "Failed to decode bitmap", e);
		} finally {
			// The decoder is recycled on every path, including failures.
			if (scaleDecoder != null) {
				scaleDecoder.recycle();
			}
		}

		return b;
	}

	/**
	 * 设置旋转
	 */
	public void setRotate(float degree) {
		// Adds degree to the current rotation and wraps only at exactly 360, so callers step by 90
		// (270+90 becomes 0). The image is then recentred on the frame and refitted.
		mRotate = (int) (mRotate + degree);
		if (mRotate == 360) {
			mRotate = ROTATE_0;
		}
		mImageCenterX = mCameraW / 2 + mCameraX;
		mImageCenterY = mCameraH / 2 + mCameraY;
		reset();
	}

	public void setImagePath(String imagePath){
		mImagePath = imagePath;
	}

	/**
	 * Width and height set the default frame's aspect ratio; the status bar height is added to the
	 * view height in initCamera.
	 */
	public void setScreenParam(int width, int height, int statusHeight) {
		mScreenWidth = width;
		mScreenHeight = height;
		mStatusBarHeight = statusHeight;
	}

}
