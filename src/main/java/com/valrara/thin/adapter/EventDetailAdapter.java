/*
 * Renders a cursor of task steps as a progress list. Each row's look (in progress, done, not done,
 * not started) comes from comparing its 1-based cursor position with the task_level and
 * task_status columns. initViewHolder caches the row's views in a holder tag and makes the adapter
 * itself the click listener of the share-photo text. bindItemView stores the row position in that
 * view's tag, and onClick reads it back to open PublicForumActivity. setStepState gives rows 1 to
 * 4 their step title and picture, and bindItemView calls it in every branch.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.activity.PublicForumActivity;
import com.valrara.thin.util.CommonUtils;

public class EventDetailAdapter extends BaseItemAdapter implements View.OnClickListener {

    /**
     * Every row uses the event-detail item layout, stored in the inherited layoutId field once the
     * super constructor has returned.
     */
    public EventDetailAdapter(Activity activity, Cursor c) {
        super(activity, c);
        layoutId = R.layout.fragment_event_detail_item_layout;

    }

    @Override
    protected void initViewHolder(View convertView) {
        // Runs once per newly created row view; the holder is kept as the view's tag so
        // bindItemView can cast it back instead of searching the layout again.
        EventDetailViewHolder holder = new EventDetailViewHolder();

        holder.image = (ImageView) convertView.findViewById(R.id.imageView);
        holder.nameTag = (TextView) convertView.findViewById(R.id.tv_name_tag);
        holder.nameTag2 = (TextView) convertView.findViewById(R.id.tv_name_tag2);
        holder.priceTag = (TextView) convertView.findViewById(R.id.tv_price_tag);
        holder.priceTag2 = (TextView) convertView.findViewById(R.id.tv_price_tag2);
        holder.days = (TextView) convertView.findViewById(R.id.tv_days);
        holder.target = (TextView) convertView.findViewById(R.id.tv_target);
        holder.priceNum = (TextView) convertView.findViewById(R.id.tv_price_num);
        holder.stateTag = (TextView) convertView.findViewById(R.id.tv_state_tag);
        holder.sendTopic = (TextView) convertView.findViewById(R.id.tv_send_topic);
        // One listener, the adapter itself, serves every row; which row was clicked is known only
        // from the Integer tag that bindItemView puts on this view.
        holder.sendTopic.setOnClickListener(this);
        holder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.rl_main);
        holder.line = convertView.findViewById(R.id.line);
        convertView.setTag(holder);
    }

    @Override
    protected void bindItemView(View view, Context ctx, Cursor cursor) {
        // A null cursor leaves the row exactly as it was.
        if(cursor != null){
            EventDetailViewHolder holder = (EventDetailViewHolder)view.getTag();

            // Each of these column names must be in the cursor. For send_topic, 0 selects the
            // share prompt and any other value selects the finished text, as the branches below
            // show.
            int status = cursor.getInt(cursor.getColumnIndex("task_status"));
            int level = cursor.getInt(cursor.getColumnIndex("task_level"));
            int days = cursor.getInt(cursor.getColumnIndex("task_day"));
            double weight = cursor.getDouble(cursor.getColumnIndex("task_weight"));
            int integral = cursor.getInt(cursor.getColumnIndex("task_integral"));
            int sendTopic = cursor.getInt(cursor.getColumnIndex("send_topic"));

            holder.days.setText(String.valueOf(days));
            holder.target.setText(String.valueOf(CommonUtils.roundOneDecimal(weight)) + "kg");

            holder.priceNum.setText(String.valueOf(integral));

            // Cursor positions start at 0, so the first row is step 1. This value is compared with
            // task_level and matched against setStepState's cases 1 to 4.
            int position = cursor.getPosition() + 1;

            // Autoboxed to Integer; onClick casts the tag back and sends it as the level extra.
            holder.sendTopic.setTag(position);
            // The prompt is clickable only while send_topic is 0. The not-started branch below
            // disables it regardless.
            holder.sendTopic.setEnabled(sendTopic == 0);

            // All seven labels are reset to the normal colors on every bind. Recycled rows may
            // still carry the grey colors that the not-started branch sets.
            holder.nameTag.setTextColor(context.getResources().getColor(R.color.event_forum_done));
            holder.days.setTextColor(context.getResources().getColor(R.color.event_red));
            holder.nameTag2.setTextColor(context.getResources().getColor(R.color.event_forum_done));
            holder.target.setTextColor(context.getResources().getColor(R.color.event_red));
            holder.priceTag.setTextColor(context.getResources().getColor(R.color.event_forum_done));
            holder.priceNum.setTextColor(context.getResources().getColor(R.color.event_red));
            holder.priceTag2.setTextColor(context.getResources().getColor(R.color.event_forum_done));

            // Shown instead of the plain prompt whenever send_topic is not 0, and drawn in the
            // nextColor grey.
            String hasFinishedText = "晒照片赢100积分（已完成）";
            int nextColor = R.color.event_forum_next;

            // With a positive level, take level 2 on a four-row cursor as an example. Row 1 takes
            // the position < level branch, row 2 the current-step branch, and rows 3 and 4 the
            // not-started branch. A level of 0 or less skips to the status-only branch.
            if (level > 0) {
                if (position == level) {
                    // On the current step, status 0 shows it as in progress and any other status
                    // shows it as done.
                    if (status == 0) {
                        //正在进行
                        holder.stateTag.setTextColor(context.getResources().getColor(R.color.event_processing));
                        holder.stateTag.setText("进行中");

                        holder.mainLayout.setBackgroundResource(R.drawable.bg_event_process_item_doing);

                        // Type 0 picks the plain step picture, which is passed only for the
                        // current step while its status is 0.
                        setStepState(holder, position, 0);
                        // The divider stays visible only while the share prompt is still open.
                        holder.line.setVisibility(sendTopic == 0 ? View.VISIBLE : View.INVISIBLE);

                        // The prompt color applies while send_topic is 0; otherwise the row uses
                        // the same grey as not-started rows.
                        holder.sendTopic.setTextColor(context.getResources().getColor(sendTopic == 0 ? R.color.event_forum_undone : nextColor));
                        holder.sendTopic.setText(sendTopic == 0? "晒照片赢100积分" : hasFinishedText);
                        holder.line.setBackgroundColor(context.getResources().getColor(R.color.event_forum_undone));
                    } else {
                        //完成
                        holder.stateTag.setTextColor(context.getResources().getColor(R.color.event_done));
                        // Type 1 picks the done picture for this step.
                        setStepState(holder, position, 1);
                        holder.stateTag.setText("完成");

                        holder.mainLayout.setBackgroundResource(R.drawable.bg_event_process_item_finish);

                        holder.line.setVisibility(sendTopic == 0 ? View.VISIBLE : View.INVISIBLE);
                        holder.line.setBackgroundColor(context.getResources().getColor(R.color.event_forum_undone));

                        holder.sendTopic.setTextColor(context.getResources().getColor(sendTopic == 0 ? R.color.event_forum_undone : nextColor));
                        holder.sendTopic.setText(sendTopic == 0? "晒照片赢100积分" : hasFinishedText);
                    }
                } else if (position > level) {
                    //未开始

                    setStepState(holder, position, 3);
                    // setStepState was just called with type 3, which it treats like type 2, so a
                    // not-started step shows the undone picture.
                    holder.stateTag.setTextColor(context.getResources().getColor(R.color.event_next));
                    holder.stateTag.setText("未开始");
                    holder.mainLayout.setBackgroundResource(R.drawable.bg_event_process_item_next);
                    holder.line.setVisibility(View.VISIBLE);

                    holder.line.setBackgroundColor(context.getResources().getColor(R.color.event_forum_next));
                    holder.sendTopic.setTextColor(context.getResources().getColor(R.color.event_forum_next));
                    // Overrides the enabled state set earlier, so a future step can't open the
                    // forum even when send_topic is 0.
                    holder.sendTopic.setEnabled(false);
                    holder.sendTopic.setText("晒照片赢100积分");

                    // These overrides grey out every label on a future step. The next row bound
                    // into this view gets them reset at the top of bindItemView.
                    holder.nameTag.setTextColor(context.getResources().getColor(R.color.event_forum_next));
                    holder.days.setTextColor(context.getResources().getColor(R.color.event_forum_next));
                    holder.nameTag2.setTextColor(context.getResources().getColor(R.color.event_forum_next));
                    holder.target.setTextColor(context.getResources().getColor(R.color.event_forum_next));
                    holder.priceTag.setTextColor(context.getResources().getColor(R.color.event_forum_next));
                    holder.priceNum.setTextColor(context.getResources().getColor(R.color.event_forum_next));
                    holder.priceTag2.setTextColor(context.getResources().getColor(R.color.event_forum_next));
                    holder.stateTag.setTextColor(context.getResources().getColor(R.color.event_forum_next));
                } else if (position < level) {
                    //未完成
                    if (status == 0) {
                        // Steps before the current level: status 0 shows the step as not done, and
                        // any other status shows it as done.
                        holder.stateTag.setTextColor(context.getResources().getColor(R.color.event_undone));
                        setStepState(holder, position, 2);
                        holder.stateTag.setText("未完成");

                        holder.mainLayout.setBackgroundResource(R.drawable.bg_event_process_item_undone);
                        holder.line.setVisibility(sendTopic == 0 ? View.VISIBLE : View.INVISIBLE);

                        holder.line.setBackgroundColor(context.getResources().getColor(R.color.event_forum_undone));
                        holder.sendTopic.setTextColor(context.getResources().getColor(sendTopic == 0 ? R.color.event_forum_undone : nextColor));
                        holder.sendTopic.setText(sendTopic == 0 ? "晒照片赢100积分" : hasFinishedText);
                    } else {
                        //完成
                        holder.stateTag.setTextColor(context.getResources().getColor(R.color.event_done));
                        setStepState(holder, position, 1);
                        holder.stateTag.setText("完成");
                        holder.mainLayout.setBackgroundResource(R.drawable.bg_event_process_item_finish);
                        holder.line.setVisibility(sendTopic == 0 ? View.VISIBLE : View.INVISIBLE);
                        holder.line.setBackgroundColor(context.getResources().getColor(R.color.event_forum_undone));

                        holder.sendTopic.setTextColor(context.getResources().getColor(sendTopic == 0 ? R.color.event_forum_undone : nextColor));
                        holder.sendTopic.setText(sendTopic == 0? "晒照片赢100积分" : hasFinishedText);
                    }
                }
            } else {

                // Without a positive level, no row is treated as current or not started. Each row
                // shows as not done or done from its own status alone.
                if (status == 0) {
                    setStepState(holder, position, 2);

                    holder.stateTag.setTextColor(context.getResources().getColor(R.color.event_undone));
                    holder.stateTag.setText("未完成");

                    holder.mainLayout.setBackgroundResource(R.drawable.bg_event_process_item_undone);
                    holder.line.setVisibility(sendTopic == 0 ? View.VISIBLE : View.INVISIBLE);
                    holder.line.setBackgroundColor(context.getResources().getColor(R.color.event_forum_undone));

                    holder.sendTopic.setTextColor(context.getResources().getColor(sendTopic == 0 ? R.color.event_forum_undone : nextColor));
                    holder.sendTopic.setText(sendTopic == 0? "晒照片赢100积分" : hasFinishedText);
                } else {

                    holder.stateTag.setTextColor(context.getResources().getColor(R.color.event_done));
                    setStepState(holder, position, 1);
                    holder.stateTag.setText("完成");
                    holder.mainLayout.setBackgroundResource(R.drawable.bg_event_process_item_finish);
                    holder.line.setVisibility(sendTopic == 0 ? View.VISIBLE : View.INVISIBLE);
                    holder.line.setBackgroundColor(context.getResources().getColor(R.color.event_forum_undone));

                    holder.sendTopic.setTextColor(context.getResources().getColor(sendTopic == 0 ? R.color.event_forum_undone : nextColor));
                    holder.sendTopic.setText(sendTopic == 0? "晒照片赢100积分" : hasFinishedText);
                }
            }
        }
    }

    /**
     * Only the share-photo view is handled; a click on any other view does nothing.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.tv_send_topic:
                // The tag is the 1-based row position set in bindItemView, not the task_level
                // column. The level extra therefore names the clicked step.
                int level = (Integer)v.getTag();
                context.startActivity(new Intent(context, PublicForumActivity.class)
                        .putExtra("event", true)
                        .putExtra("level", level));
                break;
        }
    }

    /**
     * Sets the step title and picture for positions 1 to 4. Type 0 gives the plain picture, 1 the
     * done picture, and any other type the undone picture. For a position outside 1 to 4 nothing
     * is set, so a recycled row keeps its previous title and picture.
     */
    public void setStepState(EventDetailViewHolder holder, int position, int type){

        switch (position){
            case 1:
                holder.nameTag.setText("任务一： 第");
                if (type == 0) {
                    holder.image.setImageResource(R.drawable.step1);
                } else if (type == 1) {
                    holder.image.setImageResource(R.drawable.step1_done);
                }else{
                    holder.image.setImageResource(R.drawable.step1_undone);
                }
                break;
            case 2:
                holder.nameTag.setText("任务二： 第");
                if (type == 0) {
                    holder.image.setImageResource(R.drawable.step2);
                } else if (type == 1) {
                    holder.image.setImageResource(R.drawable.step2_done);
                }else{
                    holder.image.setImageResource(R.drawable.step2_undone);
                }
                break;
            case 3:
                holder.nameTag.setText("任务三： 第");
                if (type == 0) {
                    holder.image.setImageResource(R.drawable.step3);
                } else if (type == 1) {
                    holder.image.setImageResource(R.drawable.step3_done);
                }else{
                    holder.image.setImageResource(R.drawable.step3_undone);
                }
                break;
            case 4:
                holder.nameTag.setText("任务四： 第");
                if (type == 0) {
                    holder.image.setImageResource(R.drawable.step4);
                }  else if (type == 1) {
                    holder.image.setImageResource(R.drawable.step4_done);
                }else{
                    holder.image.setImageResource(R.drawable.step4_undone);
                }
                break;
        }
    }

    /**
     * Holds the row's views so each bind reads them from the view tag instead of searching the
     * layout.
     */
    private static class EventDetailViewHolder{
        ImageView image;
        TextView nameTag;
        TextView nameTag2;
        TextView priceTag;
        TextView priceTag2;
        TextView days;
        TextView target;
        TextView priceNum;
        TextView stateTag;
        TextView sendTopic;
        RelativeLayout mainLayout;
        View line;
    }
}
