/*
 * Binds notification rows for follow-up logs and weight-loss agreements from a cursor into list
 * items, each with an advisor avatar, a title, a status label, a date and a detail button. The
 * constructor reads the avatar size and two status colors once and registers the application's
 * bitmap cache with initLoader. bindItemView chooses the texts from the row's type and status and
 * stores the row's log id, customer id and type as keyed tags on the detail button. onClick reads
 * those tags and opens the agreement screen for type 5 or the log screen for any other type.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.activity.LogPreferenceActivity;
import com.valrara.thin.activity.LoseWeightAgreementActivity;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.image.BitmapCache;

public class DiagnosisLogAdapter extends BaseItemAdapter implements View.OnClickListener {

	/**
	 * Pixel size requested for avatar loads, used as both width and height.
	 */
	private int headWidth;
	private BitmapCache imageLoader2;
	private int notSendColor;
	private int confirmedColor;
	public DiagnosisLogAdapter(Activity activity, Cursor cursor) {
		super(activity, cursor);
        this.layoutId = R.layout.fragment_diagnosis_log_item_layout;
        this.headWidth = activity.getResources()
                .getDimensionPixelOffset(R.dimen.staff_item_head_width);
		imageLoader2 = ((ThinApp) activity.getApplicationContext()).getCache();
		initLoader(activity, imageLoader2);
		// Status colors are resolved once here instead of on every bind; notSendColor marks
		// unsigned or unconfirmed rows and confirmedColor marks signed or confirmed ones.
		notSendColor = this.context.getResources().getColor(R.color.file_not_send);
		confirmedColor = this.context.getResources().getColor(R.color.file_confirmed);
	}
	
	@Override
	protected void initViewHolder(View view) {
		DiagnosisLogViewHolder holder = new DiagnosisLogViewHolder();
		holder.head = (ImageView)view.findViewById(R.id.diagnosis_log_head);
		holder.title  = (TextView)view.findViewById(R.id.diagnosis_log_title);
		holder.confirmed = (TextView)view.findViewById(R.id.diagnosis_log_confirmed);
		holder.data = (TextView)view.findViewById(R.id.diagnosis_log_data);
		holder.content = (TextView)view.findViewById(R.id.diagnosis_log_content);
		holder.detailButton = (Button)view.findViewById(R.id.diagnosis_log_detail);
		view.setTag(holder);
		
	}
	
	@Override
	protected void bindItemView(View view, Context context, Cursor cursor) {
		if(cursor != null){
			DiagnosisLogViewHolder holder = (DiagnosisLogViewHolder)view.getTag();
			long time = cursor.getLong(cursor.getColumnIndex("created_at"));
			String icon = cursor.getString(cursor.getColumnIndex("advisor_head"));
			// Resets the avatar to the default first, so a recycled item does not keep the
			// previous row's image while a new one loads or when this row has no icon.
			holder.head.setImageResource(R.drawable.default_header_consultant);
			// An empty icon and the literal text "null" both keep the default avatar.
			if(!TextUtils.isEmpty(icon) && !icon.equals("null")) {
				if (imageLoader != null) {
					String iconPath = CommonUtils.getFileName(icon);
					// The local file path is the picture directory plus the file name taken from
					// the icon URL; it is passed to the loader together with the URL.
					String path = PathConfig.picDir + iconPath;
					imageLoader.loadImage(icon, holder.head, headWidth, headWidth,
							path, R.drawable.default_header_consultant, 3);
				}
			}

            int status = cursor.getInt(cursor.getColumnIndex("status"));
            String id = cursor.getString(cursor.getColumnIndex("id"));
            int type = cursor.getInt(cursor.getColumnIndex("type"));
			// Type 5 is an agreement: statuses 1 and 3 count as unsigned and any other status as
			// signed, and status 3 asks the customer to sign again.
			if(type ==5){
				holder.title.setText("减肥协议通知");
				holder.confirmed.setText((status == 1 || status== 3 )? "未签署" :"已签署");
				holder.confirmed.setTextColor(status == 1 || status== 3 ? notSendColor : confirmedColor);
				holder.content.setText(status==3?"上一份减肥合约由于签名不规范，请重新签署":"您收到一份减肥合约，请认真阅读后签署");
			}else{
				// Every other type is a follow-up log, confirmed only when status is 2.
				holder.title.setText("随诊日志通知");
				holder.confirmed.setText(status == 2?"已确认" :"未确认");
				holder.confirmed.setTextColor(status == 2 ? confirmedColor : notSendColor);
				holder.content.setText("您的顾问给您填写了随诊日志，请核对后确认");
			}
			holder.detailButton.setTag(R.id.log_id, id);
			holder.detailButton.setTag(R.id.custom_id, cursor.getString(cursor.getColumnIndex("customer_id")));
			// The type is stored boxed as an Integer, which onClick casts back; all three tags are
			// rewritten on every bind because the button is reused across rows.
			holder.detailButton.setTag(R.id.log_type_id, type);
			// A created_at of 0 clears the date text.
			if (time != 0) {
                holder.data.setText(CommonUtils.formatDate(time, "yyyy-MM-dd HH:mm:ss"));
            } else {
                holder.data.setText("");
            }
			// The listener is set on each bind; onClick identifies the button by its view id and
			// takes row data only from the tags.
			holder.detailButton.setOnClickListener(this);
		}
	}
	
	
	private static class DiagnosisLogViewHolder {
		ImageView head;
		TextView title, data, content,confirmed;
		Button detailButton;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.diagnosis_log_detail ){
			// Reads back the type tag set in bindItemView.
			int type = (Integer) v.getTag(R.id.log_type_id);
			if(type == 5){
				// The agreement screen is opened without extras.
				context.startActivity(new Intent(context, LoseWeightAgreementActivity.class));
			}else {
				String stProject = (String) v.getTag(R.id.log_id);
				String consultantId = (String) v.getTag(R.id.custom_id);
				// userId receives the row's customer id from the custom_id tag.
				context.startActivity(new Intent(context,
						LogPreferenceActivity.class).putExtra("type", 1)
						.putExtra("userId", consultantId)
						.putExtra("logId", stProject));
			}
		}
		
	}
}
