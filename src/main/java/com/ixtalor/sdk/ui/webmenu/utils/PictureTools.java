/*
 * Lets a web page change the player's avatar in chained asynchronous steps. An image is picked
 * through the SDK and compressed with LuBan, and the original file is used if compression returns
 * null. The file is uploaded with the account token, and the returned URL is then posted to
 * uploadPortrait. When that last request succeeds, the page's update function is called with the
 * URL as a quoted string argument.
 */
package com.ixtalor.sdk.ui.webmenu.utils;

import android.app.Activity;
import android.webkit.WebView;

import com.ixtalor.sdk.core.compress.LuBan;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.open.api.OnPictureSelectedCallbacks;
import com.ixtalor.sdk.ui.account.AccountCallback;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.webmenu.js.MenuJavascript;

import org.json.JSONArray;

import java.io.File;
import java.util.HashMap;

/**
 * 网页菜单的修改头像：选择图片，压缩上传后设为头像，再通知网页
 */
public class PictureTools {

    private static final PictureTools INSTANCE = new PictureTools();

    public static PictureTools getInstance() {
        return INSTANCE;
    }

    public void showPicture(final WebView webView, final Activity activity) {
        XTSDKApi.with().showPicture(new OnPictureSelectedCallbacks() {
            @Override
            public void onResult(File file) {
                try {
                    File compressed = LuBan.with(activity).get(file.getAbsolutePath());
                    upload(compressed != null ? compressed : file, webView, activity);
                } catch (Exception e) {
                    // An exception from compression or from starting the upload is only logged,
                    // and the page hears nothing.
                    LogHelper.e("修改头像异常：" + e.getMessage());
                }
            }
        });
    }

    private void upload(File file, final WebView webView, final Activity activity) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("token", AccountManager.with().getToken());
        ClientRequest.with().upload(params, file, new AccountCallback(activity) {
            @Override
            protected void onResult(Object data) {
                // Takes the first element of a JSONArray result as the portrait URL. Any other
                // result shape gives "", which is still posted.
                final String portrait = data instanceof JSONArray ? ((JSONArray) data).optString(0) : "";
                // Reuses the same map, so the second request sends both token and portrait.
                params.put("portrait", portrait);
                ClientRequest.with().post(HostConstants.uploadPortrait, params, new AccountCallback(activity) {
                    @Override
                    protected void onResult(Object data) {
                        webView.loadUrl("javascript:" + MenuJavascript.UPDATE_IMAGE_SUCCESS + "('" + portrait + "')");
                    }
                });
            }
        });
    }
}
