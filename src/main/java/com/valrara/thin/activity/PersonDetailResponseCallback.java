/*
 * Fills the profile header of PersonDetailNewActivity from the response's data object: avatar,
 * signature, sex icon, nickname and page title. Any exception, such as one caused by a missing
 * data object, is caught and printed, and processing stops there.
 */
package com.valrara.thin.activity;

import android.text.TextUtils;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.image.ImageLoader;

import java.util.Map;

import org.json.JSONObject;

class PersonDetailResponseCallback implements JsonCallback {
		
		final PersonDetailNewActivity activity;
		
		PersonDetailResponseCallback(PersonDetailNewActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void onResponse(JSONObject info, Map<String, String> headers) {
			try {
				activity.getContentResolver();
				
				JSONObject data = info.optJSONObject("data");
				String name = data.optString("nickname");
				int gender = data.optInt("sex");
				String declaration = data.optString("declaration");
				String header = data.optString("head_image");
				
				// A new ImageLoader is built on each response, using the application's shared
				// cache and no fade-in.
				activity.imageLoader = new ImageLoader(activity);
	        	activity.imageLoader.setImageCache(((ThinApp)activity.getApplicationContext()).getCache());
	        	activity.imageLoader.setImageFadeIn(false);
				
				if(activity.imageLoader != null && activity.personIcon != null) {
					// A sex value of 1 selects the male default avatar, and any other value
					// selects the female one. The default stays visible until loadImage replaces
					// it.
					if(gender == 1)
						activity.personIcon.setImageResource(R.drawable.default_header_male);
					else
						activity.personIcon.setImageResource(R.drawable.default_header_female);
					// An empty header or the literal text "null" keeps the default avatar.
					// Otherwise the image is loaded at headIconSize square and cached under
					// PathConfig.picDir plus the URL's file name.
					if(!TextUtils.isEmpty(header)  && !header.equals("null")) {
						String partPath =  CommonUtils.getFileName(header); 
						String filePath = PathConfig.picDir;
						filePath += partPath;
						
						activity.imageLoader.loadImage(header, activity.personIcon, activity.headIconSize, activity.headIconSize, filePath, 3);
					}
					if(!TextUtils.isEmpty(declaration)) {
						activity.signView.setText(declaration);
					}
					else {
						activity.signView.setText("个人资料");
					}
					activity.sexIcon.setImageResource(gender == 1 ? R.drawable.icon_person_male : R.drawable.icon_person_female);
					// When PathConfig.enabled is set, the active user's id is appended to the
					// displayed name.
					activity.nickNameView.setText((TextUtils.isEmpty(name) ? "" : name) + (PathConfig.enabled ? UserManager.getActiveUser().userId : ""));
					// The title changes only when the profile's userId differs from the signed-in
					// user's id.
					if(!TextUtils.equals(activity.userId, UserManager.getUserId()))
						activity.setTitleText("TA的主页");
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onFail(String statusCode) {
		}
	}
