/*
 * Handles upload results for images in the product description editor. A failure shows a toast and
 * leaves the pending list unchanged. A success swaps the image's local path for the returned
 * remote uri.
 */
package com.valrara.thin.activity;

import android.text.TextUtils;
import android.util.Log;

import com.valrara.thin.net.callback.UploadCallback;
import com.valrara.thin.util.ToastUtil;

import java.util.Iterator;
import java.util.Map;

class ProductDesUploadListener
        implements UploadCallback {
    final ProductDesNewActivity activity;

    ProductDesUploadListener(ProductDesNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFail(String error, String localUri) {
        ToastUtil.showMessage(this.activity, "上传失败：" + error);
    }

    @Override
    public void onSuccess(String uri, String localUri) {
        try {
            // Removes the uploaded path from the pending list before the size check below.
            this.activity.imageUrls.remove(localUri);
            // replace the local path of the uploaded image by its remote url
            Iterator<Map.Entry<Integer, String>> iterator = this.activity.imageSpanMap.entrySet().iterator();
            while (iterator.hasNext()) {
                try {
                    Map.Entry<Integer, String> entry = iterator.next();
                    // Only the first span whose value equals the local path is updated; the loop
                    // stops after it.
                    if (!TextUtils.equals(entry.getValue(), localUri))
                        continue;
                    this.activity.imageSpanMap.put(entry.getKey(), uri);
                    break;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Every occurrence of the local path in the text becomes the remote uri.
            this.activity.contentText = this.activity.contentText.replace(localUri, uri);
            // allImagesUploaded is called when pending paths remain, and finishWithResult once the
            // list is empty.
            if (this.activity.imageUrls.size() > 0)
                this.activity.allImagesUploaded();
            else {
                this.activity.finishWithResult();
            }
        } catch (Exception e) {
        }

        // Runs even when an exception above was swallowed.
        Log.d("Activity", "IResponseUploadListener onSuccess:" + uri);
    }
}
