/*
 * Handles upload results for the forum editor's images. A failure shows a toast and changes
 * nothing else.
 */
package com.valrara.thin.activity;

import com.valrara.thin.net.callback.UploadCallback;
import com.valrara.thin.util.ToastUtil;

class PublicForumUploadListener
        implements UploadCallback {
    final PublicForumActivity activity;

    PublicForumUploadListener(PublicForumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFail(String error, String localUri) {
        ToastUtil.showMessage(this.activity, "上传失败：" + error);
    }

    @Override
    public void onSuccess(String uri, String localUri) {
        try {
            this.activity.imagePaths.remove(localUri);
            // Using the current size as the key numbers uploads 0, 1, 2 in completion order.
            this.activity.uploadedImages.put(this.activity.uploadedImages.size(), uri);
            // If two or more paths remain after the removal, allImagesUploaded is called; with one
            // or none, finishWithResult.
            if (this.activity.imagePaths.size() - 1 > 0)
                this.activity.allImagesUploaded();
            else {
                this.activity.finishWithResult();
            }
        } catch (Exception e) {
        }

    }
}
