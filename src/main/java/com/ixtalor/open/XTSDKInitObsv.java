package com.ixtalor.open;

/**
 * 初始化回调
 */
public interface XTSDKInitObsv {
    /**
     * 初始化完成回调
     *
     * @param initRst 初始化结果
     */
    public void onInitFinish(XTSDKInitResult initRst);
}
