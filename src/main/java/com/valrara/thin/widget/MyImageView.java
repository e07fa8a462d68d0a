/*
 * An ImageView that starts and stops animated drawables to follow whether it is displayed.
 * GifDrawables, including those nested in LayerDrawable layers, are set playing when installed and
 * paused when replaced, and AnimationDrawables run only while the view is visible and its window
 * has focus. It reports finished loads through ImageLoadListener, and it catches exceptions thrown
 * while measuring or drawing.
 */
package com.valrara.thin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.valrara.thin.util.Logger;
import com.valrara.thin.util.image.GifDrawable;
import com.valrara.thin.util.image.ImageLoader2;

public class MyImageView extends ImageView {
	public interface ImageLoadListener {
		public void onLoadFinished();
	}

	private static final String TAG = "TH.MyImageView";
	protected ImageLoadListener mListener;

	public MyImageView(Context context) {
		this(context, null);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Recurses into LayerDrawable layers so a GIF nested at any depth gets the play or pause
	 * state.
	 */
	private static void notifyDrawable(Drawable dr, boolean isDisplayed) {
		if (dr instanceof GifDrawable) {
			((GifDrawable) dr).setPlaying(isDisplayed);
		} else if (dr instanceof LayerDrawable) {
			LayerDrawable layerDrawable = (LayerDrawable) dr;
			for (int i = 0, z = layerDrawable.getNumberOfLayers(); i < z; i++) {
				notifyDrawable(layerDrawable.getDrawable(i), isDisplayed);
			}
		}
	}

	private void updateAnimationState(Drawable drawable, boolean playing) {
		if (drawable != null && drawable instanceof AnimationDrawable) {

			AnimationDrawable animation = (AnimationDrawable) drawable;
			if (playing) {
				if (!animation.isRunning()) {
					animation.start();
				}
			} else {
				if (animation.isRunning()) {
					animation.stop();
				}
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		updateAnimationsState();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clearing the drawable runs the replacement path in setImageDrawable, which pauses the
		// old GIF.
		setImageDrawable(null);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		try {
			Drawable d = getDrawable();
			if (d != null) {
				if (d instanceof AnimationDrawable) {
					int intrinsicWidth = d.getIntrinsicWidth();
					int intrinsicHeight = d.getIntrinsicHeight();
					int currentWidth = d.getBounds().left;
					// Centres the animation at its intrinsic size when its bounds are wider than
					// that or start at x 0: a 200x100 view with a 40x40 frame gets bounds
					// 80,30,120,70.
					if ((d.getBounds().right - currentWidth) > intrinsicWidth || currentWidth == 0) {
						int centerX = (getWidth() - intrinsicWidth) / 2;
						int centerY = (getHeight() - intrinsicHeight) / 2;
						d.setBounds(centerX, centerY, (getWidth() + intrinsicWidth) / 2, (getHeight() + intrinsicHeight) / 2);
					}
				}
			}
			super.onDraw(canvas);
		} catch (Exception e1) {
			Logger.debug(TAG, "Canvas: trying to use a recycled bitmap");
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} catch (Throwable t) {
			Logger.error(TAG, "Could not measure this image view", t);
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		updateAnimationsState();
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		updateAnimationsState();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		Drawable oldDrawable = getDrawable();
		super.setImageDrawable(drawable);
		if (drawable != null) {
			notifyDrawable(drawable, true);
			// Placeholder drawables don't count as a finished load, so the listener fires only for
			// the real image.
			if (this.mListener != null && !(drawable instanceof ImageLoader2.PlaceholderDrawable)) {
				this.mListener.onLoadFinished();
			}
		}

		// The old drawable is paused only when it differs from the new one, so setting the same
		// drawable again leaves it playing.
		if (oldDrawable != null && oldDrawable != drawable) {
			notifyDrawable(oldDrawable, false);
		}
	}

	public void setLoadListener(ImageLoadListener listener) {
		mListener = listener;
	}

	public void updateAnimationsState() {
		boolean playing = (getVisibility() == View.VISIBLE) && hasWindowFocus();
		updateAnimationState(getDrawable(), playing);
		updateAnimationState(getBackground(), playing);
	}

}
