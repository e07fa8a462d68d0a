/*
 * Handles the server's answer to a posted reply for PostilReplyFragment. On success it turns the
 * returned reply into one row for the annotation content provider, building a display title from
 * the author's and the quoted user's names and positions. Without a data object it shows a toast.
 * It reads the fragment's listView, tagId, userNames and activity, so it must only run while that
 * fragment's views exist. Names come from the fragment's userNames map when it is set, otherwise
 * from the request's quote_name parameter.
 */
package com.valrara.thin.fragment;

import android.content.ContentValues;
import android.text.TextUtils;

import com.valrara.thin.action.UserManager;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ToastUtil;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

class ReplyCallback implements JsonCallback {
    /**
     * Owning fragment whose list, tag id, name map and activity are read on every response.
     */
    final PostilReplyFragment fragment;

    ReplyCallback(PostilReplyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject json, Map<String, String> paramMap) {
        // Scrolls to the end of the list first, whether or not the response holds a reply.
        fragment.listView.setSelection(fragment.listView.getCount());
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            try {
                ContentValues[] values = new ContentValues[1];
                String content = data.optString("content");
                // content is parsed as JSON only when it contains "text"; other content, and text
                // that contains "text" but is not JSON, is stored unchanged.
                ContentValues cv = new ContentValues();
                cv.put("content", CommonUtils.replyText(content));
                cv.put("id", data.optString("id"));
                cv.put("create_time", data.optString("created_at"));
                String advisorId = data.optString("advisor_id");
                cv.put("advisor_id", TextUtils.isEmpty(advisorId) ? "" : advisorId);
                cv.put("log_id", fragment.tagId);
                cv.put("user_id", UserManager.getUserId());

                String quoteId = data.optString("quote_id");
                cv.put("quote_id", TextUtils.isEmpty(quoteId) ? "" : quoteId);
                String quoteUserId = data.optString("quote_user_id");
                cv.put("quote_user_id", TextUtils.isEmpty(quoteUserId) ? "" : quoteUserId);

                String quoteConent = data.optString("quote_content");
                cv.put("quote_content", CommonUtils.replyText(quoteConent));

                //设置title
                String quoteUser = "";//被回复的人
                String advisorUser = "";//该评论的人

                String positionVice = "";//被回复人的职位
                String positionMaster = "";//该评论人的职位
                // userNames maps a user id to a name, and the id with "position" appended to that
                // user's job title. Each key is checked against both the quoted user and the
                // author, so one key can fill both. Example: quote_user_id "12" with {"12":
                // "name12", "12position": "coach"} gives quoteUser "name12" and positionVice
                // "(coach)".
                if (fragment.userNames != null) {
                    Iterator<String> it = fragment.userNames.keySet().iterator();
                    while (it.hasNext()) {
                        String key = it.next();   //获得key

                        if (TextUtils.equals(quoteUserId, key)) {
                            quoteUser = fragment.userNames.get(key);
                            if (!TextUtils.isEmpty(fragment.userNames.get(key + "position"))) {
                                positionVice = "(" + fragment.userNames.get(key + "position") + ")";
                            }
                        }
                        //该人为当前 回复人
                        if (TextUtils.equals(advisorId, key)) {
                            advisorUser = fragment.userNames.get(key);
                            if (!TextUtils.isEmpty(fragment.userNames.get(key + "position"))) {
                                positionMaster = "(" + fragment.userNames.get(key + "position") + ")";
                            }
                        }
                    }
                } else {
                    // Without a name map, quote_name names the quoted user when a quote_user_id is
                    // present, otherwise the author.
                    if (!TextUtils.isEmpty(quoteUserId)) {
                        quoteUser = paramMap.get("quote_name");

                    } else {
                        advisorUser = paramMap.get("quote_name");
                    }
                }
                // Falls back to the logged-in user's nickname when no author name was found.
                if (TextUtils.isEmpty(advisorUser)) {
                    advisorUser = UserManager.getMasterUser().nickName;
                }

                // quote_user_name is filled with the author's name, not the quoted user's.
                cv.put("quote_user_name", advisorUser);
                // Example: author "A" with position "(coach)" replying to "B" gives "A(coach)
                // 回复B"; with no quoted user the title is just "A(coach)".
                if (!TextUtils.isEmpty(quoteUser)) {
                    cv.put("title", advisorUser + positionMaster + " 回复" + quoteUser + positionVice);
                } else {
                    cv.put("title", advisorUser + positionMaster);
                }
                values[0] = cv;
                // The single row goes through bulkInsert as a one-element array; any exception in
                // building or inserting it is only logged.
                fragment.activity.getContentResolver().bulkInsert(ThinContract.Annotation.CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String msg = json.toString();
            // When PathConfig.enabled is set or no result object is present, the toast shows the
            // raw JSON; otherwise it shows result.message.
            if (!PathConfig.enabled && json.optJSONObject("result") != null) {
                msg = json.optJSONObject("result").optString("message");
            }
            ToastUtil.showMessage(fragment.activity, msg);
        }
    }

    @Override
    public void onFail(String reason) {

    }
}
