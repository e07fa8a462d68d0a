/*
 * Lists a cursor of weighings as platform single-choice rows showing time and weight. Only the row
 * whose cursor position equals the selected position is checked.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckedTextView;

import com.valrara.thin.util.CommonUtils;

/**
 * Today's weighings for check-in: one row is picked (the one to submit) and shown checked.
 */
public class CheckInAdapter extends BaseItemAdapter {

    /**
     * -1 matches no cursor position, so no row is checked until a position is set.
     */
    private int selectedPosition = -1;

    public CheckInAdapter(Activity context, Cursor c) {
        super(context, c);
        layoutId = android.R.layout.simple_list_item_single_choice;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Redraws every row, so the old pick unchecks and the new one checks.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * Nothing is cached here; bindItemView looks up text1 on every bind.
     */
    @Override
    protected void initViewHolder(View view) {
    }

    @Override
    protected void bindItemView(View view, Context context, Cursor cursor) {
        CheckedTextView text = (CheckedTextView) view.findViewById(android.R.id.text1);
        long time = cursor.getLong(cursor.getColumnIndex("create_time"));
        text.setText(CommonUtils.formatDate(time, "HH:mm") + "    " + CommonUtils.roundOneDecimal(cursor.getFloat(cursor.getColumnIndex("weight"))) + "kg");
        // This is set both ways on every bind, because a recycled row keeps its previous checked
        // state.
        text.setChecked(cursor.getPosition() == selectedPosition);
    }
}
