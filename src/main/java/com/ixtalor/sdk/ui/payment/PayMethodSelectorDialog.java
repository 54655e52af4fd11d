/*
 * Dialog that lists the usable third-party pay methods from a PayMethodOptions in its arguments
 * and reports the tapped one to a callback. toBundle builds those arguments and initView reads
 * them back, so the dialog must be shown with that bundle. Only payList entries with payStatus
 * true appear; payListExtend is not read here.
 */
package com.ixtalor.sdk.ui.payment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.data.api.Constant;
import com.ixtalor.sdk.ui.data.model.PayMethodOptions;
import com.ixtalor.sdk.ui.data.model.PayMethodOptions.PayList;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择第三方支付方式（支付宝、微信）
 */
public class PayMethodSelectorDialog extends BaseDialogFragment {

    private Callback.Callable<PayList> onCallback;

    public static Bundle toBundle(PayMethodOptions options) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("pay_method_options", options);
        return bundle;
    }

    public void setOnCallback(Callback.Callable<PayList> callback) {
        this.onCallback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_pay_method_selector";
    }

    @Override
    protected void initView(View view) {
        // Requires arguments built by toBundle.
        PayMethodOptions options = (PayMethodOptions) getArguments().getSerializable("pay_method_options");
        // methods and names are filled together and stay index-aligned, so a clicked position maps
        // back to its PayList.
        final List<PayList> methods = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (PayList data : options.getPayList()) {
            if (data.isPayStatus()) {
                methods.add(data);
                // Any pay code other than the WeChat constant gets the Alipay label.
                names.add(Constant.PAYMENT_METHOD_WECHAT.equals(data.getPayCode()) ? "微信支付" : "支付宝");
            }
        }
        ListView listView = findViewById(view, "xt_list_pay_method");
        listView.setAdapter(new ArrayAdapter<>(getActivity(), ResHelper.getLayout(getActivity(), "xt_item_pay_method"),
                ResHelper.getId(getActivity(), "xt_tv_pay_method_name"), names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The dialog closes on a selection whether or not a callback is set.
                dismissAllowingStateLoss();
                if (onCallback != null) {
                    onCallback.call(methods.get(position));
                }
            }
        });
        findViewById(view, "xt_tv_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    protected void initData() {
        // Back presses and outside taps cannot dismiss it; only a selection or the cancel button
        // closes it, and cancel reports nothing.
        setCancelable(false);
    }
}
