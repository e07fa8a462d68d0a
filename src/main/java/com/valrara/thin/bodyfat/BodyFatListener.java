/*
 * Receives a scale's body-fat results, weight records, ADC readings, status strings and messages
 * through ScaleCallback's extension, and returns the current UserInfos.
 */
package com.valrara.thin.bodyfat;

public interface BodyFatListener extends ScaleCallback {

    void onBodyFatData(byte protocol, int flag, BodyFatData data);

    UserInfos getUserInfos();

    void onWeightData(WeiRecord record);

    void onAdc(double v);

    void onStatus(String str);

    void onMessage(String msg);
}
