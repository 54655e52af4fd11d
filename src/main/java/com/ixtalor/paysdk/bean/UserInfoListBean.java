/*
 * Two-string holder; both values are stored and returned exactly as set, with no encoding or
 * checks, and stay null until set.
 */
package com.ixtalor.paysdk.bean;

/**
 * 本机记住的一个登录账号（账号与密码），供登录框的下拉列表用。
 */
public class UserInfoListBean {
    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
