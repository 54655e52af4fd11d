/*
 * Single-method callback that receives one value of type T.
 */
package com.ixtalor.sdk.core.callback;

/**
 * 接收一个结果的回调
 */
public interface OnConsumer<T> {

    void accept(T t);
}
