/*
 * Animates 20 copies of one picture dropping from above the top edge. initAnimation must run
 * first. It picks one of five drawables, takes the bitmap from the shared cache or decodes and
 * scales it, and gives each copy a random column, start height, acceleration and optional delay.
 * Each onDraw advances every copy by one frame and asks for another frame while any copy was
 * drawn.
 */
package com.valrara.thin.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.util.image.BitmapCache;

import java.util.ArrayList;
import java.util.Random;

public class FallAnimationView extends View {

	private BitmapCache mImageCache;
	private Bitmap mIcon;
	private static final int ITEM_NUM = 20;
	private ArrayList<float[]> mLists;
	private static final int DRAWABLES[] = { R.drawable.weight_finish_anim_1, R.drawable.weight_finish_anim_2,
			R.drawable.weight_finish_anim_3, R.drawable.weight_finish_anim_4, R.drawable.weight_finish_anim_5 };

	private void drawFall(Canvas canvas) {
		boolean drawed = false;
		for (float[] fs : mLists) {
			if (fs[3] > 0) {
				fs[3]--;
			} else {
				if (fs[1] < PathConfig.screenHeight + 50) {
					fs[4]++;
					// The offset grows with the cube of elapsed frames and is cut to whole pixels.
					// With a = 0.001, frame 10 gives 0.5, cut to 0 px, and frame 100 gives 500 px.
					float y = fs[1] + (int) (fs[2] * fs[4] * fs[4] * fs[4] / 2.0f);
					if (mIcon != null && !mIcon.isRecycled()) {
						canvas.drawBitmap(mIcon, fs[0], y, null);
					}
					drawed = true;
				}
			}
		}
		if (drawed) {
			postInvalidate();
		}
	}

	private void init() {
		mImageCache = ThinApp.instance.getCache();
		mLists = new ArrayList<float[]>();
	}

	public FallAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FallAnimationView(Context context) {
		super(context);
		init();
	}

	private Bitmap loadBitmap(int resId) {
		Bitmap bm = BitmapFactory.decodeResource(getResources(), resId);
		// Both sides scale by widthScale, and the decoded original is recycled when a new bitmap
		// results.
		if (PathConfig.widthScale != 1) {
			Bitmap scaledBm = Bitmap.createScaledBitmap(bm, (int) (bm.getWidth() * PathConfig.widthScale),
					(int) (bm.getHeight() * PathConfig.widthScale), true);
			if (scaledBm != bm) bm.recycle();
			return scaledBm;
		} else {
			return bm;
		}
	}

	public void initAnimation(int resIndex) {
		try {
			if (mLists != null) {
				mLists.clear();
			} else {
				mLists = new ArrayList<float[]>();
			}
			if (mImageCache != null) {
				BitmapDrawable bd = mImageCache.getBitmapDrawable("fall_emo_" + DRAWABLES[resIndex]);
				if (bd != null) {
					mIcon = bd.getBitmap();
				} else {
					mIcon = loadBitmap(DRAWABLES[resIndex]);
				}
			}
			Random random = new Random();
			for (int i = 0; i < ITEM_NUM; i++) {
				// nextInt throws when the icon is as wide as the screen, and an index outside 0..4
				// or a null icon also throws. The catch then leaves the list empty or partly
				// filled, with no redraw requested.
				float x = random.nextInt(PathConfig.screenWidth - mIcon.getWidth());
				float a = (100 + random.nextInt(100)) / 100000.0f;
				// t is the frame at which the offset reaches screenWidth. With screenWidth 1080
				// and a = 0.001, cbrt(2,160,000) ≈ 129, so half the copies wait 0 to 63 frames.
				int t = (int) Math.cbrt(2.0f * PathConfig.screenWidth / a);
				// x, start y, acceleration, frames to wait, frames elapsed
				float[] f = { x, 0 - mIcon.getHeight() - random.nextInt(30), a, random.nextBoolean() ? random.nextInt(t / 2) : 0,
						0.0f };
				mLists.add(f);
			}
			postInvalidate();
		} catch (Throwable e) {
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mIcon != null) {
			mIcon.recycle();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawFall(canvas);
	}

}
