/*
 * Hosts the phone-binding flow as fragments in the frameLayout_bind_phone container. onCreate
 * posts the user's token to fetch the user info. The mobile number in the reply picks the starting
 * fragment: BindPhoneFirstFragment when it is empty, BindPhoneTwoFragment otherwise. Public
 * fields, getters and setters hold flow state that other classes can read and change, and
 * setNumberPages stacks a later step onto the container. The back button does not finish this
 * activity; it asks the AccountActivity from the intent to hide its frame layout.
 */
package com.ixtalor.paysdk.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.fragment.BindPhoneFirstFragment;
import com.ixtalor.paysdk.fragment.BindPhoneThreeFragment;
import com.ixtalor.paysdk.fragment.BindPhoneTwoFragment;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * @Description 绑定手机号
 */
public class BindPhoneActivity extends XTBaseActivity {
    /**
     * Back button container; its click is wired in onCreate.
     */
    private LinearLayout ll_back;
    private TextView xt_tv_title;

    /**
     * Yanzheng and Account are public and changed only through their setters or directly; this
     * class never reads them.
     */
    public int Yanzheng;
    public String Account = "";
    /**
     * Stays "" until the getUserInfo reply arrives, and is overwritten with the server value then;
     * BindPhoneFirstFragment sets it to the number it has just bound.
     */
    public String mobile="";
/**
 * Set in onCreate and reused by setNumberPages, so that method needs onCreate to have run first.
 */
private FragmentManager manager;
    private FragmentTransaction transaction;
    /**
     * Held here for later steps of the flow through getPassword and setPassword.
     */
    private String password = "";
    /**
     * Comes from the "accountContext" serializable extra; the back click calls it with no null
     * check.
     */
    public AccountActivity accountContext;

    public static final String TAG="BindPhoneActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_bind_phone"));

        ll_back = findViewById(getId("ll_back"));
        xt_tv_title = findViewById(getId("xt_tv_title"));
        accountContext = (AccountActivity) getIntent().getSerializableExtra("accountContext");
        xt_tv_title.setText("绑定手机");
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountContext.hideFrameLayout();
            }
        });

        manager = getFragmentManager();
        transaction = manager.beginTransaction();


        LoginUserModel userInfo = LoginUserModel.getInstance();



        // With no user or an empty token no request is sent, so no fragment is ever put in the
        // container.
        if ((userInfo != null) && (!TextUtils.isEmpty(userInfo.getToken()))) {
            //Token值
            HashMap<String, String> map = new HashMap<>();
            map.put("token", userInfo.getToken());
            HttpCom.POST(NetRequestURL.getUserInfo, mNetWorkCallback, map, "getUserInfo");
        }
    }

    public void setYanZheng(int Yanzheng) {
        this.Yanzheng = Yanzheng;
    }

    public void setAccount(String Account) {
        this.Account = Account;
    }

    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String response, String tag) {

            LogUtils.i(TAG, tag + ":请求成功:" + response);

            // A "bindPhone" reply shows a toast only: success on code 1, or the server's msg on
            // any other code.
            if (tag.equals("bindPhone")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    //得到对象data
                    JSONObject objectData = jsonObject.optJSONObject("data");

                    int code = jsonObject.optInt("code");
                    if (code == 1) {

                        ToastUtil.show(BindPhoneActivity.this, "绑定成功");


                    } else {

                        String msg = jsonObject.optString("msg");
                        ToastUtil.show(BindPhoneActivity.this, "绑定失败:" + msg);


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Handles the user-info reply that decides which step to show.
            if (tag.equals("getUserInfo")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    //得到对象data
                    JSONObject data = jsonObject.optJSONObject("data");
                    // data and userInfo are read before code is checked; a reply lacking them
                    // leaves the number empty.
                    JSONObject userInfoObject = data != null ? data.optJSONObject("userInfo") : null;
                    // optString gives "" when "mobile" is missing, so a missing number counts as
                    // unbound.
                    mobile = userInfoObject != null ? userInfoObject.optString("mobile") : "";
                    int code = jsonObject.optInt("code");
                    if (code == 1) {
                        if(mobile.equals("")){
                            // A fresh transaction is begun here because a FragmentTransaction can
                            // be committed only once.
                            manager = getFragmentManager();
                            transaction = manager.beginTransaction();
                            // replace drops whatever fragment is already in the container before
                            // adding the first step.
                            transaction.replace(getId("frameLayout_bind_phone"), new BindPhoneFirstFragment());
                            transaction.commitAllowingStateLoss();
                        }else {

                            manager = getFragmentManager();
                            transaction = manager.beginTransaction();
                            transaction.replace(getId("frameLayout_bind_phone"), new BindPhoneTwoFragment());
                            transaction.commitAllowingStateLoss();
                        }
                        LogUtils.e(TAG,"个人信息获取成功");
                    } else {
                        String msg = jsonObject.optString("msg");
                        // On a failure code only a log is written, and the container stays empty.
                        LogUtils.e(TAG,"个人信息获取失败"+msg);
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG,"个人信息获取异常");
                    e.printStackTrace();
                }

            }
        }

        @Override
        public void onFailure(String error, String tag) {
            // Failures are only logged, each under its own tag branch.
            if (tag.equals("bindPhone")) {
                LogUtils.i(TAG, tag + "--->绑定手机异常:  " + error);
            }
            if (tag.equals("getUserInfo")) {
                LogUtils.i(TAG, tag + "--->获取个人信息异常:  " + error);
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            LogUtils.i(TAG, "onCancelled:");
        }
    };

    /**
     * Returns "" until the user-info reply has set it.
     */
    public String getMobile(){
        return mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @Description 隐藏输入法后，按编号添加绑定手机的页面
     * <p>
     * 0-第一步
     * 1-第二步
     * 2-第三步
     */
    public void setNumberPages(int number) {
        // Hides the keyboard first so it does not stay over the next step.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        // Uses add, not replace, so the new step goes on top of the earlier fragment in the
        // container.
        FragmentTransaction transaction = manager.beginTransaction();
        // 0, 1 and 2 map to the first, second and third step, e.g. setNumberPages(2) adds
        // BindPhoneThreeFragment. Any other number commits an empty transaction and nothing
        // changes.
        switch (number) {
            case 0:
                transaction.add(getId("frameLayout_bind_phone"), new BindPhoneFirstFragment());
                break;
            case 1:
                transaction.add(getId("frameLayout_bind_phone"), new BindPhoneTwoFragment());
                break;
            case 2:
                transaction.add(getId("frameLayout_bind_phone"), new BindPhoneThreeFragment());
                break;
        }
        transaction.commit();
    }
}
