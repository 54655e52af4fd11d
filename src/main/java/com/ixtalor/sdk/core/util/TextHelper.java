/*
 * Static text utilities: empty checks, reading an EditText, phone and password checks handed to
 * Utils, random lowercase-and-digit codes, and a clipboard copy followed by a callback.
 */
package com.ixtalor.sdk.core.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import com.ixtalor.paysdk.utils.Utils;
import com.ixtalor.sdk.core.provider.ApplicationWrapper;

import java.util.Random;

/**
 * 文本工具
 */
public class TextHelper {

    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";

    private TextHelper() {
    }

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    public static String getEditText(EditText editText) {
        // An EditText can return a null Editable, which becomes an empty string here.
        return editText.getText() != null ? editText.getText().toString() : "";
    }

    /**
     * 手机号码：位数为len的大陆手机号
     */
    public static boolean isMobile(String mobile, int len) {
        // Null and wrong-length input are rejected before Utils.isMobileNO runs, so it only sees
        // non-null strings of exactly len characters.
        return mobile != null && mobile.length() == len && Utils.isMobileNO(mobile);
    }

    /**
     * 密码：6-15位字母、数字或下划线
     */
    public static boolean verifyPassword(String password) {
        return Utils.verifyPassword(password);
    }

    /**
     * 随机的小写字母与数字
     */
    public static String getRandomCode(int length) {
        // Each character is drawn on its own from the 36 in RANDOM_CHARS; a length of 0 or less
        // skips the loop and returns an empty string.
        Random random = new Random();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
        }
        return builder.toString();
    }

    /**
     * 复制文本到剪贴板，完成后回调onCopied
     */
    public static void plainText(String text, Runnable onCopied) {
        ClipboardManager clipboard = (ClipboardManager) ApplicationWrapper.context()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        if (onCopied != null) {
            // onCopied runs synchronously on the caller's thread, right after the clip is set.
            onCopied.run();
        }
    }
}
