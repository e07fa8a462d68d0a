/*
 * Binds each question row and keeps the answers in a map keyed by question id. Every bind rebuilds
 * the row from that map, so answers survive view recycling. getAnswers returns the live map, not a
 * copy, and putAnswers merges entries into it. Choice buttons are rebuilt on each bind, and the
 * checked one is found by comparing its tag string with the stored answer.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.activity.ProductDesNewActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Questions of a trial report (ThinContract.TestReportList). A choice question keeps the picked
 * answer as "type::answerId::content" (answer_list holds "id::content" items joined by ";;"); a
 * text question (type 3) is written in ProductDesNewActivity, whose result (request code 100,
 * result code the question id) the fragment puts back.
 */
public class TestReportAdapter extends BaseItemAdapter {

    /**
     * Keyed by test_report_id. A type 3 value is shown as text exactly as stored.
     */
    private Map<Integer, String> answers = new HashMap<Integer, String>();

    public TestReportAdapter(Activity activity, Cursor cursor) {
        super(activity, cursor);
        layoutId = R.layout.test_report_item_layout;
    }

    public Map<Integer, String> getAnswers() {
        return answers;
    }

    /**
     * Existing keys are overwritten and all other entries are kept.
     */
    public void putAnswers(Map<Integer, String> answers) {
        this.answers.putAll(answers);
    }

    @Override
    protected void initViewHolder(View view) {
    }

    @Override
    protected void bindItemView(View view, Context context, Cursor cursor) {
        final int questionId = cursor.getInt(cursor.getColumnIndex("test_report_id"));
        final String type = cursor.getString(cursor.getColumnIndex("type"));
        ((TextView) view.findViewById(R.id.tv_title)).setText(cursor.getString(cursor.getColumnIndex("title")));
        ((TextView) view.findViewById(R.id.tv_tip)).setText(cursor.getString(cursor.getColumnIndex("tip")));
        RadioGroup group = (RadioGroup) view.findViewById(R.id.rg_answers);
        TextView answerView = (TextView) view.findViewById(R.id.tv_answer);
        // Detached before the buttons are rebuilt, so restoring checks cannot fire the previous
        // bind's listener, which would write under that row's question id.
        group.setOnCheckedChangeListener(null);
        group.removeAllViews();
        // Null when the question has not been answered yet.
        String answer = answers.get(questionId);
        if ("3".equals(type)) {
            group.setVisibility(View.GONE);
            answerView.setVisibility(View.VISIBLE);
            answerView.setText(answer);
            // The map is read at click time, so the editor gets the latest answer, not the value
            // at bind time.
            answerView.setOnClickListener(v -> activity.startActivityForResult(new Intent(activity, ProductDesNewActivity.class)
                    .putExtra("id", questionId).putExtra("content_text", answers.get(questionId)), 100));
            return;
        }
        answerView.setVisibility(View.GONE);
        group.setVisibility(View.VISIBLE);
        String answerList = cursor.getString(cursor.getColumnIndex("answer_list"));
        // An empty list leaves an empty visible group with no listener.
        if (TextUtils.isEmpty(answerList)) {
            return;
        }
        for (String item : answerList.split(";;")) {
            // The limit of 2 keeps "::" inside the content: "5::a::b" gives id "5" and content
            // "a::b". Items without "::" are skipped.
            String[] parts = item.split("::", 2);
            if (parts.length < 2) {
                continue;
            }
            RadioButton button = new RadioButton(context);
            button.setText(parts[1]);
            // For example, type "1" and item "5::Yes" give "1::5::Yes".
            String value = type + "::" + parts[0] + "::" + parts[1];
            button.setTag(value);
            group.addView(button);
            button.setChecked(value.equals(answer));
        }
        // Attached only after the checks are restored, so restoring does not rewrite the map.
        group.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            View checked = radioGroup.findViewById(checkedId);
            // A cleared group reports an id that matches no button, so nothing is stored.
            if (checked != null) {
                answers.put(questionId, (String) checked.getTag());
            }
        });
    }
}
