/*
 * Shows an existing order for payment by reading the serialized "orderBean" intent extra and
 * handing its goods name, order number and pay amount to showOrder, so no new order is created.
 */
package com.ixtalor.paysdk.activity;

import com.ixtalor.paysdk.bean.OrderInfoBean;

/**
 * 继续支付（订单详情“继续支付”打开）：与 XTChoosePayActivityOrder 相同，
 * 订单取自 extra "orderBean"（OrderInfoBean），不再创建订单。
 */
public class XTChoosePayActivityRecharge extends XTChoosePayActivityOrder {

    @Override
    protected void loadOrder() {
        OrderInfoBean orderBean = (OrderInfoBean) getIntent().getSerializableExtra("orderBean");
        // Only the first goods entry's name is shown; a null goods list gives an empty name
        // instead.
        String goods = orderBean.getOrder_goods() == null ? "" : orderBean.getOrder_goods().get(0).getName();
        showOrder(goods, orderBean.getOrdernumber(), orderBean.getPayamount());
    }
}
