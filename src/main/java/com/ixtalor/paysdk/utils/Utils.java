/*
 * Stateless static helpers used across the SDK. The identity-card validators share parseBirthday
 * for the birth date. Login records are one JSON array string kept in ConfigUtils: getLoginRecord
 * parses it into an ordered map, and both saveLoginRecord overloads rewrite the whole string.
 * downLoadApk saves into getCacheDir and gives the finished file to the installer through
 * getFileUri, the same pair LQRPhotoSelectUtils uses for photos.
 */
package com.ixtalor.paysdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * SDK 的静态工具：输入校验（手机号、账号、密码、姓名、身份证）、身份证信息、本地登录记录、
 * 图片加载、时间格式、屏幕尺寸、版本号、更新包下载安装。
 */
public class Utils {

    private static final String TAG = "Utils";
    /** ConfigUtils 里保存登录记录的键，值为 [{"username":..,"password":..},...]，最近登录的在前 */
    private static final String KEY_LOGIN_RECORD = "login_record";
    /** 账号、密码：6-15 位字母、数字或下划线（与 TransparencyActivity.checkLogin 相同） */
    private static final Pattern ACCOUNT_PASSWORD = Pattern.compile("^[a-zA-Z0-9_]{6,15}$");
    /**
     * Eleven digits: a 1, then 3 to 9, then nine more digits. "13800000000" matches; "12000000000"
     * does not.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /** 中文姓名，少数民族姓名可用间隔号 */
    private static final Pattern CHINESE_NAME = Pattern.compile("^[\\u4e00-\\u9fa5]+([·•][\\u4e00-\\u9fa5]+)*$");
    /**
     * Checks only the shape: 17 digits with no leading zero, then a digit or X. The date and check
     * digit are tested in isLegalId.
     */
    private static final Pattern ID_CARD = Pattern.compile("^[1-9]\\d{16}[0-9Xx]$");
    /**
     * One weight for each of the first 17 digits. isLegalId uses the weighted sum mod 11 as an
     * index into ID_CHECK_CODES.
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by remainder: remainder 0 expects '1', 2 expects 'X', 10 expects '2'.
     */
    private static final String ID_CHECK_CODES = "10X98765432";

    /** 中国大陆 11 位手机号 */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /** 密码：6-15 位字母、数字或下划线 */
    public static boolean verifyPassword(String password) {
        return password != null && ACCOUNT_PASSWORD.matcher(password).matches();
    }

    /** 账号：6-15 位字母、数字或下划线，或手机号 */
    public static boolean verifyAccount(String account) {
        return account != null && (ACCOUNT_PASSWORD.matcher(account).matches() || isMobileNO(account));
    }

    /** 真实姓名：2-20 个汉字（可含间隔号） */
    public static boolean isLegalName(String name) {
        // The length counts separator dots too, and the regex forbids a dot at either end or two
        // in a row.
        return name != null && name.length() >= 2 && name.length() <= 20 && CHINESE_NAME.matcher(name).matches();
    }

