/*
 * Wraps one parsed scale reading (a BleScanResult) with a status code that the caller sets. It
 * derives weight, fat, user id and data category from the bean's result code and its hex result
 * string. getWeight picks a parser by the result code. getDataCode acts only on code 1014 and
 * slices the result string to fill fat, userId and dataCode. Because fat and userId are written
 * only inside getDataCode, getFat and getUserId return 0 until getDataCode has run on a stable
 * reading.
 */
package com.fenvatia.blesdk.external;

import com.fenvatia.blesdk.bluetooh.ByteUtils;
import com.fenvatia.blesdk.bluetooh.bean.BleScanResult;
import com.fenvatia.blesdk.framewrok.core.BleFactory;

public class BleResponse {

    public static enum BleResponseCode {SUCCESS, FAIL,CONNECTING,CONNECTED,DISCONNECT,NOSUPPORT,FOUNDDEVICES,BLEOFF,STARTCONN,STARTSCANNER,BLEGATTSUCCESS};
    public static enum BleResponseDataCode {NONE,USER_STABLE_DATA,USER_HISTORY_DATA,OTHER_HISTORY_DATA};

    private int action;  // 协议动作
    private String result = null;
    private BleScanResult bean = null;//放回解析的结果数据
    private BleResponseCode code;
    /**
     * Starts at NONE and is reassigned only for 1014 readings, so a call on any other reading
     * returns whatever an earlier call left here.
     */
    private BleResponseDataCode dataCode = BleResponseDataCode.NONE;
    float fat = 0.0F;
    private int userId;

    // 1013 - 称量中, 1014 - 稳定数据, 1017 - 同步用户; 无结果时为 0
    private int isStableData() {
        return null == bean ? 0 : bean.getResultCode();
    }

    /**
     * result is copied from the bean only here; setBean later replaces the bean but leaves result,
     * which getWeight still reads.
     */
    public BleResponse(BleScanResult _bean) {
        bean = _bean;
        if (bean != null) {
            result = bean.getResult();
        }
    }

    public BleResponse() {

    }

    public int getAction() {
        return action;
    }

    public BleScanResult getBean() {
        return bean;
    }

    public int getBleRssi() {
        return null == bean ? 0 : bean.getBleRssi();
    }

    public String getBleaddress() {
        return null == bean ? "" : bean.getBleAddr();
    }

    public String getBlename() {
        return null == bean ? "" : bean.getBleName();
    }

    public BleResponseCode getCode() {
        return code;
    }

    public BleResponseDataCode getDataCode() {

        // The result string is sliced by character index: chars 8–10 are a decimal flag, 18–26 a
        // hex user id, 2–4 a hex protocol version and 34–38 hex fat in hundredths. A string
        // shorter than the highest index used throws StringIndexOutOfBoundsException.
        if(isStableData() == 1014){

            String _result = bean.getResult();
            if (_result != null) {
                int _dataUse = Integer.parseInt(_result.substring(8, 10));
                userId = Integer.parseInt(_result.substring(18, 26), 16);
                fat= 0F;
                int protocolType = Integer.parseInt(_result.substring(2,4),16);
                if(protocolType>=30){//协议版本支持阻抗测量
                    // Example: chars 34–38 "0BB8" are 3000 in hex, giving 3000 × 0.01 = 30.0; for
                    // protocol versions below 30, fat stays 0.
                    fat =  Integer.parseInt(_result.substring(34,38),16)*0.01f;
                }

                userId = Integer.parseInt(_result.substring(18, 26), 16);
                // Flag 1 marks history data, which is split by whether its user id matches
                // BleFactory's current user id; any other flag value is treated as a live stable
                // reading.
                if (_dataUse == 1) { // 历史数据
                    if(BleFactory.getInstance().getCurrentUserId() == userId){//解析当前用户的历史数据
                        dataCode = BleResponseDataCode.USER_HISTORY_DATA;
                    }else{//解析其他用户的历史数据
                        dataCode = BleResponseDataCode.OTHER_HISTORY_DATA;
                    }
                }else{// 当前正在称量的数据
                    dataCode =  BleResponseDataCode.USER_STABLE_DATA;
                }

            }

        }else{
            isStableData();
        }

        return dataCode;
    }

    public int getDissType() {
        return null == bean ? -1 : bean.getSequence();
    }

    public float getFat() {
        return fat;
    }

    public String getResult() {
        return result;
    }

    public int getUserId() {
        return userId;
    }

    public float getWeight() {
        // Code 1013 is parsed with parseWeight and 1014 with parseBodyFat, both reading the stored
        // result string; any other code or a null result gives 0.
        if (result != null && isStableData()== 1013) {
            return ByteUtils.parseWeight(result);
        }else if(result != null && isStableData() == 1014){
            return ByteUtils.parseBodyFat(result);
        }else {
            return 0;
        }
    }

    public boolean hasScaleStableData() {
        return isStableData()== 1014 ? true : false;
    }

    public boolean hasScaleingData() {
        return isStableData()== 1013 ? true : false;
    }

    public boolean hasSyncUser(){
        return isStableData()== 1017 ? true : false;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setBean(BleScanResult bean) {
        this.bean = bean;
    }

    public void setCode(BleResponseCode code) {
        this.code = code;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
