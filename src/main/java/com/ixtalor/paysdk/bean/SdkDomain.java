/*
 * Process-wide holder of the channel and game settings the SDK runs with, and the starter of its
 * launch work. init() hands the server address to NetRequestURL, creates ChannelAndGameInfo,
 * uploads a crash log left from an earlier run if one exists, then asks the server for update info
 * and shows UpdateDialog when a download link comes back. The getters fill their fields lazily
 * from XTApiFactory's map, with the IP address and access key looked up in manifest meta-data
 * first, so XTApiFactory must hold its context and map before init() runs.
 */
package com.ixtalor.paysdk.bean;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.ixtalor.open.XTApiFactory;
import com.ixtalor.paysdk.bean.pay.ChannelAndGameInfo;
import com.ixtalor.paysdk.dialog.UpdateDialog;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.CrashLogUtil;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.utils.Utils;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * SdkDomain utility class
 */

public class SdkDomain {

    /**
     * Cached settings, filled by the getters below on their first non-empty read.
     */
    private String promote_id;
    private String promote_account;
    private String game_id;
    private String game_name;
    private String access_key;
    private String ip_address;
    private String href;
    private String isup;

    private static final String TAG = "SdkDomain";
    private UpdateDialog updateDialog;

    /**
     * Keys into XTApiFactory's map; ACCESS_KEY and IP_ADDRESS also name manifest meta-data
     * entries.
     */
    public static final String PROMOTE_ID = "promote_id";
    public static final String PROMOTE_ACCOUNT = "promote_account";
    public static final String ACCESS_KEY = "access_key";
    public static final String GAME_ID = "game_id";
    public static final String GAME_NAME = "game_name";
    public static final String IP_ADDRESS = "ip_address";

    private static SdkDomain instance;

    /**
     * Created on first call and reused afterwards, so all callers share the cached fields.
     */
    public static SdkDomain getInstance() {
        if (instance == null) {
            instance = new SdkDomain();
        }
        return instance;
    }

    private SdkDomain() {
    }

    public void init(Context context) {
        // The address is handed over first, so NetRequestURL already holds it when initUrl() runs.
        NetRequestURL.getInstance().setIpAddress(getIp_address());
        NetRequestURL.getInstance().initUrl();
        LogUtils.e("SdkDomain:getIp_address()+", getIp_address());
        ChannelAndGameInfo.getInstance();
        String PATH;
        // The log lives under Crash/xtsdkcrash/crash_log.txt on external storage when it is
        // mounted, else under the app's cache directory.
        if (isSDAvailable()) {
            //有外部存储
            LogUtils.e(TAG, "有外部存储");
            PATH = Environment.getExternalStorageDirectory().getAbsolutePath() +"/Crash/xtsdkcrash/crash_log.txt";
        } else {
            //没有外部存储
            LogUtils.e(TAG, "没有外部存储");
            PATH = context.getCacheDir().getAbsolutePath()+"/Crash/xtsdkcrash/crash_log.txt";
        }
        File file = new File(PATH);
        // Only an existing log is sent, with its full path and file name; a missing file is just
        // logged.
        if (file.exists()) {
            LogUtils.e(TAG, "file exists");
            CrashLogUtil crashLogUtil = CrashLogUtil.getInstance(context);
            crashLogUtil.uploadExceptionToServer(file.getPath(), file.getName());
        } else {
            LogUtils.e(TAG, "file not exists");
        }
        showUpdateDialog(context);
    }

