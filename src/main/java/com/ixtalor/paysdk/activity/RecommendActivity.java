/*
 * Shows recommended games fetched from the gameList endpoint: the first five results fill an image
 * banner and the rest fill a ListView, and tapping either one opens that game's url in a VIEW
 * intent. onCreate sets up the views, then the listeners, then the first request. Pull-down and
 * pull-up on the SpringView send refresh and load-more requests, and one NetWorkCallback answers
 * all three, telling them apart by tag. The field list holds every game received and is the single
 * source that the banner and the adapter are rebuilt from after each response, so click positions
 * are mapped back into it. The three request methods share the page counter.
 */
package com.ixtalor.paysdk.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.ixtalor.paysdk.adapter.RecommendAdapter;
import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.RecommendGameBean;
import com.ixtalor.paysdk.callback.ImageClickCallback;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.view.ImageBannerFragemntLayout;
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

public class RecommendActivity extends XTBaseActivity {

    private static String TAG ="RecommendActivity";

    private FrameLayout frameLayoutGroup;
    /**
     * Banner at the top. Once laid out, its height is forced to 0.5625 times its width, and it
     * shows the background images of at most the first five games.
     */
    private ImageBannerFragemntLayout imageBannerFragemntLayout;

    private SpringView springView;
    private ListView listView;
    private RecommendAdapter recommendAdapter;


    /**
     * Page number sent with every gameList request. loadData and refrshData reset it to 1, and
     * loadMore raises it before sending, so after two load-mores it is 3.
     */
    private int page = 1;
    /**
     * Every game received, in server order and across pages: indexes 0-4 feed the banner and index
     * 5 onward feed the adapter. It is replaced on load and refresh and appended to on load-more.
     */
    private List<RecommendGameBean> list = new ArrayList<>();

    /**
     * Read from the launching intent; while it is null, list-row taps do nothing.
     */
    private GameActivity gameActivity;

    /**
     * Hosts embedded child activities with this activity as parent; the true argument turns on
     * single mode, where at most one child is kept resumed.
     */
    final LocalActivityManager localActivityManager = new LocalActivityManager(this, true);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_recommend"));
        // The manager is handed the saved state here so that child activities hosted in it are
        // created and restored along with this one.
        localActivityManager.dispatchCreate(savedInstanceState);

        // The caller passes the GameActivity as a Serializable extra under customerContext; a
        // missing extra leaves the field null.
        this.gameActivity = (GameActivity) getIntent().getSerializableExtra("customerContext");

        // Views must exist before initListener attaches to them, and the adapter must exist before
        // the response to initData's request arrives and fills it.
        initView();

        initListener();

