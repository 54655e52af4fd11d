/*
 * Shows a full-screen dialog whose WebView renders payment HTML taken from the OrderPayUrl list in
 * its arguments, and reports a result of 1 or 0 through OnPayResultCallback before it dismisses.
 * PaymentWebClient forwards page start and finish to this fragment, which shows and hides a
 * loading dialog. It hands alipay, weixin, mailto and tel URLs to onStartThirdPayApplication,
 * which opens them as intents. The page reports back through the bridge named android: payRes
 * stores a code in payResultCode, and payResConfirm finishes with it. Closing with the toolbar or
 * the back key reads the same field and asks for confirmation while it is still -1.
 */
package com.ixtalor.sdk.ui.payment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtalor.sdk.BuildConfig;
import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.task.TaskControllerImpl;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.StatusBarHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.common.MsgAlertDialog;
import com.ixtalor.sdk.ui.data.model.OrderPayUrl;
import com.ixtalor.sdk.ui.payment.callback.OnPayResultCallback;
import com.ixtalor.sdk.ui.payment.callback.OnWebPayCallbacks;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 支付 WebView
 */
public class WebPayFragment extends BaseDialogFragment implements OnWebPayCallbacks {

    private static final String UTF_8 = "UTF-8";
    private static final String URI_MIME_TYPE = "text/html;charset=utf-8";

    private WebView webView;
    private LoadingDialogWrapper loadingDialog;
    private OnPayResultCallback onPayResultCallbacks;

