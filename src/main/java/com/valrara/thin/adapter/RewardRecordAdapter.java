/*
 * Binds reward records, each showing a customer name, a signed coin amount, a date and an avatar.
 * The constructor sets up the image loader with the application's cache and derives a square
 * avatar size from a dimension. The avatar URL is taken from UserManager's master user, not from
 * the cursor. Only the default picture depends on the row, through the customer_sex column.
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
import com.valrara.thin.action.UserManager;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.config.PathConfig;

public class RewardRecordAdapter extends BaseItemAdapter {

    private int imageSize;
    public Context context;
    
    public RewardRecordAdapter(Activity activity, Cursor c) {
        super(activity, c);
        this.context = activity;
        this.layoutId = R.layout.fragment_my_reword_item_layout;

        initLoader(activity, ((ThinApp)(activity.getApplicationContext())).getCache());
        
        // Twice the staff header dimension minus 10 pixels; for example, a 40 pixel dimension
        // gives 70, which is used as both width and height.
        imageSize = activity.getResources().getDimensionPixelOffset(R.dimen.staff_item_head_width)*2 - 10;
    }

    @Override
    protected void initViewHolder(View convertView) {
        RewardViewHolder holder = new RewardViewHolder();
        holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
        holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
        holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
        holder.headerView = (ImageView) convertView.findViewById(R.id.iv_header);

        convertView.setTag(holder);
    }

    @Override
    protected void bindItemView(View view, final Context context, final Cursor cursor) {
        if(cursor != null) {
            RewardViewHolder holder = (RewardViewHolder) view.getTag();

            final int coin = cursor.getInt(cursor.getColumnIndex("coin"));
            final String customerName = cursor.getString(cursor.getColumnIndex("customer_name"));
            // The same master user's head value is read for every row, so every row requests the
            // same image URL.
            final String avatar = UserManager.getMasterUser().head;
            final Long timeStamp = cursor.getLong(cursor.getColumnIndex("created_at"));
            final int sex = cursor.getInt(cursor.getColumnIndex("customer_sex"));
            
            // Positive coin values get a "+", for example 30 becomes "+30"; zero and negative
            // values keep their plain text, such as "0" or "-5".
            if(coin > 0){
            	holder.priceView.setText("+" + coin);
            }else{
            	holder.priceView.setText(String.valueOf(coin));
            }
            holder.nameView.setText(customerName);
            
            if(this.imageLoader != null){
            	// A customer_sex of 1 picks the male default and any other value picks the female
            	// one. The default is set before the load so a recycled view doesn't show the old
            	// image.
            	holder.headerView.setImageResource(sex == 1 ? R.drawable.default_header_male : R.drawable.default_header_female);
            	if(!TextUtils.isEmpty(avatar) && !avatar.equals("null")){
	            	String fname = CommonUtils.getFileName(avatar);
	            	String path = PathConfig.picDir + fname;
	            	imageLoader.loadImage(avatar, holder.headerView, imageSize, imageSize, path, sex == 1 ? R.drawable.default_header_male : R.drawable.default_header_female, 3);
            	}
        	}
            
            // The created_at value is formatted with the pattern yyyy.MM.dd.
            holder.timeView.setText(CommonUtils.formatDate(timeStamp, "yyyy.MM.dd"));
        }
    }

    private static class RewardViewHolder{
        TextView nameView;
        TextView timeView;
        TextView priceView;
        ImageView headerView;
    }
}
