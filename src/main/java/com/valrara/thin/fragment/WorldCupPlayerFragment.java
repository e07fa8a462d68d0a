/*
 * Pages through players, 20 per page, and stores them in the WorldCupPlayer provider table for
 * display through WorldCupPlayerAdapter. Each response also records the day of the month when the
 * event ends. Once that end time has passed, and while the preference is still true, a response
 * sends a get_player_code request that CouponCodeListener handles. The right-hand "rules" button
 * shows a dialog whose period ends with the recorded day.
 */
package com.valrara.thin.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.adapter.WorldCupPlayerAdapter;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.widget.WcPlayerDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

public class WorldCupPlayerFragment extends BaseListFragment {

    private int endDay;
    /**
     * One listener per fragment is shared by every code request.
     */
    private JsonCallback codeListener = new CouponCodeListener(this);

    public static BaseListFragment newInstance() {
        // The title is the string "46", and the same number is passed as the id.
        String title = String.valueOf(46);
        BaseListFragment fragment = new WorldCupPlayerFragment();
        newInstance(46,title,R.layout.fragment_base_item_with_title_layout,fragment);
        return fragment;
    }

    @Override
    protected void requestData() {
        Map<String,String> params = new HashMap<>();
        params.put("token", UserManager.getToken());
        params.put("page",String.valueOf(pageNo));
        params.put("size", "20");
        RequestHelper.requestJson(activity,"https://api.server.example/thin/api/v1/worldcup/list_player",params,requestCallback,false);
    }

    @Override
    protected void onNoData() {
        showEmptyView("暂无球员数据");
    }

    @Override
    protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
        // No selection is set, so every stored player row is shown.
        return new CursorLoader(activity,ThinContract.WorldCupPlayer.contentUri,null,null,null,null);
    }

    @Override
    protected void initViews2(LayoutInflater inflater, View baseView) {
        baseView.setBackgroundResource(R.color.lose_weight_agreement_sign_btn_bg);
        setLeftImage(R.drawable.icon_back);
        setTitle("球员展示页");

        setRightText("活动规则");

        listView.setDivider(null);
        // The empty view starts hidden.
        emptyView.setVisibility(View.GONE);

    }

    @Override
    protected boolean handleResponse(JSONObject response) {
        try {

            ContentResolver resolver = activity.getContentResolver();

            JSONObject data = response.optJSONObject("data");

            // A missing "data" or "players" throws, which is caught below, so nothing is stored
            // and onNoData is not called.
            JSONArray array = data.optJSONArray("players");
            int size = array.length();

            // end_date is in seconds and defaults to 0 when absent.
            long endDate = data.optLong("end_date");

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(endDate * 1000);
            // endDay uses the device's default time zone; an end on the 15th gives 15. Until a
            // response is parsed, the rules dialog shows 0.
            endDay = calendar.get(Calendar.DAY_OF_MONTH);

            //领取代金券
            long current = System.currentTimeMillis()/1000;
            // The preference defaults to true, and CouponCodeListener sets it false once a code is
            // shown. Because each page response checks it, several responses can each send a
            // request before one succeeds.
            if(current > endDate && PrefsHelper.getBoolean(activity,"prefs_key_wc_player",true)) {
                Map<String,String> params = new HashMap<>();
                params.put("token", UserManager.getToken());
                RequestHelper.requestJson(activity,"https://api.server.example/thin/api/v1/worldcup/get_player_code",params,codeListener,false);
            }

            if (size > 0) {
                ContentValues[] values = new ContentValues[size];
                for (int i = 0; i < size; i++) {
                    JSONObject obj = array.getJSONObject(i);
                    ContentValues value = new ContentValues();
                    value.put("like_percent", obj.optString("like_percent"));
                    value.put("play_id", obj.optString("id"));
                    value.put("name", obj.optString("name"));
                    value.put("icon", obj.optString("icon"));
                    value.put("country", obj.optString("country"));
                    value.put("age", obj.optString("age"));
                    value.put("team", obj.optString("team"));
                    value.put("like_state", obj.optString("is_like"));

                    // created_at holds the end date in seconds, the same value on every row.
                    value.put("created_at",endDate);

                    // Only the first row of page 1 is marked first_page.
                    if (i == 0 && pageNo == 1) {
                        value.put("first_page", true);
                    }

                    values[i] = value;
                }
                if (resolver != null) {
                    int result = resolver.bulkInsert(ThinContract.WorldCupPlayer.contentUri, values);
                    if (result > 0) {
                        return false;
                    }
                }

            }
            else {
                onNoData();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Like the other paths, a successful insert also returns false.
        return false;
    }

    @Override
    protected void bindData(int position, Cursor cursor) {
    }

    @Override
    protected void onRightClick(View v) {
        WcPlayerDialog dialog = new WcPlayerDialog(activity);
        StringBuilder builder = new StringBuilder();
        // The period text is completed by endDay followed by "日".
        builder.append("呈现显示与世界杯决赛圈竞猜活动的形式一致，活动规则内容：\n\n1.每位瘦啦顾客每天只能给一位球员点赞，且每个球员赞能投一次；\n2.最帅球员投票的用户可获得悦颜代金券：\n一等奖：悦颜所有项目800元抵用券；\n二等奖：悦颜所有项目500元抵用券；\n三等奖：悦颜所有项目300元抵用券；\n抵用券使用条件与之前的规则一致，有效期为三个月 \n活动起始时间：2018年7月10日-");
        builder.append(endDay);
        builder.append("日");
        dialog.setMessage(builder.toString());
        dialog.show();
    }

    @Override
    protected CursorAdapter createAdapter(int viewType) {
        return new WorldCupPlayerAdapter(activity,null);
    }
}
