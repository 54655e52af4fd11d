/*
 * Describes a platform account both as a parsed server reply and as a row of the local account
 * table. format reads the reply envelope and, on code 1 with a data.userInfo object, fills the
 * fields from userInfo. Getters and a few setters expose the fields, and the helper predicates
 * derive mobile, real-name and security-password status from the stored values.
 */
package com.ixtalor.sdk.ui.data.model;

import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 平台账号：接口data.userInfo，也是本地数据库的账号表
 */
@Table(name = "account")
public class Account {

    @Column(name = "id", isId = true, autoGen = false)
    private int id;
    @Column(name = "token")
    private String token;
    @Column(name = "username")
    private String username;
    @Column(name = "email")
    private String email;
    @Column(name = "mobile")
    private String mobile;
    @Column(name = "score")
    private int score;
    @Column(name = "nickname")
    private String nickname;
    @Column(name = "real_name")
    private String realName;
    @Column(name = "id_card")
    private String idCard;
    @Column(name = "portrait")
    private String portrait;
    @Column(name = "promote_id")
    private String promoteId;
    @Column(name = "expires_in")
    private int expiresIn;
    /**
     * hasPassword holds the security password flag tested by hasSecurityCode; isPassword is the
     * flag for a first login by phone.
     */
    @Column(name = "has_password")
    private int hasPassword;
    @Column(name = "is_password")
    private int isPassword;
    @Column(name = "pi")
    private String pi;
    @Column(name = "is_report")
    private int isReport;
    @Column(name = "id_card_status")
    private int idCardStatus;

    public static ResultBody<Account> format(String json) throws JSONException {
        JSONObject rawJson = new JSONObject(json);
        int code = rawJson.optInt("code");
        String msg = rawJson.optString("msg");
        JSONObject dataJson = rawJson.optJSONObject("data");
        JSONObject userInfo = dataJson != null ? dataJson.optJSONObject("userInfo") : null;
        // A failure code, or a missing data or userInfo object, yields a body with null data, so
        // callers must check the code before reading the account.
        if (code != 1 || userInfo == null) {
            return ResultBody.create(code, msg);
        }
        Account account = new Account();
        // The server's uid becomes the table key; optInt gives 0 when it is missing.
        account.id = userInfo.optInt("uid");
        account.token = userInfo.optString("token");
        account.username = userInfo.optString("username");
        account.email = userInfo.optString("email");
        account.mobile = userInfo.optString("mobile");
        account.score = userInfo.optInt("score");
        account.nickname = userInfo.optString("nickname");
        // The JSON keys are spelled realname and idcard, without the underscores used by the
        // columns.
        account.realName = userInfo.optString("realname");
        account.idCard = userInfo.optString("idcard");
        account.portrait = userInfo.optString("portrait");
        account.promoteId = userInfo.optString("promote_id");
        account.expiresIn = userInfo.optInt("expires_in");
        account.hasPassword = userInfo.optInt("has_password");
        account.isPassword = userInfo.optInt("is_password");
        return ResultBody.create(account, code, msg);
    }

    public int getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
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

    public String getNickname() {
        return nickname;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getPromoteId() {
        return promoteId;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public int getHasPassword() {
        return hasPassword;
    }

    public void setHasPassword(int hasPassword) {
        this.hasPassword = hasPassword;
    }

    /**
     * 1：手机号首次登录，需要设置登录密码
     */
    public int getIsPassword() {
        return isPassword;
    }

    public String getPi() {
        return pi;
    }

    public void setPi(String pi) {
        this.pi = pi;
    }

    /**
     * 实名认证开关：0不需要实名
     */
    public int getIdCardStatus() {
        return idCardStatus;
    }

    public boolean hasMobile() {
        return TextHelper.isNotEmpty(mobile);
    }

    /**
     * Both the ID card number and the real name must be non-empty; either one alone does not count
     * as verified.
     */
    public boolean isRealNameAuth() {
        return TextHelper.isNotEmpty(idCard) && TextHelper.isNotEmpty(realName);
    }

    /**
     * 是否已设置二级（安全）密码
     */
    public boolean hasSecurityCode() {
        // Any value other than 1, including the default 0, means no security password is set.
        return hasPassword == 1;
    }

    @Override
    public String toString() {
        // Prints only id, username, nickname, mobile and hasPassword; the token and identity
        // fields are not printed.
        return "Account{id=" + id + ", username='" + username + "', nickname='" + nickname
                + "', mobile='" + mobile + "', hasPassword=" + hasPassword + '}';
    }
}
