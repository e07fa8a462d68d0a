/*
 * Handles the answer to the delete-confirmation dialog for one system-message row. On the positive
 * button it maps the list position to a row of the fragment's cursor and deletes that message by
 * its _id through the content resolver.
 */
package com.valrara.thin.fragment;

import android.content.DialogInterface;
import android.database.Cursor;

import com.valrara.thin.provider.ThinContract;

class DeleteClickListener implements android.content.DialogInterface.OnClickListener {
    final SystemMessageFragment fragment;

    final int position;

    DeleteClickListener(SystemMessageFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is closed for every button before the choice is checked.
        dialog.cancel();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // List positions run one ahead of cursor rows, so position 0 is ignored and position 3
            // deletes cursor row 2.
            if (position > 0) {
                Cursor cursor = fragment.cursor;
                if (cursor != null) {
                    if (cursor.moveToPosition(position - 1)) {
                        cursor = fragment.cursor;
                        String id = cursor.getString(cursor.getColumnIndex("_id"));
                        fragment.getActivity().getContentResolver()
                                .delete(ThinContract.MessageNotify.contentUri, "_id =? ",
                                        new String[]{
                                                id
                                        });
                    }
                }
            }
        }
    }
}
