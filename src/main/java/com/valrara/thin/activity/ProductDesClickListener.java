package com.valrara.thin.activity;

import android.view.View;

/**
 * Every click goes through the picture button's id, whichever view was clicked.
 */
class ProductDesClickListener implements View.OnClickListener {
	
	final ProductDesNewActivity activity;
	
	ProductDesClickListener(ProductDesNewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.handleImageSource(activity.picButton.getId(), null);
	}
}
