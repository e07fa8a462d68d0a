/*
 * Binds each cursor row's "title" column to a label and an editable field, and records what the
 * user types into a map keyed by that title, which callers read back through getInputs.
 * initViewHolder stores the two views in a holder attached to the row view. bindItemView runs for
 * every row, including recycled views, and replaces the holder's text watcher so that edits are
 * saved under the title currently shown.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valrara.thin.R;

import java.util.HashMap;
import java.util.Map;

public class CompetitionApplyAdapter extends BaseItemAdapter {
    public Context context;
    /**
     * Keyed by title text. Rows that share a title share one entry, and the last edit wins; a row
     * never edited has no entry.
     */
    Map<String , String> inputMap;


    public CompetitionApplyAdapter(Activity context, Cursor cursor) {
        super(context, cursor);
        this.context = context;
        this.layoutId = R.layout.fragment_competition_apply_item_layout;
        inputMap = new HashMap<>();
    }


    @Override
    protected void bindItemView(View view, Context context, Cursor cursor) {

        if (cursor == null) {
            return;
        }
        final TitleInputHolder holder = (TitleInputHolder) view.getTag();
        final String title = cursor.getString(cursor.getColumnIndex("title"));

        holder.title.setText(title);
        // A recycled row still carries the watcher from its previous title; removing it stops
        // edits being written under that old key.
        if (holder.watcher != null) {
            holder.input.removeTextChangedListener(holder.watcher);
        }
        holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Stores the field's full current text on every change, so the map always holds
                // the latest value rather than a diff.
                inputMap.put(title,holder.input.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        holder.input.addTextChangedListener(holder.watcher);


    }

    /**
     * Returns the field itself, so later edits keep showing up in the map the caller holds.
     */
    public Map<String , String > getInputs(){
        return inputMap;
    }

    @Override
    protected void initViewHolder(View view) {
        TitleInputHolder holder = new TitleInputHolder();
        holder.title = (TextView) view.findViewById(R.id.tv_title);
        holder.input = (EditText) view.findViewById(R.id.et_content);
        view.setTag(holder);
    }

    private static class TitleInputHolder {
        TextView title;
        EditText input;
        TextWatcher watcher;
    }
}
