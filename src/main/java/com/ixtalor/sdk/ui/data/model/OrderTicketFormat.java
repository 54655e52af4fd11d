/*
 * Parses a voucher or coupon list response into a ResultBody holding data.total and the items of
 * data.list. Each element goes to a caller-supplied ItemReader. A code other than 1, or a missing
 * data object, yields a body with only code and msg.
 */
package com.ixtalor.sdk.ui.data.model;

import android.util.Pair;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单可用券（代金券、优惠券）的解析：(data.total可用张数, data.list[])
 */
class OrderTicketFormat {

    /**
     * Converts one element of data.list. It may receive null, because optJSONObject returns null
     * for an element that is not a JSON object.
     */
    interface ItemReader<T> {

        T read(JSONObject item);
    }

    private OrderTicketFormat() {
    }

    static <T> ResultBody<Pair<Integer, List<T>>> format(String json, ItemReader<T> reader) throws JSONException {
        JSONObject rawJson = new JSONObject(json);
        int code = rawJson.optInt("code");
        String msg = rawJson.optString("msg");
        JSONObject dataJson = rawJson.optJSONObject("data");
        if (code != 1 || dataJson == null) {
            return ResultBody.create(code, msg);
        }
        List<T> list = new ArrayList<>();
        JSONArray array = dataJson.optJSONArray("list");
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(reader.read(array.optJSONObject(i)));
        }
        return ResultBody.create(Pair.create(dataJson.optInt("total"), list), code, msg);
    }
}
