/*
 * Click handler that passes the picture button's id, with a null second argument, to
 * handleImageSource on ProductDesNewActivity.
 */
package com.valrara.thin.activity;

import android.view.View;

class PictureClickListener implements View.OnClickListener {
	
	final ProductDesNewActivity activity;
	
	PictureClickListener(ProductDesNewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.handleImageSource(activity.picButton.getId(), null);
	}
}
