/*
 * Response shape for the lottery prize list: data is a list of prizes, each with an amount and
 * invitation_id, and result holds only a code. Lombok @Data generates the accessors.
 */
package com.valrara.thin.model;

import java.util.List;

import lombok.Data;

@Data
public class LotteryPrizeListBean {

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
        private int amount;
        private String description;
        private String invitation_id;
        private String pic;
    }
}
