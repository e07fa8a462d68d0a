/*
 * Searches topics by keyword over the network and shows the results from a local cache.
 * requestData sends the query only for a non-empty keyword, and handleResponse stores users and
 * topic rows through content providers. createCursorLoader reads back the TopicIds rows tagged
 * list_type 4 and category_type 100000. onNoData deletes exactly those rows, and onShow calls it,
 * so each showing starts with an empty list. onCursorLoaded then switches the empty view between a
 * prompt and the list.
 */
package com.valrara.thin.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.valrara.thin.R;
import com.valrara.thin.activity.SocialDetailActivity;
import com.valrara.thin.adapter.TopQuestionAdapter2;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.widget.EmptyView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索问题
 */
public class SearchTopicFragment extends BaseTopicListFragment {
    /**
     * Runs the delayed keyboard toggle in showKeyboard.
     */
    Handler handler = new LoadingHandler(this);
    private EditText searchInput;
    /**
     * requestData sends nothing while this is null or empty.
     */
    String keyword;

    /**
     * Registers loader id 7, tag 7 and the layout through the base newInstance. Its return value
     * is ignored because the same fragment object is returned.
     */
    public static BaseListFragment newInstance() {
        BaseListFragment fragment = new SearchTopicFragment();
        newInstance(7, String.valueOf(7), R.layout.fragment_search_topic_layout, fragment);
        return fragment;
    }

    private void showKeyboard(){

        // Waits 500 ms on handler, after initViews2 has requested focus, then toggles the soft
        // keyboard; any exception is ignored.
        handler.postDelayed(() -> {
            try {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception ignored) {
            }
        },500);

    }

    /**
     * Asks for 20 topics of channel 2 for the current pageNo; the reply goes to requestCallback.
     */
    private void searchTopics(String keyword) {
        Map<String, String> map = new HashMap<>();
        map.put("channel", "2");
        map.put("keyword", keyword);
        map.put("page", String.valueOf(pageNo));
        map.put("size", "20");

        RequestHelper.requestJson(activity, "http://api.example/thin/api/v1/topic/search_topic.json", map, requestCallback, false);
    }

    /**
     * Clears the cached results first, then shows the empty view for the keyword.
     */
    void restartSearch(String keyword){
        onNoData();
        showEmptyView(keyword);
    }

    @Override
    protected void requestData() {
        if (!TextUtils.isEmpty(keyword)) {
            searchTopics(keyword);
        }
    }

    @Override
    protected void onNoData() {
        // Uses the same list_type and category_type as createCursorLoader, so this delete empties
        // exactly what the list shows.
        activity.getContentResolver().delete(ThinContract.TopicIds.contentUri, "list_type=? AND category_type=?", new String[]{String.valueOf(4), "100000"});
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(EmptyView.State.NO_DATA,"没有找到相关问题！");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so the fragment starts out not loading.
        loading = false;
    }

