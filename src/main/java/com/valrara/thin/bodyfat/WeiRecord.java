/*
 * Holds one stored weight reading built by BodyFatProtocol.getHistoryWeiData: time digits, weight,
 * temperature, ADC value and user id. toString exposes the values.
 */
package com.valrara.thin.bodyfat;

public class WeiRecord {

    private double wei;
    private String time;
    private double temp;
    private double adc;
    private int id;

    @Override
    public String toString() {
        return "AicareWei [time=" + time + ", wei=" + wei + ", temp=" + temp
                + ", adc=" + adc + ", id=" + id + "]";
    }

    public WeiRecord() {

    }

    public WeiRecord(String time, double wei, double temp, double adc, int id) {
        this.time = time;
        this.wei = wei;
        this.temp = temp;
        this.adc = adc;
        this.id = id;
    }
}
