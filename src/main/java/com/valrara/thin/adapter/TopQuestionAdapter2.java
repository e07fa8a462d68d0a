/*
 * Binds question rows: the title parsed into spans, the first reply's content, and its praise
 * size. Rows without a reply show fallback text and hide the count.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.util.ContentSpanUtil;
import com.valrara.thin.widget.MTextView;

public class TopQuestionAdapter2 extends BaseItemAdapter {

	public TopQuestionAdapter2(Activity activity, Cursor cursor) {
		super(activity, cursor);
		this.layoutId = R.layout.fragment_top_question_layout;
	}

	@Override
	protected void initViewHolder(View view) {
		TopQuestionHolder holder = new TopQuestionHolder();
		holder.titleView = (TextView) view.findViewById(R.id.tv_title);
		holder.viewCountView = (TextView) view.findViewById(R.id.tv_view_size);
		holder.contentView = (MTextView) view.findViewById(R.id.tv_content);
		view.setTag(holder);
	}

	@Override
	protected void bindItemView(View view, Context context, Cursor cursor) {
		if (cursor != null) {
			TopQuestionHolder holder = (TopQuestionHolder) view.getTag();
			String title = cursor.getString(cursor.getColumnIndex("title"));
			// The title uses the overload that also takes the target TextView, unlike the reply
			// content below.
			SpannableString string = ContentSpanUtil.parseContent(context, title, holder.titleView);
			holder.titleView.setText(string);
			
			String reply_content1 = cursor.getString(cursor.getColumnIndex("reply_content1"));
			// A null or empty reply shows the fallback and hides the count; the other branch shows
			// the count again, since a view may be reused from a row without a reply.
			if(TextUtils.isEmpty(reply_content1)){
				holder.contentView.setMText("暂时还没有回答哦");
				holder.viewCountView.setVisibility(View.GONE);
			}else{
				holder.viewCountView.setVisibility(View.VISIBLE);
				
				SpannableString content = ContentSpanUtil.parseContent(activity, reply_content1);
				holder.contentView.setMText(content);
				
				String praise_size = cursor.getString(cursor.getColumnIndex("praise_size"));
				// praise_size is shown as stored, without formatCount.
				holder.viewCountView.setText(praise_size);
			}
		}
	}

	private static class TopQuestionHolder {
		TextView titleView;
		TextView viewCountView;
		MTextView contentView;
	}

}
