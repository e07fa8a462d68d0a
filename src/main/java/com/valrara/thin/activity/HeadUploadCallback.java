/*
 * Passes an uploaded head image's URL to the activity on success, or shows the error in a toast on
 * failure.
 */
package com.valrara.thin.activity;

import com.valrara.thin.net.callback.UploadCallback;
import com.valrara.thin.util.ToastUtil;

/**
 * 头像上传: 成功后显示新头像并记下地址, 保存资料时一并提交.
 */
class HeadUploadCallback implements UploadCallback {
    final MyDetailActivity activity;

    HeadUploadCallback(MyDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String url, String localPath) {
        activity.loadHeader(url);
    }

    @Override
    public void onFail(String error, String localPath) {
        ToastUtil.showMessage(activity, "上传失败：" + error);
    }
}
