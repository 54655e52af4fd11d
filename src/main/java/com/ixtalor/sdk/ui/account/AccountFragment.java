/*
 * Shows the signed-in account's profile page: initView finds each widget by resource name and
 * wires its clicks, and initData first paints the cached Account, then refreshes it and the card,
 * balance and gift totals over the network. All clicks go through one onClick that compares view
 * ids. Most entries open a child fragment inside containerView and hide it again through that
 * fragment's back callback, refreshing the matching status label when it closes. An avatar change
 * runs a picker, optional compression, a file upload and then a second request that saves the
 * returned URL. Both switches keep their state in PreferencesHelper.
 */
package com.ixtalor.sdk.ui.account;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.ixtalor.sdk.BuildConfig;
import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.compress.LuBan;
import com.ixtalor.sdk.core.image.ImageManagerImpl;
import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.util.BigDecimalHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.paysdk.view.CircleImageView;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.open.api.OnPictureSelectedCallbacks;
import com.ixtalor.sdk.ui.auth.TokenExceedAlertDialog;
import com.ixtalor.sdk.ui.common.MsgAlertDialog;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.Account;
import com.ixtalor.sdk.ui.data.model.TripleBody;
import com.ixtalor.sdk.ui.gift.GiftCenterFragment;
import com.ixtalor.sdk.ui.order.OrderListFragment;
import com.ixtalor.sdk.ui.ticket.TicketListFragment;
import com.ixtalor.sdk.ui.wallet.WalletFragment;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own View.OnClickListener, so every widget registered in initView lands in
 * the single onClick below; the widget fields hold views only after initView has run.
 */
public class AccountFragment extends BaseFragment implements View.OnClickListener {
    private CircleImageView headIcon;
    private TextView nickname;
    private TextView username;
    /**
     * Hosts the child fragment opened by a menu entry; it is made VISIBLE while a child page
     * covers the menu and GONE again when that page calls back.
     */
    private FrameLayout containerView;
    /**
     * Shows the secondary account nickname taken from AccountManager, set in setAccountInfo and
     * again when the secondary account list closes.
     */
    private TextView sub_account;
    private ImageView change_sub_account;
    private LinearLayout xt_ll_ticket_over;
    private TextView tvTicketCount;
    private LinearLayout xt_ll_wallet_over;
    private TextView tvOverage;
    private LinearLayout xt_ll_gift_over;
    private TextView tvGiftCount;
    private RelativeLayout xt_ll_order_over;
    private RelativeLayout rlBindingPhone;
    private RelativeLayout rlUpdatePassword;
    private TextView tvIsBindPhone;
    private RelativeLayout rlTrumpetManage;
    private RelativeLayout rlVerified;
    private TextView tvVerifiedFlag;
    private RelativeLayout rlSetLevel2Password;
    private TextView tvIsSetLevel2Password;
    /**
     * Its checked state is stored per account under the account id as key; setAccountInfo reads it
     * and the listener in initView writes it.
     */
    private Switch swAutoLogin;
    private Switch floatWindowSwitch;
    private TextView tvVersionCode;

    @Override
    protected String getLayoutResName() {
        // The layout is named by a string, just as the widget lookups in initView use
        // resource-name strings.
        return "xt_fragment_account";
    }

