/*
 * Serializable pair of strings; both are kept exactly as set and stay null until set, with no
 * parsing of the page text here.
 */
package com.ixtalor.paysdk.bean.pay;

import java.io.Serializable;

/**
 * payOrder 返回的一项支付页：name 为支付方式名，result 为页面 HTML 正文。
 */
public class PayInfo implements Serializable {
    private String name;
    private String result;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
