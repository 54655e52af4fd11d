/*
 * Shows the signed-in user's gift packs as a paged list with pull-to-refresh and load-more, and
 * hands a tapped gift to the GameActivity received in the intent. The SpringView listener calls
 * loadData for page one and loadMore for later pages. Both post to the same endpoint and differ
 * only in their tag, which the shared callback compares with its method argument to decide whether
 * to replace or append the rows. The field list mirrors the adapter's rows so that a tapped row
 * position can be turned back into its GiftBean.
 */
package com.ixtalor.paysdk.activity;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.ixtalor.paysdk.adapter.GiftListAdapter;
import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.GiftBean;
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

public class GiftActivity extends XTBaseActivity implements Serializable {
    private static String TAG = GiftActivity.class.getSimpleName();
    private FrameLayout frameLayoutGroup;
    private ListView listView;
    private SpringView springView;
    private GiftListAdapter giftListAdapter;
    private GameActivity gameActivity;
    /**
     * Holds GiftBeans in the same order as the adapter's rows; it stays null until the first
     * non-empty page arrives, is replaced on refresh and is rebuilt on each load-more.
     */
    private List<GiftBean> list;
    /**
     * Last page number requested; loadData resets it to 1 and loadMore advances it before sending
     * its request.
     */
    private int page=1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_gift"));
        // The local activity manager is a field initialised at construction, so it already exists
        // here; dispatchCreate hands it the saved state.
        localActivityManager.dispatchCreate(savedInstanceState);
        // The host GameActivity arrives as a serializable extra under customerContext; when it is
        // absent, item taps are simply not forwarded.
        gameActivity = (GameActivity) getIntent().getSerializableExtra("customerContext");
        initView();
        initListener();
        initData();
    }

    /**
     * 初始化控件等
     */
    private void initView() {
        frameLayoutGroup = findViewById(getId("frameLayout_gift_group"));
        springView = findViewById(getId("xt_gift_spring_view"));
        listView = findViewById(getId("xt_gift_list_view"));

        springView.setType(SpringView.Type.FOLLOW);
        // onFreshListener is a field initialised during construction, so it is already non-null
        // when onCreate reaches this call.
        springView.setListener(onFreshListener);
        springView.setHeader(new SimpleHeader(this));
        springView.setFooter(new SimpleFooter(this));

        // getParent() is the embedding activity when this one runs inside another, and null
        // otherwise.
        giftListAdapter = new GiftListAdapter(this, getParent());
        listView.setAdapter(giftListAdapter);
    }
    /**
     * 初始化一些点击事件等
     */
    private void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes list, so list must hold the rows in the same order as the
                // adapter; the load-more branch keeps the two aligned.
                GiftBean giftBean = list.get(position);
                if (GiftActivity.this.gameActivity != null) {
                    GiftActivity.this.gameActivity.showGiftInfoActivity(giftBean);
                }
            }
        });
    }

    public void initData() {
        loadData();
    }
    private void loadData() {
        // A refresh always restarts from page one, which is why the getGiftList branch replaces
        // rows rather than appending them.
        page=1;
        LoginUserModel userInfo = LoginUserModel.getInstance();
        // No request is made unless a logged-in user with a non-empty token exists.
        if(userInfo != null && !TextUtils.isEmpty(userInfo.getToken())) {
            Map<String,String> map = new HashMap<>();
            map.put("page",page+"");
            map.put("token",userInfo.getToken());
            HttpCom.POST(NetRequestURL.getGiftList, mNetworkCallback, map, "getGiftList");
        }
    }
    private void loadMore(){
        // The counter moves before the request; after a refresh page is 1, so the first load-more
        // asks for page 2.
        page=page+1;
        LoginUserModel userInfo = LoginUserModel.getInstance();
        if(userInfo != null && !TextUtils.isEmpty(userInfo.getToken())) {
            Map<String,String> map = new HashMap<>();
            map.put("page",page+"");
            map.put("token",userInfo.getToken());
            // The distinct tag routes the response to the append branch of the callback.
            HttpCom.POST(NetRequestURL.getGiftList, mNetworkCallback, map, "getGiftListLoadMore");
        }
    }
    /**
     * Makes the overlay group visible and clickable so that it claims taps itself instead of
     * letting them reach views behind it.
     */
    public void showFrameLayout() {
        if (frameLayoutGroup != null) {
            frameLayoutGroup.setVisibility(View.VISIBLE);
            frameLayoutGroup.setClickable(true);
        }
    }
    /**
     * INVISIBLE keeps the group's space in the layout, and clearing clickable stops it from
     * claiming taps.
     */
    public void hideFrameLayout() {
        if (frameLayoutGroup != null) {
            frameLayoutGroup.setVisibility(View.INVISIBLE);
            frameLayoutGroup.setClickable(false);
        }
    }

    NetWorkCallback mNetworkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String iResult, String method) {
            // Ends the refresh or load-more animation first, for every tag and whether or not
            // parsing later succeeds.
            springView.onFinishFreshAndLoad();
            if (method.equals("getGiftList")){
                try {
                    JSONObject jsonObject = new JSONObject(iResult);
                    int code = jsonObject.optInt("code");
                    // A code of 1 means success; any other code shows the server's msg text as a
                    // toast.
                    if(code == 1) {
                        JSONObject giftListObject = jsonObject.optJSONObject("data");
                        JSONArray giftList = giftListObject != null ? giftListObject.optJSONArray("list") : null;
                        if(giftList != null && giftList.length() > 0) {
                            // A fresh list replaces the old one, so rows from earlier load-more
                            // pages are dropped on refresh.
                            list = new ArrayList<>();
                            for (int i = 0; i < giftList.length(); i++) {
                                JSONObject object = giftList.optJSONObject(i);
                                GiftBean giftBean = new GiftBean();
                                giftBean.setName(object.optString("name"));
                                giftBean.setGame_id(object.optInt("game_id"));
                                giftBean.setGame_name(object.optString("game_name"));
                                giftBean.setGame_icon(object.optString("icon"));
                                giftBean.setNum(object.optInt("num"));
                                giftBean.setId(object.optInt("id"));
                                giftBean.setGift_status(object.optInt("gift_status"));
                                giftBean.setInstructions(object.optString("Instructions"));
                                giftBean.setContent(object.optString("content"));
                                giftBean.setStarttime(object.optString("starttime"));
                                giftBean.setEndtime(object.optString("endtime"));
                                giftBean.setKey(object.optString("key"));
                                list.add(giftBean);
                            }
                            giftListAdapter.setData(list);
                        }else{
                            // An empty first page only shows a toast; list and the adapter keep
                            // their previous contents.
                            ToastUtil.show(GiftActivity.this,"暂无游戏礼包");
                        }
                    }else{
                        ToastUtil.show(GiftActivity.this,jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.logerE(TAG, "游戏礼包数据解析异常:" + e.getMessage());
                }
            }
            if (method.equals("getGiftListLoadMore")){
                try {
                    JSONObject jsonObject = new JSONObject(iResult);
                    int code = jsonObject.optInt("code");
                    if(code == 1) {
                        JSONObject giftListObject = jsonObject.optJSONObject("data");
                        JSONArray giftList = giftListObject != null ? giftListObject.optJSONArray("list") : null;
                        if(giftList != null && giftList.length() > 0) {
                            List<GiftBean> moreList = new ArrayList<>();
                            for (int i = 0; i < giftList.length(); i++) {
                                JSONObject object = giftList.optJSONObject(i);
                                GiftBean giftBean = new GiftBean();
                                giftBean.setName(object.optString("name"));
                                giftBean.setGame_id(object.optInt("game_id"));
                                giftBean.setGame_name(object.optString("game_name"));
                                giftBean.setGame_icon(object.optString("icon"));
                                giftBean.setNum(object.optInt("num"));
                                giftBean.setId(object.optInt("id"));
                                giftBean.setGift_status(object.optInt("gift_status"));
                                giftBean.setInstructions(object.optString("Instructions"));
                                giftBean.setContent(object.optString("content"));
                                giftBean.setStarttime(object.optString("starttime"));
                                giftBean.setEndtime(object.optString("endtime"));
                                giftBean.setKey(object.optString("key"));
                                moreList.add(giftBean);
                            }
                            giftListAdapter.addData(moreList);
                            // 保持与列表显示一致，便于按位置取条目
                            List<GiftBean> allList = list == null ? new ArrayList<GiftBean>() : new ArrayList<>(list);
                            allList.addAll(moreList);
                            list = allList;
                        }else{
                            // An empty page shows a toast and leaves list unchanged; unlike the
                            // refresh branch, a code other than 1 here produces no message.
                            ToastUtil.show(GiftActivity.this,"没有更多礼包数据");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.logerE(TAG, "数据解析异常:" + e.getMessage());
                }
            }
        }
        @Override
        public void onFailure(String error, String method) {
            // Failures and cancellations stop the animation and log the tag; list is left as it
            // was, and a failed load-more takes page back so that page is asked for again.
            springView.onFinishFreshAndLoad();
            if (method.equals("getGiftListLoadMore")) {
                page--;
            }
            LogUtils.logerI(TAG, method + "：" + error);
        }

        @Override
        public void onCancelled(Callback.CancelledException e, String method) {
            springView.onFinishFreshAndLoad();
            if (method.equals("getGiftListLoadMore")) {
                page--;
            }
            LogUtils.logerI(TAG, method + "请求取消");
        }
    };
    /**
     * Embedded-activity manager created as a field, so it exists before onCreate runs; the true
     * argument selects single mode.
     */
    final LocalActivityManager localActivityManager = new LocalActivityManager(this, true);
    /**
     * Pull-down reloads page one, and pull-up fetches the next page.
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
