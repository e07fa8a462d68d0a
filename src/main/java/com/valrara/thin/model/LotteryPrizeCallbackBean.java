/*
 * Response shape for one lottery prize: result holds a status code and message, and data holds a
 * single prize. Lombok @Data generates accessors, equals, hashCode and toString for each class.
 */
package com.valrara.thin.model;

import lombok.Data;

@Data
public class LotteryPrizeCallbackBean {

    private ResultBean result;
    private DataBean data;

    @Data
    public static class ResultBean {

        private int code;
        private String message;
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
        private long created_at;
    }
}
