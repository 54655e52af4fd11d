package com.ixtalor.open;

/**
 * 防沉迷回调
 */
public interface AnnounceTimeCallBack {

    /**
     * @param result    0：表示满足防沉迷，不做处理
     *                  1：表示限制用户游戏收益
     *                  2：超过限定防沉迷时间，用户下线
     *                  3：疲劳时间，用户下线！
     */
    void callback(String result);
}