        initData();
    }

    private void initView() {

        frameLayoutGroup = findViewById(getId("frameLayout_recommend_group"));
        imageBannerFragemntLayout = findViewById(getId("xt_image_banner_fl"));

        // Deferred with post so it runs after the first layout pass; read any earlier, getWidth()
        // and getHeight() would still be 0.
        imageBannerFragemntLayout.post(new Runnable() {
            @Override
            public void run() {
                int width = imageBannerFragemntLayout.getWidth();
                int height = imageBannerFragemntLayout.getHeight();
                LogUtils.e(TAG,"width:"+width +"    height:"+ height);
                ViewGroup.LayoutParams params = imageBannerFragemntLayout.getLayoutParams();
                params.width = width;
                // Keeps the banner in a 16:9 box whatever height the layout gave it: a width of
                // 1080 px gives 1080 * 0.5625 = 607.5, cast down to a height of 607 px.
                params.height = (int) (width*0.5625);
                imageBannerFragemntLayout.setLayoutParams(params);

                LogUtils.e(TAG,"width2222:"+params.width +"    height2222:"+ params.height);
            }
        });

        springView = findViewById(getId("xt_recommend_spring_view"));
        listView = findViewById(getId("xt_recommend_list_view"));

        springView .setType(SpringView.Type.FOLLOW);
        // Pull-down calls onRefresh and pull-up calls onLoadmore on onFreshListener below.
        springView .setListener(onFreshListener);
        springView .setHeader(new SimpleHeader(this));//添加头部
        springView .setFooter(new SimpleFooter(this));//添加尾部

        // The adapter starts empty; each successful response calls setData with the games from
        // index 5 of list onward.
        recommendAdapter = new RecommendAdapter(this);
        listView.setAdapter(recommendAdapter);
    }

    private void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds only the list entries from index 5 on, because the first five
                // go to the banner, so row 0 is list[5]. With 8 games, tapping row 2 opens
                // list[7].
                RecommendGameBean recommendGameBean = list.get(position+5);
                // Rows act only when a GameActivity was passed in; a game with an empty url only
                // logs that it has no detail link.
                if (gameActivity != null) {
                    String url = recommendGameBean.getUrl();
                    if (!com.ixtalor.paysdk.utils.TextUtils.isEmpty(url)) {
                        Intent intent = new Intent();
                        // A VIEW intent with the url as its data lets the system choose an app to
                        // open the game page.
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        startActivity(intent);
                    }else{
                        LogUtils.e(TAG,"该游戏暂无详情跳转链接");
                    }
                }
            }
        });

        imageBannerFragemntLayout.setImageClick(new ImageClickCallback() {
            @Override
            public void imageClick(int position) {
                // Banner pages are built from list[0..4] in order, so the banner position indexes
                // list directly; an empty url is ignored without a log.
                RecommendGameBean recommendGameBean = list.get(position);
                String url = recommendGameBean.getUrl();
                if (!com.ixtalor.paysdk.utils.TextUtils.isEmpty(url)) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                }
            }
        });
    }

    private void initData() {
        loadData();
    }

    /**
     * Bound to the SpringView in initView. Each gesture sends one request, and the pull animation
     * is stopped in mNetworkCallback when the answer, a failure or a cancel comes back.
     */
    SpringView.OnFreshListener onFreshListener = new SpringView.OnFreshListener(){

        //刷新
        @Override
        public void onRefresh() {
            refrshData();
        }

        //加载更多
        @Override
        public void onLoadmore() {
            loadMore();
        }
    };

    /**
     * Starts from page 1 and tags the request gameList. refrshData sends the same body under
     * gameListRefresh, and the answers to both replace the stored games.
     */
    private void loadData() {
        page = 1;
        Map<String,String> map = new HashMap<>();
        map.put("game_type", "1");
        map.put("page",""+page);
        HttpCom.POST(NetRequestURL.gameList,mNetworkCallback,map,"gameList");
    }

    private void refrshData() {
        page = 1;
        Map<String,String> map = new HashMap<>();
        map.put("game_type", "1");
        map.put("page",""+page);
        HttpCom.POST(NetRequestURL.gameList,mNetworkCallback,map,"gameListRefresh");
    }

    /**
     * Raises page before sending, so the first load-more asks for page 2; the gameListLoadMore
     * answer is appended to list rather than replacing it. A load-more that fails, is cancelled or
     * is not answered with games takes page back, except for an empty page.
     */
    private void loadMore() {
        page += 1;
        Map<String,String> map = new HashMap<>();
        map.put("game_type", "1");
        map.put("page",""+page);
        HttpCom.POST(NetRequestURL.gameList,mNetworkCallback,map,"gameListLoadMore");
    }

    /**
     * Single handler for all three requests; the tag passed to HttpCom.POST selects the branch
     * that parses the response.
     */
    NetWorkCallback mNetworkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String response, String tag) {
            // Stops the pull animation first, so the header or footer clears whatever the response
            // holds, even when parsing then fails.
            springView.onFinishFreshAndLoad();

            //加载
            if (tag.equals("gameList")){
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only code 1 counts as success; any other code shows the server's msg as a
                    // toast.
                    if (jsonObject.optInt("code") == 1){
                        JSONObject data = jsonObject.optJSONObject("data");
                        data.optInt("total");
                        JSONArray game = data.optJSONArray("list");
                        // A missing or empty list leaves list, banner and adapter as they were and
                        // shows a no-recommended-games toast.
                        if (game != null&& game.length()> 0){
                            ArrayList<RecommendGameBean> recommendGameList = new ArrayList<>();
                            for (int i=0; i<game.length();i++){
                                // Missing keys become empty strings through optString and 0
                                // through optInt.
                                JSONObject object = game.optJSONObject(i);
                                RecommendGameBean recommendGameBean = new RecommendGameBean();
                                recommendGameBean.setId(object.optInt("id"));
                                recommendGameBean.setName(object.optString("name"));
                                recommendGameBean.setFeatures(object.optString("features"));
                                recommendGameBean.setIcon(object.optString("icon"));
                                recommendGameBean.setIntroduction(object.optString("introduction"));
                                recommendGameBean.setFilesize(object.optString("filesize"));
                                recommendGameBean.setBackground(object.optString("background"));
                                recommendGameBean.setUrl(object.optString("url"));
                                recommendGameList.add(recommendGameBean);
                            }
                            // Cleared before adding, so an initial load replaces any games already
                            // held.
                            list.clear();
                            list.addAll(recommendGameList);
                            // The banner takes list[0..4] and is rebuilt from the whole list each
                            // time.
                            initBanner(list);
                            ArrayList<RecommendGameBean> recommendList2Adapter = new ArrayList<>();
                            // Games past the fifth are copied field by field into new beans for
                            // the adapter. With five or fewer games the adapter gets an empty list
                            // and only the banner shows them; with 12 games the adapter gets
                            // list[5..11], which is 7 rows.
                            if (list.size()>5){
                                for (int i=5; i<list.size();i++){
                                    RecommendGameBean recommend2adapter = new RecommendGameBean();
                                    recommend2adapter.setId(list.get(i).getId());
                                    recommend2adapter.setName(list.get(i).getName());
                                    recommend2adapter.setFeatures(list.get(i).getFeatures());
                                    recommend2adapter.setIcon(list.get(i).getIcon());
                                    recommend2adapter.setIntroduction(list.get(i).getIntroduction());
                                    recommend2adapter.setFilesize(list.get(i).getFilesize());
                                    recommend2adapter.setBackground(list.get(i).getBackground());
                                    recommend2adapter.setUrl(list.get(i).getUrl());
                                    recommendList2Adapter.add(recommend2adapter);
                                }
                            }
                            // setData gets a newly built list each time, never the list field
                            // itself.
                            recommendAdapter.setData(recommendList2Adapter);

                        }else{
                            ToastUtil.show(RecommendActivity.this,"暂无推荐游戏");
                        }
                    }else {
                        ToastUtil.show(RecommendActivity.this,jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.logerE(TAG,"推荐游戏数据解析异常:"+e.getMessage());
                }

            }

            //刷新
            if (tag.equals("gameListRefresh")){
                // Parses exactly as the gameList branch does: page 1 replaces list, then the
                // banner and the adapter are rebuilt from it.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("code") == 1){
                        JSONObject data = jsonObject.optJSONObject("data");
                        data.optInt("total");
                        JSONArray game = data.optJSONArray("list");
                        if (game != null&& game.length()> 0){
                            ArrayList<RecommendGameBean> recommendGameList = new ArrayList<>();
                            for (int i=0; i<game.length();i++){
                                JSONObject object = game.optJSONObject(i);
                                RecommendGameBean recommendGameBean = new RecommendGameBean();
                                recommendGameBean.setId(object.optInt("id"));
                                recommendGameBean.setName(object.optString("name"));
                                recommendGameBean.setFeatures(object.optString("features"));
                                recommendGameBean.setIcon(object.optString("icon"));
                                recommendGameBean.setIntroduction(object.optString("introduction"));
                                recommendGameBean.setFilesize(object.optString("filesize"));
                                recommendGameBean.setBackground(object.optString("background"));
                                recommendGameBean.setUrl(object.optString("url"));
                                recommendGameList.add(recommendGameBean);
                            }
                            // Refresh drops every page loaded before, in line with page having
                            // been reset to 1.
                            list.clear();
                            list.addAll(recommendGameList);
                            initBanner(list);
                            ArrayList<RecommendGameBean> recommendList2Adapter = new ArrayList<>();
                            if (list.size()>5){
                                for (int i=5; i<list.size();i++){
                                    RecommendGameBean recommend2adapter = new RecommendGameBean();
                                    recommend2adapter.setId(list.get(i).getId());
                                    recommend2adapter.setName(list.get(i).getName());
                                    recommend2adapter.setFeatures(list.get(i).getFeatures());
                                    recommend2adapter.setIcon(list.get(i).getIcon());
                                    recommend2adapter.setIntroduction(list.get(i).getIntroduction());
                                    recommend2adapter.setFilesize(list.get(i).getFilesize());
                                    recommend2adapter.setBackground(list.get(i).getBackground());
                                    recommend2adapter.setUrl(list.get(i).getUrl());
                                    recommendList2Adapter.add(recommend2adapter);
                                }
                            }
                            recommendAdapter.setData(recommendList2Adapter);
                        }else{
                            ToastUtil.show(RecommendActivity.this,"暂无推荐游戏");
                        }
                    }else {
                        ToastUtil.show(RecommendActivity.this,jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.logerE(TAG,"推荐游戏数据解析异常:"+e.getMessage());
                }

            }

            //加载更多
            if (tag.equals("gameListLoadMore")){
                // Load-more parses the same way but appends, so list grows page by page and the
                // adapter is rebuilt from index 5 of the combined list.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("code") == 1){
                        JSONObject data = jsonObject.optJSONObject("data");
                        data.optInt("total");
                        JSONArray game = data.optJSONArray("list");
                        if (game != null&& game.length()> 0){
                            ArrayList<RecommendGameBean> recommendGameList = new ArrayList<>();
                            for (int i=0; i<game.length();i++){
                                JSONObject object = game.optJSONObject(i);
                                RecommendGameBean recommendGameBean = new RecommendGameBean();
                                recommendGameBean.setId(object.optInt("id"));
                                recommendGameBean.setName(object.optString("name"));
                                recommendGameBean.setFeatures(object.optString("features"));
                                recommendGameBean.setIcon(object.optString("icon"));
                                recommendGameBean.setIntroduction(object.optString("introduction"));
                                recommendGameBean.setFilesize(object.optString("filesize"));
                                recommendGameBean.setBackground(object.optString("background"));
                                recommendGameBean.setUrl(object.optString("url"));
                                recommendGameList.add(recommendGameBean);
                            }
                            // No clear here, so page 2's games follow page 1's. After two pages of
                            // 10 games, list holds 20, the banner still shows list[0..4] and the
                            // adapter gets 15 rows.
                            list.addAll(recommendGameList);
                            // The banner is rebuilt from the same first five games even though
                            // only games further on were added.
                            initBanner(list);
                            ArrayList<RecommendGameBean> recommendList2Adapter = new ArrayList<>();
                            if (list.size()>5){
                                for (int i=5; i<list.size();i++){
                                    RecommendGameBean recommend2adapter = new RecommendGameBean();
                                    recommend2adapter.setId(list.get(i).getId());
                                    recommend2adapter.setName(list.get(i).getName());
                                    recommend2adapter.setFeatures(list.get(i).getFeatures());
                                    recommend2adapter.setIcon(list.get(i).getIcon());
                                    recommend2adapter.setIntroduction(list.get(i).getIntroduction());
                                    recommend2adapter.setFilesize(list.get(i).getFilesize());
                                    recommend2adapter.setBackground(list.get(i).getBackground());
                                    recommend2adapter.setUrl(list.get(i).getUrl());
                                    recommendList2Adapter.add(recommend2adapter);
                                }
                            }
                            recommendAdapter.setData(recommendList2Adapter);
                        }else{
                            // An empty page shows an end-of-list toast; page keeps its raised
                            // value.
                            ToastUtil.show(RecommendActivity.this,"已经到底了~");
                        }
                    }else {
                        page -= 1;
                        ToastUtil.show(RecommendActivity.this,jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    page -= 1;
                    e.printStackTrace();
                    LogUtils.logerE(TAG,"推荐游戏数据解析异常:"+e.getMessage());
                }

            }

        }

        @Override
        public void onFailure(String error, String tag) {
            // Failure and cancel stop the pull animation and log; list, banner and adapter are
            // left unchanged, and a load-more's page is asked for again next time.
            springView.onFinishFreshAndLoad();
            if (tag.equals("gameListLoadMore")){
                page -= 1;
            }
            LogUtils.logerI(TAG,tag+"："+error);
        }

        @Override
        public void onCancelled(Callback.CancelledException e, String tag) {
            springView.onFinishFreshAndLoad();
            if (tag.equals("gameListLoadMore")){
                page -= 1;
            }
            LogUtils.logerI(TAG,tag+"请求取消");
        }
    };


    /**
     * Builds the banner from the background strings of the first min(5, size) games; an empty list
     * leaves the banner cleared by removeBanner with nothing added.
     */
    private void initBanner(List<RecommendGameBean> listdata) {
        // Works on a local copy, which shadows the field list inside this method.
        ArrayList<RecommendGameBean> list = new ArrayList<>();
        list.clear();
        list.addAll(listdata);
        // Existing banner images are removed first so that repeated calls don't stack pages.
        imageBannerFragemntLayout.removeBanner();
        if (list.size()>0){
            ArrayList<String> banners = new ArrayList<>();
            // Both branches add backgrounds in list order, so banner position i is list[i], which
            // the banner click listener relies on. With 3 games the banner has 3 pages; with 8 it
            // has 5.
            if (list.size()>5){
                for (int i=0;i<5;i++){
                    banners.add(list.get(i).getBackground());
                }
                imageBannerFragemntLayout.addBitmaps(banners);
            }else{
                for (int i=0;i<list.size();i++){
                    banners.add(list.get(i).getBackground());
                }
                imageBannerFragemntLayout.addBitmaps(banners);
            }
        }
    }
}
