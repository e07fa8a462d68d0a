/*
 * Hides a bottom function panel and the soft keyboard, then re-fits the content view's height.
 * reset() zeroes the height, collapses the panel and hides the keyboard. hidePanel schedules a
 * LayoutHeightUpdater 100 ms later on the EditText's message queue.
 */
package com.valrara.thin.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputPanelController {

    public interface FunctionButtonListener {
    }

    private InputMethodManager inputMethodManager;
    private EditText editText;
    private int currentHeight;
    private int pendingHeight = -1;

    private boolean panelShown = false;
    private View panel;
    /**
     * Package-private so LayoutHeightUpdater can read this and bottomOffset when it runs.
     */
    View contentView;
    int bottomOffset;

    private FunctionButtonListener listener;

    private InputPanelController() {}

    private void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private void postLayoutFix() {
        // Without a content view, no resize is scheduled.
        if(contentView != null) {
            final Runnable layoutHeightUpdater = new LayoutHeightUpdater(this);
            editText.postDelayed(layoutHeightUpdater, 100);
        }
    }

    public void setOnClickFunctionButtonListener(FunctionButtonListener listener) {
        this.listener = listener;
    }

    private void hidePanel() {
        if(panel.isShown()) {

            final ViewGroup.LayoutParams lp = panel.getLayoutParams();
            lp.height = 1;
            panel.setVisibility(View.GONE);
            currentHeight = 0;

        }
        postLayoutFix();
    }

    public void reset() {
        currentHeight = 0;
        hidePanel();
        hideKeyboard();
    }

}
