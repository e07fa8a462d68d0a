/*
 * Builds signed query-string requests to a remote parsing service and routes their JSON results to
 * the BLE scale SDK. sendConnection sends the user profile and device identity as CONNECTION. Its
 * SyncCallback hands the response to analysisSwitchUser, which installs the SDK current user and
 * pushes user protocols to the scale. sendDataParse uploads one raw scale reading as DATA_PARSE,
 * and its DataParseCallback passes the response to syncBleDataFromResponse, which pushes the
 * returned protocols. Both callbacks report through the one static listener, so setListener must
 * be called before a request for its outcome to be seen.
 */
package com.valrara.thin.action;

import android.content.Context;
import android.text.TextUtils;

import com.valrara.thin.ThinApp;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.model.UserInfo;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.Logger;
import com.fenvatia.blesdk.common.BlePreference;
import com.fenvatia.blesdk.external.BleUserBase;
import com.fenvatia.blesdk.external.ClientBleFactory;
import com.fenvatia.blesdk.external.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FenvaTiaHttpManager {

    /**
     * Shared by SyncCallback and DataParseCallback; each setListener call replaces the previous
     * one, and null silences all reports.
     */
    static FenvaTiaListener listener;

    /**
     * 解析服务端返回的protocols并同步到体脂称
     */
    static boolean syncBleDataFromResponse(JSONObject object) {
        // Returns false for null input, an empty "protocols" array or any exception; a response
        // with no "protocols" key still returns true without syncing, e.g. {"code":0} gives true.
        if(object == null) return false;
        Logger.d("TH.FenvaTiaHttpManager", "dopost response analysisDecodeData:" + object);
        try {
            if (object.has("protocols")) {
                JSONArray dataArray = object.getJSONArray("protocols");
                if(dataArray.length() == 0) return false; //没有要同步的数据
                // Copies each element to a String so the SDK gets a plain array; optString turns
                // non-string elements into text.
                String[] protocols = new String[dataArray.length()];
                for(int i=0; i<dataArray.length(); i++){
                    protocols[i] = dataArray.optString(i);
                }
                if (PathConfig.enabled) {
                    // protocols[0] exists here because the empty case already returned.
                    Logger.d("TH.FenvaTiaHttpManager", "syncBledataToDevices:" + dataArray.toString() + ", array:" + protocols[0]);
                }
                //同步数据到秤上
                ClientBleFactory.getInstance().syncBledataToDevices(protocols, null);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void setListener(FenvaTiaListener callback) {
        listener = callback;
    }

    /**
     * 未连接设备同步资料---更新用户
     */
    public static void sendConnection(Context context, UserInfo userInfo) {
        try {
            JSONObject object = new JSONObject();
            JSONObject deviceObject = new JSONObject();

            String deviceName = ClientBleFactory.getInstance().getDevicesName();
            // An empty name or address from the SDK falls back to a fixed default, so the device
            // object is always filled.
            deviceName = TextUtils.isEmpty(deviceName) ? "FENVATIA-SIGNAL-MW" : deviceName;

            String macName = ClientBleFactory.getInstance().getDevicesAddress();
            macName = TextUtils.isEmpty(macName) ? "7C:EC:79:5F:3A:91" : macName;

            deviceObject.put("name", deviceName);
            deviceObject.put("mac", macName);
            object.put("device", deviceObject);

            JSONObject userObject = new JSONObject();
            userObject.put("birthday", CommonUtils.formatDate(userInfo.birthday, "yyyy-MM-dd"));
            userObject.put("sex", userInfo.gender);
            userObject.put("phone", userInfo.phone);
            userObject.put("height", userInfo.height);
            // basisWeight is sent only when a weight is known (nonzero).
            if(userInfo.weight != 0) userObject.put("basisWeight", userInfo.weight);
            userObject.put("nickname", userInfo.phone);
            // Only non-master users send their own id.
            if(!userInfo.master){
                userObject.put("id", userInfo.userId);
            }
            object.put("user", userObject);
            object.put("user", userObject);

            // Android's org.json writes '/' as '\/'; removing every backslash undoes that, and the
            // digest below is computed on this same stripped text.
            String json = object.toString().replaceAll("\\\\", "");
            Map<String, String> params = new HashMap<String, String>();
            Logger.i("TH.FenvaTiaHttpManager", "sendJsonData:" + json);
            // The signature covers the exact string that is URL-encoded into the data parameter,
            // so the two must stay in step.
            String dataDigest =  HttpUtils.getDecodeSign(json);
            // Every field goes in the query string and params stays empty; msgType picks the
            // server operation and timestamp is the current epoch millis.
            String httpRequest = "?data=" + URLEncoder.encode(json, "UTF-8")
                    + "&dataDigest=" + dataDigest
                    + "&msgType=CONNECTION&version=1&timestamp=" + System.currentTimeMillis() + "&appKey="
                    + ClientBleFactory.getInstance().getFenvatia_appkey();

            String httpUrl = "https://service.iyunmai.com/operation.d";
            // SyncCallback feeds the response into analysisSwitchUser(object, true).
            RequestHelper.requestJson(context, httpUrl + httpRequest, params, new SyncCallback(), false);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传秤的数据，请求服务端解析
     */
    public static void sendDataParse(Context context, String deviceName, String macName, String bleData) {
        try {
            JSONObject object = new JSONObject();
            JSONObject deviceObject = new JSONObject();
            deviceObject.put("name", deviceName);
            deviceObject.put("mac", macName);
            object.put("device", deviceObject);

            UserInfo userInfo;
            if(ThinApp.visitorMode){
                // Visitor mode parses scale data against the visitor user, not the logged-in one.
                userInfo = UserManager.getVisitorUser();
            }else{
                userInfo  = UserManager.getActiveUser();
            }
            JSONObject userObject = new JSONObject();
            userObject.put("birthday", CommonUtils.formatDate(userInfo.birthday, "yyyy-MM-dd"));
            userObject.put("sex", userInfo.gender);
            userObject.put("phone", userInfo.phone);
            userObject.put("height", userInfo.height);
            userObject.put("nickname", userInfo.phone);
            if(!userInfo.master){
                userObject.put("id", userInfo.userId);
            }
            if(userInfo.weight != 0) userObject.put("basisWeight", userInfo.weight);
            // Ties the reading to the user the SDK currently holds, which analysisSwitchUser
            // installs from a CONNECTION response.
            userObject.put("fenvatiaUserId", ClientBleFactory.getInstance().getCurrentUser().getUserId());
            object.put("user", userObject);

            JSONArray array = new JSONArray();
            // The single raw reading is sent as a one-element protocols array.
            array.put(bleData);
            object.put("protocols", array);

            String json = object.toString().replaceAll("\\\\", "");
            String dataDigest =  HttpUtils.getDecodeSign(json);

            Map<String, String> params = new HashMap<String, String>();

            String httpRequest = "?data=" + URLEncoder.encode(json, "UTF-8")
                    +"&dataDigest=" + dataDigest
                    +"&msgType=DATA_PARSE&version=1&timestamp=" + System.currentTimeMillis() + "&appKey="
                    + ClientBleFactory.getInstance().getFenvatia_appkey();

            String httpUrl = "https://service.iyunmai.com/operation.d";

            RequestHelper.requestJson(context, httpUrl + httpRequest, params, new DataParseCallback(context), true);

        }  catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置用户资料和体脂称同步
     */
    public static boolean analysisSwitchUser(JSONObject object, boolean isSend) {
        // Null or empty responses are rejected before anything is cached.
        if(object == null || object.length() == 0) return false;

        // Caches the raw response and its save time only for sent requests while the active user
        // is master; this happens even when the response lacks "user".
        if (isSend && UserManager.getActiveUser().master) {
            //保存云麦服务端返回的资料
            PrefsHelper.putString(ThinApp.instance,  "prefs_fenvatia_user", object.toString());
            PrefsHelper.putLong(ThinApp.instance,  "prefs_fenvatia_user_time", System.currentTimeMillis());
        }
        try {
            if (object.has("user")) {
                //添加对应的数据内容
                JSONObject userdata = object.optJSONObject("user");
                // The SDK user is replaced before protocols are handled, so the scale sync below
                // runs for this user.
                BleUserBase bleUserBase = new BleUserBase(userdata);
                Logger.d("TH.FenvaTiaHttpManager", "analysisSwitchUser userdata:" + userdata.toString() + " age:" + bleUserBase.getAge());
                ClientBleFactory.getInstance().setCurrentuser(bleUserBase);

                if (object.has("protocols")) {
                    Logger.d("TH.FenvaTiaHttpManager", "analysisSwitchUser protocols:" + object.optString("protocols"));
                    JSONArray dataArray = object.getJSONArray("protocols");
                    //更新当前用户的同步数据列表
                    StringBuilder sBuilder = new StringBuilder();
                    // Joins the elements with ';' and no trailing separator, e.g. ["a","b","c"]
                    // becomes "a;b;c".
                    for (int i = 0; i < dataArray.length(); i++) {
                        String dateStr = dataArray.optString(i);
                        if(dateStr != null){
                            if (i + 1 == dataArray.length()) {
                                sBuilder.append(dateStr);
                            } else {
                                sBuilder.append(dateStr).append(";");
                            }
                        }
                    }

                    String list =  sBuilder.toString();
                    // Stores the joined list in the SDK preferences as the current user's sync
                    // list.
                    BlePreference.getInstance(ThinApp.instance).setSyncBleDataList(list);
                    String[] protocols = new String[dataArray.length()];
                    for(int i=0; i<dataArray.length(); i++){
                        protocols[i] = dataArray.optString(i);
                    }
                    ClientBleFactory.getInstance().syncUserToDevices(protocols);
                }
                // True once "user" is present, with or without protocols; a "protocols" value that
                // is not an array throws and ends in false.
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * onResult gets a server code (0 with null data on a parse-request failure), onData gets a
     * parse response without "code", and onSuccess/onFailure report the connection sync.
     */
    public static interface FenvaTiaListener {
        void onResult(int responseCode, JSONObject jsonData);

        void onData(JSONObject jsonObject);

        public abstract void onSuccess();

        public abstract void onFailure();
    }

}
