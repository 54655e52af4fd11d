/*
 * Shows the real-name verification screen and picks its page from the server's user info. onCreate
 * binds the header, wires the back button to the hosting AccountActivity and, when a login token
 * exists, posts getUserInfo. On a code-1 reply the stored idcard decides the page: an empty one
 * shows VerifiedFirstFragment, and anything else shows VerifiedTwoFragment. idCard and realName
 * are kept here behind public accessors, and setNumberPages adds either page on request.
 */
package com.ixtalor.paysdk.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.fragment.VerifiedFirstFragment;
import com.ixtalor.paysdk.fragment.VerifiedTwoFragment;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class VerifiedActivity extends XTBaseActivity {
    public static final String TAG = "VerifiedActivity";
    private FragmentManager manager;
    private FragmentTransaction transaction;
    private LinearLayout ll_back;
    private TextView xt_tv_title;
    public AccountActivity accountContext;
    private String idCard = "";
    private String realName = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_verified"));
        ll_back = findViewById(getId("ll_back"));
        xt_tv_title = findViewById(getId("xt_tv_title"));
        // The host AccountActivity is passed as a serializable extra, and the back button hides
        // its frame layout.
        accountContext = (AccountActivity) getIntent().getSerializableExtra("accountContext");
        xt_tv_title.setText("实名认证");
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountContext.hideFrameLayout();
            }
        });

        manager = getFragmentManager();
        transaction = manager.beginTransaction();
        // Without a token no request is sent, and the container stays empty.
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken())) {
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("token", loginUserModel.getToken());
            HttpCom.POST(NetRequestURL.getUserInfo, mNetWorkCallback, paramMap, "getUserInfo");
        }
    }

    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String traceCode) {
            LogUtils.i(TAG, traceCode + ":请求成功:" + result);
            if (traceCode.equals("getUserInfo")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // idcard and realname are read before code is checked, so they are stored even
                    // when the reply reports a failure, as long as data.userInfo exists; without it
                    // both are empty. A JSON null idcard counts as none.
                    JSONObject data = jsonObject.optJSONObject("data");
                    JSONObject object = data != null ? data.optJSONObject("userInfo") : null;
                    idCard = object == null || object.isNull("idcard") ? "" : object.optString("idcard");
                    realName = object != null ? object.optString("realname") : "";
                    int code = jsonObject.optInt("code");
                    // The first replace puts VerifiedTwoFragment in the container, and the branch
                    // below replaces it again. The page left showing therefore depends only on
                    // idCard: an empty value gives VerifiedFirstFragment, and any other value
                    // gives VerifiedTwoFragment.
                    if (code == 1) {
                        manager = getFragmentManager();
                        transaction = manager.beginTransaction();
                        transaction.replace(getId("frameLayout_verified"), new VerifiedTwoFragment());
                        transaction.commitAllowingStateLoss();
                        if (idCard.equals("")) {
                            manager = getFragmentManager();
                            transaction = manager.beginTransaction();
                            transaction.replace(getId("frameLayout_verified"), new VerifiedFirstFragment());
                            transaction.commitAllowingStateLoss();
                        } else {
                            manager = getFragmentManager();
                            transaction = manager.beginTransaction();
                            transaction.replace(getId("frameLayout_verified"), new VerifiedTwoFragment());
                            transaction.commitAllowingStateLoss();
                        }
                        LogUtils.e(TAG, "个人信息获取成功");// 跳转下一页
                    } else {
                        // Any other code only logs the server's msg, and no page is shown.
                        String msg = jsonObject.optString("msg");
                        LogUtils.e(TAG, "个人信息获取失败" + msg);
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "个人信息获取异常");
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(String ex, String traceCode) {
            if (traceCode.equals("getUserInfo")) {
                LogUtils.i(TAG, traceCode + "--->获取个人信息异常:  " + ex);
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String traceCode) {
            LogUtils.i(TAG, "onCancelled:");
        }
    };

    /**
     * These accessors expose the values parsed from the last getUserInfo reply, which start as
     * empty strings, and let other code overwrite them.
     */
    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    /**
     * Hides the keyboard and adds a page to frameLayout_verified: 0 adds VerifiedFirstFragment, 1
     * adds VerifiedTwoFragment, and other numbers commit nothing. It relies on manager being set
     * in onCreate, and it adds on top of any page already there rather than replacing it.
     */
    public void setNumberPages(int num) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        FragmentTransaction transaction = manager.beginTransaction();
        switch (num) {
            case 0:
                transaction.add(getId("frameLayout_verified"), new VerifiedFirstFragment());
                break;
            case 1:
                transaction.add(getId("frameLayout_verified"), new VerifiedTwoFragment());
                break;
        }
        transaction.commit();
    }
}
