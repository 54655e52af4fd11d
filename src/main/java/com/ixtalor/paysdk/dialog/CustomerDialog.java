/*
 * A dialog fragment that shows two contact entries and fills them from a server reply.
 * onCreateView binds the views and calls loadData, which posts the stored login token with request
 * code "basicConfig", but only when a token exists. The reply reaches mNetWorkCallback, which
 * parses the "data" section into four CustomerMethodBean fields, sets the titles and icons, and
 * wires the click handlers. The first entry asks for confirmation and then opens a chat link. The
 * second copies its value to the clipboard. Builder.show adds a new instance through a fragment
 * transaction, and onStart sizes the window from the shorter screen side.
 */
package com.ixtalor.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseDialog;
import com.ixtalor.paysdk.bean.CustomerMethodBean;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * Suppressed because of the Context constructor. The framework re-creates fragments through the
 * no-argument constructor, and that leaves mContext unset.
 */
@SuppressLint("ValidFragment")
public class CustomerDialog extends XTBaseDialog {

    private static final String TAG = "CustomerDialog";
    /**
     * Views of the first and second entries. They are bound in onCreateView and only get text,
     * images and listeners after a successful reply.
     */
    public LinearLayout llOne;
    public ImageView icon;
    public TextView title;
    public LinearLayout llTwo;
    public ImageView iconTwo;
    public TextView titleTwo;

    private TextView tvTitle;
    /**
     * Used for toasts and for showing the confirm dialog; it stays null when the no-argument
     * constructor is used.
     */
    private Context mContext;

    public CustomerDialog() {
    }

    @SuppressLint("ValidFragment")
    public CustomerDialog(Context context) {
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(getLayout("xt_dialog_customer"), container, false);
        tvTitle = view.findViewById(getId("xt_tv_title"));
        llOne = view.findViewById(getId("xt_ll_customer_item"));
        icon = view.findViewById(getId("xt_customer_item_icon"));
        title = view.findViewById(getId("xt_customer_item_title"));
        llTwo = view.findViewById(getId("xt_ll_customer_item_two"));
        iconTwo = view.findViewById(getId("xt_customer_item_icon_two"));
        titleTwo = view.findViewById(getId("xt_customer_item_title_two"));


        // Called only after every view is bound, because the callback writes into title, icon,
        // llOne and their second-entry counterparts.
        loadData();

        setCancelable(true);
        // Back dismisses the dialog and consumes the event. Any other key returns false so default
        // handling goes on.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    dialog.dismiss();

                    result = true;

                }

