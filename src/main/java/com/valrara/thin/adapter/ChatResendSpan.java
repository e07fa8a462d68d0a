/*
 * Clickable span drawn underlined in the resend colour. A tap reads the Message stored under the
 * chat_message tag of the clicked view and passes it to the adapter's listener to resend.
 */
package com.valrara.thin.adapter;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.valrara.thin.R;

import io.rong.imlib.model.Message;

class ChatResendSpan extends ClickableSpan {
    final ChatAdapter owner;

    ChatResendSpan(ChatAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View widget) {
        Message message = (Message) widget.getTag(R.id.chat_message);
        Integer position = (Integer) widget.getTag(R.id.chat_index);
        // Without a message tag, the click does nothing.
        if (message != null) {
            owner.messageListener.resendMessage(message);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super applies the default link styling first; the colour and underline are then set over
        // it.
        super.updateDrawState(ds);
        ds.setColor(owner.context.getResources().getColor(R.color.chat_resend));
        ds.setUnderlineText(true);
    }
}
