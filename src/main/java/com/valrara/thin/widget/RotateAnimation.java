package com.valrara.thin.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view over around its Y axis (a card flip), reporting the interpolated time as it runs,
 * so the caller can swap the face at the half-way point.
 */
public class RotateAnimation extends Animation {

	/** Turns from 0 to 180 degrees; otherwise from 360 back to 180. */
	public static final boolean ROTATE_DECREASE = true;
	public static final boolean ROTATE_INCREASE = false;
	public static final float DEPTH_Z = 310.0f;
	public static final long DURATION = 800L;

	private final float centerX;
	private final float centerY;
	private final boolean type;
	private Camera camera;
	private InterpolatedTimeListener listener;

	public RotateAnimation(float centerX, float centerY, boolean type) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.type = type;
		setDuration(DURATION);
	}

	public interface InterpolatedTimeListener {
		void interpolatedTime(float interpolatedTime);
	}

	public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
		this.listener = listener;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (listener != null) {
			listener.interpolatedTime(interpolatedTime);
		}
		float from = type == ROTATE_DECREASE ? 0.0f : 360.0f;
		float degree = from + (180.0f - from) * interpolatedTime;
		// Past half-way the back face is shown, so it is turned by a further half turn.
		if (interpolatedTime > 0.5f) {
			degree = degree - 180;
		}
		float depth = (0.5f - Math.abs(interpolatedTime - 0.5f)) * DEPTH_Z;
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.translate(0.0f, 0.0f, depth);
		camera.rotateY(degree);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
