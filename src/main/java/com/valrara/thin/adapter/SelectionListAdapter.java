/*
 * Binds rows of a cursor of selected posts to a two-text item, showing the title column as the
 * question and the content column below it. The constructor sets the item layout and an image
 * loader. initViewHolder keeps the two text views in a holder stored as the view tag, and
 * bindItemView reads them back to fill them.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;

/**
 * 精选帖子列表
 */
public class SelectionListAdapter extends BaseItemAdapter {

    public SelectionListAdapter(Activity activity, Cursor c) {
        super(activity, c);
        ThinApp app = (ThinApp) activity.getApplicationContext();
        initLoader(activity, app.getCache());
        layoutId = R.layout.fragment_selection_item_layout;
    }

    @Override
    protected void initViewHolder(View view) {
        SelectionViewHolder holder = new SelectionViewHolder();
        holder.questionView = (TextView) view.findViewById(R.id.tv_question);
        holder.contentView = (TextView) view.findViewById(R.id.tv_content);
        view.setTag(holder);
    }

    @Override
    protected void bindItemView(View view, Context context, Cursor cursor) {
        // A null cursor leaves whatever text the recycled row already shows.
        if (cursor != null) {
            SelectionViewHolder holder = (SelectionViewHolder) view.getTag();
            holder.questionView.setText(cursor.getString(cursor.getColumnIndex("title")));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            holder.contentView.setText(content);
        }
    }

    private static class SelectionViewHolder {
        TextView questionView;
        TextView contentView;
    }

}
