/*
 * A paged comment list for one topic or article, chosen by the "chanel" argument: "2" means topic
 * and any other value means article. requestData asks the server for a page. handleResponse stores
 * the returned users in the User table, and each reply with up to three sub-reply previews in the
 * ReplyIds table. The cursor loader reads back the rows tagged with list_type 5 and this tagId,
 * and the adapter shows them. An embedded InputFragment collects new comments, which onCommit
 * posts to the matching endpoint with replyCallback.
 */
package com.valrara.thin.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.ReplyDetailActivity;
import com.valrara.thin.activity.ReplyDetailNewActivity;
import com.valrara.thin.activity.SplashActivity;
import com.valrara.thin.adapter.SelectionDetailAdapter;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.DialogUtils;
import com.valrara.thin.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicDetailFragment5 extends BaseListFragment implements InputFragment.OnCommitListener {
    protected InputFragment inputFragment;
    /**
     * Set in initViews2; while it is null, every channel check takes the article branch.
     */
    private String channel;

    /**
     * Uses loader id 15 and the shared layout but stores no channel here, unlike
     * newInstance(String, String).
     */
    public static BaseListFragment newChannelInstance(String tagId) {
        TopicDetailFragment5 fragment = new TopicDetailFragment5();
        BaseListFragment.newInstance(15, tagId, R.layout.fragment_topic_detail_layout, fragment);
        return fragment;
    }

    @Override
    protected void requestData() {
        // Both branches send the same token, id, page and a size of 20; only the endpoint differs.
        // The token is added only when one exists, so logged-out users can still read.
        if (TextUtils.equals(channel, "2")) {
            Map<String, String> map = new HashMap<String, String>();
            if (!TextUtils.isEmpty(UserManager.getToken())) {
                map.put("token", UserManager.getToken());
            }
            map.put("id", tagId);
            map.put("page", String.valueOf(pageNo));
            map.put("size", String.valueOf(20));
            RequestHelper.requestJson(activity, "https://api.example/thin/api/v1/topic/query_topic.json", map,
                    requestCallback, false);
        } else {
            Map<String, String> map = new HashMap<String, String>();
            if (!TextUtils.isEmpty(UserManager.getToken())) {
                map.put("token", UserManager.getToken());
            }
            map.put("id", tagId);
            map.put("page", String.valueOf(pageNo));
            map.put("size", String.valueOf(20));
            RequestHelper.requestJson(activity, "https://api.example/thin/api/v1/article/query_article", map,
                    requestCallback, false);
        }
    }

    @Override
    protected void onNoData() {
        showEmptyView("暂时没有评论");
    }

    @Override
    protected void initViews2(LayoutInflater inflater, View contentView) {
        // The input box is added as a child fragment in input_container, and the listener is set
        // at once so that commits reach onCommit.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        inputFragment = InputFragment.newInputOnly();
        fragmentTransaction.add(R.id.input_container, inputFragment);
        fragmentTransaction.show(inputFragment);
        fragmentTransaction.commit();
        inputFragment.setOnCommitListener(this);
        // The key is spelled "chanel", which matches putArguments; changing one spelling without
        // the other leaves channel null.
        channel = getArguments().getString("chanel");
        listView.setDividerHeight(0);
        listView.setDivider(null);
        setLeftImage(R.drawable.icon_back);
        setTitle("评论");
    }

    @Override
    protected void onOtherClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * Returns false on every path, including after an exception, which is only printed. What the
     * list shows comes from the rows inserted here, which createCursorLoader reads back.
     */
    @Override
    protected boolean handleResponse(JSONObject jbData) {
        try {
            ContentResolver contentResolver = activity.getContentResolver();
            JSONObject jObject = jbData.optJSONObject("data");
            // A missing data object ends processing without the empty view, while a missing users
            // array does show it.
            if (jObject == null) {
                return false;
            }
            JSONObject jobArticle = jObject.optJSONObject("article");
            JSONArray jsonUser = jObject.optJSONArray("users");
            if (jsonUser == null) {
                onNoData();
                return false;
            }
            // Maps each user id to a display name for the sub-reply previews below; with an empty
            // users array it stays empty, so preview nicknames are null.
            Map<String, String> userNames = new HashMap<String, String>();
            int user_size = jsonUser.length();
            if (user_size > 0) {
                userNames = new HashMap<String, String>();
                ContentValues[] userValues = new ContentValues[user_size];
                for (int i = 0; i < user_size; i++) {
                    JSONObject object = jsonUser.getJSONObject(i);
                    ContentValues values = new ContentValues(4);
                    String userId = object.optString("id");
                    String nickName = object.optString("nickname");
                    String name = object.optString("name");
                    // The nickname is preferred and name is the fallback: nickname "" with name
                    // "n1" gives "n1".
                    userNames.put(userId, TextUtils.isEmpty(nickName) ? name : nickName);
                    values.put("user_id", userId);
                    values.put("nick_name", nickName);
                    values.put("name", name);
                    values.put("sex", object.optString("sex"));
                    values.put("head_icon", object.optString("head_image"));
                    // type becomes "t" plus the first comma-separated tag, so tags "3,7" gives
                    // "t3". An empty tags value sets no type, and a missing tags key sets an empty
                    // type.
                    if (object.has("tags")) {
                        String tags = object.optString("tags");
                        if (!TextUtils.isEmpty(tags)) {
                            values.put("type", "t" + tags.split(",")[0]);
                        }
                    } else {
                        values.put("type", "");
                    }
                    // is_staff is written only when the user object has a type field.
                    if (object.has("type")) {
                        values.put("is_staff", object.optString("type"));
                    }
                    userValues[i] = values;
                }
                if (contentResolver != null) {
                    contentResolver.bulkInsert(ThinContract.User.contentUri, userValues);
                }
            }
            JSONObject jobReplies = jObject.optJSONObject("replies");
            // A missing replies object or rows array counts as zero replies and shows the empty
            // view.
            JSONArray jsonarray = jobReplies == null ? null : jobReplies.optJSONArray("rows");
            int replies_size = jsonarray == null ? 0 : jsonarray.length();
            if (replies_size > 0) {
                ContentValues[] values = new ContentValues[replies_size];
                for (int i = 0; i < replies_size; i++) {
                    ContentValues value = new ContentValues();
                    JSONObject job = jsonarray.getJSONObject(i);
                    value.put("reply_id", job.optString("id"));
                    value.put("reply_type", "1");
                    value.put("user_id", job.optString("user_id"));
                    value.put("create_time", job.optString("created_at"));
                    value.put("floor", job.optString("floor"));
                    value.put("reply_size", job.optString("reply_num"));
                    value.put("praise_size", job.optString("like_num"));
                    value.put("dislike_size", job.optString("dislike_num"));
                    value.put("category_id", tagId);
                    // list_ids is set to the reply's own id.
                    value.put("list_ids", job.optString("id"));
                    String content = job.optString("content");
                    // Content may be a JSON object with text and images, or plain text. When it
                    // parses, the text field becomes the summary, which is empty for an image-only
                    // post. When parsing fails, the raw string is kept.
                    if (content.contains("text")) {
                        try {
                            JSONObject object = new JSONObject(content);
                            String tmp = object.optString("images");
                            content = object.optString("text");
                            content = !TextUtils.isEmpty(tmp) && TextUtils.isEmpty(content) ? "" : content;
                        } catch (Exception e) {
                            // plain text content, keep as is
                        }
                    }
                    value.put("summary", content);
                    // jReplies may be null or hold fewer than three items. getJSONObject then
                    // throws, and the outer catch fills that slot with an empty content, user and
                    // time, so all three preview slots are always written.
                    JSONArray jReplies = job.optJSONArray("replies");
                    // Preview of the first three sub-replies
                    for (int j = 0; j < 3; j++) {
                        String userid = "";
                        String time = "";
                        try {
                            job = jReplies.getJSONObject(j);
                            String str_content = job.optString("content");
                            userid = job.optString("user_id");
                            time = job.optString("created_at");
                            try {
                                // The preview uses the sub-reply's text field. If that is empty
                                // and the raw string mentions images but not text, the preview
                                // becomes the image placeholder. Content that is not JSON gives an
                                // empty preview.
                                content = new JSONObject(str_content).optString("text");
                                content = TextUtils.isEmpty(content) && str_content.contains("images") && !str_content
                                        .contains("text") ? "[图片]" : content;
                            } catch (Exception e) {
                                content = "";
                            }
                        } catch (Exception e) {
                            content = "";
                            userid = "";
                            time = "";
                        }
                        if (j == 0) {
                            value.put("reply_content1", content);
                            // A user id missing from userNames stores a null nickname.
                            value.put("reply_nickname1", userNames.get(userid));
                            value.put("reply_time1", time);
                        } else if (j == 1) {
                            value.put("reply_content2", content);
                            value.put("reply_nickname2", userNames.get(userid));
                            value.put("reply_time2", time);
                        } else {
                            value.put("reply_content3", content);
                            value.put("reply_nickname3", userNames.get(userid));
                            value.put("reply_time3", time);
                        }
                    }
                    // Only the first row of each page gets list_type 5 and category_type, plus
                    // first_page on page 1. createCursorLoader filters on exactly those two
                    // columns.
                    if (i == 0) {
                        if (pageNo == 1) {
                            value.put("first_page", true);
                        }
                        value.put("list_type", 5);
                        value.put("category_type", tagId);
                    }
                    values[i] = value;
                }
                if (contentResolver != null) {
                    int ret = contentResolver.bulkInsert(ThinContract.ReplyIds.contentUri, values);
                    if (ret > 0) {
                        return false;
                    }
                }
            } else {
                onNoData();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected CursorAdapter createAdapter(int layoutResId) {
        return new SelectionDetailAdapter(activity, null);
    }

    /**
     * Stores the channel, tagId, loader id 15 and the layout as arguments that initViews2 and the
     * base class read later.
     */
    public static BaseListFragment newInstance(String tagId, String channel) {
        TopicDetailFragment5 fragment = new TopicDetailFragment5();
        BaseListFragment baseListFragment = putArguments(channel, 15, tagId, R.layout.fragment_topic_detail_layout, fragment);
        return baseListFragment;
    }

    /**
     * Returns a null fragment unchanged without building a bundle. The "chanel" key written here
     * is the one initViews2 reads.
     */
    public static BaseListFragment putArguments(String channel, int loaderId, String tagId, int layoutResId,
                                                BaseListFragment baseListFragment) {
        if (baseListFragment != null) {
            Bundle bundle = new Bundle(3);
            bundle.putString("chanel", channel);
            bundle.putString("tagId", tagId);
            bundle.putInt("loaderId", loaderId);
            bundle.putInt("layoutResId", layoutResId);
            baseListFragment.setArguments(bundle);
        }
        return baseListFragment;
    }

    /**
     * Opens the detail screen for the reply at the cursor's current row, passing type 0 and the
     * reply id. The topic channel uses ReplyDetailActivity and the others use
     * ReplyDetailNewActivity.
     */
    @Override
    protected void bindData(int position, Cursor cursor) {
        String replyId = cursor.getString(cursor.getColumnIndex("reply_id"));
        if (TextUtils.equals(channel, "2")) {
            startActivity(new Intent(activity, ReplyDetailActivity.class).putExtra("type", 0).putExtra("id", replyId));
        } else {
            startActivity(new Intent(activity, ReplyDetailNewActivity.class).putExtra("type", 0).putExtra("id", replyId));
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        super.onLoadFinished(loader, cursor);
    }

    @Override
    public void onCommit(String content, String et_content, String userName) {
        // A logged-out user gets a confirm dialog instead of a request. The positive button only
        // closes it. The other button opens SplashActivity in login mode as the root of a new
        // task, which clears the current one.
        if (!CommonUtils.isLoggedIn()) {
            DialogUtils.showConfirmDialog(activity, null, "登录瘦啦，解锁更多精彩功能", "取消", "去登录",
                    (dialog, which) -> {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            dialog.dismiss();
                        } else {
                            Intent intent = new Intent(activity, SplashActivity.class);
                            intent.putExtra("login", true).putExtra("kick", false);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            activity.startActivity(intent);
                            dialog.dismiss();
                        }
                    });
            return;
        }
        if (activity == null || inputFragment == null) {
            return;
        }
        // Input is cleared before validation, so text that is then rejected is lost as well.
        inputFragment.clearInput();
        // Both empty text and the literal "{}" are rejected with an error toast.
        if (TextUtils.isEmpty(content) || content.equals("{}")) {
            ToastUtil.showError(activity, "发送内容不能为空");
            return;
        }
        String token = UserManager.getToken();
        // The comment is wrapped as a JSON object {"text": content}. It is sent with topic_id to
        // the topic endpoint or with article_id to the article endpoint, and replyCallback
        // receives the result. If wrapping fails, the content parameter is left out.
        if (TextUtils.equals(channel, "2")) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", token);
            params.put("topic_id", tagId);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("text", content);
                params.put("content", jsonObject.toString());
            } catch (Exception e) {
            }
            RequestHelper.requestJson(activity, "https://api.example/thin/api/v1/topic/reply_topic.json", params,
                    replyCallback, true);
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", token);
            params.put("article_id", tagId);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("text", content);
                params.put("content", jsonObject.toString());
            } catch (Exception e) {
            }
            RequestHelper.requestJson(activity, "https://api.example/thin/api/v1/article/reply_article", params,
                    replyCallback, true);
        }
    }

    @Override
    protected boolean needsRequest(boolean isStartup, boolean isRefresh, long refreshDelay) {
        // Requests on every start or refresh, whatever the flags or delay.
        return true;
    }

    @Override
    protected Loader<Cursor> createCursorLoader(int loaderId, Bundle bundle) {
        // Selects this list's rows by list_type 5 and category_type equal to tagId, ordered by
        // B._ID ascending.
        return new CursorLoader(activity, ThinContract.ReplyIds.contentUri, null, "list_type=? AND category_type=? ",
                new String[]{String.valueOf(5), tagId}, "B._ID ASC");
    }

    /**
     * Maps one reply JSON object to ReplyIds columns, with nickName stored as the quoted user's
     * name.
     */
    ContentValues buildReplyValues(JSONObject job, String nickName) {
        ContentValues values = new ContentValues();
        values.put("create_time", job.optString("created_at"));
        values.put("user_id", job.optString("user_id"));
        values.put("reply_id", job.optString("id"));
        values.put("category_id", job.optString("topic_id"));
        values.put("quote_id", job.optString("quote_id"));
        values.put("quote_user_id", job.optString("quote_user_id"));
        values.put("quote_user_name", nickName);
        values.put("reply_type", "1");
        values.put("floor", job.optString("floor"));
        try {
            // summary takes the content's text field, or the whole JSON object when there is no
            // text field; content that is not JSON leaves summary unset.
            JSONObject jsonObject = new JSONObject(job.optString("content"));
            if (jsonObject.has("text")) {
                values.put("summary", jsonObject.optString("text"));
            } else {
                values.put("summary", jsonObject.toString());
            }
        } catch (Exception e) {
        }
        // list_ids copies reply_id, the same as handleResponse does for page rows.
        values.put("list_ids", values.getAsString("reply_id"));
        return values;
    }

    @Override
    public void onCommitReply(String arg0, String arg1, String arg2, String arg3) {

    }

    /**
     * Created together with the fragment, so onCommit can pass it to both reply endpoints.
     */
    public JsonCallback replyCallback = new QuoteReplyCallback(this);
}
