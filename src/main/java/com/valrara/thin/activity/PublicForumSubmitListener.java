/*
 * Finishes a forum submission after the server accepts it, with the toast wording chosen by
 * postType. Type 2 also rewrites the matching local Topic row from the request's own parameters.
 * Then the result is set, a share-mode draft is deleted, and either an event topic request is sent
 * or the screen is closed.
 */
package com.valrara.thin.activity;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.valrara.thin.action.UserManager;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract.Draft;
import com.valrara.thin.provider.ThinContract.Reply;
import com.valrara.thin.provider.ThinContract.ReplyIds;
import com.valrara.thin.provider.ThinContract.Topic;
import com.valrara.thin.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class PublicForumSubmitListener
        implements JsonCallback {
    final PublicForumActivity activity;

    PublicForumSubmitListener(PublicForumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject result, Map<String, String> requestParams) {
        // Type 2 shows the edit wording; every other type shows the publish wording.
        ToastUtil.showMessage(this.activity, this.activity.postType == 2 ? "编辑成功" : "发表成功");
        switch (this.activity.postType) {
            case 1:
                // Type 1 and any type other than 2 make no local change.
                break;
            case 2:
                ContentValues value = new ContentValues();
                String title = requestParams.get("title");
                try {
                    String content = requestParams.get("content");
                    // Content that is not valid JSON skips both the content and the images, so
                    // only the title is written.
                    JSONObject contentObject = new JSONObject(content);
                    String contentText = contentObject.optString("text");
                    try {
                        // keep at most three image urls, separated by ';'
                        String imageText = "";
                        JSONArray images = contentObject.optJSONArray("images");
                        // Up to three images are kept; "a", "b", "c" and "d" give "a;b;c".
                        int size = images.length() > 3 ? 3 : images.length();
                        for (int i = 0; ; i++) {
                            String url;
                            if (i >= size) {
                                value.put("images", imageText);
                                break;
                            }
                            url = images.optString(i);
                            // The last kept url gets no trailing separator.
                            if (i == size - 1) {
                                imageText = imageText + new JSONObject(url).optString("url");
                                continue;
                            }
                            imageText = imageText + new JSONObject(url).optString("url") + ";";
                        }
                    } catch (Exception e) {
                    }
                    // A missing "images" array throws inside the inner try, so the images column
                    // is skipped but content is still stored.
                    value.put("content", contentText);
                } catch (Exception e) {
                }
                String id = requestParams.get("id");
                value.put("title", title);
                ContentResolver contentResolver = this.activity.getContentResolver();
                // The row is found by the request's id. Reply observers are notified only if a row
                // changed.
                if (contentResolver.update(Topic.contentUri, value, "topic_id=?", new String[]{id}) > 0) {
                    contentResolver.notifyChange(ReplyIds.contentUri, null);
                    contentResolver.notifyChange(Reply.contentUri, null);
                }
                break;
        }
        // Setting the result code before finishing lets the caller see that the submission
        // succeeded.
        this.activity.setResult(321321);
        if (this.activity.isShareMode)
            this.activity.getContentResolver().delete(Draft.contentUri, "draft_id=?", new String[]{this.activity.draftId});
        if (this.activity.isEventPost) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", UserManager.getToken());
            // The new topic id comes from the response's "data" field.
            params.put("topic_id", result.optString("data"));
            if (this.activity.level > 0) {
                // Level is sent only when it is positive.
                params.put("level", String.valueOf(this.activity.level));
            }
            RequestHelper.requestJson(this.activity, "https://api.weightloss.example/api/v1/activity/send_topic",
                    params, this.activity.draftListener, false);
        } else {
            this.activity.finish();
        }
    }

    @Override
    public void onFail(String error) {

    }
}
