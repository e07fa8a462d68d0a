/*
 * Binds coupon rows, each showing an image and an expiry date, from a cursor. The constructor sets
 * up the image loader with the application's shared cache and fixes the target image size in
 * pixels. bindItemView formats the expiry_date column with one date formatter that all rows share.
 * It then either loads the row's url into the image view or resets that view to a placeholder.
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

import java.text.SimpleDateFormat;

public class EventCouponAdapter extends BaseItemAdapter {

    private SimpleDateFormat dateFormat;
    private int imageWidth;
    private int imageHeight;

    public EventCouponAdapter(Activity activity, Cursor c) {
        super(activity, c);
        this.layoutId = R.layout.fragment_event_coupon_item_layout;

        initLoader(activity, ((ThinApp)(activity.getApplicationContext())).getCache());
        Resources res = this.activity.getResources();
        // The target size is 400 by 230 dp, converted once to pixels for the current screen
        // density and reused for every row.
        imageWidth = CommonUtils.dpToPx(400f, res);
        imageHeight = CommonUtils.dpToPx(230f, res);
        // No locale is passed, so the pattern is applied with the device's default locale.
        dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    }

    @Override
    protected void initViewHolder(View convertView) {
        EventCouponViewHolder holder = new EventCouponViewHolder();
        holder.imageView = (ImageView) convertView.findViewById(R.id.iv_image);
        holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
        convertView.setTag(holder);
    }

    @Override
    protected void bindItemView(View view, final Context context, final Cursor cursor) {
        if(cursor != null) {
            EventCouponViewHolder holder = (EventCouponViewHolder) view.getTag();

            long time = cursor.getLong(cursor.getColumnIndex("expiry_date"));
            // SimpleDateFormat.format accepts a Number and treats it as epoch milliseconds, so the
            // long is formatted directly.
            String timeStr = dateFormat.format(time);

            holder.timeView.setText("有效期至" + timeStr);

            String url = cursor.getString(cursor.getColumnIndex("url"));

            // The literal text "null" is treated like a missing url. The cached copy is stored
            // under picDir plus the url's file name.
            if(this.imageLoader != null && !TextUtils.isEmpty(url) && !url.equals("null")){
                String fname = CommonUtils.getFileName(url);
                String path = PathConfig.picDir + fname;
                imageLoader.loadImage(url, holder.imageView, imageWidth, imageHeight, path, R.drawable.default_square, 0);
            } else {
                // A recycled row view could still hold the previous row's image, so the
                // placeholder is set explicitly whenever nothing is loaded.
                holder.imageView.setImageResource(R.drawable.default_square);
            }

        }
    }

    private static class EventCouponViewHolder{
        ImageView imageView;
        TextView timeView;
    }
}
