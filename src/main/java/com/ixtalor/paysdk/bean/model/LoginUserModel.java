/*
 * Holds the main account's profile and session (token, username, mobile, score, nickname, expiry,
 * portrait, ID card, email) in one UserInfoBean behind a lazily created singleton. Getters return
 * "" or 0 when the bean is null, and string setters skip null arguments. AntiAddictionModel,
 * OffLineModel and XTPayModel read its token to decide whether to proceed. clearUserLoginInfo logs
 * the user out locally and then also clears the sub-account.
 */
package com.ixtalor.paysdk.bean.model;

import android.content.Context;

import com.ixtalor.paysdk.bean.UserInfoBean;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;

/**
 * 用户信息model
 */
public class LoginUserModel {
    private static LoginUserModel instance;

    public static LoginUserModel getInstance() {
        if (instance == null) {
            instance = new LoginUserModel();
        }
        return instance;
    }

    public LoginUserModel() {
        userInfo = new UserInfoBean();
    }

    /**
     * Although it is declared after the constructor, this initializer runs before the constructor
     * body. The null is therefore overwritten, and a new model starts with an empty UserInfoBean.
     */
    public UserInfoBean userInfo = null;

    public String getToken() {
        return userInfo == null ? "" : userInfo.getToken();
    }

    public void setToken(String token) {
        if (userInfo != null && token != null) {
            userInfo.setToken(token);
        }
    }

    public String getUsername() {
        return userInfo == null ? "" : userInfo.getUsername();
    }

    public void setUsername(String username) {
        if (userInfo != null && username != null) {
            userInfo.setUsername(username);
        }
    }

    public String getMobile() {
        return userInfo == null ? "" : userInfo.getMobile();
    }

    public void setMobile(String mobile) {
        if (userInfo != null && mobile != null) {
            userInfo.setMobile(mobile);
        }
    }

    public int getScore() {
        return userInfo == null ? 0 : userInfo.getScore();
    }

    public void setScore(int score) {
        if (userInfo != null) {
            userInfo.setScore(score);
        }
    }

    public String getNickname() {
        return userInfo == null ? "" : userInfo.getNickname();
    }

    public void setNickname(String nickname) {
        if (userInfo != null && nickname != null) {
            userInfo.setNickname(nickname);
        }
    }

    public int getExpires_in() {
        return userInfo == null ? 0 : userInfo.getExpires_in();
    }

    public void setExpires_in(int expires_in) {
        if (userInfo != null) {
            userInfo.setExpires_in(expires_in);
        }
    }

    public String getPortrait() {
        return userInfo == null ? "" : userInfo.getPortrait();
    }

    public void setPortrait(String portrait) {
        if (userInfo != null && portrait != null) {
            userInfo.setPortrait(portrait);
        }
    }

    public String getIdcard() {
        return userInfo == null ? "" : userInfo.getIdcard();
    }

    public void setIdcard(String idcard) {
        if (userInfo != null && idcard != null) {
            userInfo.setIdcard(idcard);
        }
    }

    public String getEmail() {
        return userInfo == null ? "" : userInfo.getEmail();
    }

    public void setEmail(String email) {
        if (userInfo != null && email != null) {
            userInfo.setEmail(email);
        }
    }

    public void clearUserLoginInfo(Context context) {
        // An empty token only shows a not-logged-in toast; a present token resets the bean and
        // shows a logged-out toast.
        if (TextUtils.isEmpty(LoginUserModel.getInstance().getToken())) {
            ToastUtil.show(context, "用户未登录");
        } else {
            offLine(context);
            ToastUtil.show(context, "已退出登录");
        }
        // Runs in both branches, so the sub-account is cleared even when the main account was not
        // logged in. That call does nothing itself if the sub-account token is empty.
        LoginSubUserModel.getInstance().clearSubUserLoginInfo(context);
    }

    public void offLine(Context context) {
        // Resets only local state; unlike the sub-account's offLine, nothing is sent to
        // XTApiFactory here.
        userInfo = new UserInfoBean();
    }
}
