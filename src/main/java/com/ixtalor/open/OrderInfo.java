/*
 * Holds one purchase as plain mutable fields, the price in yuan as a double and every other value
 * a String, and checks nothing. Being Serializable, it can travel in an Intent extra or a Bundle.
 * XTChoosePayActivityOrder.loadOrder reads all twelve fields from XTPayModel's order into its
 * createOrder request, so a String field left unset goes into that map as null.
 */
package com.ixtalor.open;

import java.io.Serializable;

/**
 * 支付订单信息
 */
public class OrderInfo implements Serializable {
    /**
     * 商品名称
     */
    private String productName;
    /**
     * 商品描述
     */
    private String productDesc;
    /**
     * 商品金额（元）
     */
    private double productPrice;
    /**
     * CP订单号
     */
    private String cpNumber;
    /**
     * 游戏服务器id
     */
    private String gameServerId;
    /**
     * 游戏服务器名称
     */
    private String gameServerName;
    /**
     * 游戏角色id
     */
    private String gameUserId;
    /**
     * 游戏角色名称
     */
    private String gameUserName;
    /**
     * 游戏id
     */
    private String gameID;
    /**
     * 游戏名称
     */
    private String gameName;
    /**
     * 渠道id
     */
    private String channelID;
    /**
     * 渠道名称
     */
    private String channelName;

    /**
     * Also shown as the goods name at checkout, both before and after the order is created.
     */
    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public double getProductPrice() {
        return productPrice;
    }

    /**
     * loadOrder sends String.valueOf of this value, so 6 becomes "6.0" and 0.1 stays "0.1"; the
     * amount shown at checkout is the server's payamount reply, not this value.
     */
    public void setProductPrice(double productPrice) {
        this.productPrice = productPrice;
    }

    /**
     * Sent as cpnumber; the server, role and channel getters below map to serverid/servername,
     * roleid/rolename and promote_id/promote_account.
     */
    public String getCpNumber() {
        return cpNumber;
    }

    public void setCpNumber(String cpNumber) {
        this.cpNumber = cpNumber;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public String getGameServerName() {
        return gameServerName;
    }

    public void setGameServerName(String gameServerName) {
        this.gameServerName = gameServerName;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public String getGameUserName() {
        return gameUserName;
    }

    public void setGameUserName(String gameUserName) {
        this.gameUserName = gameUserName;
    }

    public String getGameID() {
        return gameID;
    }

    public void setGameID(String gameID) {
        this.gameID = gameID;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }
}
