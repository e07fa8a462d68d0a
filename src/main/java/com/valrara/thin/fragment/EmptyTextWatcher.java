/*
 * Swaps two views of the owning InputBarFragment as its text changes: with empty text the
 * image-input view shows and the commit view is gone, and once any character is present the two
 * trade places.
 */
package com.valrara.thin.fragment;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

class EmptyTextWatcher implements TextWatcher {

    final InputBarFragment owner;

    EmptyTextWatcher(InputBarFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only onTextChanged acts, so deleting back to empty text restores the image-input view.
        boolean containsSomething = !TextUtils
                .isEmpty(s);
        owner.imageInputView.setVisibility(containsSomething ? View.GONE
                : View.VISIBLE);
        owner.commitView.setVisibility(containsSomething ? View.VISIBLE
                : View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
