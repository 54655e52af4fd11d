/*
 * Holds the logged-in sub-account as plain fields with accessors. It is not Serializable, so it is
 * shared by reference and not through Intent extras.
 */
package com.ixtalor.paysdk.bean;

/**
 * 当前登录的小号（子账号）信息，LoginSubUserModel 持有。
 */
public class LoginUser {
    /**
     * The token is stored exactly as received, and nothing here checks it or clears it.
     */
    private String user_play_token;
    private String nickname;
    private String uid;
    /**
     * This is a primitive int, so an unset code reads as 0 and cannot be told apart from a real 0.
     */
    private int code;
    private String realname;
    private String idcard;

    public String getUser_play_token() {
        return user_play_token;
    }

    public void setUser_play_token(String user_play_token) {
        this.user_play_token = user_play_token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }
}
