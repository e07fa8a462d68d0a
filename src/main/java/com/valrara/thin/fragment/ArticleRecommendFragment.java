/*
 * Shows recommended articles for the signed-in user, kept in the RecommendedArticles content
 * provider table. requestData fetches one page of 20. handleResponse writes the loss-weight and
 * recommended rows with bulkInsert, and the CursorLoader from createCursorLoader reads them back
 * for RecommendedArticleAdapter. updateFooter then uses the row count to decide whether another
 * page can be pulled or the end footer is shown.
 */
package com.valrara.thin.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.WebViewActivity;
import com.valrara.thin.adapter.GridCursorAdapter;
import com.valrara.thin.adapter.RecommendedArticleAdapter;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.provider.ThinContract;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleRecommendFragment extends BaseListFragment {
    private View footerView;

    /**
     * Uses list type 10, with "10" as its name and the layout that has a title bar, and applies
     * the shared BaseListFragment setup before returning the fragment.
     */
    public static BaseListFragment newInstance() {
        String name = String.valueOf(10);
        ArticleRecommendFragment fragment = new ArticleRecommendFragment();
        BaseListFragment.newInstance(10, name, R.layout.fragment_base_item_with_title_layout, fragment);
        return fragment;
    }

    @Override
    protected Loader<Cursor> createCursorLoader(int type, Bundle args) {
        // Reads only rows whose user_id matches the current user, ordered by type so loss-weight
        // rows (type 0) come before recommended rows (type 1).
        return new CursorLoader(activity, ThinContract.RecommendedArticles.contentUri, null, "user_id=? ", new String[]{UserManager.getUserId()}, "type");

    }

    @Override
	protected boolean needsRequest(boolean init, boolean tag, long delay){
		// Every load asks the server, whatever the init, tag and delay values are.
		return true;
	}

    @Override
    protected void onOtherClick(View v) {

    }

    @Override
    protected void requestData() {
        Map<String, String> queries = new HashMap<String, String>();
        queries.put("token", UserManager.getToken());
        queries.put("page", String.valueOf(pageNo));
        // updateFooter divides by this same page size of 20 to judge whether a full page arrived.
        queries.put("size", "20");
        RequestHelper.requestJson(activity, "https://api.example/thin/api/v1/diagnosis/article_recommend",
                queries, requestCallback, false);
    }

    @Override
    protected void onNoData() {
        showEmptyView("没有内容");
    }

    @Override
    protected void updateFooter() {
		// A plain adapter is counted as getCount() less its loss-weight (type 0) rows. A
		// GridCursorAdapter is counted by its inner adapter, with no subtraction.
		int size = adapter.getCount();
		if(adapter instanceof CursorAdapter){
			size -= countLossWeightRows(adapter.getCursor());
		}
		if(adapter instanceof GridCursorAdapter){
			size = ((GridCursorAdapter) adapter).getInnerAdapter().getCount();
		}
        // Example: 40 counted rows with more allowed gives 40 % 20 == 0, so pulling is enabled and
        // the end footer is removed; 37 rows disables pulling.
        if(size != 0 && size % 20 == 0 && canLoadMore()){
            listView.setPullLoadEnable(true);
            // A footer count above one is taken to mean the end footer is already attached.
            if(listView.getFooterViewsCount() > 1){
                listView.removeFooterView(footerView);
            }
        } else {
            listView.setPullLoadEnable(false);
            // The end footer is added only if it is not yet attached and either a later page was
            // loaded or the first page has more than four rows, so a short first list ends without
            // it.
            if(listView.getFooterViewsCount() == 1){
                if(pageNo > 1){
                    listView.addFooterView(footerView);
                } else if(size > 4){
                    listView.addFooterView(footerView);
                }

            }
        }
        Log.i("TH.Fragment", "Footer visible: " + listView.isLoadMore() + ", mPageNo:" + pageNo + ", size:" + adapter.getCount() + ",canLoadMore:"+canLoadMore());
    }

    /**
     * Counts rows whose type column is 0 by walking the whole cursor, then moves back to the
     * position it started at, so a reader of the same cursor is not left on another row. A null or
     * empty cursor gives 0.
     */
    private static int countLossWeightRows(Cursor cursor) {
        if (cursor == null) {
            return 0;
        }
        int count = 0;
        int column = cursor.getColumnIndex("type");
        int position = cursor.getPosition();
        for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
            if (cursor.getInt(column) == 0) {
                count++;
            }
        }
        cursor.moveToPosition(position);
        return count;
    }

    @Override
    protected void bindData(int position, Cursor cursor) {
        // Only type 1 rows start WebViewActivity, passing the row's url, image and title plus a
        // fixed page name; other types do nothing.
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        if(type == 1){
            String articleUrl = cursor.getString(cursor.getColumnIndex("article_url"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String imageUrl = cursor.getString(cursor.getColumnIndex("image_url"));
            Intent intent = new Intent();
            intent.setClass(activity, WebViewActivity.class);
            intent.putExtra("url", articleUrl);
            intent.putExtra("imageUrl", imageUrl);
            intent.putExtra("title", title);
            intent.putExtra("name", "文章详情");
            activity.startActivity(intent);
        }
    }

    @Override
    protected void initViews2(LayoutInflater inflater, View v) {
        v.setBackgroundResource(R.color.color_background_shop);
        setLeftImage(R.drawable.icon_back);
        setTitle("为您推荐");
        footerView = inflater.inflate(R.layout.fragment_recommended_footer_layout, null);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        // The empty view starts hidden; onNoData calls showEmptyView with a message.
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected boolean handleResponse(JSONObject result) {

        try{
            ContentResolver resolver = activity.getContentResolver();
            // A missing data or recommend object, or a missing array, throws here and is caught
            // below, ending in onNoData; so does a response where either array is empty. Nothing
            // is written in those cases.
            JSONObject data = result.optJSONObject("data");
            JSONArray fatArticles = data.optJSONArray("loss_weight");
            JSONArray recommendArticles = data.optJSONObject("recommend").optJSONArray("rows");
            int fatSize = fatArticles.length();
            int recommendSize = recommendArticles.length();
            if(fatSize > 0 && recommendSize > 0){

                // On page 1 the array holds the loss-weight rows followed by the recommended rows;
                // later pages keep only the recommended rows. Example: 3 loss-weight and 20
                // recommended on page 1 gives 23 slots.
                ContentValues[] values = new ContentValues[((pageNo==1)?(fatSize+recommendSize):(recommendSize))];
                int insertIndex = 0;

                // Loss-weight rows are built on every page but stored only on page 1, where
                // insertIndex ends at fatSize - 1 (2 for 3 rows). Only the first of them carries
                // first_page.
                for(int i=0;i<fatSize;i++) {
                    JSONObject article = fatArticles.getJSONObject(i);
                    ContentValues cv = new ContentValues(10);
                    cv.put("article_id", article.optString("id"));
                    cv.put("title", article.optString("title"));
                    cv.put("article_url", article.optString("url"));
                    cv.put("image_url", article.optString("icon"));
                    cv.put("created_at", article.optString("created_at"));
                    cv.put("desc", article.optString("content_desc"));
                    cv.put("type", "0");
                    cv.put("user_id", UserManager.getUserId());
                    if (i == 0&&pageNo==1){
                        cv.put("first_page", true);
                    }
                    if(pageNo == 1) {
                        values[i] = cv;
                        insertIndex = i;
                    }
                }

                for(int i=0;i<recommendSize;i++) {
                    JSONObject article = recommendArticles.getJSONObject(i);
                    ContentValues cv = new ContentValues(10);
                    cv.put("article_id", article.optString("id"));
                    cv.put("title", article.optString("title"));
                    cv.put("article_url", article.optString("url"));
                    cv.put("image_url", article.optString("icon"));
                    cv.put("created_at", article.optString("created_at"));
                    cv.put("desc", article.optString("content_desc"));
                    cv.put("type", "1"); //Recommend
                    cv.put("user_id", UserManager.getUserId());
                    if(pageNo==1){
                        // With insertIndex = fatSize - 1, recommended row i lands at i + fatSize,
                        // so the 3-and-20 example fills slots 3 to 22 and leaves no gap.
                        values[i+insertIndex+1] = cv;
                    }else{
                        values[i]=cv;
                    }
                }

                if (resolver != null) {
                    resolver.bulkInsert(ThinContract.RecommendedArticles.contentUri, values);
                }

            }else{
                onNoData();
            }
        }catch(Exception e){
            e.printStackTrace();
            onNoData();
        }
        // Returns false on every path, including after a successful insert.
        return false;
    }

    @Override
    protected CursorAdapter createAdapter(int size) {
        // The adapter starts with no cursor, and size is not used.
        return new RecommendedArticleAdapter(activity, null);
    }
}