    @Override
    protected boolean handleResponse(JSONObject response) {

        // Returns true only when at least one topic row was stored. A missing data, topics or
        // users part returns false before anything is written.
        try {
            ContentResolver resolver = activity.getContentResolver();
            JSONObject data = response.optJSONObject("data");
            if (data == null) {
                return false;
            }
            JSONObject topics = data.optJSONObject("topics");
            if (topics == null) {
                return false;
            }

            JSONArray users = data.optJSONArray("users");
            if (users == null) {
                return false;
            }

            // Stays empty when users is empty.
            HashMap<String, String> nameMap = new HashMap<>();

            int len = users.length();
            if (len > 0) {
                nameMap = new HashMap<>();
                ContentValues[] usersValues = new ContentValues[len];
                for (int i = 0; i < len; i++) {
                    JSONObject jsonObject = users.getJSONObject(i);
                    ContentValues contentValues = new ContentValues(4);
                    String id = jsonObject.optString("id");
                    String nickname = jsonObject.optString("nickname");
                    String name = jsonObject.optString("name");
                    nameMap.put(id, TextUtils.isEmpty(nickname) ? name : nickname);
                    contentValues.put("user_id", id);
                    contentValues.put("nick_name", nickname);
                    contentValues.put("name", name);
                    contentValues.put("sex", jsonObject.optString("sex"));
                    contentValues.put("head_icon", jsonObject.optString("head_image"));
                    usersValues[i] = contentValues;
                }
                if (resolver != null) {
                    // Users are stored before topics, and nameMap is used below to name reply
                    // authors.
                    resolver.bulkInsert(ThinContract.User.contentUri, usersValues);
                }
            }

            JSONArray rows = topics.optJSONArray("rows");

            int len2 = rows.length();
            if (len2 > 0) {
                ContentValues[] contentValuesArray2 = new ContentValues[len2];
                for (int i = 0; i < len2; i++) {
                    JSONObject jsonObject = rows.getJSONObject(i);
                    JSONArray replies = jsonObject.optJSONArray("replies");
                    ContentValues contentValues = new ContentValues();
                    String cateId = jsonObject.optString("id");
                    contentValues.put("topic_id", cateId);
                    contentValues.put("category_id", channel);
                    contentValues.put("title", jsonObject.optString("title"));
                    contentValues.put("topic_type", jsonObject.optString("channel"));
                    contentValues.put("create_time", jsonObject.optString("created_at"));
                    contentValues.put("update_time", jsonObject.optString("updated_at"));
                    contentValues.put("view_size", jsonObject.optString("view_num"));
                    contentValues.put("reply_size", jsonObject.optString("reply_num"));
                    // When any reply exists, the first reply's like_num is used instead of the
                    // topic's own.
                    if (replies.length() > 0) {
                        JSONObject obj = replies.getJSONObject(0);
                        contentValues.put("praise_size", obj.optString("like_num"));
                    } else {
                        contentValues.put("praise_size", jsonObject.optString("like_num"));
                    }
                    contentValues.put("debased_size", jsonObject.optString("dislike_num"));
                    contentValues.put("user_id", jsonObject.optString("user_id"));
                    // summary gets the raw content JSON string, while content gets only its text
                    // field. Content that isn't a JSON object throws, and the outer catch drops
                    // the whole page, returning false.
                    contentValues.put("summary", jsonObject.optString("content"));

                    String content = jsonObject.optString("content");
                    JSONObject obj = new JSONObject(content);
                    content = obj.optString("text");
                    contentValues.put("content", content);
                    JSONArray images = obj.optJSONArray("images");
                    if (images != null) {
                        int size = images.length();
                        if (size > 0) {
                            String imgs = "";
                            // URLs are joined with semicolons and no trailing one: two images give
                            // u1;u2.
                            for (int j = 0; j < size; j++) {
                                JSONObject img = images.optJSONObject(j);
                                imgs = j == size - 1 ? imgs + img.getString("url") : imgs + img.getString("url") + ";";
                            }
                            contentValues.put("images", imgs);
                        }
                    }
                    contentValues.put("user_id", jsonObject.optString("user_id"));
                    contentValues.put("list_ids", cateId);
                    JSONArray replyJsons = jsonObject.optJSONArray("replies");
                    // Always fills three reply slots. A missing reply, or reply content that isn't
                    // JSON, throws inside the try and leaves the content empty. If the reply
                    // itself is missing, uId stays empty and the nickname becomes whatever nameMap
                    // holds for that id. A reply with no text but an images key shows a picture
                    // placeholder.
                    for (int k = 0; k < 3; k++) {
                        String uId = "";
                        try {
                            String str = "";
                            JSONObject rObj = replyJsons.getJSONObject(k);
                            str = rObj.optString("content");
                            uId = rObj.optString("user_id");
                            rObj = new JSONObject(str);
                            content = rObj.optString("text");
                            if(TextUtils.isEmpty(content) && str.contains("images")){
                                content = "[图片]";
                            }
                        } catch (Exception e) {
                            content = "";
                        }
                        if (k == 0) {
                            contentValues.put("reply_content1", content);
                            contentValues.put("reply_nickname1", nameMap.get(uId));
                        } else if (k == 1) {
                            contentValues.put("reply_content2", content);
                            contentValues.put("reply_nickname2", nameMap.get(uId));
                        } else {
                            contentValues.put("reply_content3", content);
                            contentValues.put("reply_nickname3", nameMap.get(uId));
                        }
                    }
                    // The first row of a page carries the list tags the loader filters on, and on
                    // page 1 it also carries the first_page flag.
                    if(i == 0){
                        if(pageNo == 1) {
                            contentValues.put("first_page", true);
                        }
                        contentValues.put("list_type", 4);
                        contentValues.put("category_type", "100000");
                    }
                    contentValuesArray2[i] = contentValues;
                }

                if (resolver != null) {
                    int localResult = resolver.bulkInsert(ThinContract.TopicIds.contentUri, contentValuesArray2);
                    if (localResult > 0) {
                        return true;
                    }
                }
            } else {
                // An empty first page clears old results and shows the no-data message; later
                // empty pages change nothing.
                if (pageNo == 1) {
                    onNoData();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected CursorAdapter createAdapter(int loaderId) {
        return new TopQuestionAdapter2(activity, null);
    }

    @Override
    public void onShow() {
        // Every showing clears the previous search results.
        super.onShow();
        onNoData();
    }

    @Override
    protected void bindData(int id, Cursor cursor) {
        String topicId = cursor.getString(cursor.getColumnIndex("topic_id"));
        // Opens the topic detail with type 2 and the row's topic_id.
        startActivity(new Intent(activity, SocialDetailActivity.class).putExtra("type",2).putExtra("id",topicId));
    }

    @Override
    protected void initViews2(LayoutInflater inflater, View rootView) {
        searchInput = (EditText) rootView.findViewById(R.id.et_search);
        rootView.findViewById(R.id.action_image_left).setOnClickListener(this);
        searchInput.addTextChangedListener(new SearchTopicTextWatcher(this));
        searchInput.setOnEditorActionListener(new SearchKeyboardListener(this));

        // The list's own empty view is dropped because onCursorLoaded drives emptyView instead.
        listView.setEmptyView(null);
        listView.setPadding(0, 0, 0, 0);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setPullRefreshEnable(false);
        listView.setBackgroundColor(getResources().getColor(R.color.transparent));

        // Focus is requested before showKeyboard so that the delayed keyboard types into the
        // search box.
        searchInput.requestFocus();
        showKeyboard();
    }

    @Override
    protected void onOtherClick(View v) {
        if (v.getId() == R.id.action_image_left) {
            // The back image closes the whole hosting activity.
            getActivity().finish();
        }
    }

    @Override
    protected void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        super.onCursorLoaded(loader, cursor);
        // A null or empty cursor shows the start-searching prompt; otherwise the empty view is
        // hidden.
        if(cursor == null || cursor.getCount() == 0) {
            emptyView.setState(EmptyView.State.NO_DATA,"开始搜索吧！");
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected Loader<Cursor> createCursorLoader(int i, Bundle bundle) {
        return new CursorLoader(activity, ThinContract.TopicIds.contentUri, null,
                "list_type=? AND category_type=? ", new String[]{String.valueOf(4), "100000"}, null);
    }
}
