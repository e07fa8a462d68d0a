/*
 * Fills each list row with one background image whose URL comes from the image column, loaded
 * through the adapter's imageLoader at a fixed target size. The loader is set up in the
 * constructor from the application's BitmapCache. Each image is cached under the picture directory
 * by its file name.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.image.BitmapCache;

public class MissionListAdapter extends BaseItemAdapter {

    private int imageHeight;
    private int imageWidth;

    public MissionListAdapter(Activity context, Cursor cursor) {
        super(context, cursor);
        layoutId = R.layout.mission_list_item;
        imageHeight = context.getResources().getDimensionPixelOffset(R.dimen.video_list_image_height);
        // Width is the screen width minus 40 dp of margin; for a 1080 px screen where dpToPx
        // returns 120, images are requested 960 px wide.
        imageWidth = PathConfig.screenWidth - CommonUtils.dpToPx(40, this.context.getResources());
        ThinApp app = (ThinApp) context.getApplicationContext();
        BitmapCache imageLoaderConfig = app.getCache();
        initLoader(context, imageLoaderConfig);
    }

    private static class MissionViewHolder {
        private ImageView imageView;
    }

    @Override
    protected void initViewHolder(View parentView) {
        MissionViewHolder holder = new MissionViewHolder();
        holder.imageView = (ImageView) parentView
                .findViewById(R.id.iv_bg);
        parentView.setTag(holder);
    }

    @Override
    protected void bindItemView(View parentView, Context context, Cursor cursor) {
        if (cursor != null) {
            MissionViewHolder holder = (MissionViewHolder) parentView
                    .getTag();
            // The error drawable is set first, so a reused row drops the previous image before
            // loading starts; an empty URL or the literal text null leaves the error drawable in
            // place.
            holder.imageView.setImageResource(R.drawable.default_error);
            if (imageLoader != null) {
                String url = cursor.getString(cursor.getColumnIndex("image"));
                if (TextUtils.isEmpty(url) || url.equals("null")) {
                    return;
                }
                String headKey = CommonUtils.getFileName(url);
                String headLocalPath = PathConfig.picDir + headKey;
                imageLoader.loadImage(url,
                        holder.imageView, imageWidth, imageHeight,
                        headLocalPath, R.drawable.default_error,
                        1);
            }
        }

    }
}
