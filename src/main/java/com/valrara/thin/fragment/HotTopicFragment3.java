/*
 * Shows a paged list of hot topics that are fetched from the server, cached through a content
 * provider and read back by a cursor loader. requestData posts the page query, and handleResponse
 * hands the response's data object to parseTopics. parseTopics bulk-inserts users, then topic rows
 * tagged with list_type 4 and category_type "1" plus tagId, which are the values the loader
 * selects on. A placeholder header row keeps list content below a collapsible header shared with
 * sibling tabs. adjustScroll, setListPosition and the scroll listener keep the list in step with
 * that header through scrollTabHolder, passing the tab position read from the arguments.
 */
package com.valrara.thin.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.ScrollTabBaseFragment;
import com.valrara.thin.adapter.TopicListAdapter;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotTopicFragment3 extends ScrollTabBaseFragment {
    /**
     * Static, so it holds the position read by whichever instance last ran initViews2, and every
     * instance reports that value to scrollTabHolder.
     */
    private static int position;
    
    /**
     * Fixes loader id 15, uses "15" as the tag id and the information list layout, then stores
     * these with the tab position as arguments.
     */
    public static BaseListFragment newInstance(int position) {
        int loaderId = 15, layoutResId = R.layout.fragment_information_base_layout;
        HotTopicFragment3 f = new HotTopicFragment3();
        String tagId = String.valueOf(loaderId);
        return putArguments(position, loaderId, tagId, layoutResId, f);
    }
    
    /**
     * Packs the four values into a Bundle under the keys tagId, loaderId, position and
     * layoutResId; a null fragment is returned as null with nothing set.
     */
    public static BaseListFragment putArguments(int position, int loaderId, String tagId, int layoutResId,
            BaseListFragment fragment) {
        if (fragment != null) {
            Bundle bundle = new Bundle(4);
            bundle.putString("tagId", tagId);
            bundle.putInt("loaderId", loaderId);
            bundle.putInt("position", position);
            bundle.putInt("layoutResId", layoutResId);
            fragment.setArguments(bundle);
        }
        return fragment;
    }
    
    @Override
    protected CursorAdapter createAdapter(int layoutResId) {
        return new TopicListAdapter(activity, null);
    }
    
    @Override
    protected void bindData(int layoutResId, Cursor cursor) {
        // none to do
    }
    
    @Override
    protected Loader<Cursor> createCursorLoader(int loaderId, Bundle args) {
        // Selects rows whose list_type is 4 and whose category_type is "1" followed by tagId, the
        // same values parseTopics writes; with a tagId of "15" the match is "115". Rows sort by
        // B._ID ascending.
        return new CursorLoader(activity,
                ThinContract.TopicIds.contentUri, null, "list_type=? AND category_type=? ",
                new String[] { String.valueOf(4), "1" + tagId },
                "B._ID ASC");
    }
    
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        super.onLoadFinished(loader, cursor);
    }
    
    @Override
    protected void requestData() {
        // The token is sent only for a logged-in user; page comes from pageNo, channel is fixed at
        // 1, and each page asks for 20 topics.
        Map<String, String> rp = new HashMap<String, String>();
        if (CommonUtils.isLoggedIn()) {
            rp.put("token", UserManager.getToken());
        }
        rp.put("page", String.valueOf(pageNo));
        rp.put("channel", "1");
        rp.put("size", String.valueOf(20));
        RequestHelper
                .requestJson(activity,
                        "https://app-server.example/thin/api/v1/topic/list_hot_topic.json",
                        rp, requestCallback, false);
    }
    
    @Override
    protected void onNoData() {
        showEmptyView("暂时没有您的数据呢");
    }
    
    @Override
    public void adjustScroll(int scrollHeight) {
        // limitScroll is the header's full height minus its collapsed height, that is, how far the
        // header can shrink; for example, 200px and 56px give 144.
        int limitScroll = getResources().getDimensionPixelSize(
                R.dimen.header_height)
                - getResources().getDimensionPixelSize(
                        R.dimen.min_header_height);
        // When the header is exactly fully collapsed and the placeholder row is already off the
        // top, the list stays where it is; otherwise it jumps to position 1, the first row after
        // the placeholder header.
        if (scrollHeight == limitScroll
                && listView.getFirstVisiblePosition() >= 1) {
            return;
        }
        listView.setSelection(1);
    }
    
    @Override
    public void setListPosition(int scrollHeight) {
        // Scrolls only when position 1 is the top visible row, moving the list by scrollHeight
        // pixels with a duration of 0.
        if (listView.getFirstVisiblePosition() == 1) {
            listView.smoothScrollBy(scrollHeight, 0);
        }
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount,
            int pagePosition) {
    }
    
    @Override
    protected void initViews2(LayoutInflater inflater, View view) {
        // The placeholder header becomes list index 0, which is why the scrolling code treats
        // position 1 as the first topic row.
        View headerView = inflater.inflate(R.layout.view_header_placeholder, listView,
                false);
        headerView.setBackgroundColor(0xffffffff);
        listView.addHeaderView(headerView);
        
        listView.setDividerHeight(0);
        listView.setDivider(null);
        
        setLeftImage(R.drawable.icon_back);
        setShowTopView(true);
        position = getArguments().getInt("position");
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setOnScrollListener(new ScrollListener());
        // With the old-version flag set, every touch also reports a scroll with zero counts and
        // this tab's position; returning false lets the list still handle the touch itself.
        if(MineFragment.isOldVersion){
            listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if(scrollTabHolder!=null){
                        scrollTabHolder.onScroll(listView, 0, 0, 0, position);
                    }
                    return false;
                }
            });
        }
    }
    
    public class ScrollListener implements AbsListView.OnScrollListener {
        
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
        
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            if (scrollTabHolder != null)
                scrollTabHolder.onScroll(view, firstVisibleItem,
                        visibleItemCount, totalItemCount, position);
            // The top view shows only when the first visible item is beyond position 1, past both
            // the placeholder and the first topic, and the list has items.
            if (showTopView && topView != null) {
                if (firstVisibleItem > 1 && totalItemCount > 0) {
                    topView.setVisibility(View.VISIBLE);
                } else {
                    topView.setVisibility(View.GONE);
                }
            }
        }
    }
    
    @Override
    protected boolean needsRequest(boolean showMsg, boolean conn, long cacheMax) {
        // Every load goes to the network, regardless of connection state or cache age.
        return true;
    }
    
    @Override
    protected boolean handleResponse(JSONObject response) {
        try {
            // The topic and user lists both live under the response's data object; without that
            // object nothing is parsed.
            JSONObject extArrays = response.optJSONObject("data");
            if (extArrays == null)
                return false;
            boolean result = parseTopics(extArrays);
            if (!result) {
                // A page that fails to parse is not counted: pageNo steps back by one but never
                // below 1, so page 3 becomes 2 and page 1 stays 1.
                pageNo = Math.max(1, --pageNo);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    @Override
    protected void onOtherClick(View v) {
    }
    
    /**
     * Writes users first so that reply nicknames can be looked up by id, then builds one
     * ContentValues per topic row and bulk-inserts them. Returns true only when that insert
     * reports at least one row. Any JSON or provider exception is printed and yields false.
     */
    protected boolean parseTopics(JSONObject response) {
        try {
            JSONObject topics = response.optJSONObject("topics");
            if (topics == null) {
                return false;
            }
            
            // A missing users array ends parsing before any topic is stored, even when topics are
            // present.
            JSONArray users = response.optJSONArray("users");
            if (users == null)
                return false;
            int size = users.length();
            
            ContentResolver resolver = activity.getContentResolver();
            HashMap<String, String> userNames = new HashMap<String, String>();
            if (size > 0) {
                userNames = new HashMap<String, String>();
                ContentValues[] arr = new ContentValues[size];
                for (int i = 0; i < size; ++i) {
                    JSONObject user = users.getJSONObject(i);
                    ContentValues v = new ContentValues(4);
                    String id = user.optString("id");
                    if(user.has("type"))v.put("is_staff", user.optString("type"));
                    String nickname = user.optString("nickname");
                    String name = user.optString("name");
                    // The display name falls back to name when nickname is empty; for example,
                    // nickname "" and name "abc" give "abc".
                    String displayName = nickname;
                    if(TextUtils.isEmpty(nickname)){
                        displayName = name;
                    }
                    userNames.put(id, displayName);
                    v.put("user_id", id);
                    v.put("nick_name",nickname);
                    v.put("name", name);
                    v.put("sex", user.optString("sex"));
                    v.put("head_icon",user.optString("head_image"));
                    // Only the first comma-separated tag is kept, prefixed with t, so tags "3,7"
                    // give type "t3". A user without a tags key gets an empty type, while one with
                    // an empty tags string gets no type value at all.
                    if(user.has("tags")){
                        String tags = user.optString("tags");
                        if(!TextUtils.isEmpty(tags)){
                            v.put("type", "t" + tags.split(",")[0]);
                        }
                    }else{
                        v.put("type", "");
                    }
                    arr[i] = v;
                }
                if (resolver != null) {
                    resolver.bulkInsert(ThinContract.User.contentUri, arr);
                }
            }
            
            JSONArray rows = topics.optJSONArray("rows");
            int len = rows.length();
            // An empty row list shows the empty view and fails the page, which makes
            // handleResponse step pageNo back.
            if (len <= 0) {
                onNoData();
                return false;
            }
            
            ContentValues[] arr = new ContentValues[len];
            for (int i = 0; i < len; ++i) {
                JSONObject row = rows.getJSONObject(i);
                ContentValues cv = new ContentValues();
                String topic_id = row.optString("id");
                // Resets the stored expert-state flag for this topic and the current user to false
                // each time the topic is fetched.
                PrefsHelper.putBoolean(activity, "prefs_expert_state" + topic_id + UserManager.getUserId(), false);
                cv.put("topic_id", topic_id);
                cv.put("category_id", "1");
                cv.put("title",
                        row.optString("title"));
                cv.put("topic_type",
                        row.optString("channel"));
                cv.put("create_time",
                        row.optString("created_at"));
                cv.put("update_time",
                        row.optString("updated_at"));
                cv.put("view_size",
                        row.optString("view_num"));
                cv.put("reply_size",
                        row.optString("reply_num"));
                cv.put("praise_size",
                        row.optString("like_num"));
                cv.put("share_count",
                        row.optString("share_count"));
                cv.put("liked",
                        row.optString("liked"));
                cv.put("reward_num",
                        row.optString("reward_num"));
                cv.put("reward_state",
                        row.optString("is_reward"));
                cv.put("debased_size",
                        row.optString("dislike_num"));
                cv.put("user_id", row.optString("user_id"));
                cv.put("summary", row.optString("summary"));
                String content = row.optString("content");
                //图片处理
                JSONObject obj = new JSONObject(content);
                cv.put("content", obj.optString("text"));
                if(obj.has("data")){
                    JSONObject obj2 = obj.optJSONObject("data");
                    cv.put("other", obj2.optString("signin_group_id"));
                }
                if(obj!=null){
                    JSONArray list = obj.optJSONArray("images");
                    if(list!=null){
                        int imageCount = list.length();
                        if(imageCount>0){
                        	// Non-empty urls are joined with a semicolon after each one, so two
                        	// images give "a.jpg;b.jpg;". Entries without a url key are skipped.
                        	StringBuilder images = new StringBuilder();
                            for (int j = 0; j < imageCount; j++) {
                                JSONObject o = list.optJSONObject(j);
                                if(o.has("url")){
                                	String url = o.getString("url");
                                	if(!TextUtils.isEmpty(url)){
                                		images.append(url).append(";");
                                	}
                                }
                            }
                            cv.put("images", images.toString());
                        }
                    }
                }
                cv.put("user_id", row.optString("user_id"));
                cv.put("list_ids", topic_id);
                JSONArray replies = row.optJSONArray("replies");
                // Always fills three reply slots. A missing replies array or index throws inside
                // the try and leaves empty content and an empty user id. The nickname then becomes
                // "null::", since no user in the map has the empty id.
                for (int k = 0; k < 3; k++) {
                    String replyContent = "";
                    String user_id = "";
                    try{
                        JSONObject reply = replies.getJSONObject(k);
                        String sContent = reply.optString("content");
                        String imageLike = reply.optString("like_num");
                        user_id = reply.optString("user_id");
                        try{
                            JSONObject sObj = new JSONObject(sContent);
                            replyContent = sObj.optString("text");
                            // Reply text falls back to the marker [图片] when the text is empty but
                            // the raw content mentions images. Content that is not JSON leaves the
                            // reply empty.
                            if(TextUtils.isEmpty(replyContent)){
                                replyContent = sContent.contains("images")?"[图片]":"";
                            }
                        }catch(Exception e){
                        }
                    }catch(Exception e){
                        replyContent = "";
                    }
                    if (k == 0) {
                        cv.put("reply_content1",
                        		replyContent);
                        // Nickname and id are joined with "::", so user 12 named abc gives
                        // "abc::12".
                        cv.put("reply_nickname1",
                                userNames.get(user_id)+"::"+user_id);
                    } else if (k == 1) {
                        cv.put("reply_content2",
                        		replyContent);
                        cv.put("reply_nickname2",
                                userNames.get(user_id)+"::"+user_id);
                    } else {
                        cv.put("reply_content3",
                        		replyContent);
                        cv.put("reply_nickname3",
                                userNames.get(user_id)+"::"+user_id);
                    }
                }
                // Only the first row of the batch carries list_type and category_type, plus
                // first_page when this is page 1.
                if (i == 0) {
                    if (pageNo == 1)
                        cv.put("first_page", true);
                    cv.put("list_type", 4);
                    cv.put("category_type", "1"
                            + tagId);
                }
                arr[i] = cv;
            }
            if (resolver != null) {
                int res = resolver.bulkInsert(
                        ThinContract.TopicIds.contentUri, arr);
                return res > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
