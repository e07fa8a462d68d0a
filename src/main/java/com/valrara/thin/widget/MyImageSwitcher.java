/*
 * An auto-advancing image carousel that cycles through a list of Uris, Drawables or drawable
 * resource ids, and also changes page on horizontal swipes. A single Runnable posted on a Handler
 * moves mPos forward and reschedules itself every mSwitchInterval ms; touch swipes move mPos by
 * hand and restart that timer. No image is decoded until mWidth and mHeight are known, either from
 * setLayoutParams or from the first measure, so the first real setImage and dispatchOnResume
 * happen in onMeasure. Detaching pauses the timer, and attaching sets mForceSetImage so that the
 * next measure reloads the current image and resumes.
 */
package com.valrara.thin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.valrara.thin.R;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.util.image.BitmapCache;
import com.valrara.thin.util.image.ImageResizer;

import java.util.Arrays;
import java.util.List;

public class MyImageSwitcher extends ImageSwitcher implements ViewSwitcher.ViewFactory {

	public interface OnChangeListener {
		public void OnPageSelected(int pos);
	}

	private static final String TAG = "TH.MyImageSwitcher";
	/**
	 * The source type is chosen in setImages and decides how setImage reads each list element.
	 */
	public static final int IMAGE_SOURCE_TYPE_URI = 0;
	public static final int IMAGE_SOURCE_TYPE_DRAWABLE = 1;
	public static final int IMAGE_SOURCE_TYPE_RESOURCE = 2; // R.drawable
	public static final int IMAGE_SWITCH_DELAY_MILLIS = 5000;
	private int mHeight;
	private OnChangeListener mOnChangeListener;
	private OnClickListener mOnClickListener;
	private int mWidth;
	/**
	 * A negative interval stops the rescheduling done by run, refresh, onTouchEvent and
	 * dispatchOnResume; resume posts regardless.
	 */
	private int mSwitchInterval = IMAGE_SWITCH_DELAY_MILLIS;
	private Handler mHandler;
	private int mImageSourceType;
	private List<?> mImages;
	private BitmapCache mCache;
	private ImageView.ScaleType mScaleType;
	private Runnable r;
	private int mPos;
	private boolean mStop;
	/**
	 * True on attach, so the next onMeasure reloads the image even when the size is already fixed.
	 */
	private boolean mForceSetImage = true;

	public MyImageSwitcher(Context context) {
		this(context, null);
	}

