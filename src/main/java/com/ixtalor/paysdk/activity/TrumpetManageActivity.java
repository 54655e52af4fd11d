/*
 * Lists the player's sub-accounts and lets the player switch away from the current account.
 * onCreate binds the views, puts a footer row under the list whose click opens a confirmation
 * dialog, and calls initData to fetch the list. Confirming posts a logout, clears the stored login
 * and reports an exit result before this screen finishes. The list fetch and the sub-account
 * registration share mNetWorkCallback, which tells their replies apart by trace code. A successful
 * registration fetches the list again, and listAll holds the entries the adapter shows.
 */
package com.ixtalor.paysdk.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.open.XTApiFactory;
import com.ixtalor.open.XTExitResult;
import com.ixtalor.paysdk.adapter.PCenterSubListAdapter;
import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.SubAccountBean;
import com.ixtalor.paysdk.bean.model.LoginSubUserModel;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.callback.AddSubAccountCallback;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class TrumpetManageActivity extends XTBaseActivity {
    private static final String TAG = "TrumpetManageActivity";
    private ListView pcenter_sublist;
    private PCenterSubListAdapter pCenterSubListAdapter;
    private TextView cotover_account;
    private AlertDialog alertDialog;
    private TextView dialogCancle;
    private TextView dialogSubmit;
    private LinearLayout ll_back;
    private TextView xt_tv_title;
    AccountActivity accountContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_trumpet_manage"));
        ll_back = findViewById(getId("ll_back"));
        xt_tv_title = findViewById(getId("xt_tv_title"));
        pcenter_sublist = findViewById(getId("pcenter_sublist"));
        // The host AccountActivity comes from the intent extras, and the back button hides its
        // frame layout rather than finishing this screen.
        accountContext = (AccountActivity) getIntent().getSerializableExtra("accountContext");
        xt_tv_title.setText("小号管理");
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountContext.hideFrameLayout();
            }
        });

        // The footer is inflated with no parent and added before setAdapter, which older Android
        // versions require, so the switch-account row always follows the last sub-account entry.
        View add_account_layout = getLayoutInflater().inflate(getLayout("xt_sub_account_footview"), null);

        cotover_account = add_account_layout.findViewById(getId("xt_tv_cutover_sub_account"));
        pCenterSubListAdapter = new PCenterSubListAdapter(this);
        pcenter_sublist.addFooterView(add_account_layout);
        pcenter_sublist.setAdapter(pCenterSubListAdapter);
        cotover_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeSubAccountDialog();
            }
        });
        LogUtils.e(TAG, "onCreate");
        initData();
    }


    /**
     * The lifecycle overrides from here down to onDestroy only log the callback name after
     * delegating to the superclass.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.e(TAG, "onNewIntent");
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.e(TAG, "onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtils.e(TAG, "onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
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
     * Dismisses the confirmation dialog without sending any request; alertDialog holds the dialog
     * most recently built by showChangeSubAccountDialog.
     */
    private View.OnClickListener onCancleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 弹框取消功能
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        }
    };

    /**
     * The dialog is dismissed first, and the logout request is posted only when a login token
     * exists; with no token the click just closes the dialog.
     */
    private View.OnClickListener onConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 弹框确定功能
            if (alertDialog != null) {
                alertDialog.dismiss();
                LoginUserModel loginUserModel = LoginUserModel.getInstance();
                if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken())) {
                    Map<String, String> paramMap = new HashMap<>();
                    paramMap.put("token", loginUserModel.getToken());
                    HttpCom.POST(NetRequestURL.logout, new NetWorkCallback() {
                        @Override
                        public void onSuccess(String result, String traceCode) {
                            LogUtils.e(TAG, "切换小号注销成功");
                            XTApiFactory.getInstance().stopFloating(TrumpetManageActivity.this);
                            LoginUserModel loginUserModel = LoginUserModel.getInstance();
                            if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken())) {
                                //退出登录账号
                                loginUserModel.clearUserLoginInfo(TrumpetManageActivity.this);
                            }
                            ToastUtil.show(TrumpetManageActivity.this, "切换小号成功请重新登录");
                            XTExitResult exitResult = new XTExitResult();
                            exitResult.mResultCode = XTExitResult.GPSDKResultCodeOfLogOffSucc;
                            XTApiFactory.getInstance().getExitFromPersonInfo().onExitFinish(exitResult);
                            TrumpetManageActivity.this.finish();
                        }

                        @Override
                        public void onFailure(String ex, String traceCode) {
                            XTExitResult exitResult = new XTExitResult();
                            exitResult.mResultCode = XTExitResult.GPSDKResultCodeOfLogOffFail;
                            XTApiFactory.getInstance().getExitFromPersonInfo().onExitFinish(exitResult);
                            ToastUtil.show(TrumpetManageActivity.this, "退出失败");
                            LogUtils.e(TAG, "切换小号注销失败");
                            TrumpetManageActivity.this.finish();
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex, String traceCode) {
                        }
                    }, paramMap, "ChangeUserLogout");
                }
            }
        }
    };

    /**
     * Builds a new dialog on each call, using the activity returned by getParent() as its context.
     * It keeps the dialog in alertDialog so the two button listeners can dismiss it.
     */
    private void showChangeSubAccountDialog() {
        View view = View.inflate(this, getLayout("xt_dialog_change_sub_alert_confirm"), null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getParent()).setView(view);
        alertDialog = builder.create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        WindowManager wm = window.getWindowManager();
        float size_x, size_y;
        Point point = new Point();
        Display display = wm.getDefaultDisplay();
        display.getSize(point);

        // Both sizes come from the shorter screen side. On a 1920x1080 landscape display the width
        // is 1080 × 0.7 × 1.1 = 831 and the height is 1080 × 0.6 = 648. On a 1080x1920 portrait
        // display the width is 1080 × 0.7 = 756 and the height is 648.
        if (point.x >= point.y) {
            size_x = 0.7f;
            size_y = 0.6f;
            window.getAttributes().width = (int) (point.y * size_x * 1.1);
            window.getAttributes().height = (int) (point.y * size_y);
        } else {
            size_x = 0.7f;
            size_y = 0.6f;
            window.getAttributes().width = (int) (point.x * size_x);
            window.getAttributes().height = (int) (point.x * size_y);
        }
        window.setGravity(Gravity.CENTER);

        dialogSubmit = view.findViewById(getId("xt_alert_dialog_tv_confirm_submit"));
        dialogCancle = view.findViewById(getId("xt_alert_dialog_tv_confirm_cancel"));
        /**
         * 提交以及取消功能
         */
        dialogSubmit.setOnClickListener(onConfirmListener);
        dialogCancle.setOnClickListener(onCancleListener);
    }


    /**
     * 一键注册新小号的逻辑
     */

    AddSubAccountCallback addSubAccountCallback = new AddSubAccountCallback() {
        @Override
        public void addSubAccountCallback(String nickName) {
            addSubList(nickName);
        }
    };

    /**
     * Registers a new sub-account under the current token and is reached through
     * addSubAccountCallback. Without a login token nothing is sent, and a null or empty nickname
     * is replaced by a generated one.
     */
    private void addSubList(String nickName) {
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        if (loginUserModel == null || TextUtils.isEmpty(loginUserModel.getToken())) {
            return;
        }
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("token", loginUserModel.getToken());
        if (nickName != null && !nickName.equals("")) {
            paramMap.put("nickname", nickName);
        } else {
            // The generated name takes six digits of the current time in milliseconds, from the
            // seventh-last digit up to but not including the last. For a 13-digit value that is
            // indices 6 to 11, and the fixed prefix is put in front of them.
            String timecontent = System.currentTimeMillis() + "";
            String nickname = timecontent.substring(timecontent.length() - 7, timecontent.length() - 1);
            paramMap.put("nickname", "3011sy" + nickname);
        }

        // The reply goes to mNetWorkCallback under the PCenterUserPlayRegister trace code, which
        // routes it to the registration branch.
        HttpCom.POST(NetRequestURL.userPlayRegister, mNetWorkCallback, paramMap, "PCenterUserPlayRegister");
    }

    /**
     * Shared by the list fetch and the registration; onSuccess branches on the trace code passed
     * to HttpCom.POST. Any new request that uses this callback needs its own code and its own
     * branch here.
     */
    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String traceCode) {
            LogUtils.i(TAG, traceCode + ":请求成功:" + result);
            if (traceCode.equals("PersonCenterGetSubList")) {
                analyzeSubListResponse(result);
            }
            if (traceCode.equals("PCenterUserPlayRegister")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    // Code 1 means the registration went through, so the list is fetched again;
                    // any other code shows the server's msg as a toast.
                    if (code == 1) {
                        // 查询刷新数据
                        initData();
                    } else {
                        String msg = jsonObject.optString("msg");
                        ToastUtil.show(TrumpetManageActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, "PCenterUserPlayRegister 数据解析异常");
                }
            }
        }

        // Failures and cancellations are only logged, and the list keeps showing what it had.
        @Override
        public void onFailure(String ex, String traceCode) {
            LogUtils.i(TAG, traceCode + "--->onFailure:  " + ex);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String traceCode) {
            LogUtils.i(TAG, "onCancelled:");
        }
    };

    /**
     * Holds the entries the adapter shows. initData empties it when a fetch starts, and
     * analyzeSubListResponse appends the parsed entries when that fetch succeeds.
     */
    List<SubAccountBean> listAll = new ArrayList<>();

    /**
     * Requires a login token; without one the list is not cleared and no request is sent.
     */
    private void initData() {
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        if (loginUserModel == null || TextUtils.isEmpty(loginUserModel.getToken())) {
            return;
        }
        listAll.clear();
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("token", loginUserModel.getToken());
        HttpCom.POST(NetRequestURL.getSubList, mNetWorkCallback, paramMap, "PersonCenterGetSubList");
    }

    /**
     * Parses data.subList into SubAccountBean objects only when code is 1, reading game_id,
     * nickname, uid and createtime from each element. The adapter is updated only when subList is
     * present and not empty, so an empty list leaves the adapter as it was. Any other code shows
     * the server's msg, and malformed JSON is only logged.
     */
    private void analyzeSubListResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("code");
            if (code == 1) {
                JSONObject object = jsonObject.optJSONObject("data");
                JSONArray list = object != null ? object.optJSONArray("subList") : null;
                if (list != null && list.length() > 0) {
                    List<SubAccountBean> listTmp = new ArrayList<>();
                    LogUtils.e(TAG, "" + listTmp.toArray().toString());
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject subAccountObject = list.optJSONObject(i);
                        SubAccountBean accountInfo = new SubAccountBean();
                        accountInfo.setGame_id(subAccountObject.optInt("game_id"));
                        accountInfo.setNickname(subAccountObject.optString("nickname"));
                        accountInfo.setUid(subAccountObject.optString("uid"));
                        accountInfo.setCreatetime(subAccountObject.optString("createtime"));
                        listTmp.add(accountInfo);

                    }
                    // initData cleared listAll before the request, so appending here leaves
                    // listAll holding just this reply's entries.
                    listAll.addAll(listTmp);
                    for (int i = 0; i < listAll.size(); i++) {
                        SubAccountBean subAccountMode = listAll.get(i);
                        LogUtils.e(TAG, "" + listAll.get(i));
                    }
                    LogUtils.e(TAG, "" + listAll.size());
                    pCenterSubListAdapter.setList(listAll);
                }

            } else {
                String msg = jsonObject.optString("msg");
                ToastUtil.show(TrumpetManageActivity.this, "获取小号列表失败:" + msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "GetSubList 数据解析异常");
        }
    }

}
