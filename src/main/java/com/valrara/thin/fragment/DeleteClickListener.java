package com.valrara.thin.fragment;

import android.content.DialogInterface;
import android.database.Cursor;

import com.valrara.thin.provider.ThinContract;

class DeleteClickListener implements android.content.DialogInterface.OnClickListener {
    final SystemMessageFragment fragment;

    final int position;

    DeleteClickListener(SystemMessageFragment systemmessagefragment, int i) {
        fragment = systemmessagefragment;
        position = i;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.cancel();
        if (-1 == i) {
            if (position > 0) {
                Cursor cursor = fragment.cursor;
                if (cursor != null) {
                    if (cursor.moveToPosition(position - 1)) {
                        cursor = fragment.cursor;
                        String s = cursor.getString(cursor.getColumnIndex("_id"));
                        fragment.getActivity().getContentResolver()
                                .delete(ThinContract.MessageNotify.contentUri, "_id =? ",
                                        new String[]{
                                                s
                                        });
                    }
                }
            }
        }
    }
}
