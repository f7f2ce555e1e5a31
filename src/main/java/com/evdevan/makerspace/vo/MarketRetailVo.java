package com.evdevan.makerspace.vo;

import java.util.ArrayList;

/**
 * Whole response of DAPENG_MY_MARKET_ORDERS. The orders come in "list", whose element class is
 * MarketListBean.
 */
public class MarketRetailVo {
    private ArrayList<MarketListBean> list;

    public ArrayList<MarketListBean> getList() {
        return list;
    }

    public void setList(ArrayList<MarketListBean> list) {
        this.list = list;
    }

    /**
     * One market order.
     */
    public static class MarketListBean {
        private String id;
        private String settlementno;
        private String time;
        /**
         * Amount paid, as text.
         */
        private String coupon;
        /**
         * State text, e.g. "待评价".
         */
        private String condition;
        /**
         * Buyer's nickname.
         */
        private String nickname;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getSettlementno() {
            return settlementno;
        }

        public String getTime() {
            return time;
        }

        public String getCoupon() {
            return coupon;
        }

        public String getCondition() {
            return condition;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
