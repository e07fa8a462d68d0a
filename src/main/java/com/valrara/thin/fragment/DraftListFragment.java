/*
 * Lists the current user's locally saved share drafts, newest first, with no network traffic at
 * all. needsRequest always refuses and the request and response hooks do nothing. Tapping a draft
 * reopens the share editor with its saved fields.
 */
package com.valrara.thin.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.PublicForumActivity;
import com.valrara.thin.adapter.DraftItemAdapter;
import com.valrara.thin.provider.ThinContract;

import org.json.JSONObject;

/**
 * 草稿箱：本地保存的分享草稿，点击后继续编辑
 */
public class DraftListFragment extends BaseListFragment {

    public static BaseListFragment newInstance() {
        BaseListFragment fragment = new DraftListFragment();
        // The new fragment is configured through BaseListFragment's static setup with the base
        // item layout before it is returned.
        BaseListFragment.newInstance(50, String.valueOf(50), R.layout.fragment_base_item_layout, fragment);
        return fragment;
    }

    @Override
    protected String getTitle() {
        return "草稿箱";
    }

    /**
     * Drafts are local only.
     */
    @Override
    protected boolean needsRequest(boolean refresh, boolean loadMore, long timeout) {
        // Returns false for every combination of refresh, load more and timeout, so requestData is
        // never needed.
        return false;
    }

    @Override
    protected void requestData() {
    }

    @Override
    protected boolean handleResponse(JSONObject jo) {
        return false;
    }

    @Override
    protected void onNoData() {
        showEmptyView("没有草稿");
    }

    @Override
    protected void initViews2(LayoutInflater inflater, View view) {
    }

    /**
     * Reopens the share editor with the draft; a draft of a continued post keeps its master_id.
     */
    @Override
    protected void bindData(int position, Cursor cursor) {
        String masterId = cursor.getString(cursor.getColumnIndex("master_id"));
        // A draft counts as a continued post when master_id is neither null nor "0". For example,
        // "12" continues post 12, while "0" or null starts a new post.
        boolean isContinue = masterId != null && !"0".equals(masterId);
        startActivity(new Intent(activity, PublicForumActivity.class)
                .putExtra("isShare", true)
                .putExtra("isContinue", isContinue)
                .putExtra("master_id", masterId)
                .putExtra("mDraftId", cursor.getString(cursor.getColumnIndex("draft_id")))
                .putExtra("mTitle", cursor.getString(cursor.getColumnIndex("title")))
                .putExtra("mContent", cursor.getString(cursor.getColumnIndex("content")))
                .putExtra("mTime", cursor.getString(cursor.getColumnIndex("created_at")))
                .putExtra("image_url", cursor.getString(cursor.getColumnIndex("url"))));
    }

    @Override
    protected CursorAdapter createAdapter(int loaderId) {
        return new DraftItemAdapter(activity, null);
    }

    @Override
    protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
        // Restricted to the logged-in user's id and sorted by created_at descending.
        return new CursorLoader(activity, ThinContract.Draft.contentUri, null, "user_id=? ",
                new String[]{UserManager.getUserId()}, "created_at DESC");
    }
}
