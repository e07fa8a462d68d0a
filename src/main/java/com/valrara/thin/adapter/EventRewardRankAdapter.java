/*
 * Prepares rows with an image and a rank label for a reward ranking list. The constructor computes
 * a column width of one third of the screen width. It also takes the application's bitmap cache,
 * keeps it in a field and hands it to initLoader. bindItemView only fetches the holder from the
 * view tag and reads nothing from the cursor.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.util.image.BitmapCache;

public class EventRewardRankAdapter extends BaseItemAdapter {

    private int itemWidth2;
    private int columnWidth;

    private BitmapCache imageManager;

    public EventRewardRankAdapter(Activity activity, Cursor c) {
        super(activity, c);
        this.activity = activity;

        // Integer division drops any remainder, so a 1080 pixel wide screen gives 360 and a 1081
        // pixel wide one also gives 360.
        columnWidth  = (this.activity.getResources().getDisplayMetrics().widthPixels) / 3;
        itemWidth2 = columnWidth;

        this.layoutId = R.layout.fragment_event_reward_layout;

        imageManager = ((ThinApp)activity.getApplicationContext()).getCache();
        initLoader(activity, imageManager);
    }

    @Override
    protected void initViewHolder(View convertView) {
        EventRewardViewHolder holder = new EventRewardViewHolder();
        holder.imageView = (ImageView) convertView.findViewById(R.id.iv_image);
        holder.rankView = (TextView) convertView.findViewById(R.id.tv_rank);
        convertView.setTag(holder);
    }

    @Override
    protected void bindItemView(View view, final Context context, final Cursor cursor) {
        if(cursor != null) {
            EventRewardViewHolder holder = (EventRewardViewHolder) view.getTag();

        }
    }

    private static class EventRewardViewHolder{
        ImageView imageView;
        TextView rankView;
    }
}
