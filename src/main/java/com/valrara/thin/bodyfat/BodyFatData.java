/*
 * Serializable value holder for one measurement. The full constructor sets every field except adc,
 * and the setters cover only part of the fields. Only weight and adc have getters. showString and
 * toString turn the values into text.
 */
package com.valrara.thin.bodyfat;

import java.io.Serializable;

/**
 * One body-fat measurement from the scale: weight kg, bmi, body fat %, subcutaneous fat %,
 * visceral fat, muscle %, bmr kcal, bone mass, water %, protein %, body age, weight and muscle
 * control, energy, and the raw adc.
 */
public class BodyFatData implements Serializable {

    /**
     * A fixed id keeps the serialized form readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    private String time;
    private double weight;
    private double bmi;
    private double bfr;
    private double sfr;
    private double uvi;
    private double rom;
    private double bmr;
    private double bm;
    private double vwc;
    private double pp;
    private double age;
    private int sex;
    private int height;
    private float whc;
    private float mc;
    private double bee;
    private double adc;

    /**
     * Leaves time null and every number zero until the setters fill them.
     */
    public BodyFatData() {

    }

    /**
     * The parameter wei is stored as weight. adc stays 0.0 until setAdc is called.
     */
    public BodyFatData(String time, double wei, double bmi, double bfr, double sfr, double uvi, double rom, double bmr,
                       double bm, double vwc, double pp, double age, int sex, int height, float whc, float mc, double bee) {
        this.time = time;
        this.weight = wei;
        this.bmi = bmi;
        this.bfr = bfr;
        this.sfr = sfr;
        this.uvi = uvi;
        this.rom = rom;
        this.bmr = bmr;
        this.bm = bm;
        this.vwc = vwc;
        this.pp = pp;
        this.age = age;
        this.sex = sex;
        this.height = height;
        this.whc = whc;
        this.mc = mc;
        this.bee = bee;
    }

    public double getWeight() {
        return weight;
    }

    public double getAdc() {
        return adc;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setBmi(double bmi) {
        this.bmi = bmi;
    }

    public void setBfr(double bfr) {
        this.bfr = bfr;
    }

    public void setSfr(double sfr) {
        this.sfr = sfr;
    }

    public void setUvi(double uvi) {
        this.uvi = uvi;
    }

    public void setRom(double rom) {
        this.rom = rom;
    }

    public void setBmr(double bmr) {
        this.bmr = bmr;
    }

    public void setBm(double bm) {
        this.bm = bm;
    }

    public void setVwc(double vwc) {
        this.vwc = vwc;
    }

    public void setPp(double pp) {
        this.pp = pp;
    }

    /**
     * Takes an int while the field is a double, so 30 is stored as 30.0.
     */
    public void setAge(int age) {
        this.age = age;
    }

    public void setAdc(double adc) {
        this.adc = adc;
    }

    /**
     * Leaves out sex, height, whc, mc and bee. Doubles print in Java's default form, such as 65.0,
     * and a null time prints as "null".
     */
    public String showString() {
        return "时间:" + time + " 体重:" + weight + " BMI:" + bmi + " 体脂率:" + bfr + " 皮下脂肪:" + sfr + " 内脏脂肪:" + uvi
                + " 肌肉率:" + rom + " 基础代谢:" + bmr + " 骨量:" + bm + " 水分:" + vwc + " 蛋白质:" + pp + " 身体年龄:" + age
                + " adc:" + adc;
    }

    @Override
    public String toString() {
        // Lists every field, with the prefix exactly as written.
        return "AicareFat [time=" + time + ", weight=" + weight + ", bmi=" + bmi + ", bfr=" + bfr + ", sfr=" + sfr
                + ", uvi=" + uvi + ", rom=" + rom + ", bmr=" + bmr + ", bm=" + bm + ", vwc=" + vwc + ", pp=" + pp
                + ", age=" + age + ", sex=" + sex + ", height=" + height + ", whc=" + whc + ", mc=" + mc + ", bee="
                + bee + ", adc=" + adc + "]";
    }
}
