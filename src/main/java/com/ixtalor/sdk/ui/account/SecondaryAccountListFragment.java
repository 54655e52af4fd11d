/*
 * Lists the logged-in account's secondary accounts. initView builds the list with a footer switch
 * button and an adapter given the current uid. initData posts the token and fills the adapter from
 * data.subList. The switch button only logs out after confirmation; no secondary account is chosen
 * on this page.
 */
package com.ixtalor.sdk.ui.account;

import android.view.View;
import android.widget.ListView;

import com.ixtalor.paysdk.adapter.PCenterSubListAdapter;
import com.ixtalor.paysdk.bean.SubAccountBean;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.ui.common.MsgAlertDialog;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 小号管理：当前账号的小号列表，切换小号需要退出当前账号重新登录
 */
public class SecondaryAccountListFragment extends AccountPageFragment {

    private PCenterSubListAdapter adapter;

    @Override
    protected String getLayoutResName() {
        return "xt_activity_trumpet_manage";
    }

    @Override
    protected void initView(View view) {
        // null keeps the title already set in the layout.
        initTitleBar(view, null);
        ListView listView = findViewById(view, "pcenter_sublist");
        // Inflated with no parent and attached through addFooterView, before setAdapter, which
        // ListView requires on older Android versions.
        View footer = View.inflate(getActivity(), ResHelper.getLayout(getActivity(),
                "xt_sub_account_footview"), null);
        findViewById(footer, "xt_tv_cutover_sub_account").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MsgAlertDialog.Builder()
                        .setTitle("切换小号")
                        .setMessage("切换小号需要退出当前账号并重新登录，是否继续？")
                        .setOnConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                XTSDKApi.with().logout();
                            }
                        })
                        .show(getChildFragmentManager());
            }
        });
        listView.addFooterView(footer);
        final String loginUid = AccountManager.with().getUid(); // 切换小号需重新登录，页面打开期间不变
        adapter = new PCenterSubListAdapter(getActivity()) {
            @Override
            protected String getLoginUid() {
                return loginUid;
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", AccountManager.with().getToken());
        ClientRequest.with().post(HostConstants.getSubList, params, new AccountCallback(getActivity()) {
            @Override
            protected void onResult(Object data) {
                // A missing subList gives an empty list, because the loop condition checks for
                // null; missing uid or nickname keys become empty strings through optString.
                JSONArray subList = ((JSONObject) data).optJSONArray("subList");
                List<SubAccountBean> list = new ArrayList<>();
                for (int i = 0; subList != null && i < subList.length(); i++) {
                    SubAccountBean bean = new SubAccountBean();
                    bean.setUid(subList.optJSONObject(i).optString("uid"));
                    bean.setNickname(subList.optJSONObject(i).optString("nickname"));
                    list.add(bean);
                }
                // Replaces the adapter's whole list with this response.
                adapter.setList(list);
            }

            @Override
            protected void onFailure(String msg) {
                // On failure the list is left as it was, which is empty after the first load.
                ToastHelper.show("获取小号列表失败:" + msg);
            }
        });
    }
}
