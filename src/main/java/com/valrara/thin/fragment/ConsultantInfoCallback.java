/*
 * Fills StaffQuestionFragment's header with the advisor's name, description, sex icons and head
 * image when the reply arrives. Nothing changes when the advisor object is missing, the fragment
 * is detached or its views do not exist yet, and onFail leaves the header as it is.
 */
package com.valrara.thin.fragment;

import android.text.TextUtils;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.image.ImageLoader;

import java.util.Map;

import org.json.JSONObject;

/**
 * Fills StaffQuestionFragment's header from data.advisor{name, sex, description, head_image}, as
 * PersonDetailResponseCallback does for a user.
 */
class ConsultantInfoCallback implements JsonCallback {
	final StaffQuestionFragment fragment;

	ConsultantInfoCallback(StaffQuestionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResponse(JSONObject response, Map<String, String> params) {
		JSONObject data = response.optJSONObject("data");
		JSONObject advisor = data == null ? null : data.optJSONObject("advisor");
		if (advisor == null || fragment.activity == null || fragment.nickNameView == null) {
			return;
		}
		// A missing sex reads as 0, and any value other than 1 shows the female icons.
		int sex = advisor.optInt("sex");
		String description = advisor.optString("description");
		String header = advisor.optString("head_image");
		fragment.nickNameView.setText(advisor.optString("name"));
		fragment.signView.setText(TextUtils.isEmpty(description) ? "个人资料" : description);
		fragment.sexIcon.setImageResource(sex == 1 ? R.drawable.icon_person_male : R.drawable.icon_person_female);
		fragment.personIcon.setImageResource(sex == 1 ? R.drawable.default_header_male : R.drawable.default_header_female);
		// optString can return the text "null" for a JSON null, so that text also counts as no
		// image.
		if (!TextUtils.isEmpty(header) && !header.equals("null")) {
			// A new loader is made for each reply and uses the app-wide cache from ThinApp. It
			// loads a square of iconSize and saves the file under picDir by its file name.
			ImageLoader imageLoader = new ImageLoader(fragment.activity);
			imageLoader.setImageCache(((ThinApp) fragment.activity.getApplicationContext()).getCache());
			imageLoader.loadImage(header, fragment.personIcon, fragment.iconSize, fragment.iconSize,
					PathConfig.picDir + CommonUtils.getFileName(header), 3);
		}
	}

	@Override
	public void onFail(String message) {
	}
}
