/*
 * Editor-action listener for the topic search field that toggles the soft keyboard when the action
 * id is IME_ACTION_UNSPECIFIED.
 */
package com.valrara.thin.fragment;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * 监听软键盘
 */
class SearchKeyboardListener implements TextView.OnEditorActionListener {

    final SearchTopicFragment host;

    SearchKeyboardListener(SearchTopicFragment host) {
        this.host = host;
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false in every case leaves the editor's default action handling in place. A
        // failure to get the input service is only logged.
        if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
            try {
                InputMethodManager imm = (InputMethodManager) host.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
