/*
 * Binds follow-up log rows from a cursor into grid cells and opens the log screen when a cell is
 * tapped. initViewHolder builds a holder once per inflated cell, stores it as the cell's tag and
 * registers the adapter as the container's click listener. bindItemView then fills the holder from
 * the current cursor row and stores the row's type flag, customer id and record id as keyed tags
 * on the container. onClick reads those tags back, so the data a tap sends comes from the last
 * bind of that cell. A row whose add_diagnosis column is "0" is drawn as an add-entry cell rather
 * than as an existing record.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.activity.LogPreferenceActivity;

import java.text.SimpleDateFormat;

/**
 * 随访Grid适配器
 * 
 */
public class DiagnosisGridAdapter extends BaseItemAdapter implements
		View.OnClickListener {

	/**
	 * Formats created_at for the time label; it is created once per adapter and reused on every
	 * bind.
	 */
	private SimpleDateFormat dateFormat;

	public DiagnosisGridAdapter(Activity activity, Cursor cursor) {
		super(activity, cursor);
		this.layoutId = R.layout.grid_diagnosisitem_layout;
		// The pattern "yyy" still prints the full year, because SimpleDateFormat truncates years
		// only for exactly two letters.
		this.dateFormat = new SimpleDateFormat("yyy.MM.dd");
	}

	@Override
	protected void initViewHolder(View convertView) {
		DiagnosisGridViewHolder holder = new DiagnosisGridViewHolder();
		holder.addIcon = (ImageView) convertView.findViewById(R.id.iv_add);
		holder.index = (TextView) convertView.findViewById(R.id.tv_index);
		holder.time = (TextView) convertView.findViewById(R.id.tv_time);
		holder.state = (TextView) convertView.findViewById(R.id.tv_state);
		// Captures the layout's original text colors before any bind, so the confirmed state can
		// restore them on a recycled cell that was last painted in the warning color.
		holder.stateColors = holder.state.getTextColors();
		holder.container = (RelativeLayout) convertView
				.findViewById(R.id.ll_main);
		// The listener is attached once per inflated cell; per-row data reaches onClick only
		// through the tags set in bindItemView.
		holder.container.setOnClickListener(this);

		convertView.setTag(holder);
	}

	@Override
	protected void bindItemView(View view, Context context, Cursor cursor) {
		if (cursor != null) {

			// Position and count together give the visit number shown in the index label.
			int position = cursor.getPosition();
			int length = cursor.getCount();

			DiagnosisGridViewHolder holder = (DiagnosisGridViewHolder) view
					.getTag();
			// 表示创建时间
			long time = cursor.getLong(cursor.getColumnIndex("created_at"));

			// 表示随访状态
			String content = cursor.getString(cursor
					.getColumnIndex("diagnosis_state"));

			// 表示顾客id
			String customId = cursor.getString(cursor
					.getColumnIndex("customer_id"));
			// 表示记录id
			String recordId = cursor.getString(cursor.getColumnIndex("id"));
			// 表示记录的状态 2为已确认
			String status = cursor.getString(cursor.getColumnIndex("status"));
			// 判断表示是否为添加选项

			String type = cursor.getString(cursor
					.getColumnIndex("add_diagnosis"));

			// The time text is set even for the add-entry cell, whose time label is then hidden.
			holder.time.setText(dateFormat.format(time));

			if (TextUtils.equals("0", type)) { // 添加选项

				holder.state.setText("填写日志");
				holder.time.setVisibility(View.INVISIBLE);
				holder.addIcon.setVisibility(View.VISIBLE);
				holder.index.setVisibility(View.INVISIBLE);
				holder.container.setBackgroundResource(R.drawable.bg_add_diagnosis_grid);
				holder.container.setTag(R.id.diagnosis_grid_type_id, "0");
			} else { // 已有的记录
				holder.time.setVisibility(View.VISIBLE);
				holder.index.setVisibility(View.VISIBLE);
				holder.addIcon.setVisibility(View.INVISIBLE);
				holder.container.setTag(R.id.diagnosis_grid_type_id, "1");
				holder.container.setBackgroundResource(R.drawable.bg_diagnosis_grid);
				holder.time.setVisibility(View.VISIBLE);
				// Numbers visits from the end of the cursor: with 5 rows, position 0 reads 第5次 and
				// position 4 reads 第1次.
				holder.index.setText("第" + (length - position) + "次");

				if (TextUtils.equals(status, "2")) { // 已确认
					// A confirmed record whose diagnosis_state is "0" shows 已确认 in the captured
					// default colors.
					if(TextUtils.equals(content, "0")){
						holder.state.setText("已确认");
						holder.state.setTextColor(holder.stateColors);
					}else{
						try {
							// 如果能转换成功
							Color.parseColor(content.split("::")[1]);
							holder.state.setText("降重不足");
							holder.state.setTextColor(this.context
									.getResources().getColor(
											R.color.text_warring_color));

						} catch (Exception e) {
							// When content is null, has no "::" or has no valid color after it,
							// the exception is printed and the state label keeps whatever text and
							// color the cell had before.
							e.printStackTrace();
						}

					}
					
				} else { // 未确认
					holder.state.setTextColor(this.context.getResources()
							.getColor(R.color.text_warring_color));
					holder.state.setText("顾客未确认");
				}

			}

			// Customer and record ids are tagged for both cell kinds, so a tap on the add-entry
			// cell also carries its row's ids.
			holder.container.setTag(R.id.diagnosis_grid_customer_id, customId);
			holder.container.setTag(R.id.diagnosis_grid_id, recordId);

		}
	}

	/**
	 * Caches one cell's views as the cell's tag, so each bind reuses them without new findViewById
	 * lookups.
	 */
	private static class DiagnosisGridViewHolder {
		ImageView addIcon;

		// 表示次数
		TextView index;
		// 表示时间
		TextView time;

		// 表示状态
		TextView state;

		ColorStateList stateColors;

		RelativeLayout container;

	}

	@Override
	public void onClick(View view) {
		// 标示跳转的时候所要传递的logid或者customid

		// 表示是否是为填写还是查看日志 0为填写 1为查看
		String type_id = (String) view
				.getTag(R.id.diagnosis_grid_type_id);

		String customerId = (String) view
				.getTag(R.id.diagnosis_grid_customer_id);
		
		String logId = (String) view.getTag(R.id.diagnosis_grid_id);


		// Each tap opens LogPreferenceActivity with type 1 and with isCustomer and fromDetail set
		// to true, passing the cell's customer and record ids.
		this.context.startActivity(new Intent(this.context,
				LogPreferenceActivity.class).putExtra("type", 1)
				.putExtra("userId", customerId).putExtra("logId", logId)
				.putExtra("isCustomer", true).putExtra("fromDetail", true));
	}
}
