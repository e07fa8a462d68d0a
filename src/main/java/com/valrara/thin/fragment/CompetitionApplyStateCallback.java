/*
 * Applies the apply state from a competition apply response to CompetitionApplyFragment. It stores
 * data.apply_state in fragment.state and relabels the submit button. A null response, a missing
 * data object or a failure changes nothing.
 */
package com.valrara.thin.fragment;

import com.valrara.thin.net.callback.JsonCallback;

import java.util.Map;

import org.json.JSONObject;

class CompetitionApplyStateCallback implements JsonCallback {
    final CompetitionApplyFragment fragment;

    CompetitionApplyStateCallback(CompetitionApplyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> rspHeader) {
        if (response != null) {
            JSONObject obj = response.optJSONObject("data");
            if (obj == null) {
                return;
            }
            // A missing apply_state becomes -1. That value, like every value other than 0 and 2,
            // falls to the plain submit label.
            this.fragment.state = obj.optInt("apply_state", -1);
            if (this.fragment.state == 0) {
                this.fragment.submitButton.setText("待审核");
            } else if (this.fragment.state == 2) {
                this.fragment.submitButton.setText("已通过");
            } else {
                this.fragment.submitButton.setText("提交");
            }
        }
    }

    @Override
    public void onFail(String error) {
    }
}
