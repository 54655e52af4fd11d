/*
 * Starts an in-game purchase and keeps the pending order and its result callback for the payment
 * screen. pay checks the channel data and that both the main account and the sub-account are
 * logged in. It then stamps game and channel fields onto the order, stores the order with the
 * callback and context, and opens XTChoosePayActivityOrder; order() and getPck() read back what it
 * stored. mNetWorkCallback handles a GetUserInfo response: it opens the payment screen when a
 * security password exists, or offers to open MenuActivity to set one. The instance is a lazily
 * created singleton.
 */
package com.ixtalor.paysdk.bean.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixtalor.open.OrderInfo;
import com.ixtalor.open.PayCallback;
import com.ixtalor.paysdk.activity.MenuActivity;
import com.ixtalor.paysdk.activity.XTChoosePayActivityOrder;
import com.ixtalor.paysdk.bean.model.LoginSubUserModel;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.dialog.ConfirmDialog;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 支付Model
 */
public class XTPayModel {
    private static final String TAG = "MCPayModel";
    private PayCallback pck;

    private OrderInfo currentOrderInfo = null;

    private static XTPayModel payModel;
    private Context mContext;

    public static XTPayModel Instance() {
        if (payModel == null) {
            payModel = new XTPayModel();
        }
        return payModel;
    }

    private XTPayModel() {
    }

    /**
     * 支付
     */
    public void pay(Context context, final OrderInfo orderInfo, PayCallback pck) {
        // The context is saved before any check, so even a rejected call replaces the one that
        // mNetWorkCallback later uses.
        mContext = context;
        ChannelAndGameInfo channelAndGameInfo = ChannelAndGameInfo.getInstance();
        // Checked first: haveReadGameInfo may fill missing values from SdkDomain, and if any are
        // still empty a toast is shown and nothing else happens.
        if (!channelAndGameInfo.haveReadGameInfo()) {
            ToastUtil.show(context, "渠道信息异常");
            return;
        }
        final LoginUserModel userInfo = LoginUserModel.getInstance();
        final LoginSubUserModel user_play_info = LoginSubUserModel.getInstance();
        LogUtils.e(TAG, "userInfo:" + !TextUtils.isEmpty(userInfo.getToken()) + "----->userInfo2:" + !TextUtils.isEmpty(user_play_info.getToken()));
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getToken()) && user_play_info != null
                && !TextUtils.isEmpty(user_play_info.getToken())) {
            // Order and callback are stored only after both checks pass, so a rejected call leaves
            // any earlier pending order and callback in place.
            this.pck = pck;
            currentOrderInfo = orderInfo;
            // Writes onto the caller's OrderInfo object itself, replacing any game or channel
            // values the caller set.
            currentOrderInfo.setGameID(channelAndGameInfo.getGameId());
            currentOrderInfo.setGameName(channelAndGameInfo.getGameName());
            currentOrderInfo.setChannelID(channelAndGameInfo.getChannelId());
            currentOrderInfo.setChannelName(channelAndGameInfo.getChannelName());
            Intent intent = new Intent(mContext, XTChoosePayActivityOrder.class);
            mContext.startActivity(intent);
        } else {
            LogUtils.e(TAG, "用户未登录");
            ToastUtil.show(context, "用户未登录");
        }
    }

    /**
     * Replaces only the result callback; the pending order from the last successful pay stays as
     * it was.
     */
    public void patchOrder(PayCallback payCallback) {
        this.pck = payCallback;

    }

    /**
     * Returns null until pay has passed its checks once.
     */
    public OrderInfo order() {
        return this.currentOrderInfo;
    }

    public PayCallback getPck() {
        return this.pck;
    }

    /**
     * Kept as a field so that the dialog's own button listeners can dismiss it; each password-less
     * response replaces it.
     */
    private ConfirmDialog confirmDialog;

    /**
     * Relies on pay having run first to set mContext. The no-password branch casts mContext to
     * Activity, so that context must be an Activity. Responses with any other tag are only logged.
     */
    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String tag) {
            LogUtils.i(TAG, tag + ":请求成功:" + result);

            if (tag.equals("GetUserInfo")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject data = jsonObject.optJSONObject("data");
                    int code = jsonObject.optInt("code");
                    if (code == 1) {
                        JSONObject userInfo = data.optJSONObject("userInfo");
                        int has_password = userInfo.optInt("has_password");
                        // optInt returns 0 when has_password is missing, so only an explicit 1
                        // opens the payment screen; 0 or an absent value shows the set-password
                        // dialog. When code is 1, data.userInfo is expected to be present.
                        if (has_password == 1) {
                            Intent intent = new Intent(mContext, XTChoosePayActivityOrder.class);
                            mContext.startActivity(intent);
                        } else {
                            ToastUtil.show(mContext, "未设置安全密码");
                            Activity activity = (Activity) mContext;

                            confirmDialog = new ConfirmDialog.Builder()
                                    .setContent("还未设置安全密码，现在去设置？")
                                    .setTtile("设置安全密码")
                                    .setOnCancleListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (confirmDialog != null) {
                                                confirmDialog.dismiss();
                                            }
                                        }
                                    })
                                    .setOnConfirmListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(mContext, MenuActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            mContext.startActivity(intent);
                                            if (confirmDialog != null) {
                                                confirmDialog.dismiss();
                                            }

                                        }
                                    })
                                    .show(mContext, activity.getFragmentManager());
                        }

                    } else {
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
        public void onFailure(String error, String tag) {
            // Only GetUserInfo failures show the network-error toast; failures with other tags are
            // ignored.
            if (tag.equals("GetUserInfo")) {
                LogUtils.i(TAG, tag + "--->onFailure:  " + error);
                ToastUtil.show(mContext, "网络异常");
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException e, String tag) {
            if (tag.equals("GetUserInfo")) {
                LogUtils.i(TAG, "onCancelled:");
            }
        }
    };
}
