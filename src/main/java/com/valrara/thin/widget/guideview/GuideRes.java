/*
 * Holds one guide step's drawable resource id, label text and x/y offsets, all set in the
 * constructor and read back through getters.
 */
package com.valrara.thin.widget.guideview;

import android.content.Context;

public class GuideRes {

	private String text;
	private int drawable;
	private int offsetX;
	private int offsetY;
	private Context mContext;

	public GuideRes(Context context, int resId, String text, int offsetX, int offsetY) {
		mContext = context;
		this.drawable = resId;
		this.text = text;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	public int getDrawable() {
		return drawable;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	public String getStr() {
		return text;
	}

}
