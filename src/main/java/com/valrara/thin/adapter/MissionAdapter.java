/*
 * Binds daily mission rows from a cursor into list items for meal-record and weigh-in tasks and
 * reports which row's record button was used. bindItemView picks the icon, texts and button state
 * from the row's type and state and tags the record button with the cursor position. A tap on that
 * button stores the position in selectedPosition and opens FoodRecordActivity. When an InputDialog
 * result arrives through onClick(DialogInterface, String), the stored position and the result go
 * to the listener set with setListener, so the position handed on is that of the last tapped
 * button.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.activity.FoodRecordActivity;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.widget.InputDialog;

public class MissionAdapter extends BaseItemAdapter implements View.OnClickListener, InputDialog.OnClickListener{

	/**
	 * Receives the position and the dialog result; it may stay null, in which case results are
	 * dropped.
	 */
	private OnRecordSelectListener listener;

	/**
	 * Starts at -1, is set from the clicked record button's tag, and is handed to onSelected as the row position.
	 */
	private int selectedPosition = -1;


	public MissionAdapter(Activity activity, Cursor cursor) {
		super(activity, cursor);
		this.layoutId = R.layout.fragment_mission_item_layout;
	}
	
	
	@Override
	protected void initViewHolder(View view) {
		MissionViewHolder holder = new MissionViewHolder();
		holder.name = (TextView)view.findViewById(R.id.mission_name);//任务的名称
		holder.icon = (ImageView)view.findViewById(R.id.mission_icon);//任务的图标
		holder.content = (TextView)view.findViewById(R.id.mission_content);//任务描述
		holder.weight = (TextView)view.findViewById(R.id.weight_number);//右侧的数字描述
		holder.state = (TextView)view.findViewById(R.id.mission_state);//任务的状态
		holder.recordButton = (Button)view.findViewById(R.id.btn_record);
		// One listener per inflated item; the row is identified by the button's tag, not by a
		// captured position.
		holder.recordButton.setOnClickListener(this);
		view.setTag(holder);
	}

	@Override
	protected void bindItemView(View view, Context context, Cursor cursor) {
		 if(cursor != null){
			 MissionViewHolder holder = (MissionViewHolder)view.getTag();
			 int type = cursor.getInt(cursor.getColumnIndex("type"));
			 int state = cursor.getInt(cursor.getColumnIndex("state"));
			 holder.name.setText(cursor.getString(cursor.getColumnIndex("mission_name")));//任务的名称
			 switch (type) {
			 // 1、2、3 为饮食记录任务，4、5 为称重任务
				case 1:
				case 2:
				case 3:
					holder.icon.setImageResource(R.drawable.icon_meal);//任务的图标
					holder.weight.setVisibility(View.GONE);//右侧的数字描述
					holder.content.setText(cursor.getString(cursor.getColumnIndex("content")));//任务的描述
					// State 2 labels the button 修改, and every other state labels it 饮食记录; the
					// state label is hidden in each case, so its text does not show.
					if (state == 2){
						holder.recordButton.setVisibility(View.VISIBLE);
						holder.state.setVisibility(View.GONE);
						holder.recordButton.setText("修改");
					}else if (state == 3){
						holder.recordButton.setVisibility(View.VISIBLE);
						holder.state.setVisibility(View.GONE);
						holder.state.setText("超时尚未完成");
						holder.recordButton.setText("饮食记录");
					} else {
						holder.recordButton.setVisibility(View.VISIBLE);
						holder.state.setVisibility(View.GONE);
						holder.state.setText("尚未完成");
						holder.recordButton.setText("饮食记录");
					}
					// The active user's master flag sets the button's final visibility, overriding
					// the choices above: non-master users do not see it on meal tasks.
					if (!UserManager.getActiveUser().master){
						holder.recordButton.setVisibility(View.GONE);
					} else {
						holder.recordButton.setVisibility(View.VISIBLE);
					}
					break;
				case 4:
				case 5:
					holder.icon.setImageResource(R.drawable.icon_weight);//任务的图标
					holder.weight.setVisibility(View.VISIBLE);//右侧的数字描述
					// Weigh-in tasks keep the button's space but hide it, and leave the result to
					// the text and weight labels.
					holder.recordButton.setVisibility(View.INVISIBLE);
					holder.state.setVisibility(View.VISIBLE);
					if (state == 1){//称重的任务为完成的情况
						// The data column is passed through CommonUtils.roundOneDecimal and shown
						// with a kg suffix.
						float weight = CommonUtils.roundOneDecimal(cursor.getDouble(cursor.getColumnIndex("data")));
						holder.weight.setText(weight + "kg");
						String  name = null;
						try {
							name = cursor.getString(cursor.getColumnIndex("content"));
						} catch (Exception e){
							e.printStackTrace();
						}
						// This fixed message in content marks the first weigh-in; any other
						// content is read as the change from the previous weight.
						if(TextUtils.equals(name, "我们期待着你的每一次蜕变~")){
							holder.content.setText("亲，这是你的首次称重哦");
						} else {
							//显示比上次增重是多少kg
							float weightDifference = CommonUtils.roundOneDecimal(cursor.getDouble(cursor.getColumnIndex("content")));
							// The sign picks the wording, and a negative change is negated so the
							// text shows a positive amount: a value of -0.5 reads 对比上次，你减轻了0.5kg.
							if (weightDifference > 0){
								holder.content.setText("对比上次，你增重了" + weightDifference + "kg");
							} else if (weightDifference == 0){
								holder.content.setText("嘿，你的体重没变哦！");
							} else {
								holder.content.setText("对比上次，你减轻了" + (-weightDifference) + "kg");
							}
						}
						holder.state.setVisibility(View.GONE);
					} else {//称重的任务为未完成的情况
						// Unfinished weigh-ins hide both the state label and the number, and vary
						// only the prompt, using the first-weigh-in marker.
						holder.state.setVisibility(View.GONE);
						holder.weight.setVisibility(View.GONE);
						holder.state.setText("还没有称重");
						String  name = null;
						try {
							name = cursor.getString(cursor.getColumnIndex("content"));
						} catch (Exception e){
							e.printStackTrace();
						}
						if(TextUtils.equals(name, "我们期待着你的每一次蜕变~")){
							holder.content.setText("还等什么呢，快来称称吧！");
						} else {
							holder.content.setText("还在干嘛呢，该称重啦！");
						}
					}
					break;
					
				default:
					break;
			 }
			 // Set for every type, so onClick can unbox an Integer position from any record
			 // button.
			 holder.recordButton.setTag(cursor.getPosition());//将tag的值设置为游标位置
			 holder.name.setText(cursor.getString(cursor.getColumnIndex("mission_name")));//任务的名称
			    
		 }
	}
	
	private static class MissionViewHolder {
		TextView name, weight, state, content;
		ImageView icon;
		Button recordButton;
	}

	@Override
	public void onClick(View v) {
		// The tag is the cursor position set in bindItemView; it is kept until an InputDialog
		// result is forwarded.
		selectedPosition = (Integer) v.getTag();
		try{
			// Any failure to start the activity is swallowed, and selectedPosition has already
			// been updated by then.
			context.startActivity(new Intent(context,FoodRecordActivity.class));
		}catch (Exception e){

		}

	}

	public void setListener(OnRecordSelectListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, String result) {
		// Without a listener the result is dropped.
		if (listener != null)
			listener.onSelected(selectedPosition, result);
	}

	public interface OnRecordSelectListener {
		void onSelected(int position, String data);
	}
}
