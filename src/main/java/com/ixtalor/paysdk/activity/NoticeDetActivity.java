/*
 * Shows one announcement. The bean from the launching intent supplies the article id, a POST to
 * the message-detail endpoint returns the article, and onSuccess fills the title and time views
 * and loads the article's content field into a WebView as a URL. The back row hands control to the
 * MessageActivity from the intent, which hides its full-screen frame and reloads. It also reloads
 * the NoticeActivity list when that extra was supplied.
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
import com.ixtalor.paysdk.bean.PcenterNoticeBean;
import com.ixtalor.paysdk.bean.PcenterNoticeDetBean;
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

public class NoticeDetActivity extends XTBaseActivity implements NetWorkCallback {

    private static final String TAG = "NoticeDetActivity";
    private LinearLayout back;
    private TextView title;
    private WebView content;
    private TextView time;
    /**
     * Both hosts come from serializable intent extras, and either is null when its extra is
     * absent.
     */
    private MessageActivity messageContext;
    private NoticeActivity noticeActivity;
    private PcenterNoticeBean noticeBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_notice_det"));
        messageContext = (MessageActivity) getIntent().getSerializableExtra("messageContext");
        noticeActivity = (NoticeActivity) getIntent().getSerializableExtra("messageContext2");
        // Without this bean, initData sends nothing and the page keeps its layout defaults.
        noticeBean = (PcenterNoticeBean) getIntent().getSerializableExtra("noticeBean");
        initView();
        initListener();
        initData();
    }

    private void initView() {
        back = findViewById(getId("xt_notice_det_ll_back"));
        title = findViewById(getId("xt_notice_det_tv_title"));
        content = findViewById(getId("xt_notice_det_tv_content"));
        time = findViewById(getId("xt_notice_det_tv_time"));

        // The whole back action depends on messageContext. When it is null the tap does nothing,
        // and noticeActivity is reloaded only inside that branch.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (messageContext != null) {
                    // Hides the host's frame first, then reloads the host's data and, if one was
                    // passed, the notice list.
                    messageContext.hideFrameLayoutFull();
                    messageContext.initData();
                    if (noticeActivity!=null){
                        noticeActivity.initData();
                    }
                }
            }
        });
    }


    private void initListener() {

    }

    private void initData() {
        if (noticeBean != null) {
            LoginUserModel loginUser = LoginUserModel.getInstance();
            // No request is sent without a non-empty token, and the views then keep their layout
            // defaults.
            if (loginUser != null && !TextUtils.isEmpty(loginUser.getToken())) {
                HashMap<String, String> map = new HashMap<>();
                map.put("token", loginUser.getToken());
                // The article id is sent as a decimal string; for example, id 42 is sent as "42".
                map.put("article_id", noticeBean.getId() + "");
                HttpCom.POST(NetRequestURL.getMessageDet, this, map, "getNoticeDet");
            }
        }
    }

    @Override
    public void onSuccess(String result, String tag) {
        LogUtils.e(TAG,"公告详情数据："+result);
        // Only the getNoticeDet tag is handled, and a response with a code other than 1 leaves the
        // page unchanged.
        if (tag.equals("getNoticeDet")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("mag");
                if (code==1){
                    JSONObject data = jsonObject.optJSONObject("data");
                    JSONObject article = data.optJSONObject("article");
                    PcenterNoticeDetBean noticeDetBean = new PcenterNoticeDetBean();
                    noticeDetBean.setId(article.optInt("id"));
                    noticeDetBean.setTitle(article.optString("title"));
                    noticeDetBean.setDescription(article.optString("description"));
                    noticeDetBean.setContent(article.optString("content"));
                    noticeDetBean.setType(article.optInt("type"));
                    noticeDetBean.setCreatetime(article.optString("createtime"));
                    int total = data.optInt("total");
                    title.setText(noticeDetBean.getTitle());
                    time.setText(noticeDetBean.getCreatetime());

                    // The WebView settings are applied on each successful response, just before
                    // loading, not once in initView.
                    WebSettings webSettings = content.getSettings();
                    // JavaScript is on, the page is scaled to the view width and zoom is off.
                    // LOAD_NO_CACHE makes every open fetch from the network.
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setUseWideViewPort(true);
                    webSettings.setLoadWithOverviewMode(true);

                    webSettings.setAppCacheEnabled(true);
                    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

                    webSettings.setSupportZoom(false); //是否可以缩放，默认true
                    webSettings.setBuiltInZoomControls(false); //是否使用内置缩放机制，默认false
                    webSettings.setDisplayZoomControls(false); //是否显示缩放控件
                    // setMixedContentMode exists only from API 21. Compatibility mode lets a
                    // secure page load some insecure content, such as images.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                    }

                    content.setHorizontalScrollBarEnabled(false);//水平不显示滚动条
                    content.setVerticalScrollBarEnabled(false); //垂直不显示滚动条
                    //滚动条是滚动的时候显示，不滚动不显示
                    content.setScrollbarFadingEnabled(true);

                    //设置在那里打开网页
                    content.setWebViewClient(new WebViewClient(){
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                            return super.shouldOverrideUrlLoading(view, request);
                        }
                    });
                    // The content field is loaded as a URL, not rendered as HTML markup.
                    content.loadUrl(noticeDetBean.getContent());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(String result, String tag) {

    }

    @Override
    public void onCancelled(Callback.CancelledException cex, String tag) {

    }
}
