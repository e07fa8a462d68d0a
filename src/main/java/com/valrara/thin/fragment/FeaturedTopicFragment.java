/*
 * Lists hot topics on a screen with a back arrow and a fixed title. The channel is set to "1" in
 * initViews2, and requestData sends it with the token, the inherited page number and a page size
 * of 20; the inherited requestCallback handles the reply. needsRequest always says yes, so every
 * refresh and load-more goes to the server. Rows are shown through a TopicCursorAdapter.
 */
package com.valrara.thin.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.adapter.TopicCursorAdapter;
import com.valrara.thin.net.RequestHelper;

import java.util.HashMap;
import java.util.Map;

public class FeaturedTopicFragment extends BaseTopicListFragment {

    @Override
    protected void requestData() {
        // Only the inherited pageNo changes between load-more calls, and each page is a fixed 20
        // rows.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", UserManager.getToken());
        map.put("page", String.valueOf(pageNo));
        map.put("channel", channel);
        map.put("size", String.valueOf(20));
        RequestHelper.requestJson(activity, "https://api.example/thin/api/v1/topic/list_hot_topic.json", map, requestCallback, false);
    }

    @Override
    protected void initViews2(LayoutInflater inflater, View v) {
        v.setBackgroundResource(R.color.white);
        setLeftImage(R.drawable.icon_back);
        setTitle("热门精选");
        channel = "1";
        setShowTopView(true);
    }

    @Override
    protected androidx.cursoradapter.widget.CursorAdapter createAdapter(int layout) {
        return new TopicCursorAdapter(activity, null);
    }

    @Override
    protected boolean needsRequest(boolean refresh, boolean loadMore, long timeout) {
        // Ignores all three arguments, so no cache-age check ever skips a fetch.
        return true;
    }

    public static BaseListFragment newInstance() {
        String tagId = String.valueOf(15);
        FeaturedTopicFragment fragment = new FeaturedTopicFragment();
        // The base newInstance fills in the arguments of the instance passed to it, and that same
        // instance is returned.
        BaseListFragment.newInstance(15, tagId, R.layout.fragment_base_item_with_title_layout, fragment);
        return fragment;
    }
}
