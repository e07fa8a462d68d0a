/*
 * Shows the current user's prize records in a pull-to-refresh list. onCreate reads the token and
 * openId extras, sets up the refresh gesture and the adapter, then starts a first load. Every
 * load, whether the first one or from a pull, posts both values to the prize endpoint and hands
 * the reply to a LotteryLogResponseCallback that holds this activity.
 */
package com.valrara.thin.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.valrara.thin.R;
import com.valrara.thin.adapter.LotteryUserPrizeRvAdapter;
import com.valrara.thin.net.RequestHelper;

import java.util.HashMap;
import java.util.Map;

public class LotteryLogActivity extends BaseActivity {
    private String token;
    private String openId;
    @Bind(R.id.tvTitle)
    TextView tvTitle;

    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    @Bind(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;

    LotteryUserPrizeRvAdapter prizeAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either value is null when the extra is missing, and it is then put into the request
        // params unchanged.
        token = getIntent().getStringExtra("token");
        openId = getIntent().getStringExtra("openId");


        // The bound view fields are used straight after super.onCreate, so they must already be
        // set by then.
        tvTitle.setText("中奖记录");

        refreshLayout.setColorSchemeResources(R.color.theme_color,R.color.theme_light_color,R.color.theme_green_dart);
        refreshLayout.setOnRefreshListener(() -> {
            loadPrizeList();
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        prizeAdapter = new LotteryUserPrizeRvAdapter();
         // The adapter is bound to the RecyclerView before the layout manager and adapter are set
         // on the view itself.
         prizeAdapter.bindToRecyclerView(recyclerView);
        prizeAdapter.setOnItemChildClickListener((adapter, view, position) -> {

        });
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(prizeAdapter);
        // The spinner is started in a posted runnable, after the layout is attached, because
        // calling setRefreshing(true) directly during onCreate may not show it.
        refreshLayout.post(() -> {
            refreshLayout.setRefreshing(true);
            loadPrizeList();
        });
    }

    /**
     * Reads the token and openId fields set in onCreate, so it must not run before those are
     * assigned.
     */
    private void loadPrizeList() {

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("openId", openId);

        RequestHelper.requestJsonWithToast(this, "https://promo.example/promotion-2019/api/v1/vote/get_openId_prize", params, new LotteryLogResponseCallback(this), false, true);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_lottery_log;
    }

    @Override
    public String getTitleText() {
        return "中奖记录";
    }

    /**
     * The back button only finishes this screen, with no result set.
     */
    @OnClick({R.id.ibBack})
    public void onViewClicked() {
        finish();
    }
}
