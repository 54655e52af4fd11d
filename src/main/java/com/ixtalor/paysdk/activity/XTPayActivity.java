/*
 * Shows a payment page in a WebView, built from HTML fragments passed in the intent, and reports
 * the outcome to the SDK callback and to the calling screen. The page script calls android.payRes
 * with a JSON text whose code is stored in payRes, then android.payResConfirm ends the screen as
 * success when that code is "1", else as failure. The hardware back key asks to confirm abandoning
 * when no result has arrived, otherwise it reports the stored result. Both outcomes pass "1" or
 * "0" to XTPayModel's callback and set result code 666 with a pay_result extra before finishing.
 */
package com.ixtalor.paysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.pay.PayInfo;
import com.ixtalor.paysdk.bean.pay.XTPayModel;
import com.ixtalor.paysdk.dialog.ConfirmDialog;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//支付界面
public class XTPayActivity extends XTBaseActivity {

    private static String TAG = XTPayActivity.class.getSimpleName();

    private Context mContext;
    private WebView webView;
    private RelativeLayout rlBack;
    //确认放弃支付对话框
    private ConfirmDialog confirmDialog;
    private String orderNumber = "";
    //支付回调结果
    private String payRes = "";
    private String mPayRes = "";
    private String payUrl = "";
    /**
     * Sent as the Referer header on every in-page navigation that shouldOverrideUrlLoading loads.
     */
    private String referer = "http://pay.example";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_pay"));
        mContext = this;
        webView = findViewById(getId("xt_pay_web_view"));
        rlBack = findViewById(getId("xt_pay_rl_back"));

        //接收Intent参数
        Intent intent = getIntent();
        if (intent != null) {
            // Each PayInfo's result is an HTML body; every pass reconfigures the WebView and loads
            // again, so with two entries the second page replaces the first.
            ArrayList<PayInfo> payUrlList = (ArrayList<PayInfo>) intent.getSerializableExtra("payUrlList");
            for (int i = 0; i < payUrlList.size(); i++) {
                payUrl = payUrlList.get(i).getResult();
                WebSettings webSettings = webView.getSettings();

                // Script must run for the page to call the android interface and JSMethod.
                webSettings.setJavaScriptEnabled(true);
                webSettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setAppCacheEnabled(true);//可以读取缓存
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                webSettings.setSupportZoom(false);
                webSettings.setBuiltInZoomControls(false);
                webSettings.setDisplayZoomControls(false);
                webSettings.setDomStorageEnabled(true);
                //js接口
                webView.addJavascriptInterface(new JavaScriptInterface(), "android");
                //不加载Mixed内容（https页面里的http资源）
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
                } else {
                    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                }
                String htmlData = getHtmlData(payUrlList.get(i).getResult());
                // The body is wrapped by getHtmlData and loaded with no base URL.
                webView.loadDataWithBaseURL(null, htmlData, "text/html;charset=utf-8", "utf-8", null);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Map<String, String> extraHeaders = new HashMap<>();
                        extraHeaders.put("Referer", referer);
                        try {
                            // Custom-scheme links go to whichever app handles them; if starting it
                            // throws, false lets the WebView handle the link itself.
                            if (url.startsWith("weixin://") //微信
                                    || url.startsWith("alipays://") //支付宝
                                    || url.startsWith("mailto://") //邮件
                                    || url.startsWith("tel://")) {//电话
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                                return true;
                            }
                        } catch (Exception e) {
                            return false;
                        }
                        // Every other link stays in this WebView, loaded with the Referer header.
                        view.loadUrl(url, extraHeaders);
                        return true;
                    }

                    //页面加载完成时JS反调
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // Calls the page's JSMethod after each finished load, redirects included.
                        webView.loadUrl("javascript:JSMethod(' ')");
                    }
                });
            }
        }
        //返回点击
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back button finishes without calling the SDK callback or setting a
                // result, unlike the hardware back key.
                finish();
            }
        });
    }

    /**
     * Only adds html tags around the fragment; no head or charset markup is added.
     */
    private String getHtmlData(String bodyHTML) {
        String head = "<html>";
        String end = "</html>";
        String html = head + bodyHTML + end;
        return html;
    }


    //返回按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Empty payRes means no result yet: confirming reports failure, cancelling only closes
            // the dialog.
            if (TextUtils.isEmpty(payRes)) {
                confirmDialog = new ConfirmDialog.Builder().setTtile("提示")
                        .setContent("确认放弃支付")
                        .setOnConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (confirmDialog != null) {
                                    confirmDialog.dismiss();
                                }
                                failCallback();
                            }
                        })
                        .setOnCancleListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (confirmDialog != null) {
                                    confirmDialog.dismiss();
                                }
                            }
                        })
                        .show(mContext, getFragmentManager());
            } else if (payRes.equals("1")) {
                //成功回调
                successCallback();
            } else {
                //失败回调
                failCallback();
            }
        }
        return false;
    }

    /**
     * 支付失败回调
     */
    private void failCallback() {
        // The SDK listener is told "0" before the caller receives result 666 with pay_result "0".
        XTPayModel.Instance().getPck().callback("0");
        Intent intent = new Intent();
        intent.putExtra("pay_result", "0");
        setResult(666, intent);
        finish();
    }

    /**
     * 支付成功回调
     */
    private void successCallback() {
        XTPayModel.Instance().getPck().callback("1");
        Intent intent = new Intent();
        intent.putExtra("pay_result", "1");
        setResult(666, intent);
        finish();
    }

    //供网页JS调用的接口
    public class JavaScriptInterface {
        /**
         * Methods need this annotation to be callable from page script on API 17 and later.
         */
        @JavascriptInterface
        public void payRes(String str) {
            LogUtils.i(TAG, "支付结果回调payRes： " + str);
            try {
                // fromHtml turns entities back into characters, e.g. {&quot;code&quot;:1} becomes
                // {"code":1}, so the text parses as JSON.
                String resultStr = Html.fromHtml(str).toString();
                JSONObject resJson = new JSONObject(resultStr);
                int code = resJson.optInt("code");
                String msg = resJson.optString("msg");
                // A missing code becomes "0"; a parse error leaves payRes unchanged.
                payRes = code + "";
                LogUtils.i(TAG, "支付结果回调payRes2： " + resultStr + "   code:" + code + "   msg:" + msg);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.i(TAG, "支付结果回调：转码失败 ");
            }
        }

        @JavascriptInterface
        public void payResConfirm() {

            // If the page confirms before sending payRes, payRes is still empty and the payment is
            // reported as failed.
            if (payRes.equals("1")) {
                //成功回调
                successCallback();
            } else {
                //失败回调
                failCallback();
            }
        }
    }
}
