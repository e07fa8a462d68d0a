/*
 * Binds rows with title, content and url columns to a title, a content text and an image. The
 * constructor wires the image loader to the application's shared cache and fixes the image size
 * and row layout. initViewHolder stores the looked-up views in the row's tag, so bindItemView can
 * read them back for each row and request the remote image when a usable url is present.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.util.CommonUtils;

public class SampleListAdapter extends BaseItemAdapter {

    private int imageWidth;
    private int imageHeight;

    public SampleListAdapter(Activity context, Cursor c) {
        super(context, c);
        // Called before layoutId is set; only defaultImageRes matters to initLoader, and it is
        // still unset here.
        initLoader(context, ((ThinApp) context.getApplicationContext())
                .getCache());

        Resources res = context.getResources();
        // Pixel size passed to every loadImage call as the target size.
        imageWidth = res
                .getDimensionPixelOffset(R.dimen.sample_image_width);
        imageHeight = res
                .getDimensionPixelOffset(R.dimen.sample_image_height);
        layoutId = R.layout.fragment_sample_list_item_layout;
    }

    @Override
    protected void initViewHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.titleView = (TextView) view.findViewById(R.id.tv_title);
        holder.contentView = (TextView) view.findViewById(R.id.tv_content);
        holder.imageView = (ImageView) view.findViewById(R.id.iv_image);
        view.setTag(holder);
    }

    @Override
    protected void bindItemView(View view, Context context, Cursor cursor) {
        if (cursor != null) {
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.titleView.setText(cursor.getString(cursor.getColumnIndex("title")));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            holder.contentView.setText(content);
            // A placeholder is set first, so a recycled row never keeps the previous item's
            // picture while loading or when no url exists.
            holder.imageView.setImageResource(R.drawable.default_rectangle);
            if (imageLoader != null) {
                String imgUrl = cursor.getString(cursor.getColumnIndex("url"));
                // Empty urls and the literal text "null" both count as having no image.
                if (!TextUtils.isEmpty(imgUrl) && !imgUrl.equals("null")) {
                    String fileName = CommonUtils.getFileName(imgUrl);
                    // Images are cached on disk under picDir with the file name taken from the
                    // url.
                    String savePath = PathConfig.picDir + fileName;
                    imageLoader.loadImage(imgUrl, holder.imageView,
                            imageWidth, imageHeight, savePath, R.drawable.default_rectangle, 0);
                }
            }
        }
    }

    private static class ViewHolder {
        TextView titleView;
        TextView contentView;
        ImageView imageView;
    }

}
