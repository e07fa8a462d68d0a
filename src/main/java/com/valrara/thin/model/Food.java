/*
 * Serializable food-log entry whose values, including calories and gram, are all strings.
 */
package com.valrara.thin.model;

import java.io.Serializable;

/**
 * 饮食数据类
 */
public class Food  implements Serializable {
    public String type;
    public String calories;// 热量
    public String time;
    public String gram;
    public String food_id;
    public String name;
}
