/*
 * Saves uncaught exceptions to a text log, then lets the handler that was installed before finish
 * the crash. getInstance hands out one shared object. init must run with a context before any
 * crash: it stores the context that supplies the paths, package name and version, and it installs
 * the handler for the whole process. On a crash, uncaughtException builds a record of time, app
 * version, device build and stack trace, appends it to the log file, and then passes the crash on.
 */
package com.ixtalor.paysdk.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 全局异常捕获：未捕获的异常连同设备信息追加写入 Crash/xtsdkcrash/crash_log.txt
 * （有外部存储时在外部存储根目录下，否则在应用缓存目录下，即 SdkDomain.init 检查并上传的文件），
 * 然后交给原来的默认处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static final String CRASH_FILE = "/Crash/xtsdkcrash/crash_log.txt";
    /**
     * Lazily created by the synchronized getInstance, so concurrent first calls still share one
     * object.
     */
    private static CrashHandler instance;

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    private CrashHandler() {
    }

    public void init(Context context) {
        // Holds the application context when there is one, because the handler lives as long as
        // the process; otherwise it keeps the context it was given.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Guards against a repeated init. Without it, mDefaultHandler would become this object,
        // and uncaughtException would call itself without end.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Writes the log first, because the previous default handler normally ends the process and
        // nothing runs after it.
        saveCrashLog(ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            ex.printStackTrace();
        }
    }

    private void saveCrashLog(Throwable ex) {
        String path;
        // Builds the same relative CRASH_FILE path under the external storage root when that is
        // mounted, otherwise under the app cache dir.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + CRASH_FILE;
        } else {
            path = mContext.getCacheDir().getAbsolutePath() + CRASH_FILE;
        }
        StringWriter stack = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stack);
        ex.printStackTrace(printWriter);
        printWriter.close();
        StringBuilder sb = new StringBuilder();
        // Uses the device's default time zone and locale, so records from different devices are in
        // local time.
        sb.append("time=").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).append('\n');
        sb.append("package=").append(mContext.getPackageName())
                .append(" versionName=").append(DeviceManagerUtil.getVersionName(mContext))
                .append(" versionCode=").append(DeviceManagerUtil.getVersionCode(mContext)).append('\n');
        sb.append("brand=").append(Build.BRAND).append(" model=").append(Build.MODEL)
                .append(" release=").append(Build.VERSION.RELEASE).append(" sdk=").append(Build.VERSION.SDK_INT).append('\n');
        // The stack text already ends with a line break, so the extra '\n' leaves a blank line
        // between appended records.
        sb.append(stack.toString()).append('\n');
        FileWriter writer = null;
        try {
            File file = new File(path);
            // The result of mkdirs is ignored. If the folders cannot be made, FileWriter throws,
            // and the catch below logs it.
            file.getParentFile().mkdirs();
            // Opens in append mode, so every crash adds a record to one growing file instead of
            // replacing the last one.
            writer = new FileWriter(file, true);
            writer.write(sb.toString());
        } catch (Exception e) {
            // A failed write is only logged. The crash is still passed to the previous handler
            // afterwards.
            LogUtils.e(TAG, "保存崩溃日志失败：" + e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
