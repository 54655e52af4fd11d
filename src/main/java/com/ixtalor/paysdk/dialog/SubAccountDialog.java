/*
 * Shows a frameless, non-cancellable dialog that lists the user's sub-accounts and logs in with
 * the one the user picks. The sub-account list arrives as a JSON string in the fragment arguments,
 * put there by the Builder. onCreateView parses that string into subAccountList and adds one radio
 * button per entry, using the entry's list index as the button id. Submit posts the chosen uid
 * with the main account token. mNetWorkCallback passes the reply to analyzeSubLoginResponse, which
 * fills LoginSubUserModel, reports an XTUserResult to the login callback held by XTApiFactory and,
 * on success, finishes the host activity.
 */
package com.ixtalor.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixtalor.open.XTApiFactory;
import com.ixtalor.open.XTUserObsv;
import com.ixtalor.open.XTUserResult;
import com.ixtalor.paysdk.base.XTBaseDialog;
import com.ixtalor.paysdk.bean.SubAccountBean;
import com.ixtalor.paysdk.bean.model.LoginSubUserModel;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.ProgressUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

@SuppressLint("ValidFragment")
public class SubAccountDialog extends XTBaseDialog {
    /**
     * Used as the log tag and also as the fragment tag when Builder.show adds the dialog.
     */
    private static final String TAG = "PlatformLoginDialog";
    private Context mContext;
    private ImageView addSubAccount;
    /**
     * Bundle key under which Builder.setSubAccountData stores the raw JSON and onCreateView reads
     * it back.
     */
    private static final String SUB_ACCOUNT_DATA = "sub_account_data";
    private View.OnClickListener mAddSubAccountLister;
    private View.OnClickListener mDoubleClickLister;
    private View.OnClickListener mLongClickLister;
    private TextView tvCancel;
    private TextView tvSubmit;
    private RadioGroup xt_account_rg;
    private ProgressUtils progressUtils;
    /**
     * Filled in the same order as the radio buttons, so entry i belongs to the button whose id is
     * i; it stays null when the arguments hold no usable list.
     */
    private List<SubAccountBean> subAccountList;
    /**
     * Time of the last submit click that was let through, in milliseconds, used for a one-second
     * debounce.
     */
    private long lastClickTime = 0;
    /**
     * One callback is shared by every request this dialog makes; each outcome closes the progress
     * dialog opened in loginSubAccount, and only a success tagged "UserPlayLogin" is parsed
     * further.
     */
    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {

        @Override
        public void onSuccess(String resultInfo, String URLAction) {
            progressUtils.closeProgressDialog();
            LogUtils.i(TAG, URLAction + ":请求成功:" + resultInfo);
            // The action string must match the last argument passed to HttpCom.POST in
            // loginSubAccount, or the reply is only logged.
            if (URLAction.equals("UserPlayLogin")) {
                analyzeSubLoginResponse(resultInfo);
            }
        }

        @Override
        public void onFailure(String result, String URLAction) {
            progressUtils.closeProgressDialog();
            LogUtils.i(TAG, URLAction + "--->onFailure" + result);

        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String URLAction) {
            progressUtils.closeProgressDialog();
            LogUtils.i(TAG, "onCancelled:");
        }

    };

    /**
     * This constructor leaves mContext null; Builder.create always uses the Context constructor
     * instead, whose context feeds ProgressUtils, the radio buttons and the toasts.
     */
    public SubAccountDialog() {
    }

