/*
 * Lazily created singleton around a cached thread pool, which starts threads as needed and reuses
 * idle ones.
 */
package com.ixtalor.sdk.core.thread;

import com.ixtalor.sdk.core.util.LogHelper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 默认线程池：在池中线程执行任务，并等待其结果返回。
 */
public class DefaultPoolExecutor {

    private static volatile DefaultPoolExecutor executor;

    private final ExecutorService service = Executors.newCachedThreadPool();

    public static DefaultPoolExecutor getDefault() {
        if (executor == null) {
            synchronized (DefaultPoolExecutor.class) {
                if (executor == null) {
                    executor = new DefaultPoolExecutor();
                }
            }
        }
        return executor;
    }

    /**
     * 执行任务并等待结果，任务异常时返回null
     */
    public <T> T execute(Callable<T> callable) {
        try {
            return service.submit(callable).get();
        } catch (Exception e) {
            LogHelper.e("任务执行异常：" + e.getMessage(), e);
            return null;
        }
    }
}
