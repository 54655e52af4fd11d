/*
 * Opens RealNameAuthDialog and turns its outcomes into OnRealNameAuthResultCallback events. A
 * verified result is first written to the stored account as real name, ID and pi, and the callback
 * hears of it only from modifyAccount's completion runnable. A back press reports cancellation
 * with the visitor and timeout flags. Those fields are read when cancel fires, not when the dialog
 * opens.
 */
package com.ixtalor.sdk.ui.realname;

import android.app.Activity;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import org.xutils.common.util.KeyValue;

/**
 * 实名认证：显示认证弹框，认证成功后保存到本地账号并回调
 */
public class RealNameAuthProvider implements IRealNameAuthProvider {

    /**
     * Ages strictly below this count as minors.
     */
    private static final int ADULT_AGE = 18;

    private OnRealNameAuthResultCallback callback;
    private boolean isVisitors;
    private boolean isOnlineTimeOut;

    @Override
    public void setOnRealNameAuthResultCallback(OnRealNameAuthResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public IRealNameAuthProvider setVisitors(boolean isVisitors) {
        this.isVisitors = isVisitors;
        return this;
    }

    @Override
    public IRealNameAuthProvider setOnlineTimeOut(boolean isOnlineTimeOut) {
        this.isOnlineTimeOut = isOnlineTimeOut;
        return this;
    }

    @Override
    public void showRealNameAuthDialog(Activity activity, boolean isForce) {
        RealNameAuthDialog dialog = new RealNameAuthDialog();
        dialog.setOnVerifiedCallback(new RealNameAuthDialog.OnVerifiedCallback() {
            @Override
            public void onVerified(String realName, String idCard, String pi, int age) {
                saveAndNotify(realName, idCard, pi, age);
            }
        });
        dialog.setOnCancelCallback(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // isAuth is false because the user left without verifying.
                    callback.onRealNameAuthCancel(false, isVisitors, isOnlineTimeOut);
                }
            }
        });
        dialog.showDialog(activity.getFragmentManager(), RealNameAuthDialog.class.getSimpleName(),
                RealNameAuthDialog.toBundle(isForce));
    }

    /**
     * 保存实名信息到本地账号，保存完成后在主线程回调
     */
    private void saveAndNotify(final String realName, final String idCard, final String pi, final int age) {
        AccountManager.with().modifyAccount(new Runnable() {
            @Override
            public void run() {
                // With no callback set, the data is still saved but nothing is reported.
                if (callback == null) {
                    return;
                }
                // A minor gets the anti-addiction prompt before completion is reported. Age 16
                // gives the prompt and then onRealNameAuthCompleted(1, ...), while age 18 gives
                // only the latter. A missing age arrives as 0 and counts as a minor.
                if (age < ADULT_AGE) {
                    callback.showAntiAddictionAlertDialog();
                }
                callback.onRealNameAuthCompleted(1, pi, realName, idCard);
            }
        }, new KeyValue("real_name", realName), new KeyValue("id_card", idCard), new KeyValue("pi", pi));
    }
}
