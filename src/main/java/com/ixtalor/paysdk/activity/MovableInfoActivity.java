/*
 * Shows one activity announcement by loading a server-supplied link into a WebView. onCreate reads
 * a GameActivity ("gameContext") and a MovableBean ("movableBean") from the launching intent, wires
 * the back button and posts the bean's id as movable_id. The reply's data.href is loaded into the
 * WebView. The back button does not finish this activity; it asks the GameActivity to hide its
 * full-screen frame layout.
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
import com.ixtalor.paysdk.bean.MovableBean;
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
 * @Description 活动公告详情
 */
public class MovableInfoActivity extends XTBaseActivity {
    private static String TAG = "MovableInfoActivity";
    private TextView tvBack;
    private GameActivity gameActivity;
    /**
     * Gets its settings and URL only once a successful reply arrives.
     */
    private WebView webView;
    private MovableBean movableBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_movable_info"));

        // Both extras are read before initData, which needs movableBean's id at once; gameActivity
        // is used only when the back row is tapped.
        gameActivity = (GameActivity) getIntent().getSerializableExtra("gameContext");
        movableBean = (MovableBean) getIntent().getSerializableExtra("movableBean");

        // initView has to come first: the listener is set on tvBack and the reply handler writes
        // to webView.
        initView();//控件初始化
        initListener();//添加监听器
        initData();//获取网络数据
    }

    /**
     * 控件初始化
     */
    private void initView() {
        tvBack = findViewById(getId("xt_tv_back"));
        webView = findViewById(getId("xt_movable_web_view"));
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
        // The id goes as a decimal string, e.g. 12 becomes "12".
        map.put("movable_id", movableBean.getId() + "");
        HttpCom.POST(NetRequestURL.getMovableContent, mNetworkCallback, map, "getMovableContent");
    }

    /**
     * Serves the single request of initData; the tag passed there selects the branch below.
     */
    NetWorkCallback mNetworkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String response, String tag) {
            // Only the getMovableContent tag is handled; other tags are ignored.
            if (tag.equals("getMovableContent")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    // A code other than 1 is ignored without a message, leaving the WebView empty.
                    if (code == 1) {
                        String href = jsonObject.optJSONObject("data").optString("href");
                        WebSettings webSettings = webView.getSettings();
                        // The settings are applied on each successful reply, before loadUrl, so
                        // they hold for that load.
                        webSettings.setJavaScriptEnabled(true);  //支持js
                        webSettings.setUseWideViewPort(true);  //将图片调整到适合webView的大小
                        webSettings.setLoadWithOverviewMode(true);
                        webSettings.setAppCacheEnabled(true); //缓存
                        // With LOAD_NO_CACHE the page is fetched from the network on each load
                        // even though the app cache is switched on.
                        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
                        webSettings.setSupportZoom(false); //不支持缩放
                        webSettings.setBuiltInZoomControls(false);
                        webSettings.setDisplayZoomControls(false);
                        webSettings.setDomStorageEnabled(true); //开启DOM storage API 功能
                        // setMixedContentMode exists only from API 21, hence the version check;
                        // NEVER_ALLOW blocks plain-http content inside an https page.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                        }
                        webView.setHorizontalScrollBarEnabled(false);//水平不显示滚动条
                        webView.setVerticalScrollBarEnabled(false); //垂直不显示滚动条
                        webView.setScrollbarFadingEnabled(true); //当不需要滚动时滚动条是否隐藏，默认隐藏
                        webView.loadUrl(href);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.logerE(TAG, "活动公告详情数据解析异常:" + e.getMessage());
                }
            }
        }

        @Override
        public void onFailure(String error, String tag) {
            // Failures and cancels are only logged; the user sees no message and the WebView stays
            // empty.
            LogUtils.logerI(TAG, tag + "：" + error);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            LogUtils.logerI(TAG, tag + "请求取消");
        }
    };

}
