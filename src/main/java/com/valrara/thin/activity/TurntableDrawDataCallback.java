/*
 * Handles the turntable setup response by loading the wheel background and filling the activity's
 * parallel prize id, name, level and description arrays, one slot per prize. The draw layout is
 * shown only when a background and a non-empty, fully valid prize list arrive. Otherwise, and when
 * the request fails, the empty view shows a retry message.
 */
package com.valrara.thin.activity;

import android.text.TextUtils;
import android.view.View;

import com.valrara.thin.R;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.widget.EmptyView;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class TurntableDrawDataCallback implements JsonCallback {
	final TurntableDrawActivity activity;

	TurntableDrawDataCallback(final TurntableDrawActivity activity) {

		this.activity = activity;
	}

	@Override
	public void onFail(String msg) {

		if (this.activity.emptyView != null) {
			this.activity.emptyView.setState( EmptyView.State.NO_DATA, "获取数据失败，点击重试");
		}
	}

	@Override
	public void onResponse(JSONObject response, Map<String, String> headers) {

		JSONObject data = response.optJSONObject("data");
		boolean ok = false;
		if (data != null) {
			String bg = data.optString("bg");
			if (!TextUtils.isEmpty(bg)) {
				if (this.activity.wheelController != null) {
					// The image is stored under PathConfig.picDir with the file name taken from
					// the URL, and the turntable drawable is also passed.
					String fileName = CommonUtils.getFileName(bg);
					String filePath = PathConfig.picDir + fileName;
					this.activity.wheelController.loadImage(bg,
									this.activity.turntableImage,
									this.activity.turntableRadius,
									this.activity.turntableRadius, filePath,
									R.drawable.turntable, 0);
				}

				JSONArray array = data.optJSONArray("prizes");
				if (array != null) {
					// sliceCount is set before validation, so it keeps the array length even when
					// parsing fails.
					this.activity.sliceCount = array.length();
					if (this.activity.sliceCount > 0) {
						this.activity.prizeIds = new int[this.activity.sliceCount];
						this.activity.prizeNames = new String[this.activity.sliceCount];
						this.activity.prizeLevels = new String[this.activity.sliceCount];
						this.activity.prizeDescriptions = new String[this.activity.sliceCount];
						boolean valid = true;

						for (int i = 0; i < array.length(); ++i) {
							JSONObject object = array.optJSONObject(i);
							// A null entry leaves its slot at 0 or null; an entry without a name
							// or level name stops parsing and fails the whole response.
							if (object != null) {
								int id = object.optInt("id");
								String name = object.optString("name");
								String levelName = object.optString("level_name");
								String description = object.optString("description");
								if (TextUtils.isEmpty(name)
										|| TextUtils.isEmpty(levelName)) {
									valid = false;
									break;
								}

								this.activity.prizeIds[i] = id;
								this.activity.prizeNames[i] = name;
								this.activity.prizeLevels[i] = levelName;
								this.activity.prizeDescriptions[i] = description;
							}
						}

						if (valid) {
							ok = true;
							this.activity.drawLayout.setVisibility(View.VISIBLE);
							// Hides the retry view and drops its click listener once valid data is
							// shown.
							if (this.activity.emptyView != null && this.activity.emptyView.getVisibility() == View.VISIBLE) {
								this.activity.emptyView.setVisibility(View.GONE);
								this.activity.emptyView.setOnClickListener(null);
							}
						}
					}
				}
			}
		}

		if (!ok && this.activity.emptyView != null) {
			this.activity.emptyView.setState( EmptyView.State.NO_DATA, "获取数据失败，点击重试");
		}
	}
}
