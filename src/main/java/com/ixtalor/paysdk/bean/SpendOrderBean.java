/*
 * Holds one spend order as plain fields with getters and setters, plus a list of goods lines held
 * in the nested OrderGoodsBean.
 */
package com.ixtalor.paysdk.bean;

import java.util.List;

/**
 * 消费订单列表的一条（getSpendOrder）。
 */
public class SpendOrderBean {
    private String ordernumber;
    private String game_name;
    /**
     * Both amounts are strings, so any arithmetic or comparison needs parsing first; nothing here
     * converts them.
     */
    private String orderamount;
    /**
     * Status is a bare int that defaults to 0 when unset; this class gives its values no meaning.
     */
    private int status;
    private String createtime;
    private String payamount;
    private String nickname;
    /**
     * Null until set; the getter hands back the same list object, so changes made through it
     * change this order.
     */
    private List<OrderGoodsBean> order_goods;

    public String getOrdernumber() {
        return ordernumber;
    }

    public void setOrdernumber(String ordernumber) {
        this.ordernumber = ordernumber;
    }

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getOrderamount() {
        return orderamount;
    }

    public void setOrderamount(String orderamount) {
        this.orderamount = orderamount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getPayamount() {
        return payamount;
    }

    public void setPayamount(String payamount) {
        this.payamount = payamount;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public List<OrderGoodsBean> getOrder_goods() {
        return order_goods;
    }

    public void setOrder_goods(List<OrderGoodsBean> order_goods) {
        this.order_goods = order_goods;
    }

    /**
     * One goods line of an order: a name and a details string, both null until set.
     */
    public static class OrderGoodsBean {
        private String name;
        private String details;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDetails() {
            return details;
        }

        public void setDetails(String details) {
            this.details = details;
        }
    }
}
