/*
 * Serializable holder of two lists of pay methods, each a pay code with a usable flag, so the
 * options can travel inside a Bundle.
 */
package com.ixtalor.sdk.ui.data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单可选的支付方式
 */
public class PayMethodOptions implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Declared as ArrayList rather than List so the field type itself is Serializable.
     */
    private final ArrayList<PayList> payList;
    private final ArrayList<PayList> payListExtend;

    /**
     * Copies both lists, so later changes to the caller's lists do not show here. A null argument
     * makes the ArrayList copy constructor throw NullPointerException.
     */
    public PayMethodOptions(List<PayList> payList, List<PayList> payListExtend) {
        this.payList = new ArrayList<>(payList);
        this.payListExtend = new ArrayList<>(payListExtend);
    }

    /**
     * 第三方支付方式
     */
    public List<PayList> getPayList() {
        return payList;
    }

    public List<PayList> getPayListExtend() {
        return payListExtend;
    }

    /**
     * 支付方式：payCode与是否可用
     */
    public static class PayList implements Serializable {

        private static final long serialVersionUID = 1L;

        private String payCode;
        private boolean payStatus;

        /**
         * payStatus true marks the method as usable, and PayMethodSelectorDialog lists only those.
         */
        public static PayList create(String payCode, boolean payStatus) {
            PayList data = new PayList();
            data.payCode = payCode;
            data.payStatus = payStatus;
            return data;
        }

        public String getPayCode() {
            return payCode;
        }

        public boolean isPayStatus() {
            return payStatus;
        }
    }
}
