/*
 * Lists topics from channel 6 in a paged, tab-hosted list backed by a local cache. requestData
 * asks for 20 topics per page. handleResponse reads rows from data.topics and stores them in the
 * ForumList table tagged type "8", apart from the type 7 articles that ArticleListFragment2 keeps
 * there. The loader reads back only type 8 rows for SelectionListAdapter, and bindData is empty.
 * Scroll events go to scrollTabHolder with this tab's position, and a top view appears once the
 * list moves past its first rows.
 */
package com.valrara.thin.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import com.valrara.thin.R;
import com.valrara.thin.activity.ScrollTabBaseFragment;
import com.valrara.thin.adapter.SelectionListAdapter;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.provider.ThinContract;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicListFragment extends ScrollTabBaseFragment {

    /**
     * Static and shared by every instance; initViews2 overwrites it with the "position" argument,
     * and both listeners report the last value written.
     */
    private static int tabPosition = 2;

    /**
     * Uses loader id 15 and tag id "15", the same values that ArticleListFragment2 uses.
     */
    public static BaseListFragment newInstance(int position) {
        int loaderId = 15;
        String tagId = String.valueOf(loaderId);
        TopicListFragment fragment = new TopicListFragment();
        putArguments(position, loaderId, tagId, R.layout.fragment_information_base_layout, fragment);
        return fragment;
    }

    @Override
    protected void requestData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(pageNo));
        // Fixed at 20 topics per page, with pageNo from the base class choosing the page and
        // channel 6 choosing the topics.
        params.put("size", String.valueOf(20));
        params.put("channel", "6");
        RequestHelper.requestJson(activity, "http://api.example/thin/api/v1/topic/list_topic.json", params, requestCallback, false);
    }

    @Override
    protected void onNoData() {
        showEmptyView("暂时没有您的数据呢");
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected boolean needsRequest(boolean hasData, boolean lastPage, long lrt) {
        // Always fetches from the server, whatever the cache state, last-page flag or lrt value.
        return true;
    }

    @Override
    protected void onOtherClick(View v) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
    }

    @Override
    public void adjustScroll(int scrollHeight) {
        // The header counts as collapsed when scrollHeight equals the max height minus the min;
        // for example 200px and 50px give 150. At that height with index 1 or later on top,
        // nothing moves, and otherwise index 1 is brought to the top.
        if (scrollHeight == getResources().getDimensionPixelSize(R.dimen.header_height_consultant_max)
                - getResources().getDimensionPixelSize(R.dimen.header_height_consultant_min)
                && listView.getFirstVisiblePosition() >= 1) {
            return;
        }
        listView.setSelection(1);
    }


    @Override
    public void setListPosition(int position) {
        // Acts only while index 1 is the first visible item, scrolling by position pixels with
        // zero duration.
        if (listView.getFirstVisiblePosition() == 1) {
            listView.smoothScrollBy(position, 0);
        }
    }

    @Override
    protected boolean handleResponse(JSONObject response) {
        try {
            JSONObject data = response.optJSONObject("data");
            // Rows sit two levels down, in data.topics.rows, and a missing topics object makes the
            // response count as not handled.
            JSONObject redata = data.optJSONObject("topics");
            if (redata == null) return false;
            JSONArray rows = redata.optJSONArray("rows");
            int n = rows == null ? 0 : rows.length();
            // An empty page 1 deletes the cached type 8 rows and shows the empty state; an empty
            // later page only returns false.
            if (rows == null || n == 0) {
                if (pageNo == 1) {
                    activity.getContentResolver().delete(ThinContract.ForumList.CONTENT_URI, "type =? ", new String[]{"8"});
                    onNoData();
                }
                return false;
            }
            ContentResolver resolver = activity.getContentResolver();
            ContentValues[] values = new ContentValues[n];
            for (int i = 0; i < n; i++) {
                JSONObject user = rows.optJSONObject(i);
                ContentValues value = new ContentValues();
                // An exception on one row is printed, and the row is still inserted with the
                // fields put so far.
                try {
                    value.put("forum_id", user.optString("id"));
                    value.put("title", user.optString("title"));
                    // "content" is itself JSON text, and only its "text" field is kept. If it is
                    // not JSON text, the raw content is kept as it is.
                    String content = user.optString("content");
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(content);
                    } catch (Exception ignored) {
                    }
                    value.put("content", obj != null ? obj.optString("text") : content);
                    value.put("web_url", user.optString("url"));
                    value.put("view_number", user.optString("view_count"));
                    value.put("like_number", user.optString("like_num"));
                    value.put("url", user.optString("icon"));
                    value.put("reply_number", user.optString("reply_num"));
                    value.put("created_at", user.optString("created_at"));
                    value.put("updated_at", user.optString("updated_at"));
                    value.put("category_id", user.optString("category_id"));
                    value.put("vote_num", user.optString("vote_num"));
                    value.put("share_num", user.optString("share_count"));
                    JSONArray labels = user.optJSONArray("labels");
                    if (labels != null && labels.length() > 0) {
                        value.put("label", labels.toString());
                    }
                    value.put("type", "8");
                    // Only the first row of page 1 carries first_page.
                    if (i == 0 && pageNo == 1) {
                        value.put("first_page", true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                values[i] = value;
            }
            // Returns true only when the provider reports at least one inserted row.
            if (resolver != null && resolver.bulkInsert(ThinContract.ForumList.CONTENT_URI, values) > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected androidx.cursoradapter.widget.CursorAdapter createAdapter(int resLayout) {
        // resLayout is not used; the adapter starts without a cursor until the loader delivers
        // one.
        return new SelectionListAdapter(activity, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setOnScrollListener(new TopicScrollListener());
        // With MineFragment.isOldVersion set, each touch reports a zeroed scroll for this tab to
        // scrollTabHolder, and returning false leaves the touch to the list.
        if (MineFragment.isOldVersion) {
            listView.setOnTouchListener((v, event) -> {
                if (scrollTabHolder != null) {
                    scrollTabHolder.onScroll(listView, 0, 0, 0, tabPosition);
                }
                return false;
            });
        }
    }

    /**
     * Forwards each scroll to scrollTabHolder with tabPosition and toggles topView when
     * showTopView is on.
     */
    public class TopicScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (scrollTabHolder != null)
                scrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, tabPosition);
            if (showTopView && topView != null) {
                // For example firstVisibleItem 2 of 40 shows topView, and firstVisibleItem 0 or 1
                // hides it.
                if (firstVisibleItem > 1 && totalItemCount > 0) {
                    topView.setVisibility(View.VISIBLE);
                } else {
                    topView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
    }

    /**
     * A null fragment comes back unchanged; otherwise the four keys are stored for later reads,
     * such as "position" in initViews2.
     */
    public static BaseListFragment putArguments(int position, int loaderId, String tagId, int resLayout, BaseListFragment fragment) {
        if (fragment != null) {
            Bundle args = new Bundle(4);
            args.putString("tagId", tagId);
            args.putInt("loaderId", loaderId);
            args.putInt("position", position);
            args.putInt("layoutResId", resLayout);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    protected void initViews2(LayoutInflater inflater, View view) {
        // Not attached at inflation, so it takes list layout params; as the header it holds the
        // top position that adjustScroll skips.
        View headerView = inflater.inflate(R.layout.view_header_placeholder2, listView, false);
        headerView.setBackgroundColor(Color.WHITE);
        listView.addHeaderView(headerView);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        setLeftImage(R.drawable.icon_back);
        setShowTopView(true);
        // getArguments() is non-null only when the fragment was built through newInstance or
        // putArguments.
        tabPosition = getArguments().getInt("position");
    }


    @Override
    protected androidx.loader.content.Loader<Cursor> createCursorLoader(int loaderId, Bundle args) {
        // Returns all columns of the type 8 rows in the provider's default order.
        return new androidx.loader.content.CursorLoader(activity, ThinContract.ForumList.CONTENT_URI,
                null, "type=? ", new String[]{"8"}, null);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
    }

    @Override
    protected void bindData(int position, Cursor cursor) {
    }

}
