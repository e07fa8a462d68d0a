/*
 * Plays a GIF from a uri by handing it to a Glide GIF request that loads into this view; the
 * constructors add nothing to ImageView's own.
 */
package com.valrara.thin.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * ImageView that also plays an animated GIF.
 */
public class MyGifImageView extends ImageView {

	public MyGifImageView(Context context) {
		super(context);
	}

	public MyGifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGif(Uri uri) {
		Glide.with(getContext()).asGif().load(uri).into(this);
	}
}
