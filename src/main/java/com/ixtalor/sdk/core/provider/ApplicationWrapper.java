/*
 * Gives the SDK one process-wide Context and helpers built on it: resources, network state,
 * default image options, database configs for the HTTP cache and cookies, and access to the
 * running activities. The Context sits in an atomic reference that register fills. If nothing was
 * registered, context() falls back to the Application obtained by reflection on
 * android.app.ActivityThread and keeps its application context for later calls. The activity
 * lookup and exit also use reflection, reading private framework fields that hold activity
 * records. Every helper that calls context() throws when neither route yields a Context.
 */
package com.ixtalor.sdk.core.provider;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

import com.ixtalor.sdk.BuildConfig;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.image.ImageOptions;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ResHelper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class ApplicationWrapper {

    /**
     * Shared by all threads, and empty until register or the first successful context() fallback
     * sets it.
     */
    private static final AtomicReference<Context> CONTEXT_PROVIDER = new AtomicReference<>();

    /**
     * 注册Context
     *
     * @param context Context
     */
    public static void register(Context context) {
        // A null argument is ignored, so it never clears a Context stored earlier. The given
        // Context is stored as passed, without converting it to its application context.
        if (context == null) return;
        CONTEXT_PROVIDER.set(context);
    }

    /**
     * 获取Context上下文环境
     *
     * @return Context
     */
    public static Context context() {
        if (CONTEXT_PROVIDER.get() != null) {
            return CONTEXT_PROVIDER.get();
        }
        // This is reached only when nothing is stored yet. Two threads arriving together may both
        // use reflection, and the later set wins.
        Application application = getApplicationByReflect();
        if (application == null) {
            // The failure is an unchecked NullPointerException carrying the SDK version, so
            // callers never receive a null Context.
            throw new NullPointerException("XTSDK-v" + BuildConfig
                    .SDK_VERSION + "获取到的Context为空!");
        }
        CONTEXT_PROVIDER.set(application.getApplicationContext());
        return CONTEXT_PROVIDER.get();
    }

    /**
     * 获取APK资源
     *
     * @return Resources
     */
    public static Resources getResources() {
        return context().getResources();
    }

    public static Application getApplicationByReflect() {
        try {

            // currentActivityThread() is static, hence invoke(null); getApplication() is then
            // called on the returned thread object. Any of the four caught reflection exceptions
            // is logged through LogHelper, and the method returns null.
            @SuppressLint("PrivateApi")
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            // 通过ActivityThread的静态方法反射获取Application实例
            Object thread = activityThread.getMethod("currentActivityThread").invoke(null);
            return (Application) activityThread.getMethod("getApplication").invoke(thread);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
            LogHelper.e(e.getMessage());
        }
        return null;
    }


    /**
     * Http缓存配置
     *
     * @return DaoConfig
     */
    public static DbManager.DaoConfig getHttpCacheDbConfig() {
        // This is the HTTP cache database at version 2. Write-ahead logging is turned on each time
        // it opens, and any version change drops the whole database instead of migrating, so
        // cached entries are lost on upgrade. A failed drop is only logged.
        return new DbManager.DaoConfig()
                .setDbName("http_cache.db")
                .setDbVersion(2)
                .setDbOpenListener(new DbManager.DbOpenListener() {
                    @Override
                    public void onDbOpened(DbManager db) throws DbException {
                        // 开启WAL
                        db.getDatabase().enableWriteAheadLogging();
                    }
                })
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) throws DbException {
                        try {
                            db.dropDb();
                        } catch (DbException e) {
                            LogHelper.e(e.getMessage(), e);
                        }
                    }
                });
    }

    /**
     * Http cookie配置
     *
     * @return DaoConfig
     */
    public static DbManager.DaoConfig getHttpCookieDbConfig() {
        // This is the cookie database at version 1, with no open listener, so WAL is not enabled
        // here. An upgrade drops the database and its cookies, and a failed drop is printed as a
        // stack trace.
        return new DbManager.DaoConfig()
                .setDbName("http_cookie.db")
                .setDbVersion(1)
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) throws DbException {
                        try {
                            db.dropDb();
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取Image默认配置
     *
     * @return ImageOptions
     */
    public static ImageOptions getImageDefaultOption() {
        // The failure drawable is looked up by resource name through ResHelper in the current
        // Context. Images are stretched with FIT_XY, and GIFs are not ignored.
        int failureDrawableId = ResHelper.getDrawable(context(), "xt_icon_sdk_logo");
        return new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setFailureDrawableId(failureDrawableId)
                .setIgnoreGif(false)
                .build();
    }

    /**
     * 判断是否有网络,需权限ACCESS_NETWORK_STATE
     *
     * @return 是否连接网络
     */
    public static boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no default network, which yields false. A
        // network that exists but is not yet connected also yields false.
        NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
        return activeInfo != null && activeInfo.isConnected();
    }

    /**
     * 根据activity类名获取已经实例化的activity
     *
     * @param cls 类名
     * @return 若存在返回否则返回null
     */
    @SuppressWarnings("unchecked")
    public static Activity findActivityByClass(Class<?> cls) {
        List<Activity> activities = getActivitiesByApplication();
        for (Activity activity : activities) {
            // This is an exact class comparison, so a subclass of cls does not match. The first
            // match in the framework map's iteration order is returned.
            if (activity.getClass() == cls) {
                return activity;
            }
        }
        return null;
    }

    /**
     * 获取当前进程中的所有activity
     *
     * @return List
     */
    @SuppressWarnings("unchecked")
    public static List<Activity> getActivitiesByApplication() {
        List<Activity> list = new ArrayList<>();
        Application application = getApplicationByReflect();
        // Without an Application the result is an empty list, never null.
        if (application == null) return list;
        try {
            // Walks Application.mLoadedApk, then its mActivityThread, then that thread's
            // mActivities map, making each private field accessible. Each map value is an activity
            // record whose activity field holds the instance.
            Field mLoadedApkField = Application.class.getDeclaredField("mLoadedApk");
            mLoadedApkField.setAccessible(true);
            Object mLoadedApk = mLoadedApkField.get(application);
            Field mActivityThreadField = mLoadedApk.getClass().getDeclaredField("mActivityThread");
            mActivityThreadField.setAccessible(true);
            Object mActivityThread = mActivityThreadField.get(mLoadedApk);
            Field mActivitiesField = mActivityThread.getClass().getDeclaredField("mActivities");
            mActivitiesField.setAccessible(true);
            Object mActivities = mActivitiesField.get(mActivityThread);
            if (mActivities instanceof Map) {
                Map<Object, Object> activities = (Map<Object, Object>) mActivities;
                if (!activities.isEmpty()) {
                    Collection<Object> values = activities.values();
                    for (Object activityRecord : values) {
                        Class activityRecordClass = activityRecord.getClass();
                        Field activityField = activityRecordClass.getDeclaredField("activity");
                        activityField.setAccessible(true);
                        list.add((Activity) activityField.get(activityRecord));
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a field missing on the running Android version, is printed to
            // standard output. The activities collected before the failure are still returned.
            System.out
                  .println("获取当前进程中Activity栈异常" + e.getMessage());
        }
        return list;
    }


    /**
     * quit the app, clear activities and the memory record of App
     */
    public static void exit(Activity activity) {
        if (activity != null) {
            // The home screen is launched first, from the given activity with
            // FLAG_ACTIVITY_NEW_TASK. With a null activity this step is skipped, but the teardown
            // below still runs.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
        List<Activity> activities = getActivitiesByApplication();
        for (Activity item : activities) {
            item.finish();
        }
        // After every activity found has been finished, the process kills itself. System.exit(0)
        // is reached only if killProcess returns.
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
        System.exit(0);
    }
}
