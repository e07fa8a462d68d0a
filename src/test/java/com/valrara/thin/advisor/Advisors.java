package com.valrara.thin.advisor;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Fixtures and user steps that only the advisor tests share. */
final class Advisors {
    private Advisors() {
    }

    /** Registers the account and answers its token, as the register reply gives it. */
    static String register(String phone, String password) throws Exception {
        String reply = TestSupport.post("user/register", "phone", phone, "password", TestSupport.md5(password),
                "nickname", "user" + phone.substring(7));
        return new JSONObject(reply).getJSONObject("data").getString("token");
    }

    /** Clicks the left (confirming) button of the dialog shown last. */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_positive_button).performClick();
    }

    /** The rows' texts: string items, or the cursor's column. */
    static List<String> rows(ListView list, String column) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item != null) {
                rows.add(item instanceof Cursor ? ((Cursor) item).getString(((Cursor) item).getColumnIndex(column)) : String.valueOf(item));
            }
        }
        return rows;
    }

    /** Picks the row with the given text, once it is shown. */
    static void pick(ListView list, String column, String text) {
        TestSupport.awaitRunning(() -> rows(list, column).contains(text));
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item != null && text.equals(item instanceof Cursor ? ((Cursor) item).getString(((Cursor) item).getColumnIndex(column)) : String.valueOf(item))) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        }
    }

    /** What the chat list shows, oldest first: each text, and "[图片]" for a shown image. */
    static List<String> chat(ListView list) {
        List<String> shown = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            View image = row.findViewById(R.id.chat_image);
            TextView text = row.findViewById(R.id.chat_text);
            if (image != null && image.getVisibility() == View.VISIBLE) {
                shown.add("[图片]");
            } else if (text != null && text.getVisibility() == View.VISIBLE) {
                shown.add(text.getText().toString());
            }
        }
        return shown;
    }

    /** The chat's laid-out text view that shows the given text. */
    static TextView shownText(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(R.id.chat_text);
            if (view != null && text.equals(view.getText().toString())) {
                return view;
            }
        }
        throw new AssertionError("not shown: " + text);
    }
}
