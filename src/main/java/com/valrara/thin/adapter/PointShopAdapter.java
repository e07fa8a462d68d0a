/*
 * Binds cursor rows of shop items into grid cells showing name, price, remaining stock and a
 * picture, with an unavailable label once stock runs out. The constructor sizes the picture area
 * from the screen width and two dimension resources. Each bind shows a default square first, then
 * asks the inherited image loader to fetch item_pic at that size, with a cache file under
 * PathConfig.picDir.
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

public class PointShopAdapter extends BaseItemAdapter {

    /**
     * 图片显示区域宽度
     */
    private int itemWidth3;

    /**
     * 图片显示区域高度
     */
    private int imageHeight;

    public PointShopAdapter(Activity activity, Cursor c) {
        super(activity, c);
        layoutId = R.layout.fragment_point_shop_item_layout;

        ThinApp appState = (ThinApp) activity.getApplicationContext();
        initLoader(activity, appState.getCache());

        Resources res = context.getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int margin = res.getDimensionPixelOffset(R.dimen.point_shop_left);
        int subWidth = res.getDimensionPixelOffset(R.dimen.point_shop_mid);
        // Two pictures share the width left after both side margins and the middle gap, e.g. (1080
        // - 2*30 - 20) / 2 = 500 pixels.
        itemWidth3 = (screenWidth - margin * 2 - subWidth) / 2;
        // Integer division runs first, so 500 / 15 * 11 = 33 * 11 = 363, keeping roughly a 15:11
        // picture.
        imageHeight = itemWidth3 / 15 * 11;

        // The cell is exactly as wide as its picture, and its height adds the text band below the
        // picture.
        itemWidth = itemWidth3;
        itemHeight = imageHeight + res.getDimensionPixelOffset(R.dimen.point_shop_text_height);
    }

    @Override
    protected void initViewHolder(View convertView) {
        PointShopViewHolder holder = new PointShopViewHolder();

        holder.picture = (ImageView) convertView.findViewById(R.id.iv_pic);
        holder.name = (TextView) convertView.findViewById(R.id.tv_name);
        holder.price = (TextView) convertView.findViewById(R.id.tv_price);
        holder.size = (TextView) convertView.findViewById(R.id.tv_size);
        holder.priceTag = (TextView) convertView.findViewById(R.id.tv_price_tag);
        holder.unavailable = (TextView) convertView.findViewById(R.id.tv_unavailable);

        convertView.setTag(holder);
    }

    @Override
    protected void bindItemView(View view, Context context, Cursor cursor) {
        PointShopViewHolder holder = (PointShopViewHolder) view.getTag();
        if (cursor != null) {
            int itemId = cursor.getInt(cursor.getColumnIndex("item_id"));
            String itemName = cursor.getString(cursor.getColumnIndex("item_name"));
            int itemPoint = cursor.getInt(cursor.getColumnIndex("item_point"));
            int itemSurplus = cursor.getInt(cursor.getColumnIndex("item_surplus"));

            holder.name.setText(itemName);
            holder.price.setText(String.valueOf(itemPoint));
            // A surplus of 0 or less shows the unavailable label. The count text below is still
            // set, e.g. 剩余0个.
            if (itemSurplus > 0) {

                holder.unavailable.setVisibility(View.GONE);
            } else {
                holder.unavailable.setVisibility(View.VISIBLE);
            }
            holder.size.setText("剩余" + itemSurplus + "个");

            // Reset to the default before loading, so a recycled cell never shows the previous
            // item's picture; the default stays when there is no loader or no usable path.
            holder.picture.setImageResource(R.drawable.default_square);
            if (imageLoader != null) {
                String photoPath = cursor.getString(cursor.getColumnIndex("item_pic"));
                // Both an empty path and the literal text null mean there is no picture to load.
                if (!TextUtils.isEmpty(photoPath) && !photoPath.equals("null")) {
                    String photoName = CommonUtils.getFileName(photoPath);
                    String photoFile = PathConfig.picDir + photoName;
                    imageLoader.loadImage(photoPath, holder.picture, itemWidth3, imageHeight, photoFile, R.drawable.default_square, 0);
                }
            }
            // Only item_id 9 gets the 元 unit label; every other item is labelled 积分.
            holder.priceTag.setText(itemId == 9 ? "元" : "积分");
        }
    }

    private static class PointShopViewHolder {
        ImageView picture;
        TextView name;
        TextView price;
        TextView size;
        TextView priceTag;
        TextView unavailable;
    }

}
