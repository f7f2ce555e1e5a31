/*
 * Wraps shopping-card data. The outer class declares no fields, so all values sit in the nested
 * ListBean, one instance per card, each value kept as the raw string the server sends.
 */
package com.evdevan.makerspace.vo;

/**
 * A list of shopping cards. Only its ListBean, one card, is used: by BindMyCardAdapter and
 * MyCardListActivity.
 */
public class MyCardBean {
    /**
     * One shopping card.
     */
    public static class ListBean {
        private String id;
        private String cardnum;
        private String cardpwd;
        /**
         * Face value of the card. It is kept separately from money, so the two can be compared to
         * see how much of the card is spent.
         */
        private String denomination;
        /**
         * What is left on the card.
         */
        private String money;
        /**
         * "1" not bound, "2" bound.
         */
        private String usestate;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCardnum() {
            return cardnum;
        }

        public void setCardnum(String cardnum) {
            this.cardnum = cardnum;
        }

        public String getCardpwd() {
            return cardpwd;
        }

        public void setCardpwd(String cardpwd) {
            this.cardpwd = cardpwd;
        }

        public String getDenomination() {
            return denomination;
        }

        public void setDenomination(String denomination) {
            this.denomination = denomination;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getUsestate() {
            return usestate;
        }

        public void setUsestate(String usestate) {
            this.usestate = usestate;
        }
    }
}
