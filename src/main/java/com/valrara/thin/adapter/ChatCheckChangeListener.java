/*
 * Keeps the chat adapter's selection in step with the message checkboxes. Each change on a visible
 * checkbox sets the message's checked flag and adds or removes its message id, as a string, in
 * checkedIds. It then tells the message listener whether every message is now selected.
 */
package com.valrara.thin.adapter;

import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import com.valrara.thin.model.MyMessage;

class ChatCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final ChatAdapter holder;

    ChatCheckChangeListener(ChatAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Changes from a checkbox that is not visible are ignored, so no flag or id changes.
        if (buttonView.getVisibility() == View.VISIBLE) {
            // The adapter position is stored in the checkbox tag; it must be an Integer, or
            // unboxing fails.
            int position = (int) buttonView.getTag();
            MyMessage myMessage = holder.messages.get(position);
            myMessage.checked = isChecked;
            Log.d("wjy", "onChecked position:" + position);
            if (isChecked) {
                // The contains checks keep checkedIds free of duplicate string ids.
                if (!holder.checkedIds.contains(String.valueOf(myMessage.message.getMessageId()))) {
                    holder.checkedIds.add(String.valueOf(myMessage.message.getMessageId()));
                }
            } else {
                if (holder.checkedIds.contains(String.valueOf(myMessage.message.getMessageId()))) {
                    holder.checkedIds.remove(String.valueOf(myMessage.message.getMessageId()));
                }
            }
            // Select-all is on only when the counts match: for example, 5 checked ids of 5
            // messages turns it on, and 4 of 5 turns it off.
            if (holder.checkedIds.size() == holder.messages.size()) {
                holder.messageListener.setSelectAllChecked(true);
            } else {
                holder.messageListener.setSelectAllChecked(false);
            }
        }
    }
}
