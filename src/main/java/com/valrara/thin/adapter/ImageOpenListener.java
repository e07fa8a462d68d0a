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
    final TopicListAdapter.ImageUrlsHolder holder;
    final String url;

    ImageOpenListener(TopicListAdapter.ImageUrlsHolder imageUrlsHolder, String str) {
        this.holder = imageUrlsHolder;
        this.url = str;
    }

    @Override
    public void onClick(View view) {
        this.holder.adapter.context.startActivity(new Intent(this.holder.adapter.context, ImageActivity.class).putExtra("url", this.url).putExtra("urlArray", this.holder.urls));
        // A click is tracked only when neither the topic id nor the category id is the "-1"
        // marker.
        if (!TextUtils.equals(this.holder.adapter.topicId, "-1") && !TextUtils.equals(this.holder.adapter.categoryId, "-1")) {
            TopicListAdapter ja = this.holder.adapter;
            TopicListAdapter.trackTopicClick(ja, ja.topicId, this.holder.adapter.categoryId);
        }
    }
}
