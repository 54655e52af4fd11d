/*
 * Shows one activity entry's title, date and content page, with the page in a WebView. onCreate
 * reads the entry and two host screens from Serializable Intent extras. initData then posts the
 * entry id with the login token, tagged "getSysActivityDet". onSuccess parses the reply, fills the
 * text views and loads the returned content string as a URL. The back row does not finish this
 * activity. It asks the host MessageActivity to hide its full-screen frame and reload, and also
 * reloads the ActiveActivity list when one was passed.
 */
package com.ixtalor.paysdk.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.PcenterActiveBean;
import com.ixtalor.paysdk.bean.PcenterActiveDetBean;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 活动详情
 */

public class ActiveDetActivity extends XTBaseActivity implements NetWorkCallback {
    private static final String TAG = "ActiveDetActivity";

    private LinearLayout back;

    private TextView title;
    private WebView content;
    private TextView time;

    private MessageActivity messageContext;
    /**
     * Optional. It is only used inside the messageContext null check, so it is refreshed only when
     * both hosts were passed in.
     */
    private ActiveActivity activeActivity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_active_det"));
        messageContext = (MessageActivity) getIntent().getSerializableExtra("messageContext");
        activeActivity = (ActiveActivity) getIntent().getSerializableExtra("messageContext2");
        // If this extra is missing, activeBean is null, initData sends nothing and the views stay
        // empty.
        activeBean = (PcenterActiveBean) getIntent().getSerializableExtra("activeBean");
        initView();
        initListener();
        initData();
    }

    private void initView() {
        back = findViewById(getId("xt_active_det_ll_back"));
        title = findViewById(getId("xt_active_det_tv_title"));
        content = findViewById(getId("xt_active_det_tv_content"));
        time = findViewById(getId("xt_active_det_tv_time"));

        // Back is handled only through the host screens. With no messageContext the tap does
        // nothing.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageContext != null) {
                    messageContext.hideFrameLayoutFull();
                   messageContext.initData();
                    if (activeActivity != null) {
                        activeActivity.initData();
                    }
                }
            }
        });

    }

    /**
     * Empty. The only listener is set in initView.
     */
    private void initListener() {

    }

    private PcenterActiveBean activeBean;

    /**
     * A request is sent only when both the entry and a non-empty token exist. article_id is the
     * entry id as a decimal string, so id 42 sends "42".
     */
    private void initData() {
        if (activeBean != null) {
            final LoginUserModel loginUser = LoginUserModel.getInstance();
            if (loginUser != null && !TextUtils.isEmpty(loginUser.getToken())) {
                HashMap<String, String> map = new HashMap<>();
                map.put("token", loginUser.getToken());
                map.put("article_id", activeBean.getId() + "");
                HttpCom.POST(NetRequestURL.getSysActivityDet, this, map, "getSysActivityDet");
            }
        }
    }


    /**
     * A reply whose code is not 1, or a JSON parse error, leaves the screen unchanged.
     */
    @Override
    public void onSuccess(String result, String tag) {
        LogUtils.e(TAG, "活动详情数据：" + result);
        if (tag.equals("getSysActivityDet")) {
            try {
                JSONObject json = new JSONObject(result);
                // 是否成功的标识，0.失败，1.成功
                int code = json.optInt("code");
                String mag = json.optString("mag");
                if (code == 1) {
                    // Fields are copied into the bean, and only title, createtime and content are
                    // then shown.
                    JSONObject data = json.optJSONObject("data");
                    PcenterActiveDetBean detBean = new PcenterActiveDetBean();
                    // 唯一id
                    detBean.setId(data.optInt("id"));
                    // 文章标题
                    detBean.setTitle(data.optString("title"));
                    // 文章简介
                    detBean.setDescription(data.optString("description"));
                    // 文章内容，链接地址
                    detBean.setContent(data.optString("content"));
                    // 默认点击跳转的文章类型，1.打开地址，2.打开文章详情，3.打开连接
                    detBean.setType(data.optInt("type"));
                    // 文章发布时间(年-月-日)
                    detBean.setCreatetime(data.optString("createtime"));

                    title.setText(detBean.getTitle());
                    time.setText(detBean.getCreatetime());

                    // These settings are applied again on every successful reply, before the URL
                    // is loaded.
                    WebSettings settings = content.getSettings();
                    // 支持Javascript
                    settings.setJavaScriptEnabled(true);
                    // 将图片调整到适合webview的大小
                    settings.setUseWideViewPort(true);
                    // 缩放至屏幕的大小
                    settings.setLoadWithOverviewMode(true);
                    // 开启应用缓存
                    settings.setAppCacheEnabled(true);
                    // 设置 缓存模式
                    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                    // 是否限制缩放功能，默认false
                    settings.setSupportZoom(false);
                    // 设置内置缩放控件，若为false，则该WebView不可缩放
                    settings.setBuiltInZoomControls(false);
                    // 隐藏原生的缩放控件
                    settings.setDisplayZoomControls(false);
                    // 允许HTTPS页面加载HTTP的图片等被动内容
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Mixed-content mode exists only from API 21, so older devices keep their
                        // default behaviour.
                        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                    }
                    // 去掉滚动条
                    content.setHorizontalScrollBarEnabled(false);
                    content.setVerticalScrollBarEnabled(false);
                    // Scrollbars are already off in both directions. This only sets how they fade
                    // if the platform shows them.
                    content.setScrollbarFadingEnabled(true);
                    // 设置WebViewClient，帮助WebView处理各种通知、请求事件的。
                    content.setWebViewClient(new WebViewClient() {
                        // Returning the default WebViewClient result leaves link navigation inside
                        // this WebView instead of sending it to another app.
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                            return super.shouldOverrideUrlLoading(view, request);
                        }
                    });
                    // The "content" field is loaded as a URL rather than as HTML text.
                    content.loadUrl(detBean.getContent());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(String ex, String tag) {

    }

    @Override
    public void onCancelled(Callback.CancelledException cex, String tag) {

    }
}
