/*
 * Shows a paged, pull-to-refresh list of game news items and passes a tapped item to the hosting
 * GameActivity. loadData resets to page 1 and posts with tag "getInformationList". loadMore
 * advances the page and posts with tag "getInformationListLoadMore". Both replies go to the shared
 * mNetworkCallback, which ends the spring animation and then replaces or appends adapter rows
 * according to the tag. Requests carry only the page number and no login token. Data is loaded in
 * onCreate and on pull gestures, not on resume.
 */
package com.ixtalor.paysdk.activity;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.ixtalor.paysdk.adapter.AdvisoryAdapter;
import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.AdvisoryBean;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.view.spring.SimpleFooter;
import com.ixtalor.paysdk.view.spring.SimpleHeader;
import com.ixtalor.paysdk.view.spring.SpringView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 游戏咨询
 */

public class AdvisoryActivity extends XTBaseActivity {
    private static String TAG = "AdvisoryActivity";

    private SpringView springView;
    private ListView listView;
    private FrameLayout frameLayoutGroup;
    // 当前页
    private int page = 1;
    /**
     * Holds the rows from the latest non-empty reply. It stays null until one arrives, but the
     * adapter also has no rows until then, so there is nothing to tap.
     */
    private List<AdvisoryBean> list;
    private AdvisoryAdapter advisoryAdapter;

