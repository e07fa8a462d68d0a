/*
 * Binds rows of a group cursor to a list item showing an image, the group's name, its group_size
 * value and a description. The constructor sets the layout id, a square image size and an image
 * loader backed by the app cache. initViewHolder stores the row's views in a holder kept as the
 * view tag, and bindItemView reads that holder back and fills it from named cursor columns.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.util.CommonUtils;

/**
 * 超级群列表
 */
public class GroupListAdapter extends BaseItemAdapter {
    /**
     * Pixel size used for both the width and the height of the loaded group image, read once from
     * a dimension resource.
     */
    private int imageWidth;

    public GroupListAdapter(Activity activity, Cursor c) {
        super(activity, c);
        layoutId = R.layout.fragment_group_item_layout;
        imageWidth = activity.getResources().getDimensionPixelOffset(R.dimen.group_image_width);
        ThinApp app = (ThinApp) activity.getApplicationContext();
        initLoader(activity, app.getCache());
    }

    @Override
    protected void initViewHolder(View view) {
        GroupViewHolder holder = new GroupViewHolder();
        holder.imageView = (ImageView) view.findViewById(R.id.iv_image);
        holder.nameView = (TextView) view.findViewById(R.id.tv_name);
        holder.numberView = (TextView) view.findViewById(R.id.tv_number);
        holder.descriptionView = (TextView) view.findViewById(R.id.tv_description);
        view.setTag(holder);
    }

    @Override
    protected void bindItemView(View view, Context context, Cursor cursor) {
        if (cursor != null) {
            GroupViewHolder holder = (GroupViewHolder) view.getTag();
            // Reset to the default first, so a recycled row never keeps the previous group's
            // picture while the new one loads or when there is no URL.
            holder.imageView.setImageResource(R.drawable.default_square);
            if (imageLoader != null) {
                String url = cursor.getString(cursor.getColumnIndex("group_image"));
                // Empty URLs and the literal string "null" are skipped, and those rows keep the
                // default image.
                if (!TextUtils.isEmpty(url) && !url.equals("null")) {
                    String fileName = CommonUtils.getFileName(url);
                    // The image is cached on disk in the picture directory, under the file name
                    // taken from the URL.
                    String localPath = PathConfig.picDir + fileName;
                    imageLoader.loadImage(url, holder.imageView, imageWidth, imageWidth, localPath,
                            R.drawable.default_square, 1);
                }
            }
            holder.numberView.setText(cursor.getString(cursor.getColumnIndex("group_size")));
            holder.nameView.setText(cursor.getString(cursor.getColumnIndex("group_name")));
            holder.descriptionView.setText(cursor.getString(cursor.getColumnIndex("group_desc")));
        }
    }

    private static class GroupViewHolder {
        ImageView imageView;
        TextView nameView, numberView;
        TextView descriptionView;
    }

}
