/*
 * Covers the activity with a dim layer that has holes over chosen views and carries guide pictures
 * and messages. addHighLightView records each view with its shape, and the add methods return this
 * so that calls can be chained before show attaches the layer full-size to the window's decor
 * view. onDraw fills the layer, then erases a circle, oval or rectangle at each recorded view's
 * current place. Every touch is consumed; remove detaches the layer and tells the listener.
 */
package com.valrara.thin.widget.guideview;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A dimmed layer over the activity that leaves the highlighted views uncovered and shows guide
 * pictures and messages; a tap removes it.
 */
public class NewbieGuide extends RelativeLayout {

	/** Shapes of the uncovered area around a highlighted view. */
	public static final int TYPE_CIRCLE = 0;
	public static final int TYPE_RECTANGLE = 1;
	public static final int TYPE_OVAL = 2;

	private final Activity activity;
	private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Parallel to highLightTypes: index i of each list belongs to the same call.
	 */
	private final List<View> highLightViews = new ArrayList<>();
	private final List<Integer> highLightTypes = new ArrayList<>();
	private boolean everyWhereTouchable;
	private OnGuideChangedListener onGuideChangedListener;

	public interface OnGuideChangedListener {
		void onShowed();

		void onRemoved();
	}

	public NewbieGuide(Activity activity) {
		super(activity);
		this.activity = activity;
		// A ViewGroup skips onDraw unless this is cleared, and the dim layer and holes are drawn
		// there.
		setWillNotDraw(false);
		// With its own software layer, CLEAR erases only the overlay's dim colour, so the activity
		// shows through the holes.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	public NewbieGuide addHighLightView(View view, int type) {
		highLightViews.add(view);
		highLightTypes.add(type);
		return this;
	}

	public void setOnGuideChangedListener(OnGuideChangedListener listener) {
		onGuideChangedListener = listener;
	}

	/** With true, a tap anywhere removes the guide; otherwise only the "know" button does. */
	public void setEveryWhereTouchable(boolean everyWhereTouchable) {
		this.everyWhereTouchable = everyWhereTouchable;
	}

	/** A picture at x from the left (from the right when negative) and y from the top. */
	public NewbieGuide addIndicateImg(int resId, int offsetX, int offsetY) {
		ImageView image = new ImageView(getContext());
		image.setImageResource(resId);
		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A negative x aligns to the right edge: -40 gives a right margin of 40.
		if (offsetX < 0) {
			params.addRule(ALIGN_PARENT_RIGHT);
			params.rightMargin = -offsetX;
		} else {
			params.leftMargin = offsetX;
		}
		params.topMargin = offsetY;
		addView(image, params);
		return this;
	}

	/** A message centred at y from the top, with a button that removes the guide. */
	public NewbieGuide addMsgAndKnowTv(String msg, int offsetY) {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		TextView msgView = new TextView(getContext());
		msgView.setText(msg);
		msgView.setTextColor(Color.WHITE);
		layout.addView(msgView);
		TextView knowView = new TextView(getContext());
		knowView.setText("我知道了");
		knowView.setTextColor(Color.WHITE);
		int padding = Math.round(10 * getResources().getDisplayMetrics().density);
		knowView.setPadding(padding, padding, padding, padding);
		knowView.setOnClickListener(v -> remove());
		layout.addView(knowView);
		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_HORIZONTAL);
		params.topMargin = offsetY;
		addView(layout, params);
		return this;
	}

	public void show() {
		FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
		decor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (onGuideChangedListener != null) {
			onGuideChangedListener.onShowed();
		}
	}

	public void remove() {
		ViewGroup parent = (ViewGroup) getParent();
		// Without a parent (never shown or already removed) nothing happens, so onRemoved fires
		// once per removal.
		if (parent != null) {
			parent.removeView(this);
			if (onGuideChangedListener != null) {
				onGuideChangedListener.onRemoved();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (everyWhereTouchable && event.getAction() == MotionEvent.ACTION_UP) {
			remove();
		}
		// Returning true even when not removing keeps touches, including ones over the holes, from
		// reaching the activity below.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xB2000000);
		int[] own = new int[2];
		getLocationInWindow(own);
		int[] location = new int[2];
		for (int i = 0; i < highLightViews.size(); i++) {
			View view = highLightViews.get(i);
			view.getLocationInWindow(location);
			// Both positions are window coordinates; subtracting the overlay's own location places
			// the hole in overlay coordinates.
			float left = location[0] - own[0];
			float top = location[1] - own[1];
			RectF rect = new RectF(left, top, left + view.getWidth(), top + view.getHeight());
			switch (highLightTypes.get(i)) {
				case TYPE_CIRCLE:
					// The radius is half the longer side: a 100 by 40 view gets radius 50,
					// reaching past its top and bottom.
					canvas.drawCircle(rect.centerX(), rect.centerY(), Math.max(rect.width(), rect.height()) / 2, clearPaint);
					break;
				case TYPE_OVAL:
					canvas.drawOval(rect, clearPaint);
					break;
				// TYPE_RECTANGLE and any other value draw a rectangle.
				default:
					canvas.drawRect(rect, clearPaint);
					break;
			}
		}
		super.onDraw(canvas);
	}
}
