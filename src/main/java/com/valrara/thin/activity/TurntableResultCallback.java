/*
 * Handles the draw result by finding the won prize's slot and starting the wheel rotation; a
 * missing prize or unknown slot shows an error toast. With no slices nothing happens, and failures
 * are ignored.
 */
package com.valrara.thin.activity;

import android.text.TextUtils;

import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

class TurntableResultCallback implements JsonCallback {
	final TurntableDrawActivity activity;

	TurntableResultCallback(final TurntableDrawActivity activity) {

		this.activity = activity;
	}

	@Override
	public void onFail(String msg) {
	}

	@Override
	public void onResponse(JSONObject response, Map<String, String> headers) {

		if (this.activity.sliceCount != 0) {

			JSONObject data = response.optJSONObject("data");
			if (data != null) {
				int id = data.optInt("id");
				String name = data.optString("name");
				if (!TextUtils.isEmpty(name)) {
					// The last slot with a matching id wins; with no match, selectedIndex keeps
					// its earlier value.
					for (int i = 0; i < this.activity.sliceCount; ++i) {
						if (this.activity.prizeIds[i] == id) {
							this.activity.selectedIndex = i;
						}
					}

					if (this.activity.sliceCount > 0
									&& this.activity.selectedIndex >= 0
									&& this.activity.selectedIndex < this.activity.prizeIds.length) {
						this.activity.startRotation();
						return;
					}
				}
			}

			ToastUtil.show(this.activity, "出错啦！请重新进入该界面抽奖");
		}
	}
}
