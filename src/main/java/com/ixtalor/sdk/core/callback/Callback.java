/*
 * Exposes xUtils' network callback under the SDK's package, with onFinished made optional for
 * prepare callbacks.
 */
package com.ixtalor.sdk.core.callback;

/**
 * SDK内的网络回调，即xUtils的Callback；PrepareCallback不需要实现onFinished。
 */
public interface Callback extends org.xutils.common.Callback {

    interface PrepareCallback<PrepareType, ResultType>
            extends org.xutils.common.Callback.PrepareCallback<PrepareType, ResultType> {

        /**
         * Empty default, so implementers provide only the other callbacks.
         */
        @Override
        default void onFinished() {
        }
    }
}
