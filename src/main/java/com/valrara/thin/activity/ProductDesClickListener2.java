package com.valrara.thin.activity;

import android.view.View;

class ProductDesClickListener2
        implements View.OnClickListener {
    final ProductDesNewActivity activity;

    ProductDesClickListener2(ProductDesNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.handleImageSource(this.activity.cameraButton.getId(), null);
    }
}
