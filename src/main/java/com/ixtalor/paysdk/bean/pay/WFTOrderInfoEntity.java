/*
 * Plain data holder for payment order fields: goods type, package, partner id, prepay id, nonce
 * string, timestamp, signature, token id, an app id and an integer flag. It has no logic beyond
 * getters and setters, and every value is stored exactly as passed, including null.
 */
package com.ixtalor.paysdk.bean.pay;

public class WFTOrderInfoEntity {
    private String goodsType;
    private String wxPackage;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    private String sign;
    private String tokenId;
    /**
     * Defaults to 0 until setIsWXOrWFT is called; isWXOrWFT() returns this int, not a boolean.
     */
    private int isWXOrWFT;
    /**
     * wxAppid: 微信支付AppID
     */
    private String wxappid;

    public String getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
    }

    public String getWxPackage() {
        return wxPackage;
    }

    public void setWxPackage(String wxPackage) {
        this.wxPackage = wxPackage;
    }

    public int isWXOrWFT() {
        return isWXOrWFT;
    }

    public void setIsWXOrWFT(int isWXOrWFT) {
        this.isWXOrWFT = isWXOrWFT;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String _partnerid) {
        this.partnerid = _partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String _prepayid) {
        this.prepayid = _prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String _noncestr) {
        this.noncestr = _noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String _timestamp) {
        this.timestamp = _timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String _sign) {
        this.sign = _sign;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    /**
     * The getter for wxappid is named wxAppid() with no get prefix, and its setter is setwxAppid.
     */
    public String wxAppid() {
        return wxappid;
    }

    public void setwxAppid(String wXAppid) {
        this.wxappid = wXAppid;
    }
}
