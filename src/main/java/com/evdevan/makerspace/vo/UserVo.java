/*
 * Keeps the nickname and photo of the logged-in user, both as strings taken straight from the
 * login result.
 */
package com.evdevan.makerspace.vo;

/**
 * The user part of a login result.
 */
public class UserVo {
    private String nickname;
    private String photo;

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
}
