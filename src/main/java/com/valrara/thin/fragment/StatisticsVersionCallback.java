/*
 * Marks the statistics version as reported by storing 3080 under prefs_statistic_version on any
 * response, whatever its content; a failure changes nothing.
 */
package com.valrara.thin.fragment;

import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.callback.JsonCallback;

import java.util.Map;

import org.json.JSONObject;

class StatisticsVersionCallback implements JsonCallback {
    final SplashFragment owner;

    StatisticsVersionCallback(SplashFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onFail(String msg) {

    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> header) {
        PrefsHelper.putInt(owner.activity, "prefs_statistic_version", 3080);
    }
}
