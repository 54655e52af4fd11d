package com.ixtalor.sdk.open.api;

/**
 * 充值结果回调
 */
public interface OnRechargeResultCallbacks {

    /**
     * @param code 1：支付成功；0：取消或失败
     */
    void onResult(int code);
}
