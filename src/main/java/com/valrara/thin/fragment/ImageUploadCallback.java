/*
 * Handles the response to an upload run by MainFragment.WeightUploadTask. On success it sets
 * uploaded to 1 on every Weight row, asks the fragment in the task's reference to request its data
 * again, and shows a WeightInfoDialog when the reply's data carries a non-empty img. Failures are
 * ignored.
 */
package com.valrara.thin.fragment;

import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.widget.WeightInfoDialog;

import java.util.Map;

import org.json.JSONObject;

class ImageUploadCallback implements JsonCallback {

	final MainFragment.WeightUploadTask holder;

	ImageUploadCallback(MainFragment.WeightUploadTask holder) {
		this.holder = holder;
	}

	@Override
	public void onResponse(JSONObject response, Map<String, String> params) {

		// If the fragment or its activity is gone, the method returns before touching the
		// provider.
		BaseListFragment fragment = holder.activityRef.get() == null ? null
				: holder.activityRef.get();
		ContextWrapper context = fragment == null ? null : fragment.activity;
		if (context == null) {
			return;
		}

		ContentValues values = new ContentValues(1);
		values.put("uploaded", 1);
		// A null selection updates every row in the Weight table, not just the one that was
		// uploaded.
		context.getContentResolver().update(ThinContract.Weight.contentUri,
				values, null, null);

		if (holder.activityRef.get() != null) {
			holder.activityRef.get().requestData();
		}
		// A reply without a data object stops here, after the rows are already marked as uploaded.
		JSONObject data = response.optJSONObject("data");
		if (data == null) {
			return;
		}

		String img = data.optString("img");
		if (!TextUtils.isEmpty(img)) {
			// The dialog's detail-click listener does nothing.
			WeightInfoDialog dialog = new WeightInfoDialog(holder.activityRef
					.get().activity, img, new WeightInfoDialog.OnCheckDetailClickListener() {

				@Override
				public void onClick(DialogInterface dialog) {

				}
			});
			dialog.show();
		}
	}

	@Override
	public void onFail(String error) {

	}
}
