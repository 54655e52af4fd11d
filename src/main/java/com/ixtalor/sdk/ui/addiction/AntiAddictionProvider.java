/*
 * Turns three flags into an anti-addiction alert shown in a dialog titled "防沉迷提示" with no cancel
 * button. The flags are set through chained setters and must be in place before
 * showRealNamePlayerOnlineTimeOutDialog, which reads them in priority order.
 * showAntiAddictionAlertDialog ignores the flags and builds its text from its own arguments.
 */
package com.ixtalor.sdk.ui.addiction;

import android.app.Activity;

import com.ixtalor.sdk.ui.common.MsgAlertDialog;

/**
 * 防沉迷提示弹框
 */
public class AntiAddictionProvider implements IAntiAddictionProvider {

    /**
     * All three default to false, so with no setter called the timeout dialog shows the
     * recharge-restriction message.
     */
    private boolean isVisitors;
    private boolean isOnlineTimeOut;
    private boolean isCurfew;

    @Override
    public IAntiAddictionProvider setVisitors(boolean isVisitors) {
        this.isVisitors = isVisitors;
        return this;
    }

    @Override
    public IAntiAddictionProvider setOnlineTimeOut(boolean isOnlineTimeOut) {
        this.isOnlineTimeOut = isOnlineTimeOut;
        return this;
    }

    @Override
    public IAntiAddictionProvider setTimeOutType(boolean isCurfew) {
        this.isCurfew = isCurfew;
        return this;
    }

    @Override
    public void showRealNamePlayerOnlineTimeOutDialog(Activity activity) {
        String message;
        // Visitor wins even if the timeout flag is also set; the curfew flag only matters when the
        // timeout flag is true.
        if (isVisitors) {
            message = "游客体验时长已用完，请完成实名认证后继续游戏。";
        } else if (isOnlineTimeOut) {
            message = isCurfew ? "当前为未成年人禁止游戏时段，请合理安排游戏时间。"
                    : "您今日的游戏时长已用完，请合理安排游戏时间。";
        } else {
            message = "根据国家防沉迷规定，您当前无法进行游戏充值。";
        }
        show(activity, message);
    }

    @Override
    public void showAntiAddictionAlertDialog(Activity activity, boolean hasIdCard, boolean isRecharge) {
        // For example, hasIdCard false and isRecharge true gives
        // "您还未完成实名认证，游戏时长与充值金额将受到国家防沉迷规定的限制。"
        String message = hasIdCard ? "您是未成年人，游戏时长" : "您还未完成实名认证，游戏时长";
        show(activity, message + (isRecharge ? "与充值金额" : "") + "将受到国家防沉迷规定的限制。");
    }

    private void show(Activity activity, String message) {
        // Shown through the activity's framework fragment manager.
        new MsgAlertDialog.Builder()
                .setTitle("防沉迷提示")
                .setMessage(message)
                .setCancelButtonEnable(false)
                .show(activity.getFragmentManager());
    }
}
