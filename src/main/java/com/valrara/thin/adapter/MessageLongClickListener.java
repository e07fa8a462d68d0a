/*
 * Builds a horizontal row of buttons, wraps it in a MenuPopupWindowHorizontal and shows it centred
 * above the pressed bubble. The popup reports the chosen item's position, which decides the
 * action. Copy puts the bubble's text on the clipboard. Delete and more pass the message id and a
 * direction flag to the adapter's messageListener.
 */
package com.valrara.thin.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.widget.MenuPopupWindowHorizontal;

import java.util.ArrayList;
import java.util.Arrays;

import io.rong.imlib.model.Message;

/**
 * Long press on a chat bubble: a menu above it to copy the text (text rows only), delete the
 * message or pick more messages (edit mode).
 */
class MessageLongClickListener implements View.OnLongClickListener {

    final ChatAdapter adapter;
    final Message message;
    final boolean copy;
    final View view;
    final String messageId;

    MessageLongClickListener(ChatAdapter adapter, Message message, boolean copy, View view, String messageId) {
        this.adapter = adapter;
        this.message = message;
        this.copy = copy;
        this.view = view;
        this.messageId = messageId;
    }

    @Override
    public boolean onLongClick(View v) {
        Context context = adapter.context;
        LinearLayout menu = new LinearLayout(context);
        menu.setBackgroundResource(android.R.drawable.dialog_holo_dark_frame);
        if (copy) {
            addButton(menu, R.id.copy_btn, "复制");
        }
        addButton(menu, R.id.delete_btn, "删除");
        addButton(menu, R.id.more_btn, "更多");
        // The menu is measured before it is shown, so its width and height are available for the
        // offsets below.
        menu.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        MenuPopupWindowHorizontal popup = new MenuPopupWindowHorizontal(context, menu,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                new ArrayList<>(Arrays.asList("复制", "删除", "更多")), copy ? 1 : 2);
        // The flag is 1 for received messages and 0 for sent ones, and it is passed along with
        // each delete or edit request.
        int left = message.getMessageDirection() == Message.MessageDirection.RECEIVE ? 1 : 0;
        popup.setOnItemClickListener((position, value) -> {
            // Position 0 copies, 1 deletes, and any other position enters edit mode.
            if (position == 0) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The anchor is cast to TextView, so copy must be enabled only for text bubbles.
                clipboard.setPrimaryClip(ClipData.newPlainText(null, ((TextView) view).getText()));
            } else if (position == 1) {
                adapter.messageListener.deleteMessage(messageId, left);
            } else {
                adapter.messageListener.enterEditMode(messageId, left);
            }
        });
        // showAsDropDown anchors at the view's bottom-left corner. The x offset centres the menu:
        // a view 300 wide with a menu 200 wide gives 50. The y offset lifts the menu by the view's
        // height plus its own, so the menu's bottom meets the bubble's top.
        popup.showAsDropDown(view, (view.getWidth() - menu.getMeasuredWidth()) / 2,
                -view.getHeight() - menu.getMeasuredHeight());
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    /**
     * Adds one plain button with the given id and label. Buttons appear in the order of the calls.
     */
    private static void addButton(LinearLayout menu, int id, String text) {
        Button button = new Button(menu.getContext());
        button.setId(id);
        button.setText(text);
        menu.addView(button);
    }
}
