/*
 * Shows a QR code of the first pay URL and polls the order status until the order is paid, the
 * user cancels, or a five-minute countdown runs out, then reports one Result to a callback. The
 * countdown drives everything: each one-second tick updates the remaining time and, on every third
 * second, starts a status query. finish is the single exit and is guarded, so only the first of
 * paid, cancel or expiry dismisses the dialog and calls back. Arguments come from show, and the
 * timer is created in initView before initData starts it.
 */
package com.ixtalor.sdk.ui.payment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.CustomCountDownTimer;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.OrderPayUrl;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 扫码支付：未安装支付宝/微信时显示支付链接的二维码，查询订单状态直到支付完成、取消或二维码过期
 */
public class ScanQRCodePayDialog extends BaseDialogFragment {

    /**
     * COMPLETED for a paid order, FAILURE for cancel, EXCEED when the countdown ends.
     */
    public enum Result {
        COMPLETED, FAILURE, EXCEED
    }

    /**
     * 二维码有效时长
     */
    private static final long EXPIRE_MILLIS = 5 * 60 * 1000L;

    /**
     * 每隔几秒查询一次订单状态
     */
    private static final int QUERY_INTERVAL_SECONDS = 3;

    /**
     * The order status value that counts as paid; any other value keeps polling.
     */
    private static final int ORDER_STATUS_PAID = 1;

    private Callback.Callable<Result> onPayResultCallback;
    private CustomCountDownTimer countDownTimer;
    /**
     * Keeps at most one status request in flight. It is cleared in every callback path.
     */
    private boolean isQuerying;
    /**
     * Set by the first finish, so later ticks, replies or clicks cannot report a second result.
     */
    private boolean isFinished;

    /**
     * Only the first pay URL is used, and an empty list throws IndexOutOfBoundsException here.
     */
    public static ScanQRCodePayDialog show(Activity activity, boolean isWeChatPay, String orderNumber, List<OrderPayUrl> list) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_wechat_pay", isWeChatPay);
        bundle.putString("order_number", orderNumber);
        bundle.putString("pay_url", list.get(0).getResult());
        ScanQRCodePayDialog dialog = new ScanQRCodePayDialog();
        dialog.showDialog(activity.getFragmentManager(), ScanQRCodePayDialog.class.getSimpleName(), bundle);
        return dialog;
    }

    public void setOnPayResultCallback(Callback.Callable<Result> callback) {
        this.onPayResultCallback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_scan_qrcode_pay";
    }

    @Override
    protected void initView(View view) {
        String payName = getArguments().getBoolean("is_wechat_pay") ? "微信" : "支付宝";
        TextView title = findViewById(view, "xt_tv_title");
        title.setText(String.format("%s扫码支付", payName));
        TextView tips = findViewById(view, "xt_tv_pay_tips");
        tips.setText(String.format("请使用%s扫描二维码完成支付", payName));
        ImageView ivQRCode = findViewById(view, "xt_iv_qrcode");
        ivQRCode.setImageBitmap(createQRCode(getArguments().getString("pay_url"), DisplayHelper.dp2px(getActivity(), 200)));
        findViewById(view, "xt_tv_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(Result.FAILURE);
            }
        });
        final TextView tvExpire = findViewById(view, "xt_tv_expire");
        // Five minutes at one-second ticks. The label is derived from seconds: for example, 125
        // gives 125/60 = 2 and 125%60 = 5, shown as 02:05.
        countDownTimer = new CustomCountDownTimer(EXPIRE_MILLIS, 1000);
        countDownTimer.setCallback(new CustomCountDownTimer.Callback() {
            @Override
            public void onTick(long seconds) {
                tvExpire.setText(String.format(Locale.CHINA, "二维码%02d:%02d后失效", seconds / 60, seconds % 60));
                // Queries when seconds is a multiple of 3, for example at 297 and 294 but not 296.
                // A query still in flight makes the call return at once.
                if (seconds % QUERY_INTERVAL_SECONDS == 0) {
                    queryOrderStatus();
                }
            }

            @Override
            public void onFinish() {
                finish(Result.EXCEED);
            }
        });
    }

    @Override
    protected void initData() {
        setCancelable(false);
        countDownTimer.start();
    }

    @Override
    public void onDestroyView() {
        // Cancels the timer along with the view, so no tick or finish runs against a destroyed
        // view.
        countDownTimer.cancel();
        super.onDestroyView();
    }

    private void finish(Result result) {
        if (isFinished) {
            return;
        }
        isFinished = true;
        dismissAllowingStateLoss();
        if (onPayResultCallback != null) {
            onPayResultCallback.call(result);
        }
    }

    /**
     * 查询订单是否已支付
     */
    private void queryOrderStatus() {
        if (isQuerying) {
            return;
        }
        isQuerying = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", AccountManager.with().getToken());
        params.put("ordernumber", getArguments().getString("order_number"));
        ClientRequest.with().post(HostConstants.getSpendOrderDetail, params, new Callback.PrepareCallback<String, Integer>() {
            @Override
            public Integer prepare(String rawResult) throws Throwable {
                // A missing data or orderInfo object gives 0, which is not the paid status, so
                // polling simply continues.
                JSONObject data = new JSONObject(rawResult).optJSONObject("data");
                JSONObject orderInfo = data != null ? data.optJSONObject("orderInfo") : null;
                return orderInfo != null ? orderInfo.optInt("status") : 0;
            }

            @Override
            public void onSuccess(Integer status) {
                isQuerying = false;
                if (status == ORDER_STATUS_PAID) {
                    finish(Result.COMPLETED);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are only logged; the next qualifying tick tries again.
                isQuerying = false;
                LogHelper.e(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                isQuerying = false;
            }
        });
    }

    /**
     * Renders the QR matrix into a size-by-size bitmap, one pixel per matrix entry, black when set
     * and white otherwise. On an encoding failure it returns null, which leaves the ImageView
     * without an image.
     */
    private static Bitmap createQRCode(String content, int size) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Row-major index: pixel (x, y) sits at y*size+x, so with size 200, (3, 1)
                    // lands at index 203.
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            LogHelper.e(e.getMessage());
            return null;
        }
    }
}
