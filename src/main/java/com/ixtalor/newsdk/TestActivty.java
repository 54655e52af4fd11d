/*
 * Shows a single button whose click builds a fixed sample order and passes it to
 * XTSDKApi.recharge, then logs the result code that the callback reports. The activity is its own
 * click listener, so onClick is the only way into the payment flow.
 */
package com.ixtalor.newsdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.open.data.OrderBody;

public class TestActivty extends Activity implements View.OnClickListener {

    private static final String TAG = "TestActivty";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The button is the whole content view; no layout resource is inflated.
        Button button = new Button(this);
        button.setText("支付");
        button.setOnClickListener(this);
        setContentView(button);
    }

    @Override
    public void onClick(View v) {
        // Each click builds a fresh order, and its game order number comes from the current clock
        // time in milliseconds.
        OrderBody orderBody = new OrderBody();
        /**
         * 商品名称
         */
        orderBody.setProductName("LOL皮肤");
        /**
         * 商品信息
         */
        orderBody.setProductDesc("LOL炫酷皮肤");
        /**
         * 商品价格
         */
        orderBody.setProductPrice(10);
        /**
         * 区服ID
         */
        orderBody.setGameServerId("5");
        /**
         * 区服名称
         */
        orderBody.setGameServerName("测试服");
        /**
         * 角色id
         */
        orderBody.setRoleId("1");
        /**
         * 角色名称
         */
        orderBody.setRoleName("测试角色");
        /**
         * 游戏订单号
         */
        orderBody.setCpNumber(String.valueOf(System.currentTimeMillis()));

        // The callback's code counts as success only when it equals 1; any other value is logged
        // as a failure.
        XTSDKApi.with().recharge(TestActivty.this, orderBody, code -> {
            Log.e(TAG, "充值回调：" + (code == 1 ? "支付成功" : "支付失败"));
        });
    }
}
