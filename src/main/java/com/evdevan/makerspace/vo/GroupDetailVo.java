/*
 * Models a group-buy detail as one group-buy object plus a list of its reviews. The outer class
 * only holds the two references. ListBean carries every group-buy attribute as text, including the
 * coded flags for type, listing, refund and running state, so callers compare strings such as "1"
 * rather than numbers. Only ListBean implements Serializable; the outer object and ReviewBean do
 * not, so they cannot go through Java serialization as they stand. No method parses, validates or
 * derives anything, so every value reads back exactly as set.
 */
package com.evdevan.makerspace.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Whole response of GROUP_DETAIL: "list" is a single object, the group buy, and "review" its
 * reviews.
 */
public class GroupDetailVo {
    private ListBean list;
    /**
     * Stays null until setReview runs, so callers must tell a missing list (null) from a group buy
     * with no reviews (an empty list).
     */
    private ArrayList<ReviewBean> review;

    public ListBean getList() {
        return list;
    }

    public void setList(ListBean list) {
        this.list = list;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing through it changes this
     * object's reviews.
     */
    public ArrayList<ReviewBean> getReview() {
        return review;
    }

    public void setReview(ArrayList<ReviewBean> review) {
        this.review = review;
    }

    /**
     * The group buy itself. Serializable because EditGroupAct gets it as the "data" extra.
     */
    public static class ListBean implements Serializable {
        /**
         * Pinned to 1L so the stream class check does not rest on the compiler-computed value;
         * changing a field's type still makes copies written before unreadable.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Identifiers are kept as text and never parsed here, so they must be compared with
         * equals, not ==.
         */
        private String id;
        private String tel1;
        private String groupname;
        private String business_uid;
        /**
         * groupprice, deposit, retailprice, startingprice and deliveryfee are all text. A reader
         * doing arithmetic must parse them and decide what an empty or null value means, since
         * nothing here gives them a default.
         */
        private String groupprice;
        /**
         * "1" goods, "2" service.
         */
        private String type;
        private String activity;
        private String abbreviation;
        /**
         * "0" while the group buy is still running.
         */
        private String outtime;
        /**
         * "1" listed, "2" unlisted.
         */
        private String sfsj;
        /**
         * stock and xg are counts held as text, so a check such as xg against stock needs a
         * numeric parse: as strings, "10".compareTo("9") is negative, which would put 10 below 9.
         */
        private String stock;
        /**
         * Purchase limit per user.
         */
        private String xg;
        private String deposit;
        private String retailprice;
        private String groupdetails;
        private String groupintroduce;
        /**
         * starttime and endtime are stored as received, with no format enforced here, so a reader
         * that compares or shows them must parse them itself.
         */
        private String starttime;
        private String endtime;
        private String reminder;
        /**
         * Comma-separated image paths.
         */
        private String image;
        /**
         * Share URL.
         */
        private String graphic;
        /**
         * "1" refundable any time, "2" no refund.
         */
        private String refund;
        private String startingprice;
        private String deliveryfee;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTel1() {
            return tel1;
        }

        public void setTel1(String tel1) {
            this.tel1 = tel1;
        }

        public String getGroupname() {
            return groupname;
        }

        public void setGroupname(String groupname) {
            this.groupname = groupname;
        }

        public String getBusiness_uid() {
            return business_uid;
        }

        public void setBusiness_uid(String business_uid) {
            this.business_uid = business_uid;
        }

        public String getGroupprice() {
            return groupprice;
        }

        public void setGroupprice(String groupprice) {
            this.groupprice = groupprice;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getActivity() {
            return activity;
        }

        public void setActivity(String activity) {
            this.activity = activity;
        }

        public String getAbbreviation() {
            return abbreviation;
        }

        public void setAbbreviation(String abbreviation) {
            this.abbreviation = abbreviation;
        }

        public String getOuttime() {
            return outtime;
        }

        public void setOuttime(String outtime) {
            this.outtime = outtime;
        }

        public String getSfsj() {
            return sfsj;
        }

        public void setSfsj(String sfsj) {
            this.sfsj = sfsj;
        }

        public String getStock() {
            return stock;
        }

        public void setStock(String stock) {
            this.stock = stock;
        }

        public String getXg() {
            return xg;
        }

        public void setXg(String xg) {
            this.xg = xg;
        }

        public String getDeposit() {
            return deposit;
        }

        public void setDeposit(String deposit) {
            this.deposit = deposit;
        }

        public String getRetailprice() {
            return retailprice;
        }

        public void setRetailprice(String retailprice) {
            this.retailprice = retailprice;
        }

        public String getGroupdetails() {
            return groupdetails;
        }

        public void setGroupdetails(String groupdetails) {
            this.groupdetails = groupdetails;
        }

        public String getGroupintroduce() {
            return groupintroduce;
        }

        public void setGroupintroduce(String groupintroduce) {
            this.groupintroduce = groupintroduce;
        }

        public String getStarttime() {
            return starttime;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        public String getEndtime() {
            return endtime;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public String getReminder() {
            return reminder;
        }

        public void setReminder(String reminder) {
            this.reminder = reminder;
        }

        /**
         * Returns the raw joined paths; the first image is the part before the first comma, or the
         * whole string when there is no comma.
         */
        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getGraphic() {
            return graphic;
        }

        public void setGraphic(String graphic) {
            this.graphic = graphic;
        }

        public String getRefund() {
            return refund;
        }

        public void setRefund(String refund) {
            this.refund = refund;
        }

        public String getStartingprice() {
            return startingprice;
        }

        public void setStartingprice(String startingprice) {
            this.startingprice = startingprice;
        }

        public String getDeliveryfee() {
            return deliveryfee;
        }

        public void setDeliveryfee(String deliveryfee) {
            this.deliveryfee = deliveryfee;
        }
    }

    /**
     * One review of the group-buy, as the detail ("review") and the review list
     * (URL_GROUP_EVALUATE_LIST "list") return it.
     */
    public static class ReviewBean {
        private String id;
        /**
         * The group order the review belongs to; the merchant's reply screen is opened with it.
         */
        private String purchase_id;
        private String nickname;
        private String photo;
        /**
         * Rating as text.
         */
        private String assessment;
        private String content;
        /**
         * Comma-separated image paths, may be empty.
         */
        private String image;
        /**
         * Kept as text, so sorting reviews by this field sorts lexically; that matches time order
         * only when every value has the same fixed-width format.
         */
        private String time;
        /**
         * The merchant's reply, empty while there is none.
         */
        private String replycontent;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPurchase_id() {
            return purchase_id;
        }

        public void setPurchase_id(String purchase_id) {
            this.purchase_id = purchase_id;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public String getAssessment() {
            return assessment;
        }

        public void setAssessment(String assessment) {
            this.assessment = assessment;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        /**
         * Splitting an empty value on the comma gives one empty element, not zero ("".split(",")
         * has length 1), so a reader counting images should skip empty parts.
         */
        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        /**
         * Returns the stored reply as is; since a missing reply can arrive as an empty string as
         * well as null, a check for "no reply" has to treat both the same.
         */
        public String getReplycontent() {
            return replycontent;
        }

        public void setReplycontent(String replycontent) {
            this.replycontent = replycontent;
        }
    }
}
