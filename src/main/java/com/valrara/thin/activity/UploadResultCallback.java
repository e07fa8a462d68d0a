/*
 * Reports a photo or audio upload result to the user as a tip and to the page in
 * WebViewLogActivity's web view. It calls the page's upload_file_success or upload_file_failure
 * script with the upload kind, its uuid, and either the URL data or the error text. The isPhoto
 * flag, fixed at construction, picks the kind. Every value placed into a script passes through
 * escapeJs first.
 */
package com.valrara.thin.activity;

import com.valrara.thin.net.callback.UploadCallback;
import com.valrara.thin.util.ToastUtil;

import org.json.JSONObject;

class UploadResultCallback implements UploadCallback {
    final WebViewLogActivity activity;
    final boolean isPhoto;

    UploadResultCallback(WebViewLogActivity activity, boolean isPhoto) {
        this.activity = activity;
        this.isPhoto = isPhoto;
    }

    // Escapes text placed inside a single-quoted JavaScript string
    private static String escapeJs(String text) {
        // String.valueOf turns null into the text "null". Backslashes are doubled first, so the
        // backslashes added before quotes and line breaks are not doubled again. For example, a'b
        // becomes a\'b.
        return String.valueOf(text).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    public void onFail(String errorMessage, String uuid) {
        if (this.isPhoto) {
            ToastUtil.showTip(this.activity, "上传失败：" + errorMessage);
            this.activity.webView.loadUrl("javascript:upload_file_failure(\'photo\',\'" + escapeJs(uuid) + "\', \'" +
                    escapeJs(errorMessage) + "\')");
        } else {
            ToastUtil.showTip(this.activity, "语音上传失败：" + errorMessage);
            this.activity.webView.loadUrl("javascript:upload_file_failure(\'audio\',\'" + escapeJs(uuid) + "\', \'" +
                    escapeJs(errorMessage) + "\')");
        }

    }

    @Override
    public void onSuccess(String url, String uuid) {
        // The try block is needed because JSONObject.put declares JSONException. Anything thrown
        // later in the branch, including from loadUrl, is swallowed too.
        try {
            if (this.isPhoto) {
                ToastUtil.showTip(this.activity, "上传成功");
                // For a photo, the same URL fills both the small and the big entries. The object's
                // JSON text is escaped and passed as one string argument.
                JSONObject images = new JSONObject();
                images.put("small", url);
                images.put("big", url);
                this.activity.webView.loadUrl("javascript:upload_file_success(\'photo\' , \'" + escapeJs(uuid) + "\',  \'" +
                        escapeJs(images.toString()) + "\' )");
            } else {
                // For audio, the URL is also kept in the activity's fallbackUrl field before it is
                // sent to the page.
                this.activity.fallbackUrl = url;
                ToastUtil.showTip(this.activity, "语音上传成功");
                this.activity.webView.loadUrl("javascript:upload_file_success(\'audio\',\'" + escapeJs(uuid) + "\',\'" +
                        escapeJs(this.activity.fallbackUrl) + "\')");
            }
        } catch (Exception e) {
            // a failed JSON put is ignored
        }

    }
}
