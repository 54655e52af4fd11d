/*
 * Hands out xUtils' shared task controller through x.task(); the class has no instances.
 */
package com.ixtalor.sdk.core.task;

import org.xutils.common.TaskController;
import org.xutils.x;

/**
 * 任务调度，即xUtils的TaskController：run在后台线程执行，post/postDelayed在主线程执行。
 */
public final class TaskControllerImpl {

    private TaskControllerImpl() {
    }

    public static TaskController with() {
        return x.task();
    }
}
