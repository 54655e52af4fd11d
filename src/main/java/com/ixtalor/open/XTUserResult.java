/*
 * Holds the outcome of a login as plain mutable fields: an int result code plus the sub-account
 * id, nickname and token and the holder's ID-card number and real name. Nothing here checks that
 * the strings agree with the code.
 */
package com.ixtalor.open;

/**
 * 登录结果
 */
public class XTUserResult {
    /**
     * 登录结果：1 成功，-1 失败
     */
    private int mErrCode;
    /**
     * 子账号id
     */
    private String uid;
    /**
     * 子账号昵称
     */
    private String nickname;
    /**
     * 子账号token
     */
    private String token;
    /**
     * 身份证号
     */
    private String idCard;
    /**
     * 真实姓名
     */
    private String realName;

    /**
     * The accessor pair keeps the field's m prefix, so callers spell it getmErrCode and
     * setmErrCode.
     */
    public int getmErrCode() {
        return mErrCode;
    }

    public void setmErrCode(int mErrCode) {
        this.mErrCode = mErrCode;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }
}
