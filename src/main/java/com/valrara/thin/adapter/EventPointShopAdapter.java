/*
 * Binds cursor rows of shop items (name, point price, picture) into grid cells. The constructor
 * sizes the picture area from the screen width and two dimension resources. Each bind shows a
 * default square picture first, then asks the inherited image loader to fetch the item_pic URL at
 * that size, with a cache file under PathConfig.picDir.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.util.CommonUtils;

public class EventPointShopAdapter extends BaseItemAdapter {

    /**
     * 图片显示区域宽度
     */
    private int itemWidth4;

    /**
     * 图片显示区域高度
     */
    private int imageHeight;

    public EventPointShopAdapter(Activity activity, Cursor c) {
        super(activity, c);
        layoutId = R.layout.fragment_event_point_shop_item_layout;

        ThinApp appState = (ThinApp) activity.getApplicationContext();
        initLoader(activity, appState.getCache());

        Resources res = context.getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int margin = res.getDimensionPixelOffset(R.dimen.point_shop_left);
        int subWidth = res.getDimensionPixelOffset(R.dimen.point_shop_mid);
        // Two pictures share the width left after both side margins and the middle gap, e.g. (1080
        // - 2*30 - 20) / 2 = 500 pixels.
        itemWidth4 = (screenWidth - margin * 2 - subWidth) / 2;
        // Integer division runs first, so 500 / 15 * 11 = 33 * 11 = 363 rather than 366.
        imageHeight = itemWidth4 / 15 * 11;

        // The cell is half the screen wide, wider than its picture, and its height adds the text
        // band to the picture height.
        itemWidth = screenWidth / 2;
        itemHeight = imageHeight + res.getDimensionPixelOffset(R.dimen.point_shop_text_height);
    }

    @Override
    protected void initViewHolder(View convertView) {
        EventPointShopViewHolder holder = new EventPointShopViewHolder();

        holder.image = (ImageView) convertView.findViewById(R.id.iv_image);
        holder.title = (TextView) convertView.findViewById(R.id.tv_title);
        holder.price = (TextView) convertView.findViewById(R.id.tv_price);

        convertView.setTag(holder);
    }

    @Override
    protected void bindItemView(View view, Context context, Cursor cursor) {
        EventPointShopViewHolder holder = (EventPointShopViewHolder) view.getTag();
        if (cursor != null) {
            int itemId = cursor.getInt(cursor.getColumnIndex("item_id"));
            String itemName = cursor.getString(cursor.getColumnIndex("item_name"));
            int itemPoint = cursor.getInt(cursor.getColumnIndex("item_point"));
            holder.title.setText(itemName);
            holder.price.setText(String.valueOf(itemPoint));

            // Reset to the default before loading, so a recycled cell never shows the previous
            // item's picture; the default stays when there is no loader or no path.
            holder.image.setImageResource(R.drawable.default_square);
            if (imageLoader != null) {
                String photoPath = cursor.getString(cursor.getColumnIndex("item_pic"));
                // Both an empty path and the literal text null mean there is no picture to load.
                if (!TextUtils.isEmpty(photoPath) && !photoPath.equals("null")) {
                    String photoName = CommonUtils.getFileName(photoPath);
                    String photoFile = PathConfig.picDir + photoName;
                    imageLoader.loadImage(photoPath, holder.image, itemWidth4, imageHeight, photoFile, R.drawable.default_square, 0);
                }
            }
        }
    }

    private static class EventPointShopViewHolder {
        ImageView image;
        TextView title;
        TextView price;
    }
}
