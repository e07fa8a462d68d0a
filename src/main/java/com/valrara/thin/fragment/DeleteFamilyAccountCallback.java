/*
 * Handles the server's reply to deleting a family account. On success it removes the local User
 * row whose user_id equals the sub_user_id sent with the request, then shows a confirmation toast.
 * On failure it only shows a retry toast.
 */
package com.valrara.thin.fragment;

import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

class DeleteFamilyAccountCallback implements JsonCallback {

    final FamilyAccountFragment owner;

    DeleteFamilyAccountCallback(FamilyAccountFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> paramsMap) {
        try {
            owner.activity.getContentResolver().delete(ThinContract.User.contentUri,
                    "user_id=?", new String[]{paramsMap.get("sub_user_id")});
            ToastUtil.show(owner.activity, "家庭账号已经删除成功了!");
        } catch (Exception e) {
        }
    }

    @Override
    public void onFail(String json) {
        ToastUtil.show(owner.activity, "家庭账号删除失败，再试一次吧!");
    }

}
