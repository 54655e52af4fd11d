/*
 * Plain holder for the signed-in main account's token, profile and contact fields, with one getter
 * and setter each and no checks on any value.
 */
package com.ixtalor.paysdk.bean;

/**
 * 当前登录的主账号信息，LoginUserModel 持有。
 */
public class UserInfoBean {
    /**
     * Token is stored as given; nothing here builds, checks or refreshes it.
     */
    private String token;
    private String username;
    private String mobile;
    /**
     * Score defaults to 0 when unset, as does expires_in.
     */
    private int score;
    private String nickname;
    /**
     * A bare int; this class does not turn it into a time or track when it was received, so any
     * expiry check is up to the caller.
     */
    private int expires_in;
    private String portrait;
    private String idcard;
    private String email;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(int expires_in) {
        this.expires_in = expires_in;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
