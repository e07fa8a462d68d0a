/*
 * Handles the DATA_PARSE response: any returned protocols are first pushed to the scale, then the
 * result goes to FenvaTiaHttpManager's static listener, as a code when one is present or otherwise
 * as raw data.
 */
package com.valrara.thin.action;

import android.content.Context;

import com.valrara.thin.config.PathConfig;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.Logger;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

final class DataParseCallback implements JsonCallback {

    final Context context;

    DataParseCallback(final Context context) {
        this.context = context;
    }

    @Override
    public void onFail(String errorMessage) {
        Logger.i("TH.FenvaTiaHttpManager", "decodeBleData response fail:" + errorMessage);
        // A failed request is reported as onResult(0, null).
        if(null != FenvaTiaHttpManager.listener) FenvaTiaHttpManager.listener.onResult(0, null);
    }

    @Override
    public void onResponse(JSONObject object, Map<String, String> errorMsg) {
        if(PathConfig.enabled){
            // Debug-only toast and log, shown only when PathConfig.enabled is set.
            ToastUtil.show(context, object.toString());
            Logger.i("TH.FenvaTiaHttpManager", "decodeBleData response:" + object);
        }
        // Runs even when no listener is set, so the scale is synced regardless.
        FenvaTiaHttpManager.syncBleDataFromResponse(object);

        if(FenvaTiaHttpManager.listener != null){
            // A response with "code" goes to onResult(code, object); one without it goes to
            // onData.
            if(object.has("code")){
                int code = object.optInt("code");
                if(FenvaTiaHttpManager.listener != null) FenvaTiaHttpManager.listener.onResult(code, object);
            }else{
                FenvaTiaHttpManager.listener.onData(object);
            }

        }

    }
}
