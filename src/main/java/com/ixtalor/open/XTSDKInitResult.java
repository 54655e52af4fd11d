/*
 * Holds one init result code; XTApiFactory.init sets only GPInitErrorCodeNone (1), and the
 * negative codes mean failure.
 */
package com.ixtalor.open;

public class XTSDKInitResult {
    //没有错误，完成初始化
    public static final int GPInitErrorCodeNone = 1;
    //配置错误
    public static final int GPInitErrorCodeConfig = -1;
    //需要更新
    public static final int GPInitErrorCodeNeedUpdate = -2;
    //网络失败
    public static final int GPInitErrorCodeNet = -3;

    //初始化结果
    public int mInitErrCode;
}
