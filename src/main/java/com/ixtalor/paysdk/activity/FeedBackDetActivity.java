/*
 * Shows one feedback ticket with the player's question, the reply and both timestamps. onCreate
 * reads the chosen FeedBackBean and the two hosting activities from intent extras, binds the text
 * views, then posts a detail request keyed by the ticket id. onSuccess fills the views from the
 * "opinion" object of the reply. The back button does not finish this activity: it asks the
 * MessageActivity host to hide its full-screen container and reload, then asks the
 * FeedBackActivity list to reload page 1.
 */
package com.ixtalor.paysdk.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.FeedBackBean;
import com.ixtalor.paysdk.bean.FeedBackDetBean;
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
 * 反馈详情界面
 */

public class FeedBackDetActivity extends XTBaseActivity implements NetWorkCallback {
    private static final String TAG = "FeedBackDetActivity";

    private LinearLayout back;                      // 返回按钮
    private TextView message;                       // 发表的问题
    private TextView replymessage;                  // 回复的问题
    private TextView createtime;                    // 发表时间
    private TextView replycreatetime;               // 回复时间
    private FeedBackBean feedbackBean;

    private MessageActivity messageContext;         // 管理MessageActivity
    private FeedBackActivity feedBackActivity;      // 管理FeedBackActivity

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_feedback_det"));
        // All three extras are read as Serializable; a missing one is null, which disables the
        // back action or the detail request below.
        messageContext = (MessageActivity) getIntent().getSerializableExtra("messageContext");
        feedBackActivity = (FeedBackActivity) getIntent().getSerializableExtra("messageContext2");
        feedbackBean = (FeedBackBean) getIntent().getSerializableExtra("feedbackBean");
        // initView runs first because onSuccess writes into the views it binds.
        initView();
        initListener();
        initData();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        back = findViewById(getId("xt_feedback_det_ll_back"));
        message = findViewById(getId("xt_feedback_det_tv_message"));
        replymessage = findViewById(getId("xt_feedback_det_tv_replymessage"));
        createtime = findViewById(getId("xt_feedback_det_tv_createtime"));
        replycreatetime = findViewById(getId("xt_feedback_det_tv_replycreatetime"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back does nothing when no MessageActivity was passed; the list reload is nested
                // inside this check, so it depends on it as well.
                if (messageContext != null) {
                    messageContext.hideFrameLayoutFull();
                    messageContext.initData();
                    if(feedBackActivity != null){
                        // Sends page 1 of the list again, so the list shows current data once the
                        // detail view closes.
                        feedBackActivity.initData();
                    }
                }
            }
        });
    }

    /**
     * 初始化监听
     */
    private void initListener() {

    }

    private void initData() {
        // Without a bean or a login token no request is sent and the views keep their layout text.
        if (feedbackBean != null) {
            LoginUserModel loginUser = LoginUserModel.getInstance();
            if (loginUser == null || TextUtils.isEmpty(loginUser.getToken())) {
            } else {
                HashMap<String, String> map = new HashMap<>();
                map.put("token", loginUser.getToken());
                // The ticket id taken from the list row is the only key for the detail lookup.
                map.put("opinion_id", feedbackBean.getId() + "");
                HttpCom.POST(NetRequestURL.getFeedBackDet, this, map, "getFeedBackDet");
            }
        }
    }

    @Override
    public void onSuccess(String result, String netId) {
        LogUtils.e(TAG, "反馈回复详情数据：" + result);
        if (netId.equals("getFeedBackDet")) {
            try {
                JSONObject object = new JSONObject(result);
                int code = object.optInt("code");
                String mag = object.optString("mag");
                // Only code 1 fills the views; other codes leave them unchanged.
                if (code == 1) {
                    JSONObject data = object.optJSONObject("data");
                    JSONObject opinion = data.optJSONObject("opinion");
                    // The four fields are copied into a FeedBackDetBean and then shown through its
                    // getters.
                    FeedBackDetBean feedbackDetBean = new FeedBackDetBean();
                    feedbackDetBean.setMessage(opinion.optString("message"));
                    feedbackDetBean.setReplymessage(opinion.optString("replymessage"));
                    feedbackDetBean.setCreatetime(opinion.optString("createtime"));
                    feedbackDetBean.setReplycreatetime(opinion.optString("replycreatetime"));
                    message.setText(feedbackDetBean.getMessage());
                    replymessage.setText(feedbackDetBean.getReplymessage());
                    createtime.setText(feedbackDetBean.getCreatetime());
                    replycreatetime.setText(feedbackDetBean.getReplycreatetime());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Failures and cancellations leave the views as they are.
     */
    @Override
    public void onFailure(String message, String netId) {

    }

    @Override
    public void onCancelled(Callback.CancelledException cex, String netId) {

    }
}
