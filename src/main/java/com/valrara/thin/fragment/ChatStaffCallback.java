/*
 * Picks up to two available chat staff from the server list and stores each one's id, name,
 * avatar, store name, store id and status in the AdvisorFragment's first or second slot, then asks
 * it to redraw with updateLayout. Each slot id is also saved to preferences. An empty or missing
 * list leaves the fragment untouched and skips updateLayout.
 */
package com.valrara.thin.fragment;

import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.callback.JsonCallback;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class ChatStaffCallback implements JsonCallback {
	final AdvisorFragment owner;

	ChatStaffCallback(AdvisorFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onResponse(JSONObject response, Map<String, String> params) {
		JSONArray staffList = response.optJSONArray("data");
		int count = staffList == null ? 0 : staffList.length();
		if(count > 0) {
			// tabIndex counts the accepted staff and picks the slot: a count of 1 fills the first
			// slot and 2 fills the second.
			this.owner.tabIndex = 0;

			for(int i = 0; i < count; ++i) {
				JSONObject item = staffList.optJSONObject(i);
				JSONObject user = item.optJSONObject("user");
				// An item that fails is logged, and the loop moves on to the next one.
				try {
					int status = item.optInt("status", 0);
					int timeout = item.optInt("is_timeout", 0);
					// Only the first two available staff members are taken
					if(this.owner.tabIndex < 2 && status != 1 && timeout != 1) {
						++this.owner.tabIndex;
						if(this.owner.tabIndex == 1) {
							this.owner.staffId1 = user.optString("id");
							PrefsHelper.putString(this.owner.activity, "CHAT_STAFF_ID1", this.owner.staffId1);
							this.owner.staffNick1 = user.optString("name");
							this.owner.staffAvatar1 = user.optString("head_image");
							JSONObject store = user.optJSONObject("store");
							if(store != null) {
								this.owner.defaultContent1 = store.optString("name");
								this.owner.staffBadge1 = store.optString("id");
							}

							this.owner.staffStatus1 = item.optString("status");
						} else {
							this.owner.staffId2 = user.optString("id");
							PrefsHelper.putString(this.owner.activity, "CHAT_STAFF_ID2", this.owner.staffId2);
							this.owner.staffNick2 = user.optString("name");
							this.owner.staffAvatar2 = user.optString("head_image");
							JSONObject store = user.optJSONObject("store");
							if(store != null) {
								this.owner.defaultContent2 = store.optString("name");
								this.owner.staffBadge2 = store.optString("id");
							}

							this.owner.staffStatus2 = item.optString("status");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			this.owner.updateLayout();
		}

	}

	@Override
	public void onFail(String message) {
	}
}
