/*
 * Shows one help question's detail screen for the question passed in through the constructor. When
 * the view is created, it posts the question id with the login token. On success it fills the
 * title and time and loads the returned content string into a WebView as a URL. The back control
 * asks the host activity to hide the frame this fragment sits in.
 */
package com.ixtalor.paysdk.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixtalor.paysdk.activity.QuestionInfoListActivity;
import com.ixtalor.paysdk.base.XTBaseFragment;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.bean.pay.QuestionBean;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Lint is suppressed because the fragment takes its data through a non-default constructor instead
 * of arguments.
 */
@SuppressLint("ValidFragment")
public class QuestionInfotFragmentOne extends XTBaseFragment {
    private static final String TAG = "QuestionInfotFragmentOne";
    private Context mContext;
    private TextView tvBack;
    private TextView tvTitle;
    private TextView tvTime;
    private WebView wvContent;
    private QuestionBean questionBean;
    private QuestionInfoListActivity activity;

    /**
     * questionBean must be non-null, because initData reads its id for the request.
     */
    public QuestionInfotFragmentOne(QuestionBean questionBean) {
        this.questionBean = questionBean;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_fragment_question_info"), container, false);
        mContext = getActivity();
        // The host is expected to be QuestionInfoListActivity; the cast fails for any other
        // activity.
        activity = (QuestionInfoListActivity) getActivity();
        initView(view);
        initListener();
        initData();
        return view;
    }

    private void initView(View view) {
        tvBack = view.findViewById(getId("xt_tv_back"));
        tvTitle = view.findViewById(getId("xt_question_info_title"));
        tvTime = view.findViewById(getId("xt_question_info_time"));
        wvContent = view.findViewById(getId("xt_question_info_tv_content"));
    }

    private void initListener() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back control does nothing if the activity reference is null.
                if (activity != null) {
                    activity.hideFrameLayout();
                }
            }
        });
    }

    private void initData() {
        // Without a token, only a log-in prompt is shown and the views keep their layout defaults.
        String token = LoginUserModel.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            ToastUtil.show(mContext, "请先登录");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            map.put("question_id", questionBean.getId() + "");
            HttpCom.POST(NetRequestURL.getQuestionContent, mNetWorkCallback, map, "getQuestionContent");
        }
    }

    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String response, String tag) {
            LogUtils.logerI(TAG, "网络返回数据：" + response);
            // The tag check keeps this callback limited to the question-content reply.
            if (tag.equals("getQuestionContent")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    // Views are filled only when code is 1; any other code leaves the screen
                    // unchanged, with no message.
                    if (code == 1) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        JSONObject objectQuestion = data.optJSONObject("question");
                        String title = objectQuestion.optString("title");
                        String content = objectQuestion.optString("content");
                        String createtime = objectQuestion.optString("createtime");
                        // The back control doubles as the screen heading once data has arrived.
                        tvBack.setText("问题详情");
                        tvTitle.setText(title);
                        tvTime.setText(createtime);
                        final WebSettings webSetting = wvContent.getSettings();
                        //启用支持Javascript
                        webSetting.setJavaScriptEnabled(true);
                        webSetting.setUseWideViewPort(true);
                        webSetting.setLoadWithOverviewMode(true);//设置适应比例
                        // LOAD_NO_CACHE below makes each load go to the network rather than using
                        // cached copies.
                        webSetting.setAppCacheEnabled(true);//设置是否启用缓存
                        //设置缓存的模式
                        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);

                        webSetting.setSupportZoom(false);
                        webSetting.setBuiltInZoomControls(false);//隐藏webview缩放按钮
                        webSetting.setDisplayZoomControls(false);//不显示webview缩放按钮
                        // setMixedContentMode exists only from API 21, so older versions keep
                        // their default mixed-content behaviour.
                        if (Build.VERSION.SDK_INT >= 21) {
                            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                        }
                        wvContent.setHorizontalScrollBarEnabled(false);//隐藏水平滚动条
                        wvContent.setVerticalScrollBarEnabled(false);
                        wvContent.setScrollbarFadingEnabled(true);
                        // Setting a WebViewClient makes link navigation stay inside this WebView,
                        // rather than being handed to another app.
                        wvContent.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                return super.shouldOverrideUrlLoading(view, request);
                            }
                        });
                        // The content field is loaded as a URL, not rendered as HTML text.
                        wvContent.loadUrl(content);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.logerE(TAG, "数据解析异常:" + e.getMessage());
                }
            }
        }

        @Override
        public void onFailure(String error, String tag) {
            // Failures and cancellations are only logged, so the screen stays as laid out.
            LogUtils.logerI(TAG, tag + "：" + error);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            LogUtils.logerI(TAG, tag + "请求取消");
        }
    };
}
