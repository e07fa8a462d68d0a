/*
 * Receives the result of each image upload for a question. On success it drops the image's id from
 * the pending set, repoints that id's span entry to the returned url, and swaps the id for the url
 * in the content text. When no ids remain it submits the content. A failure only toasts the error
 * message.
 */
package com.valrara.thin.activity;

import android.text.TextUtils;

import com.valrara.thin.net.callback.UploadCallback;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

class PublicQuestionUploadCallback implements UploadCallback {

    final PublicQuestionActivity activity;

    PublicQuestionUploadCallback(PublicQuestionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFail(String msg, String id) {
        ToastUtil.showToast(activity, "上传失败：" + msg);
    }

    @Override
    public void onSuccess(String url, String id) {
        try {

            // selectedImages holds the ids still waiting for upload, so its size is the number
            // left.
            activity.selectedImages.remove(id);

            // replace span
            for (Map.Entry<Integer, String> entry : activity.imageSpanMap.entrySet()) {
                try {
                    if (TextUtils.equals(entry.getValue(), id)) {
                        activity.imageSpanMap.put(entry.getKey(), url);
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // replace content
            activity.content = activity.content.replace(id, url);
            // submit content if we have uploaded all selected images
            if (activity.selectedImages.size() > 0) {
                // Example: with two images, the first success leaves one id and calls
                // allImagesUploaded; the second leaves none and calls submitContent.
                activity.allImagesUploaded();
            } else {
                activity.submitContent();
            }
        } catch (Exception e) {
        }
    }
}
