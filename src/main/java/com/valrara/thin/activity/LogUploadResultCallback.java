/*
 * Upload callback for a single image. On success it stores the returned URL in uploadedImageUrl,
 * ignores path, and calls submitWithUploads, swallowing any exception. On failure it shows the
 * error in a toast.
 */
package com.valrara.thin.activity;

import com.valrara.thin.net.callback.UploadCallback;
import com.valrara.thin.util.ToastUtil;

class LogUploadResultCallback implements UploadCallback {
		
		final LogPreferenceActivity activity;
		
		LogUploadResultCallback(LogPreferenceActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onFail(String error, String path) {
			ToastUtil.showMessage(activity, "上传失败："+error);
		}

		@Override
		public void onSuccess(String url, String path) {
			try {
				activity.uploadedImageUrl = url;
				activity.submitWithUploads();
			}
			catch(Exception e) {}
		}
		
	}
