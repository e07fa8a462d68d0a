/*
 * Shows a paged article list inside a scrolling-tab page, fetching rows from the network and
 * caching them in the ForumList provider table under type "0". requestData asks for one page of
 * 20, handleResponse turns the reply's data.rows into ContentValues and bulk-inserts them, and the
 * CursorLoader reads the type "0" rows back for ArticleListAdapter. A white placeholder header
 * sits at list index 0, so the scroll and selection logic treats index 1 as the first article. The
 * static position field is shared by every instance and is forwarded to scrollTabHolder so it can
 * tell which tab scrolled.
 */
package com.valrara.thin.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.valrara.thin.R;
import com.valrara.thin.activity.InformationDetailActivity;
import com.valrara.thin.activity.ScrollTabBaseFragment;
import com.valrara.thin.adapter.ArticleListAdapter;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.provider.ThinContract;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleListFragment extends ScrollTabBaseFragment {
    /**
     * Static, so the last instance to run initViews2 sets the value that every instance's scroll
     * callbacks report; 2 holds only until that happens.
     */
    private static int position = 2;

    /**
     * Every instance made here uses loader id 15, with the same number as its tag id.
     */
    public static BaseListFragment newInstance(int position) {
        int loaderId = 15;
        String tagId = String.valueOf(loaderId);
        BaseListFragment fragment = new ArticleListFragment();
        putArgs(position, loaderId, tagId, R.layout.fragment_information_base_layout, fragment);
        return fragment;
    }

    @Override
    protected void requestData() {
        Map<String, String> params = new HashMap<String, String>();
        // Asks for page pageNo with 20 articles of type 1; the results are cached under type "0",
        // the value the loader reads.
        params.put("page", String.valueOf(pageNo));
        params.put("size", String.valueOf(20));
        params.put("type", "1");
        RequestHelper.requestJson(activity, "http://api.example/thin/api/v1/article/list_article", params, requestCallback, false);
    }

    @Override
    protected void onNoData() {
        showEmptyView("暂时没有您的数据呢");
    }

    @Override
    public void adjustScroll(int scrollHeight) {
        // The header is fully collapsed when scrollHeight equals header_height minus
        // min_header_height. If so, and the list is already past the placeholder at index 0, the
        // current scroll is kept: with a 200px header and a 50px minimum, a scrollHeight of 150
        // and first visible index 3 returns here.
        if (scrollHeight == getResources().getDimensionPixelSize(R.dimen.header_height)
                - getResources().getDimensionPixelSize(R.dimen.min_header_height)
                && listView.getFirstVisiblePosition() >= 1) {
            return;
        }
        // Otherwise the list jumps so the first article, at index 1 right after the placeholder,
        // is at the top.
        listView.setSelection(1);
    }

    @Override
    protected boolean handleResponse(JSONObject json) {
        boolean ret = false;
        try {
            // A reply without a data object stores nothing and reports false.
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                return false;
            }
            JSONArray array = data.optJSONArray("rows");
            int size = array.length();
            if (array != null) {
                ContentResolver resolver = activity.getContentResolver();
                ContentValues[] valueses = new ContentValues[size];
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        JSONObject jsonObject = array.optJSONObject(i);
                        ContentValues values = new ContentValues();
                        try {
                            // Every field is copied with optString, so missing keys become empty
                            // strings and counts are stored as text; the reply's id becomes
                            // forum_id, which bindData sends as the article id.
                            values.put("forum_id", jsonObject.optString("id"));
                            values.put("title", jsonObject.optString("title"));
                            values.put("web_url", jsonObject.optString("url"));
                            values.put("view_number", jsonObject.optString("view_count"));
                            values.put("like_number", jsonObject.optString("like_num"));
                            values.put("url", jsonObject.optString("icon"));
                            values.put("reply_number", jsonObject.optString("reply_num"));
                            values.put("created_at", jsonObject.optString("created_at"));
                            values.put("updated_at", jsonObject.optString("updated_at"));
                            values.put("category_id", jsonObject.optString("category_id"));
                            values.put("vote_num", jsonObject.optString("vote_num"));
                            values.put("share_num", jsonObject.optString("share_count"));
                            // labels is kept as the raw JSON array text, and only when it has at
                            // least one entry.
                            JSONArray array1 = jsonObject.optJSONArray("labels");
                            if (array1 != null && array1.length() > 0) {
                                values.put("label", array1.toString());
                            }
                            // Every row is tagged type "0", the value that both the loader and the
                            // empty-page delete select on.
                            values.put("type", "0");
                            // Only the first row of page 1 gets first_page set to true; all other
                            // rows leave that column unset.
                            if (i == 0 && pageNo == 1) {
                                values.put("first_page", true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        valueses[i] = values;
                    }
                } else {
                    // An empty first page wipes every cached type "0" row, so the empty view replaces
                    // stale articles.
                    if (pageNo == 1) {
                        activity.getContentResolver().delete(ThinContract.ForumList.contentUri, "type =? ", new String[]{"0"});
                        onNoData();
                    }
                    return false;
                }
                // Reports true only when a resolver exists and at least one row was inserted.
                ret = resolver != null && resolver.bulkInsert(ThinContract.ForumList.contentUri, valueses) > 0;
            }
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected CursorAdapter createAdapter(int loaderId) {
        return new ArticleListAdapter(activity, null);
    }

    @Override
    public void setListPosition(int position) {
        // Acts only when the first article at index 1 is the top item; the parameter is a pixel
        // distance and shadows the static position field.
        int firstVisiblePos = listView.getFirstVisiblePosition();
        if (firstVisiblePos == 1) {
            int top = position;
            // A zero duration makes the scroll immediate.
            listView.smoothScrollBy(top, 0);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scroll events go to ScrollListener, which relays them to scrollTabHolder along with this
        // page's position.
        listView.setOnScrollListener(new ScrollListener());
        // With MineFragment.isOldVersion set, every touch also reports a scroll with zero counts;
        // returning false leaves the touch to the list's normal handling.
        if (MineFragment.isOldVersion) {
            listView.setOnTouchListener((v, event) -> {
                if (scrollTabHolder != null)
                    scrollTabHolder.onScroll(listView, 0, 0, 0, position);
                return false;
            });
        }
    }

    @Override
    protected void onOtherClick(View v) {
        int id = v.getId();
    }

    public class ScrollListener implements AbsListView.OnScrollListener {


        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (scrollTabHolder != null)
                scrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, position);

            if (showTopView && topView != null) {
                // Index 0 is the placeholder and index 1 the first article, so the top view
                // appears once the second article or a later one is on top (firstVisibleItem 2)
                // and hides at 0 or 1.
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

    @Override
    protected boolean needsRequest(boolean isLoadNext, boolean manual, long valid) {
        return true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
    }

    /**
     * Packs the tag, loader id, page position and layout id into a four-entry Bundle; a null
     * fragment is returned as is, with no arguments. initViews2 reads "position" back from it.
     */
    public static BaseListFragment putArgs(int position, int loaderId, String tagId, int layoutResId, BaseListFragment f) {
        if (f != null) {
            Bundle args = new Bundle(4);
            args.putString("tagId", tagId);
            args.putInt("loaderId", loaderId);
            args.putInt("position", position);
            args.putInt("layoutResId", layoutResId);
            f.setArguments(args);
        }
        return f;
    }

    @Override
    protected void initViews2(LayoutInflater inflater, View rootView) {
        /**设置空头部*/
        View emptyView = inflater.inflate(R.layout.view_header_placeholder, listView, false);
        emptyView.setBackgroundColor(Color.WHITE);
        listView.addHeaderView(emptyView);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        setLeftImage(R.drawable.icon_back);
        setShowTopView(true);
        Bundle bundle = getArguments();
        // Overwrites the shared static position with this instance's tab position.
        position = bundle.getInt("position");
    }

    @Override
    protected void bindData(int position, Cursor cursor) {
        if (cursor != null) {
            String articleId = cursor.getString(cursor.getColumnIndex("forum_id"));
            String webUrl = cursor.getString(cursor.getColumnIndex("web_url"));
            // The url and share_url extras both come from web_url.
            String shareUrl = cursor.getString(cursor.getColumnIndex("web_url"));
            String viewNumber = cursor.getString(cursor.getColumnIndex("view_number"));
            // The reply_number extra is filled from the reply_number column.
            String replyNumber = cursor.getString(cursor.getColumnIndex("reply_number"));
            // Unlike the other values, like_number is read with getInt, so the detail screen
            // receives it as an int extra.
            int likeNumber = cursor.getInt(cursor.getColumnIndex("like_number"));
            String url = cursor.getString(cursor.getColumnIndex("url"));
            String name = cursor.getString(cursor.getColumnIndex("title"));
            /**文章详情页*/
            activity.startActivity(new Intent(activity, InformationDetailActivity.class)
                    .putExtra("article_id", articleId).putExtra("name", name).putExtra("url", webUrl)
                    .putExtra("share_url", shareUrl).putExtra("reply_number", replyNumber).putExtra("view_number", viewNumber)
                    .putExtra("like_number", likeNumber).putExtra("imageUrl", url));
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
    }

    @Override
    protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
        // Selects every column of the type "0" rows with no sort order, so rows come back in the
        // provider's default order.
        return new CursorLoader(activity, ThinContract.ForumList.contentUri, null,
                "type=? ", new String[]{"0"}, null);
    }
}
