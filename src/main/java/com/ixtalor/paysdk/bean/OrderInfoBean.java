/*
 * Holds one order's details with its goods list and pay-log list. The whole bean is written into
 * the "orderBean" Intent extra and read back with getSerializableExtra, so the bean and both
 * nested classes implement Serializable. If either nested class stopped doing so, serializing an
 * order that holds such entries would fail. The lists are declared as List, so the concrete list
 * the parser puts in must also be serializable.
 */
package com.ixtalor.paysdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 订单详情（getSpendOrderDetail），含商品与支付记录。
 */
public class OrderInfoBean implements Serializable {
    private String ordernumber;
    private String game_name;
    /**
     * Amounts are strings; the recharge screen passes payamount to showOrder unchanged and does
     * not use orderamount, so neither is parsed as a number here.
     */
    private String orderamount;
    /**
     * The order status is a bare int, separate from the per-payment status in each pay log.
     */
    private int status;
    private String createtime;
    private String payamount;
    private String nickname;
    /**
     * XTChoosePayActivityRecharge reads only the first entry's name and treats a null list as
     * having no goods name.
     */
    private List<OrderGoodsBean> order_goods;
    /**
     * The payment records stay null when the source gives none; nothing here sorts or sums them.
     */
    private List<OrderPayLogsBean> order_pay_logs;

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

    public List<OrderPayLogsBean> getOrder_pay_logs() {
        return order_pay_logs;
    }

    public void setOrder_pay_logs(List<OrderPayLogsBean> order_pay_logs) {
        this.order_pay_logs = order_pay_logs;
    }

    /**
     * A goods line inside an order; it must stay Serializable because it is carried inside the
     * order extra.
     */
    public static class OrderGoodsBean implements Serializable {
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

    /**
     * A single payment attempt on the order, carried inside the order extra and so also
     * Serializable.
     */
    public static class OrderPayLogsBean implements Serializable {
        private String paycodename;
        /**
         * The amount is kept as a string, like the order-level amounts.
         */
        private String amount;
        private String paynumber;
        /**
         * This is the status of this payment only, and it can differ from the order's own status.
         */
        private int status;
        private String createtime;

        public String getPaycodename() {
            return paycodename;
        }

        public void setPaycodename(String paycodename) {
            this.paycodename = paycodename;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getPaynumber() {
            return paynumber;
        }

        public void setPaynumber(String paynumber) {
            this.paynumber = paynumber;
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
    }
}
