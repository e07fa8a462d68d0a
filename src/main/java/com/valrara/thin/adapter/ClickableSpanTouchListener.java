/*
 * Turns a touch on a TextView into the character offset under the finger. When a ClickableSpan
 * covers that offset, it consumes the touch and fires the span's onClick when the finger lifts.
 */
package com.valrara.thin.adapter;

import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

class ClickableSpanTouchListener implements View.OnTouchListener {

    final ReplyDetailAdapter owner;

    ClickableSpanTouchListener(ReplyDetailAdapter owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        TextView widget = (TextView) view;
        CharSequence text = widget.getText();
        Spannable stext = Spannable.Factory.getInstance()
                .newSpannable(text);
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();

            // Touch coordinates are relative to the view, so padding is removed and scroll added
            // to reach layout coordinates; for example, x 50 with left padding 10 and scrollX 0
            // becomes 40.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical((int) y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] links = stext.getSpans(off, off,
                    ClickableSpan.class);

            // Returning true on ACTION_DOWN keeps the gesture, so ACTION_UP arrives here; only the
            // first span found at the offset is clicked.
            if (links.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    links[0].onClick(widget);
                }
                return true;
            }
        }
        return false;
    }

}
