/*
 * Shows the logged-in player's feedback tickets as a paged list inside a SpringView that supports
 * pull-down refresh and pull-up paging. initData posts a page-1 request tagged "getFeedBack", and
 * loadMore posts the next page tagged "getFeedBackLoadMore". Both replies arrive in onSuccess,
 * which tells them apart by that tag, builds FeedBackBean objects from the "opinionList" array,
 * and either replaces or appends the adapter's rows. The page counter is shared between these
 * paths: a refresh resets it to 1 and each load-more raises it by one (and lowers it again when
 * its request is not sent, fails or is cancelled). Tapping a replied item
 * hands it to the MessageActivity received through the intent, which opens the detail screen.
 */
package com.ixtalor.paysdk.activity;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.ixtalor.paysdk.adapter.FeedBackAdapter;
import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.FeedBackBean;
import com.ixtalor.paysdk.bean.model.LoginSubUserModel;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.view.spring.SimpleFooter;
import com.ixtalor.paysdk.view.spring.SimpleHeader;
import com.ixtalor.paysdk.view.spring.SpringView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 反馈列表的界面
 */

public class FeedBackActivity extends XTBaseActivity implements Serializable, NetWorkCallback {
    private static final String TAG = "FeedBackActivity";

    public FrameLayout frameLayout_feedback_group;  // 反馈界面的容器
    private SpringView xt_feedback_spring;          // 下拉刷新、上拉加载
    private ListView xt_feedback_list;              // 列表
    FeedBackBean feedBackBean;
    private List<FeedBackBean> feedbackList;
    private FeedBackAdapter feedbackListAdapter;