    /**
     * initListener must follow initView because it uses listView, which initView looks up.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_advisory"));
        // The LocalActivityManager receives the creation event and saved state right after the
        // layout is set.
        localActivityManager.dispatchCreate(savedInstanceState);
        // The host comes from the "customerContext" extra. A missing extra leaves it null, and the
        // click handler checks for that.
        gameActivity = (GameActivity) getIntent().getSerializableExtra("customerContext");

        initView();
        initListener();
        initData();
    }

    private GameActivity gameActivity;

    private void initView() {
        frameLayoutGroup = findViewById(getId("frameLayout_advisory_group"));
        springView = findViewById(getId("xt_advisory_spring_view"));
        listView = findViewById(getId("xt_advisory_list_view"));
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(onFreshListener);
        // 添加头部线
        springView.setHeader(new SimpleHeader(this));
        // 添加底部线
        springView.setFooter(new SimpleFooter(this));
        // The adapter is created once. setData fills it after a first-page reply and addData after
        // a load-more reply.
        advisoryAdapter = new AdvisoryAdapter(this);
        listView.setAdapter(advisoryAdapter);
    }

    private void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's rows, which hold every page loaded. Nothing
                // happens after lookup when there is no host.
                AdvisoryBean advisoryBean = advisoryAdapter.getItem(position);
                if (gameActivity != null) {
                    gameActivity.showAdvisoryInfoActivity(advisoryBean);
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // A thin wrapper, so onCreate and the refresh gesture take the same first-page path.
        loadData();
    }

    private void loadData() {
        // 重新进入恢复到第一页
        page = 1;
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        HttpCom.POST(NetRequestURL.getInformationList, mNetworkCallback, map, "getInformationList");
    }

    /**
     * A separate callback object rather than the activity itself. Every path in it calls
     * onFinishFreshAndLoad, so the pull animation always ends.
     */
    NetWorkCallback mNetworkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String tag) {
            springView.onFinishFreshAndLoad();
            if (tag.equals("getInformationList")) {
                try {
                    JSONObject json = new JSONObject(result);
                    // 是否成功，0.失败，1.成功
                    int code = json.optInt("code");
                    // For the first page, a code other than 1 shows the server's "msg" text as a
                    // toast.
                    if (code == 1) {
                        JSONObject data = json.optJSONObject("data");
                        int total = data.optInt("total");
                        // Items are read from the "giftList" array of "data". A missing or empty
                        // array shows "no news" and keeps the previous rows.
                        JSONArray giftList = data.optJSONArray("giftList");
                        if (giftList != null && giftList.length() > 0) {
                            // The list is replaced only when the reply has items, so an empty
                            // reply keeps the old rows that taps index into.
                            list = new ArrayList<>();
                            for (int i = 0; i < giftList.length(); i++) {
                                JSONObject advisoryJson = giftList.optJSONObject(i);
                                AdvisoryBean advisoryBean = new AdvisoryBean();
                                advisoryBean.setIdentification(advisoryJson.optString("identification"));
                                advisoryBean.setGame_id(advisoryJson.optInt("game_id"));
                                advisoryBean.setTitle(advisoryJson.optString("title"));
                                advisoryBean.setId(advisoryJson.optInt("id"));
                                advisoryBean.setCover(advisoryJson.optString("cover"));
                                advisoryBean.setGame_name(advisoryJson.optString("game_name"));
                                advisoryBean.setIntroduce(advisoryJson.optString("introduce"));
                                advisoryBean.setLabel(advisoryJson.optString("label"));
                                list.add(advisoryBean);
                            }
                            advisoryAdapter.setData(list);
                        } else {
                            ToastUtil.show(AdvisoryActivity.this, "暂无资讯");
                        }
                    } else {
                        ToastUtil.show(AdvisoryActivity.this, json.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.logerE(TAG, "游戏咨询数据解析异常:" + e.getMessage());
                }
            }
            if (tag.equals("getInformationListLoadMore")) {
                try {
                    JSONObject json = new JSONObject(result);
                    // 是否成功，0.失败，1.成功
                    int code = json.optInt("code");
                    // For a load-more reply, a code other than 1 is ignored with no toast.
                    if (code == 1) {
                        JSONObject data = json.optJSONObject("data");
                        int total = data.optInt("total");
                        JSONArray giftList = data.optJSONArray("giftList");
                        if (giftList != null && giftList.length() > 0) {
                            list = new ArrayList<>();
                            for (int i = 0; i < giftList.length(); i++) {
                                JSONObject advisoryJson = giftList.optJSONObject(i);
                                AdvisoryBean advisoryBean = new AdvisoryBean();
                                advisoryBean.setIdentification(advisoryJson.optString("identification"));
                                advisoryBean.setGame_id(advisoryJson.optInt("game_id"));
                                advisoryBean.setTitle(advisoryJson.optString("title"));
                                advisoryBean.setId(advisoryJson.optInt("id"));
                                advisoryBean.setCover(advisoryJson.optString("cover"));
                                advisoryBean.setGame_name(advisoryJson.optString("game_name"));
                                advisoryBean.setIntroduce(advisoryJson.optString("introduce"));
                                advisoryBean.setLabel(advisoryJson.optString("label"));
                                list.add(advisoryBean);
                            }
                            // The newly parsed page is handed to addData.
                            advisoryAdapter.addData(list);
                        } else {
                            // An empty page shows "no more", and page keeps its advanced value
                            // until the next refresh sets it to 1.
                            ToastUtil.show(AdvisoryActivity.this, "没有更多了");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.logerE(TAG, "咨询数据解析异常:" + e.getMessage());
                }
            }
        }

        // Network failure ends the animation and logs the tag and message. The rows stay as they
        // were, and a failed load-more's page is asked for again by the next pull-up.
        @Override
        public void onFailure(String ex, String tag) {
            springView.onFinishFreshAndLoad();
            if (tag.equals("getInformationListLoadMore")) {
                page--;
            }
            LogUtils.logerI(TAG, tag + "：" + ex);
        }

        // A cancelled request is handled like a failure: the animation ends and a log line is
        // written.
        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            springView.onFinishFreshAndLoad();
            if (tag.equals("getInformationListLoadMore")) {
                page--;
            }
            LogUtils.logerI(TAG, tag + "请求取消");
        }
    };

    final LocalActivityManager localActivityManager = new LocalActivityManager(this, true);


    /**
     * 刷新
     */
    SpringView.OnFreshListener onFreshListener = new SpringView.OnFreshListener() {
        // A pull-down reloads page 1, and a pull-up asks for the next page.
        @Override
        public void onRefresh() {
            loadData();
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
        // The page is advanced before the request is sent, and a failed or cancelled request takes
        // it back. For example, the first pull-up sends page "2" and the second sends "3".
        page++;
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        HttpCom.POST(NetRequestURL.getInformationList, mNetworkCallback, map, "getInformationListLoadMore");
    }

}
