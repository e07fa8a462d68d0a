/*
 * Displays one notification's text from the detail extra and turns each {keyword} into a coloured
 * link that opens FatBalanceDetailActivity. onCreate first records brace positions in the raw text
 * with indexBraces; buildSpannedText then strips the braces and maps those positions onto the
 * stripped text. The lists must be filled before the spans are built.
 */
package com.valrara.thin.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.util.ContentSpanUtil;

import java.util.ArrayList;
import java.util.List;

public class SystemNotifyDetailActivity extends BaseActivity {

    private TextView detailTextView;

    private int highlightColor;

    private String detailText;

    private List<Integer> startBrace;  // the index of the openning curly brace
    private List<Integer> endBrace;   // the index of the closing curly brace

    /**
     * Both lists only grow, so each call adds to whatever is already there.
     */
    private void indexBraces(String rawText) {
        int i;
        for (i = 0; i < rawText.length(); i++) {
            if (rawText.charAt(i) == '{') {
                startBrace.add(i);
            }
            if (rawText.charAt(i) == '}') {
                endBrace.add(i);
            }
        }
    }

    private SpannableString buildSpannedText(String rawText) {

        // remove the curly braces around the keywords
        String text = rawText.replaceAll("\\{", "").replaceAll("\\}", "");

        // Falls back to plain ContentSpanUtil formatting when the text is empty, has no braces, or
        // has unequal counts of '{' and '}'.
        if (TextUtils.isEmpty(text) || startBrace.size() == 0 || startBrace.size() != endBrace.size()) {
            return ContentSpanUtil.buildSpannable(this, text);
        }

        SpannableString spanText = new SpannableString(text);
        for (int i = 0; i < startBrace.size(); i++) {
            // Pairs are matched by order, and a pair whose '}' comes before its '{' gets no link.
            if (startBrace.get(i) < endBrace.get(i)) {

                DetailLinkSpan linkSpan = new DetailLinkSpan(text);
                // Each earlier pair removed two characters, so the i-th '{' moves left by 2i and
                // its '}' by 2i+1. For example, "a{bc}d{e}" becomes "abcde" with spans 1..3 ("bc")
                // and 4..5 ("e"), the end being exclusive.
                spanText.setSpan(linkSpan, startBrace.get(i) - i * 2, endBrace.get(i) - (i * 2 + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spanText;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLeftImage(R.drawable.icon_back);

        detailText = getIntent().getStringExtra("detail");
        detailTextView = (TextView) findViewById(R.id.system_notify_text);
        highlightColor = getResources().getColor(R.color.btn_more_log_preference);


        startBrace = new ArrayList<Integer>();
        endBrace = new ArrayList<Integer>();
        indexBraces(detailText);
        SpannableString spanned = buildSpannedText(detailText);
        // A transparent highlight stops a tapped link from showing a coloured background.
        detailTextView.setHighlightColor(Color.TRANSPARENT);
        detailTextView.setText(spanned);
        // LinkMovementMethod lets the clickable spans receive taps.
        detailTextView.setMovementMethod(LinkMovementMethod.getInstance());

    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_system_notify_layout;
    }

    @Override
    public String getTitleText() {
        return "消息详情";
    }

    private class DetailLinkSpan extends ClickableSpan {

        String text;

        public DetailLinkSpan(String text) {
            this.text = text;
        }

        @Override
        public void onClick(View view) {

            startActivity(new Intent(
                    SystemNotifyDetailActivity.this,
                    FatBalanceDetailActivity.class));
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super is not called, so the default ClickableSpan underline is not applied and the
            // link only takes highlightColor.
            ds.setColor(highlightColor);
        }
    }


}