    private MessageActivity messageActivity;        // 获取父类控件
    /**
     * Page number sent with the next request; initData sets it to 1 and loadMore increments it
     * before posting, so the first pull-up after a refresh asks for page 2.
     */
    private int page = 1;
    /**
     * Created in single mode, so only one embedded activity is kept active at a time; it must
     * receive dispatchCreate before it hosts any child.
     */
    final LocalActivityManager localActivityManager = new LocalActivityManager(this, true);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_feedback"));
        // Hands the saved state to the embedded-activity manager; this belongs in onCreate, before
        // any child could be started through it.
        localActivityManager.dispatchCreate(savedInstanceState);
        // The hosting MessageActivity arrives as a Serializable extra under "msgContext"; if it is
        // absent the field stays null and taps on replied items do nothing.
        messageActivity = (MessageActivity) getIntent().getSerializableExtra("msgContext");
        // Views and the adapter must exist before initData runs, because the reply handler writes
        // into them.
        initView();
        initData();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        frameLayout_feedback_group = findViewById(getId("frameLayout_feedback_group"));
        xt_feedback_spring = findViewById(getId("xt_feedback_spring"));
        xt_feedback_list = findViewById(getId("xt_feedback_list"));
        xt_feedback_spring.setType(SpringView.Type.FOLLOW);
        // Pull-down is routed to initData and pull-up to loadMore through onFreshListener.
        xt_feedback_spring.setListener(onFreshListener);
        xt_feedback_spring.setHeader(new SimpleHeader(this));
        xt_feedback_spring.setFooter(new SimpleFooter(this));
        feedbackListAdapter = new FeedBackAdapter(this);
        xt_feedback_list.setAdapter(feedbackListAdapter);
        xt_feedback_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.e(TAG, "点击了第" + position + "个");
                // No reply has been parsed yet, so there is no item to look up for this position.
                if(feedbackList == null){
                    return;
                }else{
                    feedBackBean = feedbackList.get(position);
                    // 无回复 提示语句 有回复 跳转详情页面
                    if (feedBackBean.getStatus() == 0) {       // status     0-未回复
                        ToastUtil.show(FeedBackActivity.this, "该问题暂无回复！");
                    } else {
                        if (messageActivity != null) {
                            messageActivity.showFeedBackDetActivity(feedBackBean, FeedBackActivity.this);
                        }
                    }
                }
            }
        });
    }

    /**
     * Reloads the first page; it runs from onCreate, from every onResume and on pull-down. A
     * request is sent only when the cached main account has a token and the cached sub-account has
     * a uid; otherwise a login toast is shown instead.
     */
    public void initData() {
        page = 1;
        // 从缓存中获取登录的主账号和子账号
        LoginUserModel userInfo = LoginUserModel.getInstance();
        LoginSubUserModel subUserModel = LoginSubUserModel.getInstance();
        if ((userInfo != null && !TextUtils.isEmpty(userInfo.getToken()))
                && (subUserModel != null && !android.text.TextUtils.isEmpty(subUserModel.getUid()))) {
            Map<String, String> map = new HashMap<>();
            map.put("token", userInfo.getToken());
            map.put("page", page + "");
            map.put("user_play", subUserModel.getUid());
            // The "getFeedBack" tag makes onSuccess replace the adapter's rows rather than append
            // to them.
            HttpCom.POST(NetRequestURL.getFeedBack, this, map, "getFeedBack");
        } else {
            xt_feedback_spring.onFinishFreshAndLoad();
            ToastUtil.show(this, "请先登录");
        }
    }

    /**
     * 下拉刷新、上拉加载
     */
    SpringView.OnFreshListener onFreshListener = new SpringView.OnFreshListener() {
        @Override
        public void onRefresh() {
            initData();
        }

        @Override
        public void onLoadmore() {
            loadMore();
        }
    };

    /**
     * 加载更多
     */
    private void loadMore() {
        page++;
        LoginUserModel userInfo = LoginUserModel.getInstance();
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getToken())) {
            // Like initData, this request carries the sub-account uid with the page.
            Map<String, String> map = new HashMap<>();
            map.put("token", userInfo.getToken());
            map.put("page", page + "");
            map.put("user_play", LoginSubUserModel.getInstance().getUid());
            // The "getFeedBackLoadMore" tag makes onSuccess append rows instead of replacing them.
            HttpCom.POST(NetRequestURL.getFeedBack, this, map, "getFeedBackLoadMore");
        } else {
            // Nothing is sent, so the next pull-up asks for this page again.
            page--;
            xt_feedback_spring.onFinishFreshAndLoad();
            ToastUtil.show(this, "请先登录");
        }
    }


    /**
     * 显示反馈容器
     */
    public void showFrameLayout() {
        // Making the container clickable lets it consume taps while shown; hideFrameLayout
        // reverses both settings.
        if (frameLayout_feedback_group != null) {
            frameLayout_feedback_group.setVisibility(View.VISIBLE);
            frameLayout_feedback_group.setClickable(true);
        }
    }

    /**
     * 隐藏反馈容器
     */
    public void hideFrameLayout() {
        if (frameLayout_feedback_group != null) {
            frameLayout_feedback_group.setVisibility(View.INVISIBLE);
            frameLayout_feedback_group.setClickable(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads page 1 every time the screen returns to the foreground; together with the call
        // in onCreate, the first display posts page 1 twice.
        initData();
        LogUtils.e(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.e(TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.e(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.e(TAG, "onDestroy");

    }

    @Override
    public void onSuccess(String result, String netId) {
        // Stops both the refresh header and the load-more footer for any successful reply,
        // whichever request it answers.
        xt_feedback_spring.onFinishFreshAndLoad();
        LogUtils.i(TAG, "FeedBack列表数据：" + result);
        if (netId.equals("getFeedBack")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                // Only code 1 is handled; any other code leaves the adapter's current rows as they
                // are.
                if (code == 1) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    int total = data.optInt("total");
                    int readTotal = data.optInt("readTotal");
                    // A fresh list replaces the previous one, so a refresh discards rows from
                    // pages loaded earlier.
                    feedbackList = new ArrayList<>();
                    JSONArray opinionList = data.optJSONArray("opinionList");
                    if (opinionList != null && opinionList.length() > 0) {
                        // Each entry becomes a FeedBackBean holding id, message text, reply
                        // status, creation time and read flag; missing numeric keys read as 0
                        // through optInt.
                        for (int i = 0; i < opinionList.length(); i++) {
                            JSONObject message = opinionList.optJSONObject(i);
                            int id = message.optInt("id");
                            String mes = message.optString("message");
                            int status = message.optInt("status");
                            String createtime = message.optString("createtime");
                            int isRead = message.optInt("is_read");

                            FeedBackBean bean = new FeedBackBean();
                            bean.setId(id);
                            bean.setMessage(mes);
                            bean.setStatus(status);
                            bean.setCreatetime(createtime);
                            bean.setIs_read(isRead);
                            feedbackList.add(bean);
                        }
                    } else {
                        ToastUtil.show(FeedBackActivity.this, "什么也没问~");
                    }
                    // setData makes this page the adapter's whole content; an empty or missing
                    // array empties the adapter, as it emptied feedbackList.
                    feedbackListAdapter.setData(feedbackList);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (netId.equals("getFeedBackLoadMore")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                if (code == 1) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    int total = data.optInt("total");
                    int readTotal = data.optInt("readTotal");
                    // The newly fetched page is appended to the rows already shown.
                    if (feedbackList == null) {
                        feedbackList = new ArrayList<>();
                    }
                    JSONArray opinionList = data.optJSONArray("opinionList");
                    if (opinionList != null && opinionList.length() > 0) {
                        for (int i = 0; i < opinionList.length(); i++) {
                            JSONObject message = opinionList.optJSONObject(i);
                            int id = message.optInt("id");
                            String mes = message.optString("message");
                            int status = message.optInt("status");
                            String createtime = message.optString("createtime");
                            int isRead = message.optInt("is_read");

                            FeedBackBean bean = new FeedBackBean();
                            bean.setId(id);
                            bean.setMessage(mes);
                            bean.setStatus(status);
                            bean.setCreatetime(createtime);
                            bean.setIs_read(isRead);
                            feedbackList.add(bean);
                        }
                        feedbackListAdapter.setData(feedbackList);
                    } else {
                        // No entries came back for this page, so only a toast is shown and the
                        // adapter keeps its rows.
                        ToastUtil.show(FeedBackActivity.this, "没有更多了~");
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Network failures stop the header or footer animation and leave the list as it is; a failed
     * load-more steps the page counter back, so the next pull-up asks for that page again.
     */
    @Override
    public void onFailure(String message, String netId) {
        xt_feedback_spring.onFinishFreshAndLoad();
        if (netId.equals("getFeedBackLoadMore")) {
            page--;
        }
    }

    @Override
    public void onCancelled(Callback.CancelledException cex, String netId) {
        xt_feedback_spring.onFinishFreshAndLoad();
        if (netId.equals("getFeedBackLoadMore")) {
            page--;
        }
    }
}
