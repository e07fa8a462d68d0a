package com.valrara.thin.action;

import com.valrara.thin.net.callback.JsonCallback;

import java.util.Map;

import org.json.JSONObject;

final class SyncCallback implements JsonCallback {

    @Override
    public void onFail(String errorMessage) {
        // Only one listener is notified, the static one set on FenvaTiaHttpManager; with none set,
        // the failure is dropped.
        if(null != FenvaTiaHttpManager.listener){
            FenvaTiaHttpManager.listener.onFailure();
        }
    }

    @Override
    public void onResponse(JSONObject object, Map<String, String> errorMsg) {
        // Passing true also stores the raw response in prefs when the current user is the master
        // user.
        if(FenvaTiaHttpManager.analysisSwitchUser(object, true)){ //同步APP个人资料至体脂称
            try {
                // An exception thrown by the listener's onSuccess is caught here so it does not
                // reach the request layer.
                if(null != FenvaTiaHttpManager.listener) FenvaTiaHttpManager.listener.onSuccess();
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            if(null != FenvaTiaHttpManager.listener){
                FenvaTiaHttpManager.listener.onFailure();
            }
        }
    }
}
