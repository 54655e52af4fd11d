/*
 * Carries the outcome of a login as a status code plus, when it succeeds, the account's uid,
 * nickname and play token. One factory copies these from a secondary-account login result and sets
 * code 1. The other sets only the code. The class has setters and no getters.
 */
package com.ixtalor.sdk.open.data;

import com.ixtalor.sdk.ui.data.model.SecondaryAccountLoginResult;

/**
 * 登录结果，token为小号的userPlayToken
 */
public class AuthResult {

    private int code;
    private String uid;
    private String nickname;
    private String token;
    private String idCard;
    private String realName;

    /**
     * Sets code 1 and copies uid, nickname and the user play token; idCard and realName are left
     * null.
     */
    public static AuthResult buildRealNameAuthResult(SecondaryAccountLoginResult loginResult) {
        AuthResult result = new AuthResult();
        result.setCode(1);
        result.setUid(loginResult.getUid());
        result.setNickname(loginResult.getNickname());
        result.setToken(loginResult.getUserPlayToken());
        return result;
    }

    /**
     * Only the code is filled in; for example buildRealNameAuthResult(0) gives code 0 with null
     * uid, nickname and token.
     */
    public static AuthResult buildRealNameAuthResult(int code) {
        AuthResult result = new AuthResult();
        result.setCode(code);
        return result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }
}
