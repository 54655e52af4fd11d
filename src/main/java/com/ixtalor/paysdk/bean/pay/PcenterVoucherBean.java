/*
 * Holder for one voucher with the same six fields as PcenterCouponBean; strings stay null and
 * money and id stay 0 until set, and the class is not Serializable.
 */
package com.ixtalor.paysdk.bean.pay;

/**
 * 个人中心“代金券”列表的一张券。
 */
public class PcenterVoucherBean {
    private String expire;
    /**
     * Face value as a double; nothing here formats or rounds it for display.
     */
    private double money;
    private String name;
    private String desc;
    private String content;
    private int id;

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
}
