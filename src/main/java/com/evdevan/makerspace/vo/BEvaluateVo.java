package com.evdevan.makerspace.vo;

/**
 * Whole response of URL_GROUP_REPLY: a group-buy review with its author and group name.
 */
public class BEvaluateVo {
    /**
     * 1 on success. The server sends it as text and Gson turns it into an int.
     */
    private int sta;
    /**
     * Error message shown when sta is not 1.
     */
    private String err;
    private GroupnameBean groupname;
    private UserBean user;
    private ReviewBean review;

    public int getSta() {
        return sta;
    }

    public void setSta(int sta) {
        this.sta = sta;
    }

    public String getErr() {
        return err;
    }

    public void setErr(String err) {
        this.err = err;
    }

    public GroupnameBean getGroupname() {
        return groupname;
    }

    public void setGroupname(GroupnameBean groupname) {
        this.groupname = groupname;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public ReviewBean getReview() {
        return review;
    }

    public void setReview(ReviewBean review) {
        this.review = review;
    }

    /**
     * The "groupname" object.
     */
    public static class GroupnameBean {
        private String groupname;

        public String getGroupname() {
            return groupname;
        }

        public void setGroupname(String groupname) {
            this.groupname = groupname;
        }
    }

    /**
     * The "user" object: the reviewer.
     */
    public static class UserBean {
        /**
         * Avatar path without "http://".
         */
        private String photo;
        private String nickname;

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
    }

    /**
     * The "review" object.
     */
    public static class ReviewBean {
        /**
         * Rating as text; parsed as a float.
         */
        private String assessment;
        private String content;
        /**
         * Comma-separated image paths.
         */
        private String image;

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

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }
}
