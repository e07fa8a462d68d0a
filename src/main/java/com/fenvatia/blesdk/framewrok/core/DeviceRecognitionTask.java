/*
 * Fetches the product catalogue from a remote service on a background thread and refills
 * BleFactory's shared device-info list, which is searched by device name. The request posts an
 * empty JSON payload with a digest, message type, version, timestamp and the app key.
 */
package com.fenvatia.blesdk.framewrok.core;

import android.util.Log;

import com.fenvatia.blesdk.bluetooh.bean.BleProductInfo;
import com.fenvatia.blesdk.external.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DeviceRecognitionTask implements Runnable {
    final BleFactory owner;

    DeviceRecognitionTask(BleFactory owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            // Cleared first, so lookups see an empty list until parsing finishes and keep seeing
            // it empty if the request fails.
            BleFactory.deviceInfoList.clear();

            JSONObject data = new JSONObject();
            // The digest covers the same JSON text that is sent URL-encoded.
            String sign = HttpUtils.getDecodeSign(data.toString());
            StringBuffer content = new StringBuffer();
            content.append("data=" + URLEncoder.encode(data.toString(), "UTF-8"))
                    .append("&dataDigest=" + sign)
                    .append("&msgType=" + "DEVICE_RECOGNIZATION")
                    .append("&version=1")
                    .append("&timestamp=" + System.currentTimeMillis())
                    .append("&appKey=" + owner.appKey);
            String url = "https://service.example/operation.d";

            String result = HttpUtils.doPost(url, content.toString());
            Log.d("BleFactory", "response:" + result);
            if (result != null) {
                // Expects a JSON array of objects; a parse error partway through keeps the entries
                // already added.
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    BleFactory.deviceInfoList.add(new BleProductInfo(obj));
                }
            } else {
                Log.d("BleFactory", "ble sdk get All DevicesInfo fail......");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
