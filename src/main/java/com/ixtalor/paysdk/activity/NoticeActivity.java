/*
 * Lists announcements from the message-list endpoint in a pull-to-refresh list, one page at a
 * time. A refresh or onResume resets to page one and replaces the adapter rows, while pulling up
 * advances the page and appends. Both requests answer through onSuccess, which tells them apart by
 * the tag passed to HttpCom.POST. Tapping a row hands its bean and this activity to the
 * MessageActivity from the launching intent, which shows the detail view, and the detail screen
 * can call initData to reload the list.
 */
package com.ixtalor.paysdk.activity;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.ixtalor.paysdk.adapter.PecenterNoticeAdapter;
import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.PcenterNoticeBean;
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

public class NoticeActivity extends XTBaseActivity implements Serializable, NetWorkCallback {

    /**
     * Changed through showFrameLayout and hideFrameLayout, which always switch visibility and
     * clickability together.
     */
    public FrameLayout frameLayout_notice_group;
    private static final String TAG = "NoticeActivity";
    private SpringView xt_notice_spring;
    /**
     * Last page requested: initData sets it to 1 and loadMore increments it before sending, so the
     * first pull-up asks for page 2 and the next for page 3. A load-more that is not sent, fails or
     * is cancelled steps it back, so the next pull-up asks for that page again.
     */
    private int page = 1;
    private MessageActivity messageActivity;
    /**
     * Pull-down reloads page one through initData; pull-up fetches the following page through
     * loadMore.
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
    private ListView xt_notice_list;
    /**
     * Single-mode manager bound to this activity; onCreate passes the saved state to it through
     * dispatchCreate.
     */
    final LocalActivityManager localActivityManager = new LocalActivityManager(this, true);
    private PecenterNoticeAdapter noticeListAdapter;
    /**
     * The rows shown, in adapter order: a first-page response replaces it and a load-more response
     * appends to it; the item-click handler indexes it by the tapped position.
     */
    private List<PcenterNoticeBean> noticeList;
    /**
     * Bean of the most recently tapped row.
     */
    PcenterNoticeBean noticeBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_notice"));
        localActivityManager.dispatchCreate(savedInstanceState);
        // Cast of the serializable extra; when the extra is absent this is null and row taps are
        // only logged.
        messageActivity = (MessageActivity) getIntent().getSerializableExtra("msgContext");
        initView();
        initData();
    }


    private void initView() {
        frameLayout_notice_group = findViewById(getId("frameLayout_notice_group"));
        xt_notice_spring = findViewById(getId("xt_notice_spring"));
        xt_notice_list = findViewById(getId("xt_notice_list"));
        // FOLLOW type with the simple header and footer; the listener set here routes the two
        // gestures to initData and loadMore.
        xt_notice_spring.setType(SpringView.Type.FOLLOW);
        xt_notice_spring.setListener(onFreshListener);
        xt_notice_spring.setHeader(new SimpleHeader(this));
        xt_notice_spring.setFooter(new SimpleFooter(this));
        noticeListAdapter = new PecenterNoticeAdapter(this);
        xt_notice_list.setAdapter(noticeListAdapter);
        xt_notice_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                LogUtils.e(TAG,"点击了第" + position + "个");
                // A tap before the first successful load does nothing beyond the log line, because
                // noticeList is still null.
                if (noticeList != null) {
                    noticeBean = noticeList.get(position);
                    if (messageActivity != null){
                        messageActivity.showNoticeDetActivity(noticeBean,NoticeActivity.this);
                    }
                }
            }
        });
    }


    /**
     * Called from onCreate, onResume, the refresh gesture and the detail screen's back button.
     * Because onCreate and onResume both call it, opening the screen sends the first-page request
     * twice.
     */
    public void initData() {
        page = 1;
        LoginUserModel userInfo = LoginUserModel.getInstance();
        LoginSubUserModel subUserModel = LoginSubUserModel.getInstance();
        // Needs both a user token and a sub-user uid. Otherwise only a "please log in first" toast
        // is shown and no request is sent.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getToken()) && subUserModel != null && !android.text.TextUtils.isEmpty(subUserModel.getUid())) {
            Map<String, String> map = new HashMap<>();
            map.put("token", userInfo.getToken());
            map.put("page", page + "");
            map.put("user_play", subUserModel.getUid());
            // The tag "getNoticeList" makes onSuccess replace the adapter rows.
            HttpCom.POST(NetRequestURL.getMessageList, this, map, "getNoticeList");
        } else {
            xt_notice_spring.onFinishFreshAndLoad();
            ToastUtil.show(this, "请先登录");
        }
    }


    private void loadMore() {
        page++;
        LoginUserModel userInfo = LoginUserModel.getInstance();
        // Only the token is checked here; the request carries the same user_play as initData.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getToken())) {
            Map<String, String> map = new HashMap<>();
            map.put("token", userInfo.getToken());
            map.put("page", page + "");
            map.put("user_play", LoginSubUserModel.getInstance().getUid());
            // The tag "getNoticeListLoadMore" makes onSuccess append rows instead of replacing
            // them.
            HttpCom.POST(NetRequestURL.getMessageList, this, map, "getNoticeListLoadMore");
        } else {
            page--;
            xt_notice_spring.onFinishFreshAndLoad();
            ToastUtil.show(this, "请先登录");
        }
    }


    public void showFrameLayout(){
        if (frameLayout_notice_group!=null){
            frameLayout_notice_group.setVisibility(View.VISIBLE);
            frameLayout_notice_group.setClickable(true);
        }
    }


    /**
     * INVISIBLE keeps the frame's space in the layout, unlike GONE.
     */
    public void hideFrameLayout(){
        if (frameLayout_notice_group!=null){
            frameLayout_notice_group.setVisibility(View.INVISIBLE);
            frameLayout_notice_group.setClickable(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen, for example from the detail view, resets paging to page one
        // and replaces the list.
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
    public void onSuccess(String result, String tag) {
        // Ends both the refresh and the load-more animation before any parsing, so the indicator
        // stops whatever the tag or content of the result.
        xt_notice_spring.onFinishFreshAndLoad();
        LogUtils.i(TAG, "公告列表数据：" + result);
        if (tag.equals("getNoticeList")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                // Only code 1 is handled; any other code leaves the list and the adapter unchanged
                // and shows no message.
                if (code == 1) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    int total = data.optInt("total");
                    int readTotal = data.optInt("readTotal");
                    noticeList = new ArrayList<>();
                    JSONArray articleList = data.optJSONArray("articleList");
                    if (articleList != null && articleList.length() > 0) {
                        // Each article object becomes one PcenterNoticeBean in response order; a
                        // missing numeric field reads as 0.
                        for (int i = 0; i < articleList.length(); i++) {
                            JSONObject object = articleList.optJSONObject(i);
                            PcenterNoticeBean pcenterNoticeBean = new PcenterNoticeBean();
                            pcenterNoticeBean.setId(object.optInt("id"));
                            pcenterNoticeBean.setTitle(object.optString("title"));
                            pcenterNoticeBean.setDescription(object.optString("description"));
                            pcenterNoticeBean.setType(object.optInt("type"));
                            pcenterNoticeBean.setIs_read(object.optInt("is_read"));
                            pcenterNoticeBean.setCreatetime(object.optString("createtime"));
                            noticeList.add(pcenterNoticeBean);
                        }
                    } else {
                        ToastUtil.show(this, "暂无公告~");
                    }
                    // setData puts this page in place of the rows shown so far; with no articles
                    // they go, as they went from noticeList.
                    noticeListAdapter.setData(noticeList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // This is a separate if rather than an else-if, but the two tags differ, so at most one
        // branch runs for a response.
        if (tag.equals("getNoticeListLoadMore")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                if (code == 1) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    int total = data.optInt("total");
                    int readTotal = data.optInt("readTotal");
                    if (noticeList == null) {
                        noticeList = new ArrayList<>();
                    }
                    JSONArray articleList = data.optJSONArray("articleList");
                    if (articleList != null && articleList.length() > 0) {
                        for (int i = 0; i < articleList.length(); i++) {
                            JSONObject object = articleList.optJSONObject(i);
                            PcenterNoticeBean pcenterNoticeBean = new PcenterNoticeBean();
                            pcenterNoticeBean.setId(object.optInt("id"));
                            pcenterNoticeBean.setTitle(object.optString("title"));
                            pcenterNoticeBean.setDescription(object.optString("description"));
                            pcenterNoticeBean.setType(object.optInt("type"));
                            pcenterNoticeBean.setIs_read(object.optInt("is_read"));
                            pcenterNoticeBean.setCreatetime(object.optString("createtime"));
                            noticeList.add(pcenterNoticeBean);
                        }
                        // The rows already shown, with this page after them.
                        noticeListAdapter.setData(noticeList);
                    } else {
                        // An empty page means there is nothing further to load, so the toast says
                        // the bottom has been reached.
                        ToastUtil.show(this, "已经到底了~");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(String result, String tag) {
        xt_notice_spring.onFinishFreshAndLoad();
        if (tag.equals("getNoticeListLoadMore")) {
            page--;
        }
    }

    @Override
    public void onCancelled(Callback.CancelledException cex, String tag) {
        xt_notice_spring.onFinishFreshAndLoad();
        if (tag.equals("getNoticeListLoadMore")) {
            page--;
        }
    }
}
