/*
 * Shows a paged, pull-to-refresh list of activity announcements (活动公告, a tab of GameActivity)
 * and passes a tapped item to the hosting GameActivity, which opens MovableInfoActivity. loadData
 * resets to page 1 and posts with tag "getMovableList"; loadMore advances the page and posts with
 * tag "getMovableListLoadMore". Both carry the login token and the page. The first page replaces
 * the rows, a further page is appended, and the list that row taps index is kept equal to the
 * rows the adapter shows.
 */
package com.ixtalor.paysdk.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixtalor.paysdk.adapter.MovableAdapter;
import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.MovableBean;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 活动公告
 */

public class MovableActivity extends XTBaseActivity {
    private static String TAG = "MovableActivity";

    private SpringView springView;
    private ListView listView;
    // 当前页
    private int page = 1;
    /**
     * The rows the adapter shows, in the same order: replaced by a first-page reply with rows,
     * appended to by a load-more reply.
     */
    private List<MovableBean> list = new ArrayList<>();
    /**
     * Starts empty; rows reach it only through setData and addData in mNetworkCallback.
     */
    private MovableAdapter movableAdapter;
    /**
     * Host that opens the detail page; read once in onCreate.
     */
    private GameActivity gameActivity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_movable"));
        // The host comes from the "customerContext" extra; without it row taps do nothing.
        gameActivity = (GameActivity) getIntent().getSerializableExtra("customerContext");

        // initView must run before initListener and initData: the listener is set on listView, and
        // a reply writes to movableAdapter and springView, all of which initView assigns.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        springView = findViewById(getId("xt_movable_spring_view"));
        listView = findViewById(getId("xt_movable_list_view"));
        springView.setType(SpringView.Type.FOLLOW);
        // Its onRefresh runs loadData and its onLoadmore runs loadMore, both shown at the end of
        // this class.
        springView.setListener(onFreshListener);
        // 添加头部线
        springView.setHeader(new SimpleHeader(this));
        // 添加底部线
        springView.setFooter(new SimpleFooter(this));
        movableAdapter = new MovableAdapter(this);
        listView.setAdapter(movableAdapter);
    }

    private void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes list, which mirrors the adapter's rows; e.g. after a first page
                // of 10 and a second of 10, tapping row 12 takes the third bean of the second
                // page.
                MovableBean movableBean = list.get(position);
                // Without a host from the intent the tap is ignored.
                if (gameActivity != null) {
                    gameActivity.showMovableInfoActivity(movableBean);
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        loadData();
    }

    private void loadData() {
        // 重新进入恢复到第一页
        page = 1;
        // The request needs the login token; with no user or an empty token the user is told to
        // log in and nothing is posted.
        LoginUserModel userInfo = LoginUserModel.getInstance();
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getToken())) {
            Map<String, String> map = new HashMap<>();
            map.put("token", userInfo.getToken());
            map.put("page", page + "");
            // Both methods post the same URL and fields, the page as a decimal string such as "1";
            // only the tag differs, and it selects the branch of mNetworkCallback.onSuccess that
            // handles the reply.
            HttpCom.POST(NetRequestURL.getMovableList, mNetworkCallback, map, "getMovableList");
        } else {
            ToastUtil.show(this, "请先登录");
        }
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        // page advances before the request and nothing here moves it back, so after a failed,
        // empty or unsent load-more the next one still asks for the following number, e.g. 2 then
        // 3.
        page++;
        LoginUserModel userInfo = LoginUserModel.getInstance();
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getToken())) {
            Map<String, String> map = new HashMap<>();
            map.put("token", userInfo.getToken());
            map.put("page", page + "");
            HttpCom.POST(NetRequestURL.getMovableList, mNetworkCallback, map, "getMovableListLoadMore");
        } else {
            ToastUtil.show(this, "请先登录");
        }
    }

    /**
     * Reads the "list" array of a reply's data into beans, in reply order.
     */
    private List<MovableBean> parseList(JSONObject data) {
        List<MovableBean> pageList = new ArrayList<>();
        // A missing or non-array list yields an empty result, which the callers treat as no rows.
        JSONArray movableList = data.optJSONArray("list");
        if (movableList != null) {
            for (int i = 0; i < movableList.length(); i++) {
                JSONObject movableJson = movableList.optJSONObject(i);
                MovableBean movableBean = new MovableBean();
                // Missing keys fall back to optInt's 0 and optString's empty string, so a bean is
                // built for every entry.
                movableBean.setId(movableJson.optInt("id"));
                movableBean.setIdentification(movableJson.optString("identification"));
                movableBean.setGame_id(movableJson.optInt("game_id"));
                movableBean.setTitle(movableJson.optString("title"));
                movableBean.setCover(movableJson.optString("cover"));
                movableBean.setGame_name(movableJson.optString("game_name"));
                movableBean.setIntroduce(movableJson.optString("introduce"));
                movableBean.setLabel(movableJson.optString("label"));
                pageList.add(movableBean);
            }
        }
        return pageList;
    }

    NetWorkCallback mNetworkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String tag) {
            // The pull indicator is finished first, for either tag, so it ends even when parsing
            // then fails.
            springView.onFinishFreshAndLoad();
            if (tag.equals("getMovableList")) {
                try {
                    JSONObject json = new JSONObject(result);
                    // 是否成功，0.失败，1.成功
                    int code = json.optInt("code");
                    if (code == 1) {
                        List<MovableBean> pageList = parseList(json.optJSONObject("data"));
                        // An empty first page keeps the rows already shown and only shows a toast.
                        if (pageList.size() > 0) {
                            // The list is replaced, not cleared, so taps index the new page from
                            // row 0.
                            list = pageList;
                            movableAdapter.setData(list);
                        } else {
                            ToastUtil.show(MovableActivity.this, "暂无活动");
                        }
                    } else {
                        ToastUtil.show(MovableActivity.this, json.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.logerE(TAG, "活动公告数据解析异常:" + e.getMessage());
                }
            }
            // The tags differ, so at most one of the two branches runs for a reply.
            if (tag.equals("getMovableListLoadMore")) {
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.optInt("code");
                    // Unlike the first page, a load-more reply with a code other than 1 shows no
                    // message.
                    if (code == 1) {
                        List<MovableBean> pageList = parseList(json.optJSONObject("data"));
                        if (pageList.size() > 0) {
                            // The tap list and the adapter get the same page in reply order, which
                            // keeps their indexes equal.
                            list.addAll(pageList);
                            movableAdapter.addData(pageList);
                        } else {
                            ToastUtil.show(MovableActivity.this, "没有更多了");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.logerE(TAG, "活动公告数据解析异常:" + e.getMessage());
                }
            }
        }

        @Override
        public void onFailure(String ex, String tag) {
            // Failure and cancel leave the rows as they were; they only end the indicator and log
            // the tag.
            springView.onFinishFreshAndLoad();
            LogUtils.logerI(TAG, tag + "：" + ex);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            springView.onFinishFreshAndLoad();
            LogUtils.logerI(TAG, tag + "请求取消");
        }
    };

    /**
     * 刷新
     */
    SpringView.OnFreshListener onFreshListener = new SpringView.OnFreshListener() {
        @Override
        public void onRefresh() {
            loadData();
        }

        @Override
        public void onLoadmore() {
            loadMore();
        }
    };

}
