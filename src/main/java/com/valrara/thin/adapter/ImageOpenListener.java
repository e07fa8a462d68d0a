package com.valrara.thin.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.valrara.thin.activity.ImageActivity;

/**
 * Opens the full-screen image viewer on tap, carrying the tapped URL and the holder's full URL
 * list.
 */
class ImageOpenListener implements View.OnClickListener {
    final ShareDetailAdapter.ImageUrlsHolder holder;
    final String url;

    ImageOpenListener(ShareDetailAdapter.ImageUrlsHolder imageUrlsHolder, String str) {
        this.holder = imageUrlsHolder;
        this.url = str;
    }

    @Override
    public void onClick(View view) {
        this.holder.adapter.context.startActivity(new Intent(this.holder.adapter.context, ImageActivity.class).putExtra("url", this.url).putExtra("urlArray", this.holder.urls));
        // A view is recorded only when the last grid row's topic id and view count are set (not
        // the "-1" marker).
        if (!TextUtils.equals(this.holder.adapter.lastTopicId, "-1") && !TextUtils.equals(this.holder.adapter.lastViewSize, "-1")) {
            ShareDetailAdapter ja = this.holder.adapter;
            ja.recordTopicView(ja.lastTopicId, this.holder.adapter.lastViewSize);
        }
    }
}
