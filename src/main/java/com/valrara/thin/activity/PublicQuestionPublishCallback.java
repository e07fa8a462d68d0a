/*
 * Handles the server reply after a question is published or edited. It toasts a success message
 * chosen by the activity's type. For an edit (type 2) it rebuilds the topic row from the headers
 * map: the title, the text of the JSON content, and up to three image urls joined by ';'. The row
 * is updated by topic_id, and reply observers are notified only when a row changed. Either way the
 * activity returns result code 2333 and finishes; onFail does nothing.
 */
package com.valrara.thin.activity;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class PublicQuestionPublishCallback implements JsonCallback {

    final PublicQuestionActivity activity;

    PublicQuestionPublishCallback(PublicQuestionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> headers) {
        String message = activity.type == 2 ? "编辑成功" : "发表成功";
        ToastUtil.showToast(activity, message);
        switch (activity.type) {
            case 1:
                break;
            case 2:
                ContentValues values = new ContentValues();
                // For an edit, the title, content and id are read from the headers map rather than
                // from the response body.
                String rep_title = headers.get("title");
                try {
                    String rep_content = headers.get("content");
                    // content must be a JSON object string. If it is null or malformed, the outer
                    // catch skips both images and content, and only the title is written.
                    JSONObject object = new JSONObject(rep_content);
                    String text = object.optString("text");
                    try {
                        // If images is absent, optJSONArray returns null and length() throws. The
                        // inner catch then skips the images column, but the text is still written.
                        JSONArray array = object.optJSONArray("images");
                        // keep at most the first three image urls, separated by ';'
                        int size = array.length();
                        if (array.length() > 3)
                            size = 3;
                        String inString = "";
                        // Example: three entries with urls a, b and c produce "a;b;c", because the
                        // last one gets no trailing separator.
                        for (int i = 0; i < size; i++) {
                            // Each element is read as a string and parsed again as a JSON object;
                            // an entry without a url adds an empty string.
                            String cell = array.optString(i);
                            if (i == size - 1)
                                inString += new JSONObject(cell).optString("url");
                            else
                                inString += new JSONObject(cell).optString("url") + ";";
                        }
                        values.put("images", inString);
                    } catch (Exception e) {
                    }
                    values.put("content", text);
                } catch (Exception e) {
                }
                String topic_id = headers.get("id");
                values.put("title", rep_title);
                ContentResolver resolver = activity.getContentResolver();
                // Rows are matched by topic_id, and result counts the rows that changed.
                int result = resolver.update(ThinContract.Topic.contentUri, values, "topic_id=?", new String[]{topic_id});
                if (result > 0) {
                    // Both reply URIs are notified so that cursors observing them learn of the
                    // edited topic.
                    resolver.notifyChange(ThinContract.ReplyIds.contentUri, null);
                    resolver.notifyChange(ThinContract.Reply.contentUri, null);
                }
                break;
        }
        // 2333 is the result code the caller receives for both publish and edit.
        activity.setResult(2333);
        activity.finish();
    }

    @Override
    public void onFail(String msg) {

    }
}
