package com.valrara.thin.adapter;

import android.text.Layout;
import android.view.View;

/**
 * Shows the "show all" view once the content has been laid out with more than two lines.
 */
class ExpandCheckRunnable implements Runnable {
    final QuestionDetailAdapter2 adapter;
    final QuestionDetailAdapter2.QuestionViewHolder holder;

    ExpandCheckRunnable(final QuestionDetailAdapter2 adapter, final QuestionDetailAdapter2.QuestionViewHolder holder) {
        super();
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void run() {
        // The layout is null until the TextView has been laid out; in that case the "show all"
        // visibility is left as it was.
        final Layout layout = this.holder.contentView.getLayout();
        if (layout != null) {
            if (layout.getLineCount() > 2) {
                this.holder.expandView.setVisibility(View.VISIBLE);
            } else {
                this.holder.expandView.setVisibility(View.GONE);
            }
        }
    }
}
