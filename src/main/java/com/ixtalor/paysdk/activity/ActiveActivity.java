/*
 * Shows a paged, pull-to-refresh list of activity entries fetched from the server, and hands a
 * tapped entry to the hosting MessageActivity so it can open the detail screen. initData resets to
 * page 1 and posts a request tagged "getSysActivity". loadMore advances the page and posts one
 * tagged "getSysActivityLoadMore". Both replies come back to onSuccess on this object, which tells
 * them apart by tag and then either replaces or appends the adapter's rows. The host arrives
 * through the Intent extra "msgContext". The class is Serializable, matching how ActiveDetActivity
 * reads an ActiveActivity out of a Serializable extra.
 */
package com.ixtalor.paysdk.activity;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.ixtalor.paysdk.adapter.PecenterActiveAdapter;
import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.PcenterActiveBean;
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
 * 活动列表数据
 */

public class ActiveActivity extends XTBaseActivity implements Serializable, NetWorkCallback {
    private static final String TAG = "ActiveActivity";

    private SpringView xt_active_spring;
    private ListView xt_active_list;

    // 当前页
    private int page = 1;

    /**
     * The layout must be set before initView looks up views by id. initData runs here and again in
     * onResume, so the first page is requested on both calls when the screen first appears.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_active"));
        // The LocalActivityManager field is built at construction, but it only receives the
        // creation event and saved state at this point.
        localActivityManager.dispatchCreate(savedInstanceState);

        // The cast throws ClassCastException if the extra holds another type. It yields null if
        // the extra is absent, and the item click handler checks for that before using it.
        messageActivity = (MessageActivity) getIntent().getSerializableExtra("msgContext");

        initView();
        initData();
    }

    /**
     * Shown and hidden by showFrameLayout and hideFrameLayout, and emptied of child views whenever
     * a list item is tapped.
     */
    public FrameLayout frameLayout_active_group;

