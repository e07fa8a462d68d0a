/*
 * Debounces the topic search. Each non-blank edit replaces the pending handler message 1 with one
 * delayed by one second. Clearing the box cancels it and restarts the search with an empty keyword
 * at once.
 */
package com.valrara.thin.fragment;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTopicTextWatcher implements TextWatcher {

    final SearchTopicFragment host;

    SearchTopicTextWatcher(SearchTopicFragment host) {
        this.host = host;
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Trimmed, so input of only spaces counts as empty.
        host.keyword = s.toString().trim();
        if (host.keyword.length() > 0) {
            host.handler.removeMessages(1);
            host.handler.sendEmptyMessageDelayed(1, 1000);
        } else {
            host.handler.removeMessages(1);
            host.restartSearch("");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
