package com.valrara.thin.fragment;

import com.valrara.thin.bodyfat.BodyFatData;
import com.valrara.thin.net.callback.JsonCallback;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply of weight/getICBodyFatAlgorithms for a history record of the aicare scale: the body data in
 * "data" is saved like a parsed Fenvatia record; a failure saves the weight alone.
 */
class BodyFatResponseHandler implements JsonCallback {
    final MainFragment fragment;
    private final BodyFatData bodyFatData;

    BodyFatResponseHandler(MainFragment fragment, int sex, int height, int adc, BodyFatData data) {
        this.fragment = fragment;
        this.bodyFatData = data;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> params) {
        JSONObject data = response.optJSONObject("data");
        if (data == null) {
            fragment.onResult(0, null);
            return;
        }
        try {
            if (!data.has("weight")) {
                data.put("weight", bodyFatData.getWeight());
            }
            fragment.onData(new JSONObject().put("records", new JSONArray().put(data)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(String message) {
        fragment.onResult(0, null);
    }
}
