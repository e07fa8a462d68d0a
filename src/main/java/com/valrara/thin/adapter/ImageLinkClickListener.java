/*
 * Opens the image viewer when a feedback link is tapped, passing the url from the tapped view's
 * tag as the "url" extra. An empty or missing tag does nothing. Any exception, such as a tag that
 * is not a String, is caught and printed.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.valrara.thin.activity.ImageActivity;

class ImageLinkClickListener implements View.OnClickListener {
    final FeedbackAdapter adapter;

    ImageLinkClickListener(final FeedbackAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void onClick(final View v) {
        try {
            final String s = (String) v.getTag();
            if (!TextUtils.isEmpty(s)) {
                final Activity activity = this.adapter.activity;
                final Intent intent = new Intent(this.adapter.activity, ImageActivity.class).putExtra("url", s);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