    /** 18 位居民身份证号：出生日期有效且不晚于今天，末位校验码正确（x 大小写均可） */
    public static boolean isLegalId(String idCard) {
        if (idCard == null || !ID_CARD.matcher(idCard).matches()) {
            return false;
        }
        Date birthday = parseBirthday(idCard);
        // The parsed date is midnight at the start of that day, so a birthday of today still
        // passes.
        if (birthday == null || birthday.after(new Date())) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Subtracting '0' is safe because ID_CARD has already ensured the first 17 characters
            // are digits.
            sum += (idCard.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // Upper-casing the last character lets a lower-case x match the 'X' in ID_CHECK_CODES.
        return ID_CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17));
    }

    /**
     * 由 18 位身份证号得出 "birthday"（yyyy-MM-dd）、"age"（周岁，整数文本）、"sex"（男/女）。
     * 号码不是 18 位或出生日期无效时 birthday、sex 为 ""，age 为 "0"。
     */
    public static HashMap<String, String> getBirAgeSex(String idCard) {
        HashMap<String, String> map = new HashMap<>();
        map.put("birthday", "");
        map.put("age", "0");
        map.put("sex", "");
        // Only the length is checked here. Non-digit dates are rejected inside parseBirthday by
        // its strict parse.
        Date birthday = idCard == null || idCard.length() != 18 ? null : parseBirthday(idCard);
        if (birthday == null) {
            return map;
        }
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        Calendar now = Calendar.getInstance();
        // Takes the year difference and subtracts one if this year's birthday has not come yet.
        // Born a year 24 earlier, one day later in the same month, gives 24 − 1 = 23.
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        map.put("birthday", new SimpleDateFormat("yyyy-MM-dd").format(birthday));
        // A birth date later than today would give a negative age; it is reported as 0.
        map.put("age", String.valueOf(Math.max(age, 0)));
        // The 17th digit decides sex: odd gives 男 and even gives 女.
        map.put("sex", (idCard.charAt(16) - '0') % 2 == 1 ? "男" : "女");
        return map;
    }

    /** 身份证第 7-14 位的出生日期，无效时为 null */
    private static Date parseBirthday(String idCard) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Strict parsing rejects impossible dates such as month 13 or day 30 of month 02, instead
        // of rolling them over.
        format.setLenient(false);
        try {
            Date date = format.parse(idCard.substring(6, 14));
            // Years before 1900 count as invalid even when the date parses.
            return Integer.parseInt(idCard.substring(6, 10)) < 1900 ? null : date;
        } catch (ParseException | NumberFormatException e) {
            return null;
        }
    }

    /** 保留前 keepHead 位和后 keepTail 位，中间每个字符换成 * */
    public static String getEncryptCode(String s, int keepHead, int keepTail) {
        if (s == null) {
            return "";
        }
        // Strings too short to hide anything come back unchanged. "13812345678" with 3 and 4 gives
        // "138****5678".
        if (s.length() <= keepHead + keepTail) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.substring(0, keepHead));
        for (int i = keepHead; i < s.length() - keepTail; i++) {
            sb.append('*');
        }
        return sb.append(s.substring(s.length() - keepTail)).toString();
    }

    /** 本地登录记录：用户名→密码，按最近登录在前排序；没有时为空表 */
    public static Map<String, String> getLoginRecord(ConfigUtils config) {
        Map<String, String> map = new LinkedHashMap<>();
        try {
            // A missing key parses as an empty array. Malformed JSON is caught, and only the
            // entries read before the error are kept.
            JSONArray array = new JSONArray(config.getString(KEY_LOGIN_RECORD, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // optString gives "" for missing fields. A repeated username keeps its first
                // position but takes the later password.
                map.put(item.optString("username"), item.optString("password"));
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "登录记录解析异常：" + e);
        }
        return map;
    }

    /** 记下一次登录：该用户移到最前（用户名为空时不记） */
    public static void saveLoginRecord(ConfigUtils config, String userName, String password) {
        if (TextUtils.isEmpty(userName)) {
            return;
        }
        Map<String, String> old = getLoginRecord(config);
        // Removing first and then putting the user in a new map first moves them to the front:
        // records a, b, c with a login by b become b, a, c.
        old.remove(userName);
        Map<String, String> map = new LinkedHashMap<>();
        map.put(userName, password == null ? "" : password);
        map.putAll(old);
        saveLoginRecord(config, map);
    }

    /** 用 map（按其迭代顺序）整体覆盖登录记录 */
    public static void saveLoginRecord(ConfigUtils config, Map<String, String> map) {
        JSONArray array = new JSONArray();
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                JSONObject item = new JSONObject();
                item.put("username", entry.getKey());
                item.put("password", entry.getValue() == null ? "" : entry.getValue());
                array.put(item);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "登录记录保存异常：" + e);
        }
        // The whole record is replaced by this string, so the given map's order becomes the stored
        // order.
        config.put(KEY_LOGIN_RECORD, array.toString());
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncation rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void fillImage(ImageView imageView, String url) {
        x.image().bind(imageView, url, BitmapHelper.getBitmapUtils());
    }

    public static String getCurrentTime(String pattern) {
        // The pattern is applied in the default locale and time zone of the device.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** yyyy-MM-dd */
    public static String getDataYMD(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getWindowHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 版本号文本：名为 key 的字符串资源（如 sdk_version），没有时为应用的 versionName
     */
    public static String getVersion(Context context, String key) {
        // An id of 0 means no string resource has that name in the app.
        int id = XTInflaterUtils.getString(context, key);
        if (id != 0) {
            return context.getString(id);
        }
        return DeviceManagerUtil.getVersionName(context);
    }

    /**
     * 下载更新包到缓存目录，下载中 progressView 不可点并显示进度，下载完成后打开安装界面
     */
    public static void downLoadApk(final Context context, String url, String fileName, final View progressView) {
        // Progress text appears only when the view is a TextView; other views are just disabled
        // during the download.
        final TextView tvProgress = progressView instanceof TextView ? (TextView) progressView : null;
        File file = new File(getCacheDir(context), fileName);
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(file.getAbsolutePath());
        params.setAutoResume(false);
        if (progressView != null) {
            progressView.setEnabled(false);
        }
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
                if (tvProgress != null) {
                    tvProgress.setText("正在下载...");
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // The total > 0 check avoids dividing by zero when the server gives no length; 512
                // of 2048 bytes shows 25%.
                if (tvProgress != null && total > 0) {
                    tvProgress.setText("正在下载 " + (current * 100 / total) + "%");
                }
            }

            @Override
            public void onSuccess(File result) {
                LogUtils.i(TAG, "下载完成：" + result.getAbsolutePath());
                if (tvProgress != null) {
                    tvProgress.setText("下载完成");
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(getFileUri(context, result), "application/vnd.android.package-archive");
                // NEW_TASK is required when context is not an Activity. The read grant lets the
                // installer open the FileProvider Uri.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "下载失败：" + ex);
                ToastUtil.show(context, "下载失败，请重试");
                if (tvProgress != null) {
                    tvProgress.setText("重新下载");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after success, error and cancel alike, so the view is always enabled again.
                if (progressView != null) {
                    progressView.setEnabled(true);
                }
            }
        });
    }

    /** 放拍照图片和更新包的目录：外部缓存目录，没有时为应用缓存目录（都在 res/xml/xt_file_paths.xml 里） */
    public static File getCacheDir(Context context) {
        // getExternalCacheDir returns null when shared storage is not available, hence the
        // internal fallback.
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    /**
     * 交给别的应用（相机、安装器）的文件 Uri：Android 7 起为 FileProvider 的 content://
     * （authority 为 包名 + ".fileprovider"，见 AndroidManifest），之前为 file://
     */
    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // getUriForFile throws IllegalArgumentException for a file outside the provider's
            // configured paths, so files must come from getCacheDir.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
