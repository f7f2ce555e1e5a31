package com.evdevan.makerspace.market.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Whole response of the cart-list endpoints (URL_SCHOOL_CAR_LIST, URL_DAPENG_CAR_LIST,
 * URL_THIRD_CAR_LIST, DAPENG_FREE_MARKET_CART_LIST).
 */
public class SchoolCarListVo {
    private ArrayList<GoodsBean> goods;

    public ArrayList<GoodsBean> getGoods() {
        return goods;
    }

    public void setGoods(ArrayList<GoodsBean> goods) {
        this.goods = goods;
    }

    /**
     * One cart line. Serializable because the chosen lines travel as the "selectitems" extra.
     */
    public static class GoodsBean implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Cart line id; the chosen ids are joined with commas as shoppingcartid.
         */
        private String id;
        /**
         * Quantity as text.
         */
        private String num;
        private ArrayList<ListBean> list;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public ArrayList<ListBean> getList() {
            return list;
        }

        public void setList(ArrayList<ListBean> list) {
            this.list = list;
        }

        /**
         * The product of a cart line. Only the first element of GoodsBean.list is read.
         */
        public static class ListBean implements Serializable {
            private static final long serialVersionUID = 1L;

            /**
             * Product id (retailid).
             */
            private String id;
            /**
             * Image path without "http://".
             */
            private String sptp;
            private String spmc;
            private String price;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getSptp() {
                return sptp;
            }

            public void setSptp(String sptp) {
                this.sptp = sptp;
            }

            public String getSpmc() {
                return spmc;
            }

            public void setSpmc(String spmc) {
                this.spmc = spmc;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }
        }
    }
}