    private void initView() {
        frameLayout_active_group = findViewById(getId("frameLayout_active_group"));
        xt_active_spring = findViewById(getId("xt_active_spring"));
        xt_active_list = findViewById(getId("xt_active_list"));
        // FOLLOW type with onFreshListener routes a pull-down to initData (first page) and a
        // pull-up to loadMore (next page).
        xt_active_spring.setType(SpringView.Type.FOLLOW);
        xt_active_spring.setListener(onFreshListener);
        // 添加头部线
        xt_active_spring.setHeader(new SimpleHeader(this));
        // 添加底部线
        xt_active_spring.setFooter(new SimpleFooter(this));
        // The adapter is created once. onSuccess gives it rows through setData: the first page, or
        // after a load-more reply the rows so far with the new page after them.
        activeListAdapter = new PecenterActiveAdapter(this);
        xt_active_list.setAdapter(activeListAdapter);
        /**
         * list 点击事件，跳转到详情页面
         */
        xt_active_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.e(TAG, "点击了第" + position + "个");
                // Child views of the frame are cleared before the host is asked to show the
                // detail.
                frameLayout_active_group.removeAllViews();
                // activeList stays null until a reply with code 1 arrives, so a tap before then
                // does nothing. The position indexes activeList directly.
                if (activeList != null) {
                    activeBean = activeList.get(position);
                    if (messageActivity != null) {
                        messageActivity.showActiveDetActivity(activeBean, ActiveActivity.this);
                    }
                }
            }
        });


    }

    private MessageActivity messageActivity;


    /**
     * Holds the most recently tapped entry, which is passed to the host.
     */
    PcenterActiveBean activeBean;
    // 数据list
    private List<PcenterActiveBean> activeList;
    private PecenterActiveAdapter activeListAdapter;

    /**
     * Public because ActiveDetActivity calls it on its ActiveActivity reference to reload the
     * list. It needs both a main-user token and a sub-user uid. If either is missing it only shows
     * a login toast and sends no request.
     */
    public void initData() {
        // 重新进入恢复到第一页
        page = 1;

        final LoginUserModel userInfo = LoginUserModel.getInstance();
        LoginSubUserModel userModel = LoginSubUserModel.getInstance();
        // The token is checked with the project's TextUtils and the uid with
        // android.text.TextUtils. Any null model or empty value takes the toast branch.
        if (userInfo == null || TextUtils.isEmpty(userInfo.getToken()) || userModel == null || android.text.TextUtils.isEmpty(userModel.getUid())) {
            xt_active_spring.onFinishFreshAndLoad();
            ToastUtil.show(this, "请先登录");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("token", userInfo.getToken());
            // page + "" turns the int into its decimal string, so the first request sends "1".
            map.put("page", page + "");
            map.put("user_play", userModel.getUid());
            HttpCom.POST(NetRequestURL.getSysActivity, this, map, "getSysActivity");
        }
    }

    /**
     * Visible and clickable, so the frame takes touches. hideFrameLayout uses INVISIBLE, which
     * keeps the frame's layout space.
     */
    public void showFrameLayout() {
        if (frameLayout_active_group != null) {
            frameLayout_active_group.setVisibility(View.VISIBLE);
            frameLayout_active_group.setClickable(true);
        }
    }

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
        // The page is advanced before the login check and stepped back when no request is sent,
        // or when the request fails or is cancelled. For example, after the first page a pull-up
        // sends page "2", with the same user_play as initData.
        page++;
        final LoginUserModel userInfo = LoginUserModel.getInstance();
        if (userInfo == null || TextUtils.isEmpty(userInfo.getToken())) {
            page--;
            xt_active_spring.onFinishFreshAndLoad();
            ToastUtil.show(this, "请先登录");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("token", userInfo.getToken());
            map.put("page", page + "");
            map.put("user_play", LoginSubUserModel.getInstance().getUid());
            HttpCom.POST(NetRequestURL.getSysActivity, this, map, "getSysActivityLoadMore");
        }
    }

    /**
     * singleMode true. It is constructed during field initialisation, and dispatchCreate in
     * onCreate completes its setup.
     */
    final LocalActivityManager localActivityManager = new LocalActivityManager(this, true);

    public void hideFrameLayout() {
        if (frameLayout_active_group != null) {
            frameLayout_active_group.setVisibility(View.INVISIBLE);
            frameLayout_active_group.setClickable(false);
        }
    }

    /**
     * Every return to this screen reloads the first page and replaces the list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 进入重新调取接口获取数据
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


    /**
     * onFinishFreshAndLoad is called first, whatever the tag, so the header or footer animation
     * ends even when parsing fails. A reply whose code is not 1 changes nothing.
     */
    @Override
    public void onSuccess(String result, String tag) {
        xt_active_spring.onFinishFreshAndLoad();
        LogUtils.i(TAG, "活动列表数据：" + result);
        if (tag.equals("getSysActivity")) {
            try {
                JSONObject json = new JSONObject(result);
                // 是否成功，0.失败，1.成功
                int code = json.optInt("code");
                String msg = json.optString("msg");
                // 如果成功
                if (code == 1) {
                    JSONObject data = json.optJSONObject("data");
                    int total = data.optInt("total");
                    int readTotal = data.optInt("readTotal");
                    // 数据list
                    activeList = new ArrayList<>();
                    JSONArray list = data.optJSONArray("list");
                    if (list != null && list.length() > 0) {

                        for (int i = 0; i < list.length(); i++) {
                            JSONObject messageJson = list.optJSONObject(i);
                            PcenterActiveBean pcenterActiveBean = new PcenterActiveBean();
                            // 唯一id
                            pcenterActiveBean.setId(messageJson.optInt("id"));
                            // 活动标题
                            pcenterActiveBean.setTitle(messageJson.optString("title"));
                            // 文章简介
                            pcenterActiveBean.setDescription(messageJson.optString("description"));
                            // 默认点击跳转的文章类型，1.打开地址，2.打开文章详情
                            pcenterActiveBean.setType(messageJson.optInt("type"));
                            // 是否已读，0.未读，1.已读
                            pcenterActiveBean.setIs_read(messageJson.optInt("is_read"));
                            // 时间(年-月-日)
                            pcenterActiveBean.setCreatetime(messageJson.optString("createtime"));
                            activeList.add(pcenterActiveBean);
                        }
                    } else {
                        ToastUtil.show(this, "暂无活动~");
                    }
                    // A first-page reply replaces the adapter's rows; an empty or missing "list"
                    // array empties them, as it empties activeList.
                    activeListAdapter.setData(activeList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A separate if rather than an else-if. The two tags differ, so at most one branch runs
        // per reply.
        if (tag.equals("getSysActivityLoadMore")) {
            try {
                JSONObject json = new JSONObject(result);
                // 是否成功，0.失败，1.成功
                int code = json.optInt("code");
                String msg = json.optString("msg");
                // 如果成功
                if (code == 1) {
                    JSONObject data = json.optJSONObject("data");
                    int total = data.optInt("total");
                    int readTotal = data.optInt("readTotal");
                    // 数据list
                    if (activeList == null) {
                        activeList = new ArrayList<>();
                    }
                    JSONArray list = data.optJSONArray("list");
                    if (list != null && list.length() > 0) {
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject messageJson = list.optJSONObject(i);
                            PcenterActiveBean pcenterActiveBean = new PcenterActiveBean();
                            // 唯一id
                            pcenterActiveBean.setId(messageJson.optInt("id"));
                            // 活动标题
                            pcenterActiveBean.setTitle(messageJson.optString("title"));
                            // 文章简介
                            pcenterActiveBean.setDescription(messageJson.optString("description"));
                            // 默认点击跳转的文章类型，1.打开地址，2.打开文章详情
                            pcenterActiveBean.setType(messageJson.optInt("type"));
                            // 是否已读，0.未读，1.已读
                            pcenterActiveBean.setIs_read(messageJson.optInt("is_read"));
                            // 时间(年-月-日)
                            pcenterActiveBean.setCreatetime(messageJson.optString("createtime"));
                            activeList.add(pcenterActiveBean);
                        }
                        // The rows already shown, with this page after them.
                        activeListAdapter.setData(activeList);
                    } else {
                        // An empty page shows the "reached the bottom" toast, and page keeps its
                        // advanced value.
                        ToastUtil.show(this, "已经到底了~");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Failures and cancellations stop the header or footer animation, and the list keeps its
     * current contents; a failed load-more steps the page back so that it is asked for again.
     */
    @Override
    public void onFailure(String ex, String tag) {
        xt_active_spring.onFinishFreshAndLoad();
        if (tag.equals("getSysActivityLoadMore")) {
            page--;
        }
    }

    @Override
    public void onCancelled(Callback.CancelledException cex, String tag) {
        xt_active_spring.onFinishFreshAndLoad();
        if (tag.equals("getSysActivityLoadMore")) {
            page--;
        }
    }
}
