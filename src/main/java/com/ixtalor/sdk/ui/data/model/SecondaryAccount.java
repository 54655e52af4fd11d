/*
 * Parses the secondary-account list response into uid and nickname pairs, plus the isFirstPlay
 * flag, returned together in a ResultBody. It also picks a default account when exactly one
 * exists. A failure code or a missing data object gives a body with code and msg only.
 */
package com.ixtalor.sdk.ui.data.model;

import android.util.Pair;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 小号：接口data.subList[]；isFirstPlay为1时该账号在本游戏还没有小号
 */
public class SecondaryAccount implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uid;
    private String nickname;

    /**
     * The Pair's second value is isFirstPlay, read as 0 when the key is absent. An absent subList
     * gives an empty list rather than null.
     */
    public static ResultBody<Pair<List<SecondaryAccount>, Integer>> format(String json) throws JSONException {
        JSONObject rawJson = new JSONObject(json);
        int code = rawJson.optInt("code");
        String msg = rawJson.optString("msg");
        JSONObject dataJson = rawJson.optJSONObject("data");
        if (code != 1 || dataJson == null) {
            return ResultBody.create(code, msg);
        }
        List<SecondaryAccount> list = new ArrayList<>();
        JSONArray subList = dataJson.optJSONArray("subList");
        for (int i = 0; subList != null && i < subList.length(); i++) {
            JSONObject item = subList.optJSONObject(i);
            SecondaryAccount account = new SecondaryAccount();
            account.uid = item.optString("uid");
            account.nickname = item.optString("nickname");
            list.add(account);
        }
        return ResultBody.create(Pair.create(list, dataJson.optInt("isFirstPlay")), code, msg);
    }

    /**
     * 只有一个小号时直接进入该小号
     */
    public static SecondaryAccount getDefaultAccount(List<SecondaryAccount> list) {
        // Returns null for a null list, an empty list, or two or more accounts. For example, a
        // list of size 1 returns its only element.
        return list != null && list.size() == 1 ? list.get(0) : null;
    }

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }
}
