/*
 * Lists articles of type 7 in a paged, tab-hosted list backed by a local cache. requestData asks
 * the server for one page of 20 articles. handleResponse writes each row into the shared ForumList
 * table tagged with type "7", and the cursor loader reads back only those rows to feed
 * SampleListAdapter. A page-1 response with no rows clears the cached type 7 rows and shows the
 * empty state. Scroll events go to scrollTabHolder with this tab's position, and a top view
 * appears once the list has moved past its first rows.
 */
package com.valrara.thin.fragment;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import com.valrara.thin.R;
import com.valrara.thin.activity.InformationDetailActivity;
import com.valrara.thin.activity.ScrollTabBaseFragment;
import com.valrara.thin.adapter.SampleListAdapter;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.provider.ThinContract;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleListFragment2 extends ScrollTabBaseFragment {

    /**
     * Static, so every instance of this class shares one value. initViews2 overwrites it with the
     * "position" argument, and both the scroll listener and the touch listener report whatever was
     * written last.
     */
    private static int tabPosition = 2;

    /**
     * Builds the fragment with loader id 15, the tag id "15" made from it, the tab position and
     * the list layout, all stored through putArguments.
     */
    public static BaseListFragment newInstance(int position) {
        int loaderId = 15;
        String tagId = String.valueOf(loaderId);
        ArticleListFragment2 fragment = new ArticleListFragment2();
        putArguments(position, loaderId, tagId, R.layout.fragment_information_base_layout, fragment);
        return fragment;
    }

    @Override
    protected void requestData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("page", String.valueOf(pageNo));
        // The page size is fixed at 20 items, and pageNo from the base class picks the page.
        map.put("size", String.valueOf(20));
        // Type 7 selects the article kind; the same "7" tags the cached rows in handleResponse and
        // filters them in createCursorLoader.
        map.put("type", "7");
        RequestHelper.requestJson(activity, "http://api.example/thin/api/v1/article/list_article", map, requestCallback, false);
    }

    @Override
    protected void onNoData() {
        showEmptyView("暂时没有您的数据呢");
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected boolean needsRequest(boolean hasData, boolean lastPage, long lrt) {
        // Always fetches from the server, whatever the cached data, last-page flag or lrt value.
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
        // The header counts as fully collapsed when scrollHeight equals the max header height
        // minus the min; for example 200px and 50px give 150. At that height with the list already
        // at index 1 or beyond, nothing moves. In every other case the list jumps so that index 1
        // is at the top.
        if (scrollHeight == getResources().getDimensionPixelSize(R.dimen.header_height_consultant_max)
                - getResources().getDimensionPixelSize(R.dimen.header_height_consultant_min)
                && listView.getFirstVisiblePosition() >= 1) {
            return;
        }
        listView.setSelection(1);
    }


    @Override
    public void setListPosition(int position) {
        // Only nudges the list while index 1 is the first visible item; smoothScrollBy with
        // duration 0 moves it by position pixels at once.
        if (listView.getFirstVisiblePosition() == 1) {
            listView.smoothScrollBy(position, 0);
        }
    }

    @Override
    protected boolean handleResponse(JSONObject response) {
        try {
            JSONObject redata = response.optJSONObject("data");
            // Without a "data" object the response counts as not handled.
            if (redata == null) return false;
            JSONArray rows = redata.optJSONArray("rows");
            int n = rows == null ? 0 : rows.length();
            // Empty rows on page 1 mean the whole list is empty, so the cached type 7 rows are
            // deleted and the empty state is shown. On a later page it only reports that nothing
            // more was added.
            if (rows == null || n == 0) {
                if (pageNo == 1) {
                    activity.getContentResolver().delete(ThinContract.ForumList.CONTENT_URI, "type =? ", new String[]{"7"});
                    onNoData();
                }
                return false;
            }
            ContentResolver resolver = activity.getContentResolver();
            ContentValues[] values = new ContentValues[n];
            for (int i = 0; i < n; i++) {
                JSONObject user = rows.optJSONObject(i);
                ContentValues value = new ContentValues();
                // An exception while filling one row is printed, and that row is still added
                // holding only the fields put before the failure.
                try {
                    value.put("forum_id", user.optString("id"));
                    value.put("title", user.optString("title"));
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
                    value.put("content", user.optString("content"));
                    JSONArray labels = user.optJSONArray("labels");
                    if (labels != null && labels.length() > 0) {
                        value.put("label", labels.toString());
                    }
                    value.put("type", "7");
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
        // resLayout is not used; the adapter starts without a cursor and gets one when the loader
        // finishes.
        return new SampleListAdapter(activity, null);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setOnScrollListener(new ArticleScrollListener());
        // When MineFragment.isOldVersion is set, each touch sends scrollTabHolder a zeroed scroll
        // for this tab. Returning false lets the list still handle the touch itself.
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
     * Keeps the shared tab header in step with this list and toggles topView when showTopView is
     * on.
     */
    public class ArticleScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (scrollTabHolder != null)
                scrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, tabPosition);
            if (showTopView && topView != null) {
                // topView shows only past index 1 with a non-empty list; for example
                // firstVisibleItem 2 of 40 shows it, and firstVisibleItem 1 hides it.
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
     * A null fragment is returned unchanged with no arguments; otherwise the four keys stored here
     * are read back later, such as "position" in initViews2.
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
        // Inflated with listView as parent but not attached, so it gets list layout params. As a
        // header it takes the top adapter position, which adjustScroll and the scroll listener
        // skip past.
        View headerView = inflater.inflate(R.layout.view_header_placeholder2, listView, false);
        headerView.setBackgroundColor(Color.WHITE);
        listView.addHeaderView(headerView);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        setLeftImage(R.drawable.icon_back);
        // Turns on the topView toggle in ArticleScrollListener.
        setShowTopView(true);
        // getArguments() is non-null only when the fragment was set up through newInstance or
        // putArguments.
        tabPosition = getArguments().getInt("position");
    }


    @Override
    protected void bindData(int position, Cursor cursor) {
        if (cursor != null) {
            // Reads the article fields from the cursor's current row and opens
            // InformationDetailActivity for a result, passing them as extras with isSample set to
            // true.
            String forum_id = cursor.getString(cursor.getColumnIndex("forum_id"));
            String web_url = cursor.getString(cursor.getColumnIndex("web_url"));
            String share_url = cursor.getString(cursor.getColumnIndex("web_url"));
            String view_number = cursor.getString(cursor.getColumnIndex("view_number"));
            String reply_number = cursor.getString(cursor.getColumnIndex("reply_number"));
            int like_number = cursor.getInt(cursor.getColumnIndex("like_number"));
            String imageUrl = cursor.getString(cursor.getColumnIndex("url"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            activity.startActivityForResult(new Intent(activity, InformationDetailActivity.class).putExtra("article_id", forum_id).
                            putExtra("name", title).putExtra("isSample", true)
                            .putExtra("url", web_url).putExtra("share_url", share_url).
                            putExtra("reply_number", reply_number).putExtra("view_number", view_number).
                            putExtra("like_number", like_number).putExtra("imageUrl", imageUrl)
                    , 12333);
        }
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {
        super.onLoadFinished(loader, cursor);
    }

    @Override
    protected androidx.loader.content.Loader<Cursor> createCursorLoader(int loaderId, Bundle args) {
        // Passes no projection and no sort order, so it returns all columns of the type 7 rows in
        // the provider's default order.
        return new androidx.loader.content.CursorLoader(activity, ThinContract.ForumList.CONTENT_URI,
                null, "type=? ", new String[]{"7"}, null);
    }

}
