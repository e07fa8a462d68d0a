/*
 * Shows the community tab: a banner strip above a topic list. newInstance passes 14 as the first
 * base argument and, as text, as the tag id, together with the mine layout. initViews2 builds the
 * banner view with dots and at once requests the banners for place 2, and bannerCallback handles
 * the reply. The topic list itself uses the inherited loading and a TopicCursorAdapter.
 */
package com.valrara.thin.fragment;

import android.view.LayoutInflater;
import android.view.View;

import androidx.cursoradapter.widget.CursorAdapter;

import com.valrara.thin.R;
import com.valrara.thin.adapter.TopicCursorAdapter;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.net.callback.JsonCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 社区：社区横幅和话题列表
 */
public class MineFragment extends BaseTopicListFragment {

    /**
     * For the old version, whose lists report no scroll while touched: the tab lists then report it
     * themselves. This version leaves it false.
     */
    public static boolean isOldVersion;

    /**
     * Built once per fragment and reused for every banner request.
     */
    private final JsonCallback bannerCallback = new BannerCallback(this);

    public static MineFragment newInstance() {
        MineFragment fragment = new MineFragment();
        BaseListFragment.newInstance(14, String.valueOf(14), R.layout.fragment_mine_layout, fragment);
        return fragment;
    }

    @Override
    protected String getTitle() {
        return "社区";
    }

    @Override
    protected void initViews2(LayoutInflater inflater, View v) {
        createBannerView(inflater, R.layout.fragment_main_banner_with_dot_layout, false);
        loadCommunityBanners();
    }

    /**
     * Banners of place 2 (community); BannerCallback stores every place and shows this one.
     */
    private void loadCommunityBanners() {
        Map<String, String> params = new HashMap<>();
        params.put("key", "banners");
        params.put("place", "2");
        // The stored banner update time goes with the request, and "0" is sent when no time has
        // been saved yet.
        params.put("last_update", PrefsHelper.getString(activity, "prefs_main_banner_image_update_time", "0"));
        params.put("platform", "2");
        RequestHelper.requestJson(activity, "http://api.example/app/api/v1/system/query_global_config.json",
                params, bannerCallback, false);
    }

    @Override
    protected CursorAdapter createAdapter(int loaderId) {
        return new TopicCursorAdapter(activity, null);
    }
}