                return result;
            }

        });
        return view;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate because the style must be in place before the framework builds the
        // dialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, getStyle("XtTranslucentNoTitle"));
    }

    @Override
    public void onStart() {
        // Sizing uses the shorter screen side in both branches. On 1920x1080 landscape the width
        // is 1080*0.7*1.1, about 831, and the height is 1080*0.55, about 594. On 1080x1920
        // portrait the width is 1080*0.7 = 756 and the height is again about 594.
        Window dialogWindow = getDialog().getWindow();
        WindowManager wm = dialogWindow.getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        int width = size.x;
        int height = size.y;
        float size_x = 0.7f;
        float size_y = 0.55f;
        if (width >= height) {
            //横屏
            dialogWindow.getAttributes().width = (int) (size.y * size_x * 1.1);
            dialogWindow.getAttributes().height = (int) (size.y * size_y);
        } else {
            //竖屏
            dialogWindow.getAttributes().width = (int) (size.x * size_x);
            dialogWindow.getAttributes().height = (int) (size.x * size_y);
        }

        dialogWindow.setGravity(Gravity.CENTER);

        // The attributes and gravity are changed before super.onStart shows the window, so the
        // first frame already has this size.
        super.onStart();
    }

    /** The object under name in the reply, or an empty one when it is missing. */
    private static JSONObject section(JSONObject parent, String name) {
        // optJSONObject also returns null when the value is not an object, so a "data" holding a
        // string is treated as empty too.
        JSONObject section = parent.optJSONObject(name);
        return section != null ? section : new JSONObject();
    }

    /**
     * Shared callback for the request sent by loadData. It runs on whatever thread HttpCom
     * delivers on, and it touches the views directly.
     */
    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {

        @Override
        public void onSuccess(String result, String requestCode) {
            LogUtils.logerI(TAG, "网络返回数据：" + result);
            // Only the "basicConfig" reply is handled; other request codes are just logged.
            if (requestCode.equals("basicConfig")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    // The views are filled only when code is 1. A missing code reads as 0 through
                    // optInt, so it leaves the layout defaults and no click listeners.
                    if (code == 1) {
                        // Missing sections become empty objects, so each bean field ends up as ""
                        // instead of the parse throwing.
                        JSONObject data = section(jsonObject, "data");
                        JSONObject sdkqq = section(data, "sdkqq");
                        sdkqqBean = new CustomerMethodBean();
                        sdkqqBean.setName(sdkqq.optString("name"));
                        sdkqqBean.setTitle(sdkqq.optString("title"));
                        sdkqqBean.setType(sdkqq.optString("type"));
                        sdkqqBean.setValue(sdkqq.optString("value"));
                        JSONObject sdkqq_icon = section(data, "sdkqq_icon");
                        sdkqqiconBean = new CustomerMethodBean();
                        sdkqqiconBean.setName(sdkqq_icon.optString("name"));
                        sdkqqiconBean.setTitle(sdkqq_icon.optString("title"));
                        sdkqqiconBean.setType(sdkqq_icon.optString("type"));
                        sdkqqiconBean.setValue(sdkqq_icon.optString("value"));

                        JSONObject wechat = section(data, "wechat");
                        wechatBean = new CustomerMethodBean();
                        wechatBean.setName(wechat.optString("name"));
                        wechatBean.setTitle(wechat.optString("title"));
                        wechatBean.setType(wechat.optString("type"));
                        wechatBean.setValue(wechat.optString("value"));

                        JSONObject wechat_icon = section(data, "wechat_icon");
                        wechaticonBean = new CustomerMethodBean();
                        wechaticonBean.setName(wechat_icon.optString("name"));
                        wechaticonBean.setTitle(wechat_icon.optString("title"));
                        wechaticonBean.setType(wechat_icon.optString("type"));
                        wechaticonBean.setValue(wechat_icon.optString("value"));

                        // Titles come from the text beans, while the images use the value of the
                        // matching *_icon bean.
                        title.setText(sdkqqBean.getTitle());
                        titleTwo.setText(wechatBean.getTitle());

                        Utils.fillImage(icon, sdkqqiconBean.getValue());
                        Utils.fillImage(iconTwo, wechaticonBean.getValue());

                        llOne.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The bean is read at click time, so a later reply that replaces
                                // sdkqqBean changes what the click opens.
                                toQQ(sdkqqBean.getValue());
                            }
                        });

                        llTwo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                toWechat(wechatBean.getValue());
                            }
                        });
                    }


                } catch (JSONException e) {
                    // Only the top-level parse can throw here, when the result is not a JSON
                    // object. The views are then left untouched.
                    e.printStackTrace();
                    LogUtils.logerE(TAG, "数据解析异常:" + e.getMessage());

                }
            }
        }

        @Override
        public void onFailure(String result, String requestCode) {
            LogUtils.logerI(TAG, requestCode + "：" + result);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String requestCode) {
            LogUtils.logerI(TAG, requestCode + "请求取消");
        }
    };

    private void loadData() {

        // Without a token no request is sent, so both entries keep their layout defaults and stay
        // unclickable.
        String token = LoginUserModel.getInstance().getToken();

        if (!TextUtils.isEmpty(token)) {
            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            HttpCom.POST(NetRequestURL.basicConfig, mNetWorkCallback, map, "basicConfig");
        }
    }

    /**
     * Holds the newest confirm dialog so that its own buttons can dismiss it.
     */
    ConfirmDialog mConfirmDialog;

    private void toQQ(final String value) {
        // Nothing is launched until the user confirms. Both buttons dismiss the confirm dialog
        // first.
        mConfirmDialog = new ConfirmDialog.Builder()
                .setTtile("联系客服")
                .setContent("即将打开QQ联系客服")
                .setOnCancleListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mConfirmDialog != null) {
                            mConfirmDialog.dismiss();
                        }
                    }
                })
                .setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mConfirmDialog != null) {
                            mConfirmDialog.dismiss();
                        }
                        // Checked before launching because startActivity throws
                        // ActivityNotFoundException when no app handles the link. value is
                        // inserted into the uin parameter unencoded.
                        boolean qqInstalled = checkApkExist(getActivity(), "com.tencent.mobileqq");
                        if (qqInstalled) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + value + "&version=1")));
                        } else {
                            ToastUtil.show(mContext, "本机未安装QQ应用");
                        }
                    }
                })
                .show(mContext, getFragmentManager());

    }

    /**
     * An empty value shows the "not open yet" toast and leaves the clipboard unchanged. Otherwise
     * the value is copied using the application context from x.app().
     */
    private void toWechat(String value) {
        if (!TextUtils.isEmpty(value)) {
            ClipboardManager cm = (ClipboardManager) x.app().getSystemService(Context.CLIPBOARD_SERVICE);
            // 将文本内容放到系统剪贴板里。
            cm.setText(value);
            ToastUtil.show(mContext, "成功复制微信号");
        } else {
            ToastUtil.show(mContext, "暂未开放");
        }
    }

    /**
     * Returns true when PackageManager knows the package. GET_UNINSTALLED_PACKAGES also matches a
     * package removed with its data kept. A null or empty name returns false without any query.
     */
    public boolean checkApkExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            context.getPackageManager()
                    .getApplicationInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * These stay null until the first successful reply. Each is replaced on every later successful
     * reply.
     */
    CustomerMethodBean sdkqqBean, sdkqqiconBean, wechatBean, wechaticonBean;

    public static class Builder {
        private Bundle mmBundle = new Bundle();

        private CustomerDialog create(Context context) {
            return new CustomerDialog(context);
        }

        /**
         * A null manager is logged and null is returned. Otherwise the dialog is added under TAG,
         * and commitAllowingStateLoss avoids the exception a plain commit throws after state is
         * saved. The transaction runs later, so the returned dialog has no views yet.
         */
        public CustomerDialog show(Context context, FragmentManager fm) {
            CustomerDialog dialog = null;
            if (fm == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
            } else {
                dialog = create(context);
                LogUtils.d(TAG, "show ChangeNickNameDialog");
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(dialog, TAG);
                ft.show(dialog);
                ft.commitAllowingStateLoss();
            }

            return dialog;
        }

    }

}
