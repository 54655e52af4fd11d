package com.ixtalor.open;

/**
 * 用户相关回调（登录/注册）
 */
public interface XTUserObsv {
    /**
     * 完成登录/注册
     *
     * @param userRst 登录/注册结果
     */
    public void onFinish(XTUserResult userRst);
}
