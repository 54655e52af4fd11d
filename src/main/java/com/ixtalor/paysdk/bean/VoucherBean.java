/*
 * Serializable holder for one voucher in the payment flow, carrying the same six fields as the
 * personal-centre coupon and voucher beans plus a selection flag.
 */
package com.ixtalor.paysdk.bean;

import java.io.Serializable;

/**
 * 支付时可选的一张券（代金券/优惠券），selected 表示已选中。
 */
public class VoucherBean implements Serializable {
    private String expire;
    /**
     * Face value as a double, 0.0 until set.
     */
    private double money;
    private String name;
    private String desc;
    private String content;
    private int id;
    /**
     * False by default, so a newly decoded voucher starts unselected until setSelected(true);
     * nothing here clears other vouchers when one is selected.
     */
    private boolean selected;

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