    public void showUpdateDialog(final Context context) {
        // The cast requires an Activity; any other Context fails here with ClassCastException
        // before a request is sent.
        final Activity activity = (Activity) context;
        HashMap<String, String> map = new HashMap<>();
        map.put("promote_id", ChannelAndGameInfo.getInstance().getChannelId());
        map.put("promote_account", ChannelAndGameInfo.getInstance().getChannelName());
        map.put("version", ChannelAndGameInfo.getInstance().getVersion());
        HttpCom.POST(NetRequestURL.getUpdateInfo, new NetWorkCallback() {
            @Override
            public void onSuccess(String result, String flag) {

                // The flag echoes the tag passed as the last argument to POST, so responses for
                // other tags are ignored.
                if (flag.equals("getUpdateInfo")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // optInt yields 0 for a missing or non-numeric code, which falls through
                        // to the toast branch.
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");
                        if (code == 1) {
                            JSONObject dataObj = jsonObject.optJSONObject("data");
                            href = dataObj.optString("href");
                            isup = dataObj.optString("isup");
                            if (!TextUtils.isEmpty(href)) {
                                updateDialog = new UpdateDialog.Builder()
                                        .setIsup(isup)
                                        .setHerf(href)
                                        .setOnCancleListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (updateDialog != null) {
                                                    updateDialog.dismiss();
                                                }
                                            }
                                        })
                                        .setOnConfirmListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                 // The confirm button is looked up by resource name
                                                 // in the shown dialog and passed to downLoadApk; the
                                                 // file is named after the game, e.g. Demo gives
                                                 // Demo.apk, or null.apk while no name is set.
                                                 View tv_confirm_submit = updateDialog.getDialog().findViewById(XTInflaterUtils.getId(context, "xt_tv_confirm_submit"));
                                                Utils.downLoadApk(context, href, getGame_name()+".apk",tv_confirm_submit);
                                            }
                                        }).show(context, activity.getFragmentManager());
                            } else {
                                LogUtils.e(TAG, "当前游戏暂无更新！");
                            }
                        } else {

                            // Any code other than 1 shows the server's msg, which optString makes
                            // empty if absent.
                            ToastUtil.show(context, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(String result, String flag) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex, String flag) {

            }
        }, map, "getUpdateInfo");

    }


    /**
     * 判断是有有外部存储
     */
    public static boolean isSDAvailable() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }


    /**
     * Reads the map only while the field is empty, so the first non-empty value sticks and an
     * empty or null result is retried next call.
     */
    public String getPromoteId() {
        if (TextUtils.isEmpty(promote_id)) {
            promote_id = XTApiFactory.getInstance().getMap().get(PROMOTE_ID);
        }
        return promote_id;
    }

    public String getPromote_account() {
        if (TextUtils.isEmpty(promote_account)) {
            promote_account = XTApiFactory.getInstance().getMap().get(PROMOTE_ACCOUNT);
        }
        return promote_account;
    }

    public String getGame_id() {
        if (TextUtils.isEmpty(game_id)) {
            game_id = XTApiFactory.getInstance().getMap().get(GAME_ID);
        }
        return game_id;
    }

    public String getGame_name() {
        if (TextUtils.isEmpty(game_name)) {
            game_name = XTApiFactory.getInstance().getMap().get(GAME_NAME);
        }
        return game_name;
    }


    /**
     * Unlike the other getters, this rereads the manifest on every call and overwrites the field,
     * falling back to the map only when the manifest value is empty.
     */
    public String getAccess_key(Context ctx) {
        access_key = getMetaValue(ctx, ACCESS_KEY);
        if (TextUtils.isEmpty(access_key)) {
            access_key = (String) XTApiFactory.getInstance().getMap().get(ACCESS_KEY);
        }
        return access_key;
    }


    /**
     * Lookup order: cached field, then manifest meta-data through XTApiFactory's context, then the
     * map; a manifest value wins over the map.
     */
    public String getIp_address() {
        if (TextUtils.isEmpty(ip_address)) {
            ip_address = getMetaValue(XTApiFactory.getInstance().getContext(), IP_ADDRESS);
        }
        if (TextUtils.isEmpty(ip_address)) {
            ip_address = XTApiFactory.getInstance().getMap().get(IP_ADDRESS);
        }
        return ip_address;
    }

    /**
     * Returns an empty string whenever the value can't be read: a null ApplicationInfo or missing
     * metaData bundle throws inside the try and is logged. Bundle.getString also gives the default
     * for a non-string entry, so a numeric meta-data value such as 123 reads as empty.
     */
    private String getMetaValue(Context cxt, String key) {
        String str = "";
        try {
            ApplicationInfo ai = getAppInfo(cxt);

            str = ai.metaData.getString(key,"");
        } catch (Exception e) {
            Log.w(TAG, key + " is null." + e.toString());
        }

        return str;
    }

    /**
     * Returns null for a null context or an unknown package name; getMetaValue turns that into an
     * empty string.
     */
    private ApplicationInfo getAppInfo(Context cxt) {
        ApplicationInfo ai = null;

        if (cxt != null) {
            try {
                PackageManager pm = cxt.getPackageManager();
                String packagename = cxt.getPackageName();
                // GET_META_DATA is needed, or the metaData bundle is left null.
                ai = pm.getApplicationInfo(packagename, PackageManager.GET_META_DATA);

            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "package name not found, error:" + e.toString());
            }
        }

        return ai;
    }
}
