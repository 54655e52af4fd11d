/*
 * Loads an optional properties file from the APK's assets once, in the constructor, and serves its
 * values through trimmed getters. Each getter gives "" for a missing file or key; only getVersion
 * has its own fallback. Assets come from x.app(), so xUtils must be initialised before an instance
 * is made.
 */
package com.ixtalor.paysdk.utils;

import org.xutils.x;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 读取打包在 APK 里的渠道和游戏信息：assets/xt_channel_info.properties（UTF-8，
 * 键 promote_id、promote_account、game_id、game_name、version）。没有这个文件或没有某个键时为 ""，
 * 渠道和游戏信息由 ChannelAndGameInfo 退回 setParams 的值；版本退回应用的 versionName。
 * 用 x.app()，需在 x.Ext.init 之后创建。
 */
public class FileUtil {

    private static final String TAG = "FileUtil";
    private static final String CHANNEL_FILE = "xt_channel_info.properties";

    /**
     * Holds whatever load read. It stays empty when the asset is missing, and may be partly filled
     * if load fails midway.
     */
    private final Properties properties = new Properties();

    public FileUtil() {
        InputStream in = null;
        try {
            in = x.app().getAssets().open(CHANNEL_FILE);
            // Reads through a UTF-8 reader, because Properties.load on a raw stream decodes as
            // ISO-8859-1 and would garble Chinese values such as game_name.
            properties.load(new InputStreamReader(in, "UTF-8"));
        } catch (Exception e) {
            // Any failure is logged at info level only. The object still works and returns "" for
            // every key.
            LogUtils.i(TAG, "没有渠道信息文件 " + CHANNEL_FILE);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public String getPromoteId() {
        return get("promote_id");
    }

    public String getPromoteAccount() {
        return get("promote_account");
    }

    public String getGameId() {
        return get("game_id");
    }

    public String getGameName() {
        return get("game_name");
    }

    /** 打包的版本号，没有时为应用的 versionName */
    public String getVersion() {
        String version = get("version");
        // Falls back to the host app's versionName when the file has no usable version entry.
        if (TextUtils.isEmpty(version)) {
            version = DeviceManagerUtil.getVersionName(x.app());
        }
        return version;
    }

    private String get(String key) {
        // A missing key gives "" instead of null, so callers never need a null check. Surrounding
        // spaces in the file are removed.
        return properties.getProperty(key, "").trim();
    }
}
