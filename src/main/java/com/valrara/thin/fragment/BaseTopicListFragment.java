/*
 * Topic list loaded page by page from the server, saved into the content provider and shown
 * through a CursorLoader on TopicIds. requestData sends the page; handleResponse passes the
 * reply's data to saveTopics. saveTopics bulk-inserts the users first and then the topics, marking
 * the rows with list_type 4 and the key channel + tagId. The loader reads rows back with that same
 * selection. pageNo, tagId, adapter and listView come from BaseListFragment.
 */
package com.valrara.thin.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.SocialDetailActivity;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseTopicListFragment extends BaseListFragment{
    /**
     * The channel is sent as a request parameter, stored as category_id, forms part of the
     * category_type key and, converted to an int, becomes the "type" extra of the detail page.
     * Channel "2" also takes praise_size from the first reply.
     */
    protected String channel = "1";

    @Override
    protected void requestData() {
        Map<String, String> params = new HashMap<>();

        // The token is sent only when a user is logged in; otherwise the list is requested without
        // one.
        if(CommonUtils.isLoggedIn()){
            params.put("token", UserManager.getToken());
        }
        params.put("page",String.valueOf(pageNo));
        params.put("channel",channel);
        // Pages hold 20 topics.
        params.put("size", String.valueOf(20));

        RequestHelper.requestJson(activity, "https://api.example/thin/api/v1/topic/list_topic.json",
                params, requestCallback, false);
    }

    @Override
    protected void onNoData() {
        showEmptyView("没有内容");
    }

    @Override
    protected void updateFooter() {
        // Loading more is enabled only when the adapter has at least 10 rows and canLoadMore() is
        // true. For example, 9 rows turn it off even if more pages exist.
        if(adapter.getCount() < 10 || !canLoadMore()){
            listView.setPullLoadEnable(false);
        }else{
            listView.setPullLoadEnable(true);
        }
    }

    @Override
    protected void bindData(int position, Cursor cursor) {
        // Tapping a row opens the topic detail page with the topic_id column of that row.
        activity.startActivity(new Intent(activity, SocialDetailActivity.class)
                .putExtra("type", CommonUtils.toInt(channel))
                .putExtra("id",cursor.getString(cursor.getColumnIndex("topic_id"))));
    }

    @Override
    protected boolean handleResponse(JSONObject rootObject) {
        try {
            JSONObject dataObject = rootObject.optJSONObject("data");
            // Without data, the method returns false and pageNo is left unchanged.
            if(dataObject == null)	return false;
            boolean success = saveTopics(dataObject);
            if (!success){
                // A failed or empty page moves pageNo back by one, never below 1, so the next
                // request asks for the same page again. For example, failing page 3 sets it to 2.
                pageNo = Math.max(1, pageNo-1);
            }

            return success;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    protected boolean saveTopics(JSONObject dataObject) {
        try {
            JSONObject topicsObject = dataObject.optJSONObject("topics");
            // Both topics and users must be present; otherwise nothing is written and the method
            // returns false.
            if(topicsObject == null)	return false;
            JSONArray usersArray = dataObject.optJSONArray("users");
            if (usersArray == null)	return false;

            int length = usersArray.length();
            ContentResolver resolver = activity.getContentResolver();
            // Maps each user id to a display name, which is the nickname or, when that is empty,
            // the name. The reply authors below are named from this map.
            HashMap<String, String> nameMap = new HashMap<>();
            if(length > 0){
                ContentValues[] usersCValues = new ContentValues[length];
                nameMap = new HashMap<>();
                String name;
                for(int i=0; i<length; i++){
                    JSONObject userObject = usersArray.getJSONObject(i);
                    // 4 is only an initial capacity; more values still fit.
                    ContentValues cValues = new ContentValues(4);
                    String id = userObject.optString("id");
                    if(userObject.has("type"))
                        cValues.put("is_staff", userObject.optString("type"));
                    String nickName = userObject.optString("nickname");
                    String user_name = userObject.optString("name");
                    name = TextUtils.isEmpty(nickName)? user_name : nickName;
                    nameMap.put(id, name);
                    cValues.put("user_id", id);
                    cValues.put("nick_name", nickName);
                    cValues.put("name", user_name);
                    cValues.put("sex", userObject.optString("sex"));
                    cValues.put("head_icon", userObject.optString("head_image"));
                    // The type is "t" plus the first comma-separated tag, so "3,7" gives "t3".
                    // Tags that are present but empty leave type unset, and no tags at all store
                    // "".
                    if(userObject.has("tags")){
                        String tags = userObject.optString("tags");
                        if(!TextUtils.isEmpty(tags)){
                            cValues.put("type", "t" + tags.split(",")[0]);
                        }
                    }else{
                        cValues.put("type", "");
                    }
                    usersCValues[i] = cValues;
                }
                // Users are written before any topic is parsed, so they stay stored even if the
                // topic part later fails.
                if(resolver != null)
                    resolver.bulkInsert(ThinContract.User.contentUri, usersCValues);
            }

            // The same variable now holds the topic rows.
            usersArray = topicsObject.optJSONArray("rows");
            length = usersArray.length();
            // An empty page shows the empty view and returns false, which makes handleResponse
            // step pageNo back.
            if(length <= 0){
                onNoData();
                return false;
            }

            ContentValues[] cValuesArray = new ContentValues[length];

            for(int i=0; i<length; i++){
                JSONObject topicObject = usersArray.getJSONObject(i);
                ContentValues cValues = new ContentValues();
                String topic_id = topicObject.optString("id");
                cValues.put("topic_id", topic_id);
                cValues.put("category_id", channel);
                cValues.put("title", topicObject.optString("title"));
                cValues.put("topic_type", topicObject.optString("channel"));
                cValues.put("create_time", topicObject.optString("created_at"));
                cValues.put("update_time", topicObject.optString("updated_at"));

                cValues.put("view_size", topicObject.optString("view_num"));
                cValues.put("reply_size", topicObject.optString("reply_num"));
                cValues.put("praise_size", topicObject.optString("like_num"));
                cValues.put("liked", topicObject.optString("liked"));
                cValues.put("debased_size", topicObject.optString("dislike_num"));
                cValues.put("user_id", topicObject.optString("user_id"));
                cValues.put("summary", topicObject.optString("summary"));

                //content内容
                String content = topicObject.optString("content");
                // The content field is itself a JSON string. If it does not parse, the outer catch
                // ends the method with false and none of the page's topics are inserted.
                JSONObject jContent = new JSONObject(content);
                cValues.put("content", jContent.optString("text"));
                // other holds signin_group_id from the content's data object.
                if(jContent.has("data"))
                    cValues.put("other", jContent.optJSONObject("data").optString("signin_group_id"));
                //解析图片列表
                JSONArray imagesArray = jContent.optJSONArray("images");
                if(imagesArray != null){
                    int imageSize = imagesArray.length();
                    if(imageSize > 0){
                        // The image URLs are joined with a trailing ";" each, so two URLs "a" and
                        // "b" become "a;b;". Entries without a URL or with an empty one are
                        // skipped, so the result can be "".
                        StringBuilder builder = new StringBuilder();
                        for(int j=0; j<imageSize; j++){
                            JSONObject object = imagesArray.optJSONObject(j);
                            if(object.has("url")){
                                String url = object.getString("url");
                                if(!TextUtils.isEmpty(url)){
                                    builder.append(url).append(";");
                                }
                            }
                        }
                        cValues.put("images", builder.toString());
                    }
                }
                cValues.put("user_id", topicObject.optString("user_id"));
                cValues.put("list_ids", topic_id);
                //解析3条回复
                JSONArray replyArray = topicObject.optJSONArray("replies");
                // Three reply slots are always filled. When a reply is missing because the array
                // is null or shorter, getJSONObject throws, and the slot keeps "", "" and "0".
                for(int j = 0; j < 3; j++){
                    String content1 = "";
                    String user_id = "";
                    String praise_size = "0";
                    try{
                        JSONObject object = replyArray.getJSONObject(j);
                        String replyContent = object.optString("content");
                        praise_size = object.optString("like_num");
                        user_id = object.optString("user_id");

                        try {
                            // The reply text comes from the reply's content JSON. An empty text
                            // whose raw content mentions "images" becomes "[图片]", and content that
                            // does not parse gives "".
                            JSONObject jsonObject = new JSONObject(replyContent);
                            content1 = jsonObject.optString("text");
                            if(TextUtils.isEmpty(content1) && replyContent.contains("images")){
                                content1 = "[图片]";
                            }
                        } catch (Exception e) {
                            content1 = "";
                        }
                    }catch (Exception e){
                        // a missing reply is stored with empty values
                    }

                    // Stored as "name::userId". For example, user 7 named Amy gives "Amy::7", and
                    // an empty user id stores "".
                    String replyNickname = TextUtils.isEmpty(user_id) ? "" : nameMap.get(user_id)+"::"+user_id;
                    if(j == 0){
                        // For channel "2", the topic's praise_size is replaced by the first
                        // reply's like_num, which is "0" when there is no reply.
                        if(TextUtils.equals(channel, "2"))
                            cValues.put("praise_size", praise_size);
                        cValues.put("reply_content1", content1);
                        cValues.put("reply_nickname1", replyNickname);
                    }else if(j == 1){
                        cValues.put("reply_content2", content1);
                        cValues.put("reply_nickname2", replyNickname);
                    }else{
                        cValues.put("reply_content3", content1);
                        cValues.put("reply_nickname3", replyNickname);
                    }
                }

                // Only row 0 of each page carries list_type 4 and the category_type key; channel
                // "1" with tagId "5" gives "15". first_page is added only on page 1.
                if(i == 0){
                    if(pageNo == 1){
                        cValues.put("first_page", true);
                    }
                    cValues.put("list_type", 4);
                    cValues.put("category_type", channel + tagId);
                }
                cValuesArray[i] = cValues;
            }

            // Succeeds only when a resolver exists and bulkInsert reports at least one inserted
            // row.
            return resolver != null && resolver.bulkInsert(ThinContract.TopicIds.contentUri, cValuesArray) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
        // Selects by the same list_type and category_type markers that saveTopics writes, ordered
        // by B._ID ascending.
        return new CursorLoader(activity, ThinContract.TopicIds.contentUri,
                null, "list_type=? AND category_type=? ",
                new String[]{String.valueOf(4), channel + tagId}, "B._ID ASC");
    }
}
