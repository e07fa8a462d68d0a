package com.valrara.thin.model;

/**
 * Public fields with no checks; sex is kept as a raw int code.
 */
public class Customer {
    public String userId;
    public String  name;
    public String headUrl;
    public int sex; // 性别

}
