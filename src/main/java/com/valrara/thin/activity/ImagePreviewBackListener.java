/*
 * Click listener that finishes the image activity reached through the given image adapter, closing
 * the preview when tapped.
 */
package com.valrara.thin.activity;

import android.view.View;

class ImagePreviewBackListener implements View.OnClickListener{
    final ImageActivity.ImageAdapter owner;

    ImagePreviewBackListener(ImageActivity.ImageAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.imageActivity.finish();
    }
}
