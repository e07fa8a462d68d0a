/*
 * Serializable customer profile; nested Data is also Serializable, so a Customer with data set
 * serializes whole.
 */
package com.valrara.thin.model;

import java.io.Serializable;

public class Customer implements Serializable {
    public String userId;
    public String  name;
    public String headUrl;
    public int sex; // 性别
    public int type; // 1 预约
    public Data data;

    public static class Data implements Serializable {
        public String id;
        public String patient_id;
    }

}
