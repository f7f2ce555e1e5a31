/*
 * Pairs two nested objects, the group buy and its user, each filled through its own setters. The
 * outer object only holds the two references, so either may be null when its part was never set,
 * and readers must check before calling its getters.
 */
package com.evdevan.makerspace.vo;

/**
 * Whole response of URL_CHECEK_COUPON_INFO: the group buy a coupon belongs to and its owner.
 */
public class GroupCouponVo {
    /**
     * Both references start null, and setting one never touches the other, so a half-filled
     * response stays half-filled.
     */
    private GroupbuyingBean groupbuying;
    private UsercBean userc;

    public GroupbuyingBean getGroupbuying() {
        return groupbuying;
    }

    public void setGroupbuying(GroupbuyingBean groupbuying) {
        this.groupbuying = groupbuying;
    }

    public UsercBean getUserc() {
        return userc;
    }

    public void setUserc(UsercBean userc) {
        this.userc = userc;
    }

    /**
     * The "groupbuying" object.
     */
    public static class GroupbuyingBean {
        private String groupname;
        /**
         * Both prices are text, so any comparison or sum needs a parse by the caller; nothing here
         * checks that the text is numeric or non-empty.
         */
        private String groupprice;
        private String retailprice;

        public String getGroupname() {
            return groupname;
        }

        public void setGroupname(String groupname) {
            this.groupname = groupname;
        }

        public String getGroupprice() {
            return groupprice;
        }

        public void setGroupprice(String groupprice) {
            this.groupprice = groupprice;
        }

        public String getRetailprice() {
            return retailprice;
        }

        public void setRetailprice(String retailprice) {
            this.retailprice = retailprice;
        }
    }

    /**
     * The "userc" object: the buyer.
     */
    public static class UsercBean {
        private String nickname;
        private String mobile;

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }
    }
}