    @SuppressLint("ValidFragment")
    public SubAccountDialog(Context context) {
        this.mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Layout and view ids are resolved by resource name through XTBaseDialog's getLayout and
        // getId helpers.
        View view = inflater.inflate(getLayout("xt_dialog_sub_account"), container, false);
        addSubAccount = view.findViewById(getId("xt_iv_add_account"));
        xt_account_rg = view.findViewById(getId("xt_account_rg"));
        tvSubmit = view.findViewById(getId("xt_tv_submit"));
        tvCancel = view.findViewById(getId("xt_tv_cancel"));
        // Created here so that both loginSubAccount and mNetWorkCallback can use the same progress
        // dialog.
        progressUtils = new ProgressUtils(mContext);

        // With no arguments, no buttons are added and subAccountList stays null, so later submit
        // clicks do nothing.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String accountData = bundle.getString(SUB_ACCOUNT_DATA);
            LogUtils.i(TAG, "小号列表" + accountData);
            analyzeSubListResponse(accountData);
        }
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Example: a click accepted at t=5000 blocks one at 5600 (600 is not over 1000),
                // while one at 6200 is accepted and resets the timestamp.
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    lastClickTime = System.currentTimeMillis();
                } else {
                    return;

                }
                int radioButtonId = xt_account_rg.getCheckedRadioButtonId();
                // addRadioButton gives each button its list index as its id, so the checked id
                // indexes the list directly; for example, the third button has id 2 and selects
                // subAccountList.get(2).
                if (subAccountList != null && subAccountList.size() > 0 && subAccountList.size() > radioButtonId) {
                    SubAccountBean accountBean = subAccountList.get(radioButtonId);
                    LoginUserModel userInfo = LoginUserModel.getInstance();
                    // A login request is sent only when the main account already holds a token;
                    // otherwise the click has no effect.
                    if (userInfo != null && !TextUtils.isEmpty(userInfo.getToken())) {
                        loginSubAccount(userInfo.getToken(), accountBean.getUid());
                    }
                }
            }
        });
        xt_account_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            }
        });
        addSubAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding a sub-account is handled entirely by the listener given to
                // Builder.setmAddSubAccountLister.
                mAddSubAccountLister.onClick(v);
            }
        });
        // Back presses and outside touches do not close the dialog; it closes only through the
        // cancel button or when a successful login finishes the activity.
        setCancelable(false);
        return view;

    }


    public void setAddSubAccountLister(View.OnClickListener mAddSubAccountLister) {
        this.mAddSubAccountLister = mAddSubAccountLister;
    }

    public void setDoubleClickLister(View.OnClickListener mDoubleClickLister) {
        this.mDoubleClickLister = mDoubleClickLister;
    }

    public void setLongClickLister(View.OnClickListener mLongClickLister) {
        this.mLongClickLister = mLongClickLister;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the default frame and applies the XtCustomDialog style resolved by name.
        setStyle(STYLE_NO_FRAME, getStyle("XtCustomDialog"));
    }


    @Override
    public void onStart() {
        // The size is taken from the shorter screen side in both orientations; for example,
        // landscape 1920x1080 gives 1080*0.82*1.1=974 by 1080*0.694=749, and portrait 1080x1920
        // gives 1080*0.888=959 by 1080*0.698=753.
        Window window = getDialog().getWindow();
        WindowManager wm = window.getWindowManager();
        Point windowSize = new Point();//可复用
        wm.getDefaultDisplay().getSize(windowSize);
        //手机分辨率 宽 大于 高
        int width = windowSize.x;
        int height = windowSize.y;
        float size_x = 0.82f;
        float size_y = 0.694f;
        if (width >= height) {
            size_x = 0.82f;
            size_y = 0.694f;
            //landscape//横屏代码
            window.getAttributes().width = (int) (windowSize.y * size_x * 1.1);
            window.getAttributes().height = (int) (windowSize.y * size_y);
        } else {
            size_x = 0.888f;
            size_y = 0.698f;
            //竖屏代码
            window.getAttributes().width = (int) (windowSize.x * size_x);
            window.getAttributes().height = (int) (windowSize.x * size_y);
        }


        // The size and gravity are set before super.onStart shows the dialog.
        window.setGravity(Gravity.CENTER);
        super.onStart();
    }

    /**
     * Expects {"code":1,"data":{"subList":[{game_id,nickname,uid,createtime},...]}}; any other
     * code or an empty list leaves subAccountList null and the group empty, and malformed JSON is
     * only logged.
     */
    private void analyzeSubListResponse(String resultInfo) {
        try {
            JSONObject jsonObject = new JSONObject(resultInfo);
            int code = jsonObject.optInt("code");
            if (code == 1) {
                JSONObject data = jsonObject.optJSONObject("data");
                JSONArray subList = data.optJSONArray("subList");
                if (subList != null && subList.length() > 0) {
                    subAccountList = new ArrayList<>();
                    for (int i = 0; i < subList.length(); i++) {
                        JSONObject object = subList.optJSONObject(i);
                        SubAccountBean accountBean = new SubAccountBean();
                        accountBean.setGame_id(object.optInt("game_id"));
                        accountBean.setNickname(object.optString("nickname"));
                        accountBean.setUid(object.optString("uid"));
                        accountBean.setCreatetime(object.optString("createtime"));
                        subAccountList.add(accountBean);
                        // The button is added in the same pass as the list entry, which keeps
                        // button id i and list index i in step.
                        addRadioButton(i, accountBean);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "GetSubList 数据解析异常");
        }


    }

    /**
     * On code 1, reads data.Info into the LoginSubUserModel singleton, then copies it into an
     * XTUserResult whose error code is that same 1; any other code reports error code -1 and
     * toasts the server's msg.
     */
    private void analyzeSubLoginResponse(String resultInfo) {
        try {
            JSONObject jsonObject = new JSONObject(resultInfo);
            int code = jsonObject.optInt("code");
            if (code == 1) {
                JSONObject data = jsonObject.optJSONObject("data");
                JSONObject Info = data.optJSONObject("Info");
                LoginSubUserModel loginSubUserModel = LoginSubUserModel.getInstance();
                loginSubUserModel.setCode(code);
                loginSubUserModel.setUid(Info.optString("uid"));
                loginSubUserModel.setNickname(Info.optString("nickname"));
                loginSubUserModel.setUser_play_token(Info.optString("user_play_token"));
                loginSubUserModel.setIdCard(Info.optString("idcard"));
                loginSubUserModel.setRealName(Info.optString("realname"));
                XTUserResult xtUserResult = new XTUserResult();
                xtUserResult.setmErrCode(loginSubUserModel.getCode());
                xtUserResult.setUid(loginSubUserModel.getUid());
                xtUserResult.setNickname(loginSubUserModel.getNickname());
                xtUserResult.setToken(loginSubUserModel.getUser_play_token());
                xtUserResult.setIdCard(loginSubUserModel.getIdCard());
                xtUserResult.setRealName(loginSubUserModel.getRealName());
                // The game learns about the login only through this callback, which XTApiFactory
                // supplies.
                XTUserObsv loginCallback = XTApiFactory.getInstance().getLoginCallback();
                loginCallback.onFinish(xtUserResult);
                ToastUtil.show(mContext, "登录成功");
                // Notice and authentication checks start only after the login has been reported.
                XTApiFactory.getInstance().initNotice(XTApiFactory.getInstance().getContext());
                XTApiFactory.getInstance().initAuthentication(XTApiFactory.getInstance().getContext());
                // Clears the buttons, then finishes the host activity, and the dialog closes with
                // it.
                xt_account_rg.removeAllViews();
                getActivity().finish();
            } else {
                XTUserResult xtUserResult = new XTUserResult();
                // Only the error code is set on failure; uid, nickname and token stay unset.
                xtUserResult.setmErrCode(-1);
                XTUserObsv loginCallback = XTApiFactory.getInstance().getLoginCallback();
                loginCallback.onFinish(xtUserResult);
                String msg = jsonObject.optString("msg");
                ToastUtil.show(mContext, msg);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "GetSubList 数据解析异常");
        }


    }

    /**
     * Builds one selectable row per sub-account and styles its text colour and background with
     * selector resources resolved by name.
     */
    private void addRadioButton(int i, SubAccountBean accountBean) {
        RadioButton button = new RadioButton(mContext);
        button.setText(accountBean.getNickname());
        button.setTextSize(14.0f);
        ColorStateList colorStateList = mContext.getResources().getColorStateList(getDrawable("xt_btn_sub_account_item_text_selector"));
        button.setTextColor(colorStateList);
        // A drawable with no bitmap hides the radio circle, so only the background selector shows
        // which row is checked.
        button.setButtonDrawable(new BitmapDrawable((Bitmap) null));
        button.setBackground(mContext.getResources().getDrawable(getDrawable("xt_btn_sub_account_item_selector")));
        button.setPadding(Utils.dip2px(mContext, 18), 0, 0, 0);

        // The id is the list index, and the submit handler depends on this.
        button.setId(i);
        RadioGroup.LayoutParams params_rb = new RadioGroup.LayoutParams(Utils.dip2px(mContext, 229), Utils.dip2px(mContext, 38));
        params_rb.setMargins(0, 0, 0, Utils.dip2px(mContext, 12));
        xt_account_rg.addView(button, params_rb);
        // Pre-checks the first row so that a submit works without the user choosing.
        if (i == 0) {
            xt_account_rg.check(button.getId());
        }
    }

    /**
     * Sends the sub-account uid together with the main account token; the progress dialog appears
     * after the request starts, and the shared callback closes it on every outcome.
     */
    private void loginSubAccount(String token, String uid) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("token", token);
        HttpCom.POST(NetRequestURL.userPlayLogin, mNetWorkCallback, map, "UserPlayLogin");
        progressUtils.showProgressDialog();
    }


    /**
     * Collects the JSON argument and the listeners, then builds and shows the dialog in one call;
     * the double-click and long-click listeners are only passed through to the dialog's fields.
     */
    public static class Builder {
        private Bundle mmBundle = new Bundle();
        private View.OnClickListener mmAddSubAccountLister;
        private View.OnClickListener mmDoubleClickLister;
        private View.OnClickListener mmLongClickLister;


        public Builder setSubAccountData(CharSequence subAccountData) {
            mmBundle.putCharSequence(SUB_ACCOUNT_DATA, subAccountData);
            return this;
        }

        public Builder setDoubleClickLister(View.OnClickListener doubleClickLister) {
            this.mmDoubleClickLister = doubleClickLister;
            return this;
        }

        public Builder setLongClickLister(View.OnClickListener longClickLister) {
            this.mmLongClickLister = longClickLister;
            return this;
        }

        public Builder setmAddSubAccountLister(View.OnClickListener addSubAccountLister) {
            this.mmAddSubAccountLister = addSubAccountLister;
            return this;
        }

        /**
         * Private, so a dialog can only be obtained through show.
         */
        private SubAccountDialog create(Context context) {
            SubAccountDialog dialog = new SubAccountDialog(context);
            dialog.setArguments(mmBundle);
            dialog.setAddSubAccountLister(mmAddSubAccountLister);
            dialog.setDoubleClickLister(mmDoubleClickLister);
            dialog.setLongClickLister(mmLongClickLister);


            return dialog;
        }

        /**
         * Returns null and shows nothing when no FragmentManager is given.
         */
        public SubAccountDialog show(Context context, FragmentManager fm) {
            SubAccountDialog dialog = null;
            if (fm == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
            } else {
                dialog = create(context);
                LogUtils.d(TAG, "show SubAccountDialog");

                // 开启事务
                FragmentTransaction ft = fm.beginTransaction();
                // 添加
                ft.add(dialog, TAG);

                // 显示出来
                ft.show(dialog);

                // Commits even after the activity has saved its state, accepting that the
                // transaction may not survive a state restore.
                ft.commitAllowingStateLoss();
            }
            return dialog;
        }
    }
}
