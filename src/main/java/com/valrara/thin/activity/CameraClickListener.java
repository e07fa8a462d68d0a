/*
 * Sends a click to the activity's handleImageSource with the camera button's id and a null second
 * argument.
 */
package com.valrara.thin.activity;

import android.view.View;

class CameraClickListener
        implements View.OnClickListener {
    final ProductDesNewActivity activity;

    CameraClickListener(ProductDesNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.handleImageSource(this.activity.cameraButton.getId(), null);
    }
}
