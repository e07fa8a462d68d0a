/*
 * Handles the server reply to switching to a family sub-account. It builds a User row from the
 * response's data.user object and token, copies the phone and IM token from the master user, and
 * inserts the row through the content provider. If the insert returns a Uri, it asks the owning
 * fragment to switch to that sub-user. An exception while building the row and a failed request
 * both show the same error toast.
 */
package com.valrara.thin.fragment;

import android.content.ContentValues;
import android.net.Uri;

import com.valrara.thin.action.UserManager;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

class SwitchAccountCallback implements JsonCallback {
    private final FamilyAccountFragment owner;

    SwitchAccountCallback(FamilyAccountFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> params) {
        try {
            JSONObject data = response.optJSONObject("data");
            // If data or user is missing, a later call on null throws, and the catch turns that
            // into the error toast.
            JSONObject user = data.optJSONObject("user");
            String token = data.optString("token");
            // The sub-user id comes from the request parameters, so the row is keyed by the
            // account that was asked for.
            String id = params.get("sub_user_id");
            ContentValues values = new ContentValues();
            values.put("user_id", id);
            values.put("phone", UserManager.getMasterUser().phone);
            values.put("create_time", user.optString("created_at", "0"));
            values.put("nick_name", user.optString("nickname", ""));
            values.put("sex", user.optString("sex", ""));
            String birthday = user.optString("birthday", "");
            values.put("birthday", birthday);
            // The birthday string is read as a number and passed on as a timestamp to work out the
            // age.
            long stamp = CommonUtils.toLong(birthday);
            int age = CommonUtils.getAge(stamp);
            values.put("age", age);
            values.put("height", user.optString("height", ""));
            values.put("is_master", 0);
            values.put("token", token);
            values.put("im_token", UserManager.getMasterUser().im_token);
            values.put("update_on_insert_failure", true);
            values.put("update_on_insert_failure_key", "user_id");
            Uri number = owner.activity.getContentResolver().insert(ThinContract.User.contentUri, values);
            // A null Uri leaves the current account active and shows no message.
            if (number != null) {
                owner.switchAccount(id, false);
            }
        } catch (Exception e){
            e.printStackTrace();
            ToastUtil.showError(owner.activity, "家庭账号切换失败啦！");
        }
    }

    @Override
    public void onFail(String errorCode) {
       ToastUtil.showError(owner.activity, "家庭账号切换失败啦！");
    }
}
