/*
 * Shows one information item by loading a server-supplied link into a WebView. onCreate reads a
 * GameActivity and an AdvisoryBean from the launching intent, binds the views, wires the back
 * button, and then posts the bean's id to the server. The network callback takes the href from the
 * reply and loads it into the WebView. The back button does not finish this activity; it asks the
 * GameActivity to hide its full-screen frame layout.
 */
package com.ixtalor.paysdk.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.AdvisoryBean;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * @Description 资讯信息
 */
public class AdvisoryInfoActivity extends XTBaseActivity {
    private static String TAG = "AdvisoryInfoActivity";
    private TextView tvBack;
    /**
     * Taken from the "gameContext" serializable extra; the back click calls it with no null check,
     * so the extra must be present.
     */
    private GameActivity gameActivity;
    private WebView webView;
    private AdvisoryBean advisoryBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_advisory_info"));

        // Both extras must be read before initData runs, because initData dereferences
        // advisoryBean right away.
        gameActivity = (GameActivity) getIntent().getSerializableExtra("gameContext");
        advisoryBean = (AdvisoryBean) getIntent().getSerializableExtra("advisoryBean");

        // initView must come before initListener, since the listener is set on the tvBack found
        // here.
        initView();//控件初始化
        initListener();//添加监听器
        initData();//获取网络数据
    }

    /**
     * 控件初始化
     */
    private void initView() {
        tvBack = findViewById(getId("xt_tv_back"));
        webView = findViewById(getId("xt_advisory_web_view"));

    }

    /**
     * 添加监听器
     */
    private void initListener() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gameActivity.hideFrameLayoutFull();
            }
        });
    }

    /**
     * 获取网络数据
     */
    private void initData() {
        Map<String, String> map = new HashMap<>();
        // Concatenating with "" turns the id into a String, e.g. id 12 becomes "12".
        map.put("information_id", advisoryBean.getId() + "");
        // The last argument is the tag that comes back in the callback, so it must match
        // the check in onSuccess.
        HttpCom.POST(NetRequestURL.getInformationContent, mNetworkCallback, map, "getInformationContent");
    }

    NetWorkCallback mNetworkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String response, String tag) {
            // Replies with any other tag are ignored.
            if (tag.equals("getInformationContent")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    // Only code 1 loads the page; any other code leaves the WebView empty with
                    // nothing logged.
                    if (code == 1) {
                        // optJSONObject returns null when "data" is absent, and the catch below
                        // only handles JSONException, so a code 1 reply must carry a data object.
                        String href = jsonObject.optJSONObject("data").optString("href");
                        WebSettings webSettings = webView.getSettings();
                        webSettings.setJavaScriptEnabled(true);  //支持js
                        webSettings.setUseWideViewPort(true);  //将图片调整到适合webView的大小
                        webSettings.setLoadWithOverviewMode(true);
                        webSettings.setAppCacheEnabled(true); //缓存
                        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
                        webSettings.setSupportZoom(false); //不支持缩放
                        webSettings.setBuiltInZoomControls(false);
                        webSettings.setDisplayZoomControls(false);
                        webSettings.setDomStorageEnabled(true); //开启DOM storage API 功能
                        // setMixedContentMode exists only from API 21, so the guard keeps older
                        // devices from calling it. A secure page loads no plain-HTTP script or
                        // resource.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                        }
                        webView.setHorizontalScrollBarEnabled(false);//水平不显示滚动条
                        webView.setVerticalScrollBarEnabled(false); //垂直不显示滚动条
                        webView.setScrollbarFadingEnabled(true); //当不需要滚动时滚动条是否隐藏，默认隐藏
                        webView.loadUrl(href);
                    }
                } catch (JSONException e) {
                    // A malformed reply is logged and the WebView stays blank.
                    e.printStackTrace();
                    LogUtils.logerE(TAG, "资讯详情数据解析异常:" + e.getMessage());
                }
            }
        }

        @Override
        public void onFailure(String error, String tag) {
            // Network failures and cancellations are only logged; the user sees no message.
            LogUtils.logerI(TAG, tag + "：" + error);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            LogUtils.logerI(TAG, tag + "请求取消");
        }
    };

}
