/*
 * Parses the real-name configuration response into a SdkConfiguration wrapped in a ResultBody. A
 * code other than 1, or an absent data object, gives a body with code and msg only. Otherwise each
 * field is read with opt methods, so missing keys become empty strings or 0.
 */
package com.ixtalor.sdk.ui.data.model;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证配置：接口newRealname_find的data
 */
public class SdkConfiguration {

    private String pi;
    private String idCard;
    private String realName;
    private int isReport;
    private int idCardStatus;

    /**
     * Throws JSONException only when the whole text is not a JSON object; an absent or mistyped
     * field never throws.
     */
    public static ResultBody<SdkConfiguration> format(String json) throws JSONException {
        JSONObject rawJson = new JSONObject(json);
        int code = rawJson.optInt("code");
        String msg = rawJson.optString("msg");
        JSONObject dataJson = rawJson.optJSONObject("data");
        if (code != 1 || dataJson == null) {
            return ResultBody.create(code, msg);
        }
        SdkConfiguration configuration = new SdkConfiguration();
        configuration.pi = dataJson.optString("pi");
        configuration.idCard = dataJson.optString("id_card");
        configuration.realName = dataJson.optString("real_name");
        configuration.isReport = dataJson.optInt("is_report");
        configuration.idCardStatus = dataJson.optInt("id_card_status");
        return ResultBody.create(configuration, code, msg);
    }

    public String getPi() {
        return pi;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getRealName() {
        return realName;
    }

    public int getIsReport() {
        return isReport;
    }

    /**
     * 实名认证开关：0不需要实名
     */
    public int getIdCardStatus() {
        return idCardStatus;
    }
}
