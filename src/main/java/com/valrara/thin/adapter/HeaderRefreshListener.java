/*
 * Click listener that, when clicked, calls openUserDetail on the chat adapter's message listener
 * and does nothing else.
 */
package com.valrara.thin.adapter;

import android.view.View;

class HeaderRefreshListener implements View.OnClickListener {
    final ChatAdapter holder;

    HeaderRefreshListener(ChatAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.messageListener.openUserDetail();
    }
}
