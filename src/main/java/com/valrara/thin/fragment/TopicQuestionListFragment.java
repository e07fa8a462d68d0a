package com.valrara.thin.fragment;

import android.view.LayoutInflater;
import android.view.View;

import androidx.cursoradapter.widget.CursorAdapter;

import com.valrara.thin.R;
import com.valrara.thin.adapter.TopQuestionAdapter2;
import com.valrara.thin.net.RequestHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户提问列表：个人主页的“问题”页，tagId 是用户 id
 */
public class TopicQuestionListFragment extends BaseTopicListFragment {

    public static BaseListFragment newInstance(String userId) {
        BaseListFragment fragment = new TopicQuestionListFragment();
        BaseListFragment.newInstance(300000, userId, R.layout.fragment_base_item_layout, fragment);
        return fragment;
    }

    @Override
    protected void requestData() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", tagId);
        params.put("page", String.valueOf(pageNo));
        params.put("size", String.valueOf(20));
        params.put("channel", channel);
        RequestHelper.requestJson(activity, "http://api.example/api/v1/topic/list_user_dynamic.json",
                params, requestCallback, false);
    }

    @Override
    protected void initViews2(LayoutInflater inflater, View contentView) {
        channel = "2";
        setShowTopView(true);
    }

    @Override
    protected boolean needsRequest(boolean refresh, boolean loadMore, long timeout) {
        return true;
    }

    @Override
    protected CursorAdapter createAdapter(int loaderId) {
        return new TopQuestionAdapter2(activity, null);
    }
}
