package com.evdevan.makerspace.market.vo;

/**
 * One row of the "list" array of the goods-evaluation lists (EVALUATE_GOOD_LIST,
 * DAPENG_EVALUATE_GOOD_LIST, THIRD_EVALUATE_GOOD_LIST), shown by EvaluateGoodAdapter.
 */
public class AssessmentGoodBean {
    private String nickname;
    /**
     * Head image path without "http://"; may be empty.
     */
    private String photo;
    /**
     * Score as text, e.g. "4.00".
     */
    private String pjscore;
    private String pjcontent;
    private String time;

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

    public String getPjscore() {
        return pjscore;
    }

    public void setPjscore(String pjscore) {
        this.pjscore = pjscore;
    }

    public String getPjcontent() {
        return pjcontent;
    }

    public void setPjcontent(String pjcontent) {
        this.pjcontent = pjcontent;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
