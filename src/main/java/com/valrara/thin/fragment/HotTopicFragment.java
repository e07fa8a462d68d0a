/*
 * Lists hot topics from one fixed channel. initViews2 sets the back icon, the title, channel "2"
 * and the top view. requestData then sends page, channel and a size of 20 to the hot-topic
 * endpoint through the base class's callback. Rows are shown by TopQuestionAdapter2, and
 * needsRequest always returns true.
 */
package com.valrara.thin.fragment;

import android.view.LayoutInflater;
import android.view.View;

import androidx.cursoradapter.widget.CursorAdapter;

import com.valrara.thin.R;
import com.valrara.thin.adapter.TopQuestionAdapter2;
import com.valrara.thin.net.RequestHelper;

import java.util.HashMap;
import java.util.Map;

public class HotTopicFragment extends BaseTopicListFragment {
    public static BaseListFragment newInstance() {
        // Request id 16 also serves as the title, "16".
        final int mRequestId = 16;
        final String mTitle = String.valueOf(mRequestId);
        HotTopicFragment fragment = new HotTopicFragment();

        BaseListFragment.newInstance(mRequestId, mTitle, R.layout.fragment_base_item_with_title_layout, fragment);

        return fragment;
    }


    @Override
    protected void requestData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(pageNo));
        // Sends the channel field, which initViews2 sets to "2".
        params.put("channel", channel);
        params.put("size", String.valueOf(20));
        RequestHelper.requestJson(activity, "http://api.example/thin/api/v1/topic/list_hot_topic.json", params, requestCallback, false);
    }

    @Override
    protected void initViews2(LayoutInflater inflater, View v) {

        setLeftImage(R.drawable.icon_back);
        // The title reads "Hot questions".
        setTitle("热门问题");

        channel = "2";
        setShowTopView(true);
    }


    @Override
    protected CursorAdapter createAdapter(int requestId) {
        CursorAdapter adapter = new TopQuestionAdapter2(activity, null);
        return adapter;
    }

    @Override
    protected boolean needsRequest(boolean is_prepared, boolean is_created,
                                   long last_no_data_time) {
        // Ignores its arguments, so every check by the base class asks for a request.
        return true;
    }
}
