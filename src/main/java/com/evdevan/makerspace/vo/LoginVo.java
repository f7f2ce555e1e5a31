/*
 * Holds a login or register result as an optional user object and three text values, each stored
 * and returned exactly as set.
 */
package com.evdevan.makerspace.vo;

/**
 * The result of a login or register call.
 */
public class LoginVo {
    /**
     * May be null.
     */
    private UserVo userVo;
    /**
     * tok, uid and rol are set independently; nothing here ensures that all three are present
     * together.
     */
    private String tok;
    private String uid;
    private String rol;

    public UserVo getUserVo() {
        return userVo;
    }

    public void setUserVo(UserVo userVo) {
        this.userVo = userVo;
    }

    public String getTok() {
        return tok;
    }

    public void setTok(String tok) {
        this.tok = tok;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRol() {
        return rol;
    }

    public void setRol(String rol) {
        this.rol = rol;
    }
}
