package com.valrara.thin.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.LogPreferenceActivity;
import com.valrara.thin.adapter.DiagnosisLogAdapter;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.provider.ThinContract;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A customer's follow-up log notices and weight-loss agreement notice (type 5, CustomerInfoCallback),
 * cached in Diagnosis by customer_id. tagId is the customer id.
 */
public class ThinListFragment extends BaseListFragment {

    private boolean showAdd;
    private String advisorId;

    public static BaseListFragment newInstance(String customerId, boolean showAdd, String advisorId) {
        BaseListFragment fragment = new ThinListFragment();
        BaseListFragment.newInstance(6, customerId, R.layout.fragment_base_item_layout, fragment);
        fragment.getArguments().putBoolean("showAdd", showAdd);
        fragment.getArguments().putString("advisorId", advisorId);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showAdd = getArguments().getBoolean("showAdd");
        advisorId = getArguments().getString("advisorId");
    }

    @Override
    protected void requestData() {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserManager.getToken());
        params.put("customer_id", tagId);
        RequestHelper.requestJson(activity, "https://api.example/thin/api/v1/diagnosis/query_customer_info.json", params,
                new CustomerInfoCallback(this), false);

        params = new HashMap<>();
        params.put("token", UserManager.getToken());
        params.put("customer_id", tagId);
        if (!TextUtils.isEmpty(advisorId)) {
            params.put("advisor_id", advisorId);
        }
        params.put("page", String.valueOf(pageNo));
        params.put("size", String.valueOf(20));
        RequestHelper.requestJson(activity, "https://api.example/thin/api/v1/diagnosis/list_customer_log.json", params,
                requestCallback, false);
    }

    @Override
    protected void onNoData() {
        showEmptyView("您没有日志");
    }

    @Override
    protected void bindData(int position, Cursor cursor) {
    }

    /**
     * With showAdd, a header row starts a new follow-up log for the customer.
     */
    @Override
    protected void initViews2(LayoutInflater inflater, View view) {
        listView.setDividerHeight(0);
        listView.setDivider(null);
        if (showAdd) {
            TextView addView = (TextView) inflater.inflate(R.layout.fragment_thin_list_add_layout, listView, false);
            addView.setOnClickListener(v -> startActivity(new Intent(activity, LogPreferenceActivity.class)
                    .putExtra("type", 0).putExtra("userId", tagId)));
            listView.addHeaderView(addView);
        }
    }

    /**
     * Log rows: data{rows[]{id, advisor_id, status, created_at, advisor{sex, name, head_image}}}.
     */
    @Override
    protected boolean handleResponse(JSONObject response) {
        try {
            JSONObject data = response.optJSONObject("data");
            JSONArray rows = data == null ? null : data.optJSONArray("rows");
            if (rows == null || rows.length() == 0) {
                return false;
            }
            int n = rows.length();
            ContentValues[] values = new ContentValues[n];
            for (int i = 0; i < n; i++) {
                JSONObject log = rows.getJSONObject(i);
                ContentValues value = new ContentValues();
                value.put("id", log.optString("id"));
                value.put("advisor_id", log.optString("advisor_id"));
                value.put("customer_id", tagId);
                value.put("status", log.optInt("status"));
                value.put("created_at", log.optString("created_at"));
                value.put("type", 1);
                JSONObject advisor = log.optJSONObject("advisor");
                if (advisor != null) {
                    value.put("advisor_sex", advisor.optString("sex"));
                    value.put("advisor_name", advisor.optString("name"));
                    value.put("advisor_head", advisor.optString("head_image"));
                }
                if (i == 0 && pageNo == 1) {
                    value.put("first_page", true);
                }
                values[i] = value;
            }
            return activity.getContentResolver().bulkInsert(ThinContract.Diagnosis.contentUri, values) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected CursorAdapter createAdapter(int loaderId) {
        return new DiagnosisLogAdapter(activity, null);
    }

    @Override
    protected Loader<Cursor> createCursorLoader(int loaderId, Bundle args) {
        return new CursorLoader(activity, ThinContract.Diagnosis.contentUri, null, "customer_id =? ",
                new String[]{tagId}, "created_at DESC");
    }
}
