/*
 * Holds a result code plus a list of prize records; Lombok's @Data generates getters, setters,
 * equals, hashCode and toString for the outer class and both nested classes.
 */
package com.valrara.thin.model;

import java.util.List;

import lombok.Data;

@Data
public class LotteryUserPrizeBean {


    private ResultBean result;
    private List<DataBean> data;

    @Data
    public static class ResultBean {

        private int code;
    }

    @Data
    public static class DataBean {

        private int id;
        private String name;
        private String level_name;
        private int price;
        private String description;
        private String pic;
        private String open_id;
        private String code;
        private String source_type;
        private String expiration_days;
        private long created_at;
    }
}
