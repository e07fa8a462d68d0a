/*
 * Upload callback for LogPreferenceActivity. A failure only shows a toast with the error. A
 * success moves the file from imagePaths to urlPaths and calls submitWithUploads again.
 */
package com.valrara.thin.activity;

import com.valrara.thin.net.callback.UploadCallback;
import com.valrara.thin.util.ToastUtil;

class LogUploadFailureCallback implements UploadCallback {
		
		final LogPreferenceActivity activity;
		
		LogUploadFailureCallback(LogPreferenceActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onFail(String error, String path) {
			ToastUtil.showMessage(activity, "上传失败："+error);
		}

		@Override
		public void onSuccess(String url, String path) {
			try {
				activity.imagePaths.remove(path);
				// Adding at index size() appends, so the URLs keep their upload order. Any
				// exception in this block is swallowed.
				activity.urlPaths.add(activity.urlPaths.size(), url);
				activity.submitWithUploads();
			}
			catch(Exception e) {}
		}
		
	}
