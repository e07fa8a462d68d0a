/*
 * Shows or hides MainFragment's recommended-article layout according to a status flag in the
 * server response.
 */
package com.valrara.thin.fragment;

import android.text.TextUtils;
import android.view.View;

import com.valrara.thin.net.callback.JsonCallback;

import java.util.Map;

import org.json.JSONObject;

class StatusVisibilityCallback implements JsonCallback{
    final MainFragment fragment;

    StatusVisibilityCallback(MainFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> params) {
        // Nothing changes while the layout is null. The layout shows only when data.status reads
        // as "1", and optString also turns a numeric 1 into "1". A missing data object or any
        // other status hides it.
        if(fragment.recommendedArticleLayout != null) {
            JSONObject data = response.optJSONObject("data");
            if (data != null && TextUtils.equals("1", data.optString("status"))) {
                fragment.recommendedArticleLayout.setVisibility(View.VISIBLE);
            } else {
                fragment.recommendedArticleLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFail(String message) {

    }

}
