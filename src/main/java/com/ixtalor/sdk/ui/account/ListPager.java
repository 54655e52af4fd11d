/*
 * Drives a paged list on a SpringView. Pulling down calls load(1) and pulling up calls load(page +
 * 1). Each non-empty page goes to onPage and becomes the last loaded page. Parameters added with
 * put stay in one shared map and are sent with every request, together with token and page.
 */
package com.ixtalor.sdk.ui.account;

import android.app.Activity;

import com.ixtalor.paysdk.view.spring.SimpleFooter;
import com.ixtalor.paysdk.view.spring.SimpleHeader;
import com.ixtalor.paysdk.view.spring.SpringView;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 分页列表：下拉刷新加载第一页，上拉加载下一页，每页的数据交给onPage
 */
public abstract class ListPager {

    private final Activity activity;
    private final SpringView springView;
    private final String url;
    private final String listKey;
    private final String emptyTips;
    private final Map<String, String> params = new HashMap<>();
    /**
     * Last page that returned rows; it only advances on a non-empty result, so an empty or failed
     * load-more asks for the same next page again.
     */
    private int page = 1;

    /**
     * @param url       列表接口
     * @param listKey   data中列表的字段名
     * @param emptyTips 第一页没有数据时的提示
     */
    public ListPager(Activity activity, SpringView springView, String url, String listKey, String emptyTips) {
        this.activity = activity;
        this.springView = springView;
        this.url = url;
        this.listKey = listKey;
        this.emptyTips = emptyTips;
        springView.setType(SpringView.Type.FOLLOW);
        springView.setHeader(new SimpleHeader(activity));
        springView.setFooter(new SimpleFooter(activity));
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                load(1);
            }

            @Override
            public void onLoadmore() {
                load(page + 1);
            }
        });
    }

    /**
     * 请求参数（token与page之外）
     */
    public ListPager put(String key, String value) {
        params.put(key, value);
        return this;
    }

    public void load(final int page) {
        // Token and page are written into the shared map on every load, so a put with key "token"
        // or "page" is overwritten here.
        params.put("token", AccountManager.with().getToken());
        params.put("page", String.valueOf(page));
        ClientRequest.with().post(url, params, new AccountCallback(activity) {
            @Override
            protected void onResult(Object data) {
                // Data that is not a JSONObject, or that has no array under listKey, is treated as
                // an empty page.
                JSONArray rows = data instanceof JSONObject ? ((JSONObject) data).optJSONArray(listKey) : null;
                if (rows == null || rows.length() == 0) {
                    ToastHelper.show(page == 1 ? emptyTips : "没有更多了");
                    // An empty first page still calls onPage with an empty array so the list is
                    // cleared; an empty later page only shows a toast, for example load(3) with no
                    // rows leaves page at 2.
                    if (page == 1) onPage(1, new JSONArray());
                    return;
                }
                // Written only after rows are confirmed, so the next load-more goes on from this
                // page.
                ListPager.this.page = page;
                onPage(page, rows);
            }

            @Override
            public void onFinished() {
                // Stops both the refresh and load-more indicators.
                springView.onFinishFreshAndLoad();
            }
        });
    }

    /**
     * 一页数据：page为1时替换列表，否则追加
     */
    protected abstract void onPage(int page, JSONArray rows);
}
