/*
 * One body-composition reading of float measures, with a numeric create_time and a separate time
 * string.
 */
package com.valrara.thin.model;

public class WeightInfo {
    public float fat;
    public float muscle;
    public float water;
    public float bone;
    public float protein;

    public float bmr;
    public float visceral_fat;
    public float body_age;
    public float bmi;
    public float weight;

    public long create_time;

    public String time;
}
