/*
 * Lists the topics (动态) posted by one user, whose id is tagId, on channel "3". requestData fetches
 * pages of 20. handleResponse first bulk-inserts the returned users into ThinContract.User while
 * keeping an id-to-display-name map, then writes each topic with up to three reply previews into
 * ThinContract.TopicIds, tagging the first row with list_type 4 and category_type "3"+tagId.
 * createCursorLoader reads rows by that same pair, sorted ascending by B._ID, and bindData opens
 * the detail screen for the chosen row. onCreate replaces loaderId with one derived from tagId,
 * and needsRequest always allows a request.
 */
package com.valrara.thin.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.valrara.thin.R;
import com.valrara.thin.activity.InformationShareDetailActivity;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.adapter.MyShareAdapter;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserDynamicFragment2 extends BaseTopicListFragment {

    /**
     * The user id is passed as the tag id that later fills requests, filters and the loader id.
     */
    public static BaseListFragment newInstance(String user_id){
        BaseListFragment fragment = new UserDynamicFragment2();
        newInstance(500000, user_id, R.layout.fragment_base_item_layout, fragment);
        return fragment;
    }

    @Override
    protected void requestData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", tagId);
        params.put("page", String.valueOf(pageNo));
        params.put("size", String.valueOf(20));
        params.put("channel", "3");

        RequestHelper.requestJson(activity, "http://api.example/api/v1/topic/list_user_dynamic.json",
                params, requestCallback, false);

    }

    @Override
    protected void bindData(int position, Cursor cursor) {
        // Prefers master_id and falls back to topic_id when master_id is empty. A row with state
        // "0" only shows a toast when the list belongs to someone else; on the current user's own
        // list it still opens.
        String id = cursor.getString(cursor.getColumnIndex("master_id"));
        String userId = cursor.getString(cursor.getColumnIndex("user_id"));
        String state = cursor.getString(cursor.getColumnIndex("state"));
        if (TextUtils.isEmpty(id)) {
            id = cursor.getString(cursor.getColumnIndex("topic_id"));
        }
        if(TextUtils.equals(state, "0") && !TextUtils.equals(tagId, UserManager.getUserId())){
            ToastUtil.showToast(activity, "该帖子正在审核");
        }else{
            Intent intent = new Intent(activity, InformationShareDetailActivity.class);
            intent.putExtra("master_id", id);
            intent.putExtra("isFromMy", true);
            intent.putExtra("user_id", userId);
            startActivity(intent);
        }
    }

    @Override
    protected void initViews2(LayoutInflater inflater, View contentView) {
        contentView.setBackgroundResource(R.color.white);
        // Matches the "channel" value of "3" sent in requestData.
        channel = "3";
        setShowTopView(true);
    }

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Runs after super.onCreate has read loaderId from the arguments and replaces it with
        // loaderId2 plus CommonUtils.toIntId(tagId), so different user ids get different loader
        // ids.
        loaderId = loaderId2 + CommonUtils.toIntId(tagId);
    }


    @Override
    protected boolean handleResponse(JSONObject response) {
        try {
            // A missing "data", "topics" or "users" returns false before anything is written.
            JSONObject data = response.optJSONObject("data");
            if(data == null){
                return false;
            }
            JSONObject topics = data.optJSONObject("topics");
            if(topics == null){
                return false;
            }
            JSONArray array = data.optJSONArray("users");
            // Each id maps to the nickname, or to the name when the nickname is empty; for
            // example, nickname "" and name "N" give "N".
            HashMap<String, String> names = new HashMap<String, String>();
            if (array == null) {
                return false;
            }
            int size = array.length();
            ContentResolver resolver = activity.getContentResolver();
            if (size > 0) {
                names = new HashMap<String, String>();
                ContentValues[] valuesArray = new ContentValues[size];
                for (int i = 0; i < size; i++) {
                    JSONObject json = array.getJSONObject(i);
                    ContentValues values = new ContentValues(4);
                    String id = json.optString("id");
                    // is_staff is set only when the "type" key exists.
                    if (json.has("type")) {
                        String is_staff = json.optString("type");
                        values.put("is_staff", is_staff);
                    }
                    String nickname = json.optString("nickname");
                    String name = json.optString("name");
                    names.put(id, TextUtils.isEmpty(nickname) ? name : nickname);
                    values.put("user_id", id);
                    values.put("nick_name", nickname);
                    values.put("name", name);
                    values.put("sex", json.optString("sex"));
                    values.put("head_icon", json.optString("head_image"));
                    // Example: tags "2,5" gives type "t2". An absent key stores "", while a
                    // present but empty value leaves the column unset.
                    if(json.has("tags")){
                        String tags = json.optString("tags");
                        if (!TextUtils.isEmpty(tags)) {
                            String[] tag = tags.split(",");
                            values.put("type", "t" + tag[0]);
                        }
                    }else{
                        values.put("type", "");
                    }
                    valuesArray[i] = values;
                }
                if (resolver != null) {
                    resolver.bulkInsert(ThinContract.User.CONTENT_URI, valuesArray);
                }
            }
            // Each topic's "content" is itself a JSON string. A malformed one throws into the
            // outer catch, which ends the whole response with false after the users have already
            // been inserted.
            array = topics.optJSONArray("rows");//动态列表
            size = array.length();
            if (size > 0) {
                ContentValues[] valuesArray = new ContentValues[size];

                for (int i = 0; i < size; i++) {

                    JSONObject json = array.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    String topicID = json.optString("id");
                    values.put("topic_id", topicID);
                    values.put("category_id", "3");
                    values.put("title", json.optString("title"));
                    values.put("topic_type", json.optString("channel"));

                    values.put("create_time", json.optString("created_at"));
                    values.put("update_time", json.optString("updated_at"));
                    values.put("view_size", json.optString("view_num"));
                    values.put("reply_size", json.optString("reply_num"));
                    values.put("praise_size", json.optString("like_num"));
                    values.put("liked", json.optString("liked"));
                    values.put("state", json.optString("status"));//审核状态
                    values.put("debased_size", json.optString("dislike_num"));
                    values.put("user_id", json.optString("user_id"));
                    String summary = json.optString("summary");
                    values.put("summary", summary);

                    String content = json.optString("content");
                    JSONObject contentObject = new JSONObject(content);
                    String contentString = contentObject.optString("text");
                    values.put("content", contentString);
                    // The signin_group_id from content.data is stored in the "other" column.
                    if (contentObject.has("data")) {
                        String geoid = contentObject.optJSONObject("data").optString("signin_group_id");
                        values.put("other", geoid);
                    }

                    values.put("master_id", json.optString("master_id"));

                    // URLs are joined with "::" after each one, so "a" and "b" give "a::b::";
                    // entries without a url or with an empty one are skipped.
                    JSONArray images = contentObject.optJSONArray("images");
                    if (images != null && images.length() > 0) {
                        String _images = "";
                        StringBuilder builder = new StringBuilder();
                        for (int j = 0, length = images.length(); j < length; j++) {
                            JSONObject uelObj = images.optJSONObject(j);
                            if(uelObj.has("url")){
                                String url = uelObj.getString("url");
                                if(!TextUtils.isEmpty(url)){
                                    builder.append(url);
                                    builder.append("::");
                                }
                            }
                        }
                        _images = builder.toString();
                        values.put("images", _images);
                    }

                    values.put("user_id", json.optString("user_id"));
                    // list_ids holds the topic id.
                    values.put("list_ids", topicID);// 帖子和列表对应关系用topic_id查

                    JSONArray replies = json.optJSONArray("replies");// 帖子评论列表
                    if (replies != null) {
                        // 固定填充三条回复字段，缺少的回复使用默认值
                        for (int j = 0; j < 3; j++) {
                            String user_id = "";
                            String praise_size = "0";
                            String reply_content_string = "";
                            try {
                                // A missing index throws and is swallowed, so the defaults stay:
                                // empty content, praise "0" and no user. The content is the
                                // reply's "text", or "[图片]" when that is empty and the raw content
                                // mentions images.
                                JSONObject reply = replies.getJSONObject(j);// 回复列表
                                String content_1 = reply.optString("content");
                                praise_size = reply.optString("like_num");
                                user_id = reply.optString("user_id");
                                try {
                                    reply_content_string = new JSONObject(content_1).optString("text");
                                    if (TextUtils.isEmpty(reply_content_string) && content_1.contains("images")) {
                                        reply_content_string = "[图片]";
                                    }
                                } catch (Exception e) {
                                    reply_content_string = "";
                                }
                            } catch (Exception e) {
                            }

                            // Stored as name::id; for example, id "9" mapped to "N" gives "N::9",
                            // and an empty user id gives "".
                            String nickname = TextUtils.isEmpty(user_id) ? "" : names.get(user_id) + "::" + user_id;
                            if (j == 0) {
                                // When replies exists, this replaces the topic's own like_num
                                // stored above with the first reply's like count, or "0" when
                                // there is no first reply.
                                values.put("praise_size", praise_size);// 赞数量
                                values.put("reply_content1",
                                        reply_content_string);
                                values.put("reply_nickname1", nickname);
                            } else if (j == 1) {
                                values.put("reply_content2",
                                        reply_content_string);
                                values.put("reply_nickname2", nickname);
                            } else {
                                values.put("reply_content3",
                                        reply_content_string);
                                values.put("reply_nickname3", nickname);
                            }

                        }

                    }
                    // first_page is set only on page 1, while list_type and category_type are put
                    // only on the first row of each page.
                    if (i == 0) {
                        if (pageNo == 1) {
                            values.put("first_page", true);
                        }
                        values.put("list_type", 4);
                        values.put("category_type", "3" + tagId);
                    }
                    valuesArray[i] = values;
                }

                // Whatever the insert count, the method still returns false; every path here ends
                // with false.
                if (resolver != null) {
                    int insertCount = resolver.bulkInsert(
                            ThinContract.TopicIds.CONTENT_URI, valuesArray);// 多条选插入
                    if (insertCount > 0) {
                        return false;
                    }
                }

            } else {
                // onNoData runs on an empty page whatever the page number.
                onNoData();
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected CursorAdapter createAdapter(int viewType) {
        // The adapter starts with a null cursor until the loader supplies one.
        CursorAdapter adapter = new MyShareAdapter(activity, null);
        return adapter;
    }

    @Override
    protected Loader<Cursor> createCursorLoader(int id, Bundle arg1) {
        // 选择条件
        String select = "list_type=? AND category_type=? ";
        // These arguments equal the list_type and category_type values written by handleResponse.
        String[] args = { String.valueOf(4), "3" + tagId };
        return new CursorLoader(activity, ThinContract.TopicIds.CONTENT_URI,
                null, select, args, "B._ID ASC");
    }

    @Override
    protected boolean needsRequest(boolean pulldown, boolean hasResume, long startTime) {
        return true;
    }
}
