/*
 * Receives live weight, stored weight records, body-fat results and text from measurement
 * handling.
 */
package com.valrara.thin.bodyfat;

public interface MeasureCallback {
    void onWeight(double wei);

    void onWeiRecord(WeiRecord aicareWei);

    void onBodyFatData(byte flag, int datas, BodyFatData data);

    void onText(String text);
}