    @Override
    protected void initView(View v) {
        // Every widget is found by name inside the root v, and each clickable one gets this
        // fragment as listener so onClick can tell them apart by id.
        containerView = findViewById(v, "account_container");

        username = findViewById(v, "xt_tv_username");
        sub_account = findViewById(v, "xt_tv_sub_account");

        change_sub_account = findViewById(v, "xt_iv_change_sub_account");
        change_sub_account.setOnClickListener(this);

        headIcon = findViewById(v, "xt_iv_head_icon");
        headIcon.setOnClickListener(this);

        nickname = findViewById(v, "xt_tv_nick_name");
        nickname.setOnClickListener(this);

        xt_ll_ticket_over = findViewById(v, "xt_ll_ticket_over");
        xt_ll_ticket_over.setOnClickListener(this);
        tvTicketCount = findViewById(v, "xt_tv_ticket_count");
        xt_ll_wallet_over = findViewById(v, "xt_ll_wallet_over");
        xt_ll_wallet_over.setOnClickListener(this);
        tvOverage = findViewById(v, "xt_tv_overage");
        xt_ll_gift_over = findViewById(v, "xt_ll_gift_over");
        xt_ll_gift_over.setOnClickListener(this);
        tvGiftCount = findViewById(v, "xt_tv_gift_count");
        xt_ll_order_over = findViewById(v, "xt_ll_order_over");
        xt_ll_order_over.setOnClickListener(this);

        rlUpdatePassword = findViewById(v, "xt_rl_update_password");
        rlUpdatePassword.setOnClickListener(this);
        rlBindingPhone = findViewById(v, "xt_rl_binding_phone");
        rlBindingPhone.setOnClickListener(this);
        tvIsBindPhone = findViewById(v, "tv_bind_flag");

        rlTrumpetManage = findViewById(v, "xt_rl_trumpet_manage");
        rlTrumpetManage.setOnClickListener(this);
        rlVerified = findViewById(v, "xt_rl_verified");
        rlVerified.setOnClickListener(this);
        tvVerifiedFlag = findViewById(v, "tv_verified_flag");

        rlSetLevel2Password = findViewById(v, "xt_rl_set_level2_password");
        rlSetLevel2Password.setOnClickListener(this);
        tvIsSetLevel2Password = findViewById(v, "tv_set_level2_password_flag");

        swAutoLogin = findViewById(v, "xt_sw_auto_login");
        swAutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the new state under the current account id, so for id 42 the boolean goes
                // under key "42"; setAccountInfo reads the same key with default true.
                int id = AccountManager.with().getAccount().getId();
                PreferencesHelper.getDefault().put(String.valueOf(id), isChecked);
            }
        });

        floatWindowSwitch = findViewById(v, "xt_float_window_switch");
        // The switch is set from the SDK's live float-window state before its listener is
        // attached, so this first setChecked never opens the confirm dialog in
        // setFloatWindowSwitch; the preference is synced to the same value.
        boolean isShowingFloatWindow = XTSDKApi.with().isShowingFloatWindow();
        floatWindowSwitch.setChecked(isShowingFloatWindow);
        PreferencesHelper.getDefault().put("xian_tu_float_window_action", isShowingFloatWindow);
        floatWindowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogHelper.d("悬浮球设置：" + isChecked);
                setFloatWindowSwitch(isChecked);
            }
        });

        tvVersionCode = findViewById(v, "xt_tv_version");

        // Runs last, so the reflective init below receives the root view after all its widgets are
        // wired.
        initJiaSuQi(v);
    }

    /**
     * 初始化加速器
     */
    private void initJiaSuQi(View v) {
        try {
            // Looked up by class name, so the page still builds when that class cannot be loaded;
            // any of the four caught lookup or invoke failures only writes a log line.
            Class<?> aClass = Class.forName("com.chna.speed.jiasuqi.JiaSuUtils");
            Method getInstanceMethod = aClass.getMethod("getInstance");
            // getInstance is called as a static method, hence the null receiver; init then
            // receives the host Activity and the root view.
            Object instance =  getInstanceMethod.invoke(null);
            Method initMethod = aClass.getMethod("init", Activity.class, View.class);
            initMethod.invoke(instance, getActivity(),v);
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            LogHelper.e("加速器相关未找到");
        }
    }

    @Override
    protected void initData() {
        tvVersionCode.setText(String.format("版本号：v%s", BuildConfig.SDK_VERSION));
        Account account = AccountManager.with().getAccount();
        // Nothing is painted or requested unless a stored account has a non-empty token, so
        // without one the page keeps its layout defaults.
        if (account != null && TextHelper.isNotEmpty(account.getToken())) {
            // 展示缓存的用户信息
            setAccountInfo(account);
            // The same map holding only the token is handed to both requests below, and neither
            // request adds entries to it here.
            HashMap<String, String> params = new HashMap<>();
            params.put("token", account.getToken());
            // 请求用户信息
            getAccountInfo(params);
            // 获取卡券数、余额、礼包总数
            getDiscountTotalCount(params);
        }
    }

    private void getAccountInfo(HashMap<String, String> params) {
        ClientRequest.with().post(HostConstants.getUserInfo, params,
                new Callback.PrepareCallback<String, ResultBody<Account>>() {
            @Override
            public ResultBody<Account> prepare(String jsonString) throws Throwable {
                // Account.format turns the raw response text into a ResultBody carrying an
                // Account.
                return Account.format(jsonString);
            }

            @Override
            public void onSuccess(ResultBody<Account> result) {
                // Code 1 repaints the page with the server copy, 1001 opens
                // TokenExceedAlertDialog, and any other code shows the server message as a toast.
                if (result.getCode() == 1) {
                    setAccountInfo(result.getData());
                } else if (result.getCode() == 1001) {
                    // token过期 弹窗提示需要手动重新登录
                    TokenExceedAlertDialog.show(getActivity());
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            // Failure and cancellation only write a log line, so the cached account painted in
            // initData stays on screen.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogHelper.e(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogHelper.e(cex.getMessage());
            }
        });
    }

    /**
     * Fills every profile widget from one Account; initData calls it with the cached account and
     * getAccountInfo calls it again with the fresh copy, so each step must be safe to repeat.
     */
    private void setAccountInfo(Account data) {
        nickname.setText(data.getNickname());
        final String userName = data.getUsername();
        username.setText(userName);
        // The listener is replaced on every call and captures this call's username, so after a
        // refresh a click uses the newer value.
        username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextHelper.plainText receives the username together with a Runnable that shows
                // the success toast.
                TextHelper.plainText(userName, new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.show("复制成功");
                    }
                });
            }
        });
        // The secondary nickname is read from AccountManager, not from the passed Account.
        sub_account.setText(AccountManager.with().getSecondaryAccountNickname());
        String portrait = data.getPortrait();
        // Without a portrait URL the SDK logo drawable is set instead of loading a remote image.
        if (TextHelper.isNotEmpty(portrait)) {
            ImageManagerImpl.with().bind(headIcon, portrait,
                    ApplicationWrapper.getImageDefaultOption());
        } else {
            headIcon.setImageResource(getDrawableId("xt_icon_sdk_logo"));
        }
        setBindMobileResult(data);
        setSecurityCodeResult(data);
        setRealNameAuthResult(data);

        // With default true, an account id that was never stored shows auto-login as on.
        boolean checked = PreferencesHelper.getDefault().getBoolean(String.valueOf(data.getId()), true);
        swAutoLogin.setChecked(checked);
    }

    /**
     * Requests card, balance and gift totals with the token and packs them into a TripleBody
     * ordered as cards, money, gifts.
     */
    private void getDiscountTotalCount(HashMap<String, String> params) {
        ClientRequest.with().post(HostConstants.getTotal, params, new Callback.PrepareCallback<String, ResultBody<TripleBody<Integer, Double, Integer>>>() {
            @Override
            public ResultBody<TripleBody<Integer, Double, Integer>> prepare(String jsonString) throws Throwable {
                // Parsed by hand: code and msg are read in every case, while the triple is built
                // only when data is a JSON object; otherwise the body carries code and msg with no
                // data.
                JSONObject jsonObject = new JSONObject(jsonString);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
                    JSONObject json = jsonObject.optJSONObject("data");
                    // Each value is read as text and converted through BigDecimalHelper.format,
                    // then taken as int for cards and gifts and as double for money.
                    String cardTotal = "0";
                    if (json != null) {
                        cardTotal = json.optString("cardtotal");
                    }
                    String money = "0";
                    if (json != null) {
                        money = json.optString("money");
                    }
                    String giftTotal = "0";
                    if (json != null) {
                        giftTotal = json.optString("gifttotal");
                    }
                    return ResultBody.create(TripleBody.create(
                            BigDecimalHelper.format(cardTotal).intValue(),
                            BigDecimalHelper.format(money).doubleValue(),
                            BigDecimalHelper.format(giftTotal).intValue()), code, msg);
                }
                return ResultBody.create(code, msg);
            }

            @Override
            public void onSuccess(ResultBody<TripleBody<Integer, Double, Integer>> result) {
                // Labels change only on code 1; on any other code, on error or on cancel the
                // counters keep their current text.
                if (result.getCode() == 1) {
                    final int cardCount = result.getData().first;
                    final int giftCount = result.getData().third;
                    // Money is formatted to two decimals with RoundingMode.DOWN, which turns
                    // 12.349 into 12.34 rather than 12.35.
                    tvOverage.setText(BigDecimalHelper.formatAmount(result.getData().second, 2,
                            true, RoundingMode.DOWN));
                    // Counts above 99 collapse to "99+": 150 shows "99+", while 99 shows "99".
                    tvTicketCount.setText(cardCount > 99 ? "99+" : String.valueOf(cardCount));
                    tvGiftCount.setText(giftCount > 99 ? "99+" : String.valueOf(giftCount));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogHelper.e(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogHelper.e(cex.getMessage());
            }
        });
    }

    /**
     * Dispatches by comparing the clicked view's id with each registered widget's id, so those
     * widgets need distinct ids; a view matching none of them does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == change_sub_account.getId()) {
            // Logout runs only from the dialog's confirm button.
            new MsgAlertDialog.Builder()
                    .setTitle("切换账号")
                    .setMessage("是否退出当前账号")
                    .setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            XTSDKApi.with().logout();
                        }
                    })
                    .show(getFragmentManager());
        } else if (v.getId() == nickname.getId()) {
            // The completion callback is attached right after showing and only updates the label;
            // the new name comes from the dialog.
            ModifyNickNameDialog dialog = new ModifyNickNameDialog();
            dialog.showDialog(getChildFragmentManager(), ModifyNickNameDialog.class.getSimpleName());
            dialog.setOnCompletedCallback(new Callback.Callable<String>() {
                @Override
                public void call(String value) {
                    nickname.setText(value);
                }
            });
        } else if (v.getId() == headIcon.getId()) {
            // The picker reports one File; a null file or an empty path stops here with a toast,
            // before any compression or upload.
            XTSDKApi.with().showPicture(new OnPictureSelectedCallbacks() {
                @Override
                public void onResult(File file) {
                    if (file == null || TextHelper.isEmpty(file.getAbsolutePath())) {
                        LogHelper.e("修改头像异常：拍照或选择的图片对应的File为空!");
                        ToastHelper.show("修改头像失败!");
                        return;
                    }
                    try {
                        // If LuBan returns null the original file is uploaded instead; an
                        // exception from compressing or from starting the upload shows the failure
                        // toast.
                        File compressedFile = LuBan.with(getActivity()).get(file.getAbsolutePath());
                        if (compressedFile == null) {
                            LogHelper.e("压缩图片失败，上传原图作为头像!");
                            uploadFileToService(file.getAbsoluteFile());
                        } else {
                            LogHelper.e("压缩图片成功，上传压缩后的图片作为头像!");
                            uploadFileToService(compressedFile.getAbsoluteFile());
                        }
                    } catch (Exception e) {
                        ToastHelper.show("修改头像失败!");
                        LogHelper.e("修改头像异常：" + e.getMessage());
                    }
                }
            });
        } else if (v.getId() == xt_ll_ticket_over.getId()) {
            // Each panel entry follows the same steps: clear the container, show it, replace its
            // content with a new child fragment, and register a back callback that clears and
            // hides it again so the menu shows through.
            containerView.removeAllViews();
            containerView.setVisibility(View.VISIBLE);
            TicketListFragment fragment = new TicketListFragment();
            // commitAllowingStateLoss commits even after the activity has saved its state,
            // accepting that the change can be lost if that state is restored; the commit runs
            // later on the main thread, so the callback set next is in place first.
            getChildFragmentManager().beginTransaction()
                    .replace(containerView.getId(), fragment)
                    .commitAllowingStateLoss();
            fragment.setOnBackCallback(new Runnable() {
                @Override
                public void run() {
                    containerView.removeAllViews();
                    containerView.setVisibility(View.GONE);
                }
            });
        } else if (v.getId() == xt_ll_wallet_over.getId()) {
            containerView.removeAllViews();
            containerView.setVisibility(View.VISIBLE);
            WalletFragment fragment = new WalletFragment();
            getChildFragmentManager().beginTransaction()
                    .replace(containerView.getId(), fragment)
                    .commitAllowingStateLoss();
            fragment.setOnBackCallback(new Runnable() {
                @Override
                public void run() {
                    containerView.removeAllViews();
                    containerView.setVisibility(View.GONE);
                }
            });
        } else if (v.getId() == xt_ll_gift_over.getId()) {
            containerView.removeAllViews();
            containerView.setVisibility(View.VISIBLE);
            GiftCenterFragment fragment = new GiftCenterFragment();
            getChildFragmentManager().beginTransaction()
                    .replace(containerView.getId(), fragment)
                    .commitAllowingStateLoss();
            fragment.setOnBackCallback(new Runnable() {
                @Override
                public void run() {
                    containerView.removeAllViews();
                    containerView.setVisibility(View.GONE);
                }
            });
        } else if (v.getId() == xt_ll_order_over.getId()) {
            containerView.removeAllViews();
            containerView.setVisibility(View.VISIBLE);
            OrderListFragment fragment = new OrderListFragment();
            getChildFragmentManager().beginTransaction()
                    .replace(containerView.getId(), fragment)
                    .commitAllowingStateLoss();
            fragment.setOnBackCallback(new Runnable() {
                @Override
                public void run() {
                    containerView.removeAllViews();
                    containerView.setVisibility(View.GONE);
                }
            });
        } else if (v.getId() == rlUpdatePassword.getId()) {
            containerView.removeAllViews();
            containerView.setVisibility(View.VISIBLE);
            ModifyPasswordFragment fragment = new ModifyPasswordFragment();
            getChildFragmentManager().beginTransaction()
                    .replace(containerView.getId(), fragment)
                    .commitAllowingStateLoss();
            fragment.setOnBackCallback(new Runnable() {
                @Override
                public void run() {
                    containerView.removeAllViews();
                    containerView.setVisibility(View.GONE);
                }
            });
        } else if (v.getId() == rlBindingPhone.getId()) {
            containerView.removeAllViews();
            containerView.setVisibility(View.VISIBLE);
            BindMobileFragment fragment = new BindMobileFragment();
            getChildFragmentManager().beginTransaction()
                    .replace(containerView.getId(), fragment)
                    .commitAllowingStateLoss();
            fragment.setOnBackCallback(new Runnable() {
                @Override
                public void run() {
                    containerView.removeAllViews();
                    containerView.setVisibility(View.GONE);
                    // After binding, the label is recomputed from the account held by
                    // AccountManager, not from any server reply.
                    setBindMobileResult(AccountManager.with().getAccount());
                }
            });
        } else if (v.getId() == rlTrumpetManage.getId()) {
            containerView.removeAllViews();
            containerView.setVisibility(View.VISIBLE);
            SecondaryAccountListFragment fragment = new SecondaryAccountListFragment();
            getChildFragmentManager().beginTransaction()
                    .replace(containerView.getId(), fragment)
                    .commitAllowingStateLoss();
            fragment.setOnBackCallback(new Runnable() {
                @Override
                public void run() {
                    containerView.removeAllViews();
                    containerView.setVisibility(View.GONE);
                    // Closing the secondary account list re-reads the nickname from AccountManager
                    // for the header label.
                    sub_account.setText(AccountManager.with().getSecondaryAccountNickname());
                }
            });
        } else if (v.getId() == rlVerified.getId()) {
            containerView.removeAllViews();
            containerView.setVisibility(View.VISIBLE);
            RealNameAuthFragment fragment = new RealNameAuthFragment();
            getChildFragmentManager().beginTransaction()
                    .replace(containerView.getId(), fragment)
                    .commitAllowingStateLoss();
            fragment.setOnBackCallback(new Runnable() {
                @Override
                public void run() {
                    containerView.removeAllViews();
                    containerView.setVisibility(View.GONE);
                    // The real-name label is recomputed from the account in AccountManager once
                    // the page closes.
                    setRealNameAuthResult(AccountManager.with().getAccount());
                }
            });
        } else if (v.getId() == rlSetLevel2Password.getId()) {
            // The level-two password page needs a bound mobile; without one only a toast is shown
            // and no panel opens.
            if (!AccountManager.with().hasMobile()) {
                ToastHelper.show("请先绑定手机号");
                return;
            }
            containerView.removeAllViews();
            containerView.setVisibility(View.VISIBLE);
            SettingSecurityCodeFragment fragment = new SettingSecurityCodeFragment();
            getChildFragmentManager().beginTransaction()
                    .replace(containerView.getId(), fragment)
                    .commitAllowingStateLoss();
            fragment.setOnBackCallback(new Runnable() {
                @Override
                public void run() {
                    containerView.removeAllViews();
                    containerView.setVisibility(View.GONE);
                }
            });
            // Two exits: the plain back callback only hides the panel, while this one also
            // refreshes the security-code label from AccountManager.
            fragment.setOnSecurityCodeChangedCallback(new Runnable() {
                @Override
                public void run() {
                    containerView.removeAllViews();
                    containerView.setVisibility(View.GONE);
                    setSecurityCodeResult(AccountManager.with().getAccount());
                }
            });
        }
    }

    /**
     * 上传用户头像文件
     */
    private void uploadFileToService(File file) {
        // First half of the avatar change: the file is uploaded with the token, and only a code of
        // 1 leads on to uploadAvatarToService with the returned URL.
        Map<String, String> params = new HashMap<>();
        params.put("token", AccountManager.with().getToken());
        ClientRequest.with().upload(params, file,
                new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String jsonString) throws Throwable {
                JSONObject jsonObject = new JSONObject(jsonString);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                // The URL is the first entry of the data array; without data the body has none,
                // and an empty array or a non-array value gives an empty string that is still
                // passed on when the code is 1.
                if (jsonObject.has("data")) {
                    List<String> avatarUrlList = new ArrayList<>();
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    int length = jsonArray != null ? jsonArray.length() : 0;
                    for (int i = 0; i < length; i++) {
                        String url = jsonArray.optString(i);
                        avatarUrlList.add(url);
                    }
                    String avatarUrl = "";
                    if (!avatarUrlList.isEmpty()) {
                        avatarUrl = avatarUrlList.get(0);
                    }
                    return ResultBody.create(avatarUrl, code, msg);
                }
                return ResultBody.create(code, msg);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                if (result.getCode() == 1) {
                    uploadAvatarToService(result.getData());
                } else {
                    ToastHelper.show("修改头像失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Every failure path shows the same toast and leaves the current avatar in place.
                ToastHelper.show("修改头像失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("修改头像失败");
            }
        });
    }

    /**
     * 提交用户头像信息
     */
    private void uploadAvatarToService(final String uri) {
        // Second half saves the uploaded URL as the portrait; the head icon reloads from that URL
        // only after the server answers code 1, otherwise the server message is shown.
        HashMap<String, String> params = new HashMap<>();
        params.put("portrait", uri);
        params.put("token", AccountManager.with().getToken());
        ClientRequest.with().post(HostConstants.uploadPortrait, params, new Callback.PrepareCallback<String, ResultBody<?>>() {
            @Override
            public ResultBody<?> prepare(String jsonString) throws Throwable {
                return ResultBody.format(jsonString);
            }

            @Override
            public void onSuccess(ResultBody<?> result) {
                if (result.getCode() == 1) {
                    ImageManagerImpl.with().bind(headIcon, uri,
                            ApplicationWrapper.getImageDefaultOption());
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastHelper.show("修改头像失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("修改头像失败");
            }
        });
    }

    /**
     * 设置是否绑定了手机号的结果
     */
    private void setBindMobileResult(Account account) {
        // A null account counts as not bound; text and color resource switch together, with the
        // same color pair used by the two other status setters.
        boolean isBindPhone = false;
        if (account != null && account.hasMobile()) {
            isBindPhone = true;
        }
        tvIsBindPhone.setText(isBindPhone ? "已绑定" : "未绑定");
        tvIsBindPhone.setTextColor(ResHelper.getColor(getActivity(),
                isBindPhone ? "xt_color_login_normal" : "xt_color_accent"));
    }

    /**
     * 设置是否实名认证的结果
     */
    private void setRealNameAuthResult(Account account) {
        boolean isRealNameAuth = false;
        // A null account counts as not verified, which shows the prompt text in the accent color.
        if (account != null && account.isRealNameAuth()) {
            isRealNameAuth = true;
        }
        tvVerifiedFlag.setText(isRealNameAuth ? "已填写" : "去填写");
        tvVerifiedFlag.setTextColor(ResHelper.getColor(getActivity(),
                isRealNameAuth ? "xt_color_login_normal" : "xt_color_accent"));
    }

    /**
     * 设置是否设置二级密码的结果
     */
    private void setSecurityCodeResult(Account account) {
        boolean isSetSecurityCode = false;
        // A null account counts as having no security code set.
        if (account != null && account.hasSecurityCode()) {
            isSetSecurityCode = true;
        }
        tvIsSetLevel2Password.setText(isSetSecurityCode ? "已设置" : "未设置");
        tvIsSetLevel2Password.setTextColor(ResHelper.getColor(getActivity(),
                isSetSecurityCode ? "xt_color_login_normal" : "xt_color_accent"));
    }

    /**
     * 显示/关闭悬浮窗
     */
    private void setFloatWindowSwitch(boolean isChecked) {
        // Turning the switch on takes effect at once and stores true; turning it off first asks
        // for confirmation and changes nothing until the user answers.
        if (isChecked) {
            XTSDKApi.with().showFloatWindow(true);
            PreferencesHelper.getDefault().put("xian_tu_float_window_action", true);
            return;
        }
        new MsgAlertDialog.Builder()
                .setTitle("提醒")
                .setMessage("关闭后不再显示，游戏重启后可恢复!")
                .setOnCancelListener("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel turns the switch back on, which fires the listener again and
                        // re-enters this method with true, so the float window is shown and true
                        // is stored.
                        floatWindowSwitch.setChecked(true);
                    }
                })
                .setOnConfirmListener("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirm stores false, hides both the float window and the menu, then
                        // sets the switch off; it is already off, so the listener does not fire
                        // again.
                        PreferencesHelper.getDefault().put("xian_tu_float_window_action", false);
                        XTSDKApi.with().showFloatWindow(false);
                        XTSDKApi.with().showMenu(false);
                        floatWindowSwitch.setChecked(false);
                    }
                })
                .show(getChildFragmentManager());
    }

}