    /**
     * Copies into an ArrayList because Bundle stores parcelable lists only as ArrayList; the key
     * must match the one initData reads.
     */
    public static Bundle toBundle(List<OrderPayUrl> list) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("order_pay_params", new ArrayList<>(list));
        return bundle;
    }

    public void setOnPayResultCallbacks(OnPayResultCallback onPayResultCallbacks) {
        this.onPayResultCallbacks = onPayResultCallbacks;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_activity_web_pay";
    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.FullScreen.AlertDialog";
    }

    @Override
    protected void initView(View view) {
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        // 关闭按钮
        MaterialToolBar xt_pay_toolbar = findViewById(view, "xt_pay_toolbar");
        xt_pay_toolbar.setTitle("支付订单");
        xt_pay_toolbar.setTitleSize(16);
        xt_pay_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOnBackCallback();
            }
        });
        // 支付页面
        webView = findViewById(view, "xt_pay_web_view");
        WebSettings webSettings = webView.getSettings();
        webView.getSettings().setJavaScriptEnabled(true);
        // Compatibility mode lets the page load some insecure http content instead of blocking all
        // of it.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // The page reaches payRes and payResConfirm under the name android, which needs the
        // JavaScript enabled just above.
        webView.addJavascriptInterface(new JavaScriptInterface(), "android");
        // 文字自动缩放排版
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        // Remote inspection of the WebView is on only in debug builds.
        WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
        PaymentWebClient paymentWebClient = new PaymentWebClient();
        paymentWebClient.setOnWebPayCallbacks(this);
        webView.setWebViewClient(paymentWebClient);
        // Key events reach the dialog, not the activity, so back is caught here; returning true
        // stops the default cancel and sends back through the same path as the toolbar button.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // 拦截返回键
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    setOnBackCallback();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        setDialogWindowSize();
        // Missing arguments fall back to an empty bundle, so the list read is null and nothing is
        // loaded.
        Bundle arguments = getArguments() != null ? getArguments() : Bundle.EMPTY;
        ArrayList<OrderPayUrl> orders = arguments.getParcelableArrayList("order_pay_params");
        if (orders == null) {
            return;
        }
        for (int i = 0; i < orders.size(); i++) {
            String data = "<html>" + orders.get(i).getResult() + "</html>";
            LogHelper.d("支付url："+data);
            // Each result is wrapped in html tags and loaded with a null base URL, which WebView
            // treats as about:blank; every pass loads into the same WebView.
            webView.loadDataWithBaseURL(null, data, URI_MIME_TYPE, UTF_8, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window size and background are reapplied here and on configuration change so the
        // dialog stays full screen and white.
        setDialogWindowSize();
    }

    private void setOnBackCallback() {
        // -1 means the page has not reported yet; any other code skips the prompt, and only 1 is
        // reported as success. Example: after payRes stores 2, back reports 0 without asking.
        if (payResultCode == -1) {
            new MsgAlertDialog.Builder()
                    .setTitle("提示")
                    .setMessage("确认放弃支付？")
                    .setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming abandonment reports 0 and dismisses; cancelling the
                            // prompt leaves the payment page open.
                            setPayResult(0);
                        }
                    })
                    .show(getFragmentManager());
        } else {
            setPayResult(payResultCode == 1 ? 1 : 0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            // The WebView is torn down and nulled together with the view tree it belongs to.
            webView.clearCache(true);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Reports before dismissing; with no callback set, the dialog just closes.
     */
    private void setPayResult(int result) {
        if (onPayResultCallbacks != null) {
            onPayResultCallbacks.onPayResult(result);
        }
        dismiss();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize();
    }

    private void setDialogWindowSize() {
        Window window = getDialog().getWindow();
        if (window != null) {
            StatusBarHelper.translucent(window,Color.WHITE);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
    }

    /**
     * Shared by the bridge and the back handling: -1 until payRes runs, then the page's code, or 0
     * if the code is missing or parsing fails.
     */
    private int payResultCode = -1;
    public class JavaScriptInterface {
        @JavascriptInterface
        public void payRes(String str) {
            try {
                // Html.fromHtml turns entity-escaped text such as &quot; back into plain
                // characters before the JSON parse.
                String content = Html.fromHtml(str).toString();
                JSONObject jsonObject = new JSONObject(content);
                payResultCode = jsonObject.optInt("code", 0);
                String msg = jsonObject.optString("msg");
                LogHelper.d("支付结果回调payRes2： " + content + "   code:" + payResultCode + "   msg:" + msg);
            } catch (Exception e) {
                // A failed parse counts as a known non-success, so a later back press reports 0
                // without the confirmation prompt.
                payResultCode = 0;
                LogHelper.d("支付结果回调：转码失败 ");
            }
        }
        @JavascriptInterface
        public void payResConfirm() {
            // The page calls in on the WebView's bridge thread; the result and dismiss go to the main thread.
            TaskControllerImpl.with().post(new Runnable() {
                @Override
                public void run() {
                    // Only a stored code of 1 counts as paid; -1 when payRes never ran, 0 and any
                    // other code all report 0.
                    setPayResult(payResultCode == 1 ? 1 : 0);
                }
            });
        }
    }

    @Override
    public void onStart(WebView view, String url, Bitmap favicon) {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    @Override
    public void onFinished(WebView view, String url) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean onStartThirdPayApplication(String url, String msg) {
        try {
            LogHelper.d("启动第三方支付应用");
            Intent intent;
            // From API 22 the URL is parsed as an intent URI, which also handles the intent: and
            // android-app: forms and falls back to a view intent; older versions just view the
            // URI.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP_MR1) {
                intent= Intent.parseUri(url , Intent.URI_ANDROID_APP_SCHEME);
            }else {
                intent=new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            // NEW_TASK lets the payment app start as its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            LogHelper.d("启动第三方支付应用异常："+msg);
            // Any failure to start, such as no app handling the URL, shows the app-specific
            // message passed in by PaymentWebClient.
            ToastHelper.show(msg);
        }
        // Always returns true, so the WebView never tries to load the app scheme itself, whether
        // or not the launch worked.
        return true;
    }

    /**
     * Static, so it reaches the fragment only through the callbacks set on it.
     */
    private static class PaymentWebClient extends WebViewClient {

        private OnWebPayCallbacks callbacks;

        public void setOnWebPayCallbacks(OnWebPayCallbacks callbacks) {
            this.callbacks = callbacks;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("支付重定向",url);
            if (callbacks == null) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            // Prefixes are tested in order; a URL that matches none falls through to the default
            // WebViewClient handling, which loads it in this WebView.
            if (url.startsWith("alipays://") || url.startsWith("alipay")) {
                return callbacks.onStartThirdPayApplication(url, "未检测到支付宝客户端，请安装后重试。");
            } else if (url.startsWith("weixin://") || url.startsWith("weixin")) {
                return callbacks.onStartThirdPayApplication(url, "未检测到微信客户端，请安装后重试。");
            } else if (url.startsWith("mailto://") || url.startsWith("tel://")) {
                return callbacks.onStartThirdPayApplication(url, "设备未安装该支付方式应用");
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (callbacks != null) {
                callbacks.onStart(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // After every finished page, including redirects within the payment flow, calls the
            // page's JSMethod function with a single space.
            view.loadUrl("javascript:JSMethod(' ')");
            if (callbacks != null) {
                callbacks.onFinished(view, url);
            }
        }
    }
}
