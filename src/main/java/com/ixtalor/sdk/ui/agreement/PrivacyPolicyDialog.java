/*
 * Shows a dialog that the user cannot cancel, which loads the service agreement and privacy policy
 * page in a WebView and closes from its confirm button. initView binds the views and turns on
 * JavaScript. initData loads the page and attaches WebView clients whose callbacks show and hide a
 * loading dialog. setDialogWindowSize resizes the root container from the current configuration in
 * initData, onResume and onConfigurationChanged.
 */
package com.ixtalor.sdk.ui.agreement;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.util.BigDecimalHelper;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.data.api.HostConstants;

/**
 * App用户隐私政策弹窗。
 */
public class PrivacyPolicyDialog extends BaseDialogFragment {

    /**
     * 服务协议和隐私政策说明
     */
    public static final String AGREEMENT = HostConstants.HOST + "/index/agreement";

    private TextView confirmView;

    private WebView webView;

    private FrameLayout webContainer;

    private LinearLayout rootContainer;

    /**
     * Confirm handler stored by setOnConfirmListener; while it is null the confirm button neither
     * calls anything nor closes the dialog.
     */
    private View.OnClickListener listener;

    private LoadingDialogWrapper loadingDialog;

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_privacy_policy";
    }

    @Override
    protected void initView(View view) {
        // Shown when a page starts loading and hidden on progress or finish, so it lives as long
        // as this view.
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        confirmView = findViewById(view, "xt_privacy_policy_confirm");
        confirmView.setSelected(true);
        webView = findViewById(view, "xt_privacy_policy");
        webContainer = findViewById(view, "xt_privacy_policy_container");
        rootContainer = findViewById(view, "xt_root_container");

        WebSettings settings = webView.getSettings();
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setJavaScriptEnabled(true);

    }

    @Override
    protected void initData() {
        // With cancel disabled, back press and outside taps do not close the dialog, leaving the
        // confirm button as the way out.
        setCancelable(false);
        setDialogWindowSize(getResources().getConfiguration());

        webView.loadUrl(AGREEMENT);

        // 设置WebChrome，拦截进度回调
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Hides the loading dialog on every progress update, so it can close before
                // onPageFinished fires.
                loadingDialog.dismiss();
            }

        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书错误时不继续加载
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingDialog.dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed only after the listener runs; without a listener the
                // click is ignored.
                if (listener != null) {
                    listener.onClick(v);
                    dismissAllowingStateLoss();
                }
            }
        });
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    private void setDialogWindowSize(Configuration newConfig) {
        // Returns early when called before initView has bound the containers.
        if (getActivity().getWindow() == null || webContainer == null) {
            return;
        }
        boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        // Portrait uses 75% of the screen width and landscape 50%; for example a 400 dp wide
        // portrait screen gives 300 dp, and intValue drops any fraction.
        float widthRatio = isPortrait ? 0.75f : 0.5f;
        int width = BigDecimalHelper.multiplyOperation(newConfig.screenWidthDp, widthRatio).intValue();
        float heightRatio = 0.75f;
        int height = BigDecimalHelper.multiplyOperation(newConfig.screenHeightDp, heightRatio).intValue();
        // Sizes are worked out in dp and turned into pixels only here, so the ratios do not depend
        // on screen density.
        rootContainer.getLayoutParams().width = DisplayHelper.dp2px(getActivity(), width);
        rootContainer.getLayoutParams().height = DisplayHelper.dp2px(getActivity(), height);
        setGravity(Gravity.CENTER);
        // Posting waits until the new layout params have been applied, so getWidth and getHeight
        // return the measured pixel size that setDialogWidthAndHeight receives.
        rootContainer.post(new Runnable() {
            @Override
            public void run() {
                setDialogWidthAndHeight(rootContainer.getWidth(), rootContainer.getHeight());
            }
        });
    }

}