	public MyImageSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyImageSwitcher, 0, 0);
		// The attribute is an ordinal into ImageView.ScaleType.values(); the default of -1 selects
		// FIT_XY.
		int scaleType = a.getInt(0, -1);
		a.recycle();
		if (scaleType >= 0) {
			mScaleType = ImageView.ScaleType.values()[scaleType];
		} else {
			mScaleType = ImageView.ScaleType.FIT_XY;
		}
		this.setFactory(this);

		// A Handler built with no arguments uses the current thread's Looper, so the runnable runs
		// on the thread that created the view.
		mHandler = new Handler();
		r = new Runnable() {

			@Override
			public void run() {
				if (mStop) {
					return;
				}
				// A null list or a single image gives nothing to cycle, and the runnable ends
				// without posting itself again.
				if (mImages == null || mImages.size() == 1) {
					return;
				}
				// Wraps around: with 3 images and mPos 2, mPos becomes -1 and then 0 after the
				// increment.
				if (mPos >= mImages.size() - 1) {
					mPos = -1;
				}
				mPos++;
				setImage(mPos);

				if (mOnChangeListener != null) {
					mOnChangeListener.OnPageSelected(mPos);
				}

				if (mSwitchInterval >= 0)
					mHandler.postDelayed(r, mSwitchInterval);
			}
		};
	}

	/**
	 * Always reports the event as handled, so this view keeps receiving the rest of the gesture
	 * after ACTION_DOWN.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		super.dispatchTouchEvent(event);
		return true;
	}

	public BitmapCache getImageCache() {
		return mCache;
	}

	public int getPosition() {
		return mPos;
	}

	/**
	 * ViewFactory callback that builds the switcher's child views; they are MyGifImageView
	 * instances so that the gif branch of setImage can cast getNextView.
	 */
	@Override
	public View makeView() {
		MyGifImageView v = new MyGifImageView(getContext());
		v.setLayoutParams(new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT));
		v.setScaleType(mScaleType);
		return v;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (PathConfig.enabled) {
			Log.d(TAG, "ImageSwitcher attached to window");
		}
		mForceSetImage = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		dispatchOnPause();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (PathConfig.enabled) {
			Log.d(TAG, "ImageSwitcher width: " + this.getMeasuredWidth() + ", height: " + getMeasuredHeight() + " desired width: " + mWidth + ", desired height: " + mHeight);
		}
		// Once both sizes are positive they stay fixed, and later measures return early unless an
		// attach has set mForceSetImage.
		if (mWidth > 0 && mHeight > 0) {
			if (!mForceSetImage)
				return;
		} else {
			if (mWidth <= 0) {
				mWidth = this.getMeasuredWidth();
			}
			if (mHeight <= 0) {
				mHeight = this.getMeasuredHeight();
			}
		}
		mForceSetImage = false;
		setImage(mPos);
		dispatchOnResume();
	}

	private int mLastX, mLastY;
	private float mMoveX, mMoveY;
	private boolean mInterceptTouchEvent = true;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean style = false;
		int action = event.getAction();
		// Kept so that the timer is restarted and the image replaced only when a swipe actually
		// changed the page.
		int lastPos = mPos;
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mMoveX = 0.0f;
				mMoveY = 0.0f;
				mLastX = (int) event.getRawX();
				mLastY = (int) event.getRawY();
				if (!mInterceptTouchEvent)
					break;
				try {
					// Stops the parent from intercepting the gesture so horizontal swipes reach
					// this view; a missing parent throws and is ignored.
					this.getParent().requestDisallowInterceptTouchEvent(true);
				} catch (NullPointerException e) {
				}
				break;
			case MotionEvent.ACTION_MOVE:
				mMoveX = Math.abs(event.getRawX() - mLastX);
				mMoveY = Math.abs(event.getRawY() - mLastY);
				// Horizontal motion larger than vertical marks the gesture as a swipe, which also
				// makes the method return true.
				if (mMoveX > mMoveY) {
					style = true;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (mInterceptTouchEvent)
					try {
						this.getParent().requestDisallowInterceptTouchEvent(false);
					} catch (NullPointerException e) {
					}
				break;
			case MotionEvent.ACTION_UP:
				// A rightward lift more than 30 raw pixels from the down point goes to the
				// previous image: from position 0 it wraps to the last index.
				if (mImages != null && event.getRawX() - mLastX > 30) {
					mPos--;
					if (mPos < 0)
						mPos = this.mImages.size() - 1;
					if (mOnChangeListener != null)
						mOnChangeListener.OnPageSelected(mPos);
					style = true;
				} else if (mImages != null && event.getRawX() - mLastX < -30) {
					mPos++;
					if (mPos > this.mImages.size() - 1)
						mPos = 0;
					if (mOnChangeListener != null)
						mOnChangeListener.OnPageSelected(mPos);
					style = true;
				}
				if (!style) {
					// A tap is a gesture with no swipe and under 5 pixels of movement on both
					// axes, measured during ACTION_MOVE.
					if (mMoveY < 5f && mMoveX < 5f && mOnClickListener != null) {
						mOnClickListener.onClick(this);
					}
				} else {
					if (mPos != lastPos) {
						// Removing the pending runnable first gives the user a full interval
						// before the next automatic advance.
						mHandler.removeCallbacks(r);
						setImage(mPos);
						if (mSwitchInterval >= 0)
							mHandler.postDelayed(r, mSwitchInterval);
					}
				}

				if (mInterceptTouchEvent)
					try {
						this.getParent().requestDisallowInterceptTouchEvent(false);
					} catch (NullPointerException e) {
					}
				break;
		}
		if (mInterceptTouchEvent || style) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Restarts the countdown to the next automatic advance without changing the current image.
	 */
	public void refresh() {
		mHandler.removeCallbacks(r);
		if (mSwitchInterval >= 0)
			mHandler.postDelayed(r, mSwitchInterval);
	}

	/**
	 * Clears mStop and posts the runnable without the size or window checks done in
	 * dispatchOnResume.
	 */
	public void resume() {
		mStop = false;
		mHandler.removeCallbacks(r);
		mHandler.postDelayed(r, mSwitchInterval);
	}

	public void setAnimations(int animIn, int animOut) {
		Context context = getContext();
		if (context == null)
			return;
		this.setInAnimation(AnimationUtils.loadAnimation(context, animIn));
		this.setOutAnimation(AnimationUtils.loadAnimation(context, animOut));
	}

	/**
	 * Appended to every cache key so the same source can be stored under separate entries per key.
	 */
	private String mBitmapKey = "";

	public void setBitmapKey(String key) {
		mBitmapKey = key;
	}

	/**
	 * Does nothing until both target sizes are positive; any exception thrown while loading is
	 * caught and leaves the displayed image unchanged.
	 */
	public void setImage(int pos) {
		if (this.mWidth <= 0 || mHeight <= 0)
			return;
		try {
			BitmapDrawable drawable = null;
			switch (mImageSourceType) {
				case IMAGE_SOURCE_TYPE_URI:
					Uri uri = (Uri) mImages.get(pos);
					String url = uri.toString();
					int dot = url.lastIndexOf('.');
					boolean gif = false;
					// A Uri whose text ends in ".gif" (any case) is handed to the gif view as a
					// Uri rather than decoded into a bitmap.
					if (dot > 0) {
						String ext = url.substring(dot + 1, url.length());
						if (ext.toLowerCase().equals("gif")) {
							gif = true;
						}
					}

					if (gif) {
						MyGifImageView imageView = (MyGifImageView) this.getNextView();
						imageView.setGif(uri);
						showNext();
					} else {
						if (mCache != null)
							drawable = mCache.get(url + mBitmapKey);
						if (drawable == null) {
							// Uri images are decoded for a box 200 pixels wider and 50 taller than
							// the view, while resource images use the exact view size.
							Bitmap bitmap = ImageResizer.decodeUri(getContext(), uri, mWidth + 200, mHeight + 50, mCache);
							if (bitmap != null) {
								if (mCache != null)
									drawable = mCache.put(url + mBitmapKey, bitmap, getResources());
								else
									drawable = new BitmapDrawable(getResources(), bitmap);
							}
						}
						setImageDrawable(drawable);
					}
					break;
				case IMAGE_SOURCE_TYPE_DRAWABLE:
					setImageDrawable((Drawable) mImages.get(pos));
					break;
				case IMAGE_SOURCE_TYPE_RESOURCE:
					int resId = (Integer) mImages.get(pos);
					String key = String.valueOf(resId);
					if (mCache != null)
						drawable = mCache.get(key + mBitmapKey);
					if (drawable == null) {
						Bitmap bitmap = ImageResizer.decodeResource(getContext().getResources(), resId, mWidth, mHeight, mCache);
						if (bitmap != null) {
							if (mCache != null)
								drawable = mCache.put(key + mBitmapKey, bitmap, getResources());
							else
								drawable = new BitmapDrawable(getResources(), bitmap);
						}
					}

					setImageDrawable(drawable);
					break;
			}

		} catch (Exception e) {
		}
	}

	public void setImageCache(BitmapCache cache) {
		mCache = cache;
	}

	/**
	 * Loads the drawable into the hidden child and then switches to it, so the in and out
	 * animations play between the two children.
	 */
	public void setImageDrawable(BitmapDrawable drawable) {
		ImageView imageView = (ImageView) this.getNextView();
		imageView.setImageDrawable(drawable);
		showNext();
	}

	public void setImages(List<?> images) {
		setImages(images, 0);
	}

	public void setInterceptTouchEvent(boolean intercept) {
		mInterceptTouchEvent = intercept;
	}

	@Override
	public void setLayoutParams(android.view.ViewGroup.LayoutParams params) {
		// For match-parent width the height is computed from the screen width: with a 1080-pixel
		// screen and the default SCALE, 1080 / 2.1333334 gives 506; a requested height of exactly
		// 260 uses the divisor 2.05 instead.
		if (params.width == android.view.ViewGroup.LayoutParams.MATCH_PARENT) {
			try {
				if (params.height == 260) {
					Log.d(TAG, "ImageSwitcher layout params.scale: " + MyImageSwitcher.SCALE + ", height: " + mHeight);
					params.height = (int) ((float) this.getContext().getResources().getDisplayMetrics().widthPixels / 2.05f);
				} else {
					Log.d(TAG, "ImageSwitcher layout params.scale: " + MyImageSwitcher.SCALE + ", height: " + mHeight);
					params.height = (int) ((float) this.getContext().getResources().getDisplayMetrics().widthPixels / MyImageSwitcher.SCALE);
				}
			} catch (Exception e) {
			}
		}
		super.setLayoutParams(params);
		// Saving the final sizes here lets setImage decode before any measure pass has run.
		mWidth = params.width;
		mHeight = params.height;
		if (PathConfig.enabled) {
			Log.d(TAG, "ImageSwitcher layout params.width: " + params.width + ", height: " + params.height);
		}
	}

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		mOnChangeListener = onChangeListener;
	}

	/**
	 * Stored rather than passed to View, because onTouchEvent consumes the gesture and calls this
	 * listener itself on a tap.
	 */
	@Override
	public void setOnClickListener(OnClickListener onClickListener) {
		mOnClickListener = onClickListener;
	}

	/**
	 * Static, so a setScale call on any instance changes the height used by every MyImageSwitcher.
	 */
	private static float SCALE = 2.1333334f;

	/**
	 * 设置宽高比例，取值为 scale / 400
	 * 
	 * @param scale
	 */
	public void setScale(float scale) {
		SCALE = scale / 400f;
	}

	public void setSwitchInterval(int interval) {
		if (interval != mSwitchInterval)
			mSwitchInterval = interval;
	}

	public void setImages(List<?> images, int pos) {
		this.mPos = pos;
		mImages = images;
		// The source type is taken from the element at pos only, so every element is expected to
		// be of that same kind; anything that is neither a Uri nor a Drawable is cast to Integer
		// as a resource id.
		Object o = images.get(pos);
		if (o instanceof Uri) {
			mImageSourceType = IMAGE_SOURCE_TYPE_URI;
		} else if (o instanceof Drawable) {
			mImageSourceType = IMAGE_SOURCE_TYPE_DRAWABLE;
		} else {
			mImageSourceType = IMAGE_SOURCE_TYPE_RESOURCE;
		}
		setImage(pos);
	}

	public void setImages(Uri[] images) {
		setImages(images, 0);
	}

	public void setImages(Uri[] images, int pos) {
		setImages(Arrays.asList(images), pos);
	}

	/**
	 * Sets mStop as well as removing the callback, so a run already dispatched returns without
	 * advancing.
	 */
	public void dispatchOnPause() {
		mStop = true;
		mHandler.removeCallbacks(r);
	}

	public void dispatchOnResume() {
		if (mSwitchInterval >= 0 && mImages != null && mImages.size() > 1) {
			// A null window token means the view is detached, and no timer is started then.
			if (this.getWindowToken() != null) {
				mStop = false;
				mHandler.removeCallbacks(r);
				mHandler.postDelayed(r, mSwitchInterval);
			}
		}
	}
}
