package com.ixtalor.open;

/**
 * 退出回调
 */
public interface XTExitObsv {
    /**
     * 退出完成(这里指的是退出游戏或者注销用户)
     *
     * @param exitRst 退出/注销结果
     *
     *  注：注销结果为 XTExitResult.GPSDKResultCodeOfLogOffSucc和XTExitResult.GPSDKResultCodeOfLogOffFail，
     *      GPSDKExitResultCodeCloseWindow代表取消退出，
     *      GPSDKExitResultCodeExitGame代表退出游戏，
     *      GPSDKExitResultCodeError代表异常。
     */
    void onExitFinish(XTExitResult exitRst);
}
