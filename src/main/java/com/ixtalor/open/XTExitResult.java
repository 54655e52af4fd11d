/*
 * Holds an exit or logout outcome as one public int code; XTApiFactory fills it, for example with
 * -5 after a logout request succeeds.
 */
package com.ixtalor.open;

public class XTExitResult {
    //异常
    public static final int GPSDKExitResultCodeError = -1;
    //退出游戏
    public static final int GPSDKExitResultCodeExitGame = -2;
    //关闭退出窗口
    public static final int GPSDKExitResultCodeCloseWindow = -3;
    //个人中心回调
    public static final int GPSDKResultCodeOfPersonInfo = -4;
    //注销成功
    public static final int GPSDKResultCodeOfLogOffSucc = -5;
    //注销失败
    public static final int GPSDKResultCodeOfLogOffFail = -6;

    //退出/注销结果
    public int mResultCode;
}
