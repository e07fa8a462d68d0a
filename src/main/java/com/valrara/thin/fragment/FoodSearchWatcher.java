/*
 * Text watcher for the add-food search box that passes each edit to the fragment as the search
 * keyword.
 */
package com.valrara.thin.fragment;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class FoodSearchWatcher implements TextWatcher {

    final AddFoodFragment host;

    FoodSearchWatcher(AddFoodFragment host) {
        this.host = host;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Typing clears any current selection before searching. Emptying the box resets the
        // keyword only when nothing is selected, so with a selected item the keyword is left
        // unchanged.
        if (!TextUtils.isEmpty(s)) {
            host.clearSelection();
            host.setSearchKeyword(s.toString());
        } else if (host.selectedView == null){
            host.setSearchKeyword(s.toString());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
