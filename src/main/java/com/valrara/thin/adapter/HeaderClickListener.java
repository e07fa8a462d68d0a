/*
 * Click listener that calls openMyDetail on the chat adapter's message listener when clicked.
 */
package com.valrara.thin.adapter;

import android.view.View;

class HeaderClickListener implements View.OnClickListener{
    final ChatAdapter holder;

    HeaderClickListener(ChatAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.messageListener.openMyDetail();
    }
}
