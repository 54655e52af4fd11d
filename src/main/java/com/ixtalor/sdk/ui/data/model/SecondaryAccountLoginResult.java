/*
 * Parses the secondary-account login response and doubles as the row type of the xUtils
 * secondary_account table. The table is keyed by a uid that the caller supplies rather than one
 * the database generates. firstTime has no @Column, so only uid, nickname and token map to table
 * columns.
 */
package com.ixtalor.sdk.ui.data.model;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 小号登录结果：接口data.Info，也是本地数据库的小号表
 */
@Table(name = "secondary_account")
public class SecondaryAccountLoginResult {

    @Column(name = "uid", isId = true, autoGen = false)
    private String uid;
    @Column(name = "nickname")
    private String nickname;
    @Column(name = "user_play_token")
    private String userPlayToken;
    /**
     * 开服时间（秒），暂未开服时返回
     */
    private String firstTime;

    public static ResultBody<SecondaryAccountLoginResult> format(String json) throws JSONException {
        JSONObject rawJson = new JSONObject(json);
        int code = rawJson.optInt("code");
        String msg = rawJson.optString("msg");
        JSONObject dataJson = rawJson.optJSONObject("data");
        // Only a missing data object returns early. A code other than 1 that still has data yields
        // a filled result, so callers must check the code themselves.
        if (dataJson == null) {
            return ResultBody.create(code, msg);
        }
        JSONObject info = dataJson.optJSONObject("Info");
        SecondaryAccountLoginResult result = new SecondaryAccountLoginResult();
        // Without Info, uid, nickname and token stay null, while firstTime is still read from
        // data.
        if (info != null) {
            result.uid = info.optString("uid");
            result.nickname = info.optString("nickname");
            result.userPlayToken = info.optString("user_play_token");
        }
        result.firstTime = dataJson.optString("firstTime");
        return ResultBody.create(result, code, msg);
    }

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUserPlayToken() {
        return userPlayToken;
    }

    public String getFirstTime() {
        return firstTime;
    }
}
