/*
 * Static getters for device and app identity: build fields, serial, IMEI, wlan0 MAC, ANDROID_ID,
 * version name and code, and screen resolution. It also has two separate emulator checks. The
 * methods share no state, and each one reads the platform on every call. Permission or lookup
 * failures in the identifier getters are caught, logged as warnings through LogUtils, and turned
 * into "" or 0.
 */
package com.ixtalor.paysdk.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备信息（XTApiFactory 的设备信息接口都转到这里）。取不到的值（没有权限等）返回空串，不抛异常。
 */
public class DeviceManagerUtil {

    private static final String TAG = "DeviceManagerUtil";

    /** 系统版本 */
    public static String getRelease() {
        return Build.VERSION.RELEASE;
    }

    public static int getSDK() {
        return Build.VERSION.SDK_INT;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /** 序列号；Android 8 起要 READ_PHONE_STATE，没有时退回 Build.SERIAL */
    public static String getSerial() {
        // Build.getSerial throws SecurityException without the phone-state permission. The catch
        // logs it and falls through to the older Build.SERIAL field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                return Build.getSerial();
            } catch (Exception e) {
                LogUtils.w(TAG, "getSerial: " + e);
            }
        }
        return Build.SERIAL;
    }

    public static String getFacturer() {
        return Build.MANUFACTURER;
    }

    public static String getProduct() {
        return Build.PRODUCT;
    }

    public static String getBoard() {
        return Build.BOARD;
    }

    public static String getDevice() {
        return Build.DEVICE;
    }

    /** 按 Build 信息判断是否模拟器 */
    public static boolean isEmulator() {
        // Any single marker in fingerprint, model, manufacturer, product or hardware is enough.
        // The brand and device test counts only when both start with "generic".
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }

    /** 按模拟器特有的文件和运营商名判断是否模拟器 */
    public static boolean isEmulator2(Context context) {
        // The qemu device nodes are checked first, because reading them needs no permission and no
        // service.
        if (new File("/dev/qemu_pipe").exists() || new File("/dev/socket/qemud").exists()) {
            return true;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service gives false instead of throwing; the operator name is
        // compared ignoring case.
        return tm != null && "android".equalsIgnoreCase(tm.getNetworkOperatorName());
    }

    /** IMEI；没有权限（或 Android 10 起）取不到时为空串 */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw SecurityException or return null. Both end as "", through the
            // catch or the null check below.
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            LogUtils.w(TAG, "getIMEI: " + e);
            return "";
        }
    }

    /** wlan0 的 MAC 地址；取不到时为空串 */
    public static String getMAC(Context context) {
        try {
            // Scans the interfaces for the first one named wlan0 ignoring case. Any exception
            // during the scan ends in "".
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                // Returns as soon as wlan0 is found with no hardware address; the remaining
                // interfaces are not checked.
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // %02X prints each byte as two uppercase hex digits, negative bytes included;
                    // bytes {0x0A, (byte) 0xFF} become "0A:FF".
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "getMAC: " + e);
        }
        return "";
    }

    /** Android 上没有 IDFA，用 ANDROID_ID 代替 */
    public static String getIDFA(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getVersionName(Context context) {
        try {
            // Flag 0 asks for the package's basic info only. A missing package or null name both
            // give "".
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            // Reads the int versionCode field. Any failure gives 0, which CrashHandler then writes
            // into its log.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** 屏幕分辨率，如 "1080*1920" */
    public static String getResolution(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics counts the system bars as well. Width comes first, so portrait gives
        // "1080*1920" and landscape gives "1920*1080" on the same screen.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return dm.widthPixels + "*" + dm.heightPixels;
    }
}
