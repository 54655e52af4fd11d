/*
 * Carries a third-party payment's method code and result string between components as a
 * Parcelable, and tells from the code whether the payment is Alipay or WeChat.
 */
package com.ixtalor.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtalor.sdk.ui.data.api.Constant;

/**
 * 第三方支付：支付方式name（payCode）与result（支付页面HTML或扫码支付链接）
 */
public class OrderPayUrl implements Parcelable {

    private final String name;
    private final String result;

    private OrderPayUrl(String name, String result) {
        this.name = name;
        this.result = result;
    }

    public static OrderPayUrl create(String name, String result) {
        return new OrderPayUrl(name, result);
    }

    public String getResult() {
        return result;
    }

    public boolean hasAliPay() {
        // Comparing from the constant's side returns false instead of throwing when name is null.
        return Constant.PAYMENT_METHOD_ALIPAY.equals(name);
    }

    public boolean hasWeChatPay() {
        return Constant.PAYMENT_METHOD_WECHAT.equals(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(result);
    }

    public static final Creator<OrderPayUrl> CREATOR = new Creator<OrderPayUrl>() {
        @Override
        public OrderPayUrl createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so name is read before result, matching the
            // order in which writeToParcel writes them.
            return new OrderPayUrl(source.readString(), source.readString());
        }

        @Override
        public OrderPayUrl[] newArray(int size) {
            return new OrderPayUrl[size];
        }
    };
}
