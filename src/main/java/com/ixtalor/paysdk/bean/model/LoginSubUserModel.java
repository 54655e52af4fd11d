/*
 * Keeps the sub-account's login record (token, nickname, uid, code, real name, ID card) in one
 * LoginUser, shared through a lazily created singleton. Getters return "" or 0 when the record is
 * null, and setters ignore null values, so a null argument leaves a field unchanged. offLine swaps
 * in an empty LoginUser and tells XTApiFactory to go offline. clearSubUserLoginInfo does this only
 * when a token is present.
 */
package com.ixtalor.paysdk.bean.model;

import android.content.Context;

import com.ixtalor.open.XTApiFactory;
import com.ixtalor.paysdk.bean.LoginUser;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;

public class LoginSubUserModel {
    private static LoginSubUserModel instance;
    private static final String TAG = "LoginSubUserModel";
    public LoginUser loginUser = null;

    public static LoginSubUserModel getInstance() {
        if (instance == null) {
            instance = new LoginSubUserModel();
        }
        return instance;
    }

    /**
     * The constructor is public, so instances other than the shared one can be made; each starts
     * with an empty LoginUser.
     */
    public LoginSubUserModel() {
        loginUser = new LoginUser();
    }

    public String getToken() {
        return loginUser == null ? "" : loginUser.getUser_play_token();
    }

    /**
     * setToken and setUser_play_token write the same LoginUser field, and getToken and
     * getUser_play_token read it.
     */
    public void setToken(String play_token) {
        if (loginUser != null && play_token != null) {
            loginUser.setUser_play_token(play_token);
        }
    }

    public String getNickname() {
        return loginUser == null ? "" : loginUser.getNickname();
    }

    public void setNickname(String nickname) {
        if (loginUser != null && nickname != null) {
            loginUser.setNickname(nickname);
        }
    }

    public String getUid() {
        return loginUser == null ? "" : loginUser.getUid();
    }

    public void setUid(String uid) {
        if (loginUser != null && uid != null) {
            loginUser.setUid(uid);
        }
    }

    public int getCode() {
        return loginUser == null ? 0 : loginUser.getCode();
    }

    public void setCode(int code) {
        if (loginUser != null) {
            loginUser.setCode(code);
        }
    }

    public String getUser_play_token() {
        return loginUser == null ? "" : loginUser.getUser_play_token();
    }

    public void setUser_play_token(String user_play_token) {
        if (loginUser != null && user_play_token != null) {
            loginUser.setUser_play_token(user_play_token);
        }
    }

    public String getRealName() {
        return loginUser == null ? "" : loginUser.getRealname();
    }

    public void setRealName(String realName) {
        if (loginUser != null && realName != null) {
            loginUser.setRealname(realName);
        }
    }

    public String getIdCard() {
        return loginUser == null ? "" : loginUser.getIdcard();
    }

    public void setIdCard(String idcard) {
        if (loginUser != null && idcard != null) {
            loginUser.setIdcard(idcard);
        }
    }

    public void clearSubUserLoginInfo(Context context) {
        // Checks the shared instance's token, not this object's, before resetting this object; the
        // two agree when called through getInstance(). With an empty token nothing happens, and
        // XTApiFactory.offline is not called.
        if (!TextUtils.isEmpty(LoginSubUserModel.getInstance().getToken())) {
            offLine(context);
            LogUtils.e(TAG, "已清理本地小号信息");
        }
    }

    public void offLine(Context context) {
        // Replacing the whole record drops every stored value in one step instead of resetting
        // fields one by one.
        loginUser = new LoginUser();
        XTApiFactory xtApiFactory = XTApiFactory.getInstance();
        xtApiFactory.offline();
    }
}
