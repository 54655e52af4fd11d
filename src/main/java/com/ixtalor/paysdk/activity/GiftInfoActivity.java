/*
 * Shows one gift pack's details and lets the user claim its code or copy a code already held. The
 * GiftBean and the host GameActivity arrive as intent extras and are used directly by the views,
 * the listeners and the dialog, so both must be present. A claim posts the gift id together with
 * the login token. On a success code, the returned code is shown in a dialog whose button copies
 * it to the clipboard. An already-claimed gift instead shows a copy button that uses the key
 * stored in the bean.
 */
package com.ixtalor.paysdk.activity;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.GiftBean;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.utils.Utils;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

public class GiftInfoActivity extends XTBaseActivity {
    private static String TAG = GiftInfoActivity.class.getSimpleName();
    private GameActivity gameActivity;
    private GiftBean giftBean;
    private ImageView ivGameIcon;
    private TextView tvBack, tvGiftName, tvGameName, tvGiftReceiver,tvGiftCopy, tvGiftContent, tvGiftInstructions, tvGiftPeriod;
    /**
     * These dialog fields are reassigned on every successful claim and point at the latest
     * dialog's views.
     */
    private AlertDialog alertDialog;
    private TextView gift_code;
    private TextView xt_gift_receive;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_gift_info"));
        // The host is read from the gameContext extra, which is a different key from the one
        // GiftActivity reads.
        gameActivity = (GameActivity) getIntent().getSerializableExtra("gameContext");
        giftBean = (GiftBean) getIntent().getSerializableExtra("giftBean");
        initView();
        initListener();
        initData();
    }
    /**
     * 初始化控件等
     */
    private void initView() {
        tvBack = findViewById(getId("xt_tv_back"));
        ivGameIcon = findViewById(getId("xt_gift_icon"));
        tvGiftName = findViewById(getId("xt_gift_name"));
        tvGameName = findViewById(getId("xt_game_name"));
        tvGiftReceiver = findViewById(getId("xt_gift_receive"));
        tvGiftCopy = findViewById(getId("xt_gift_copy"));
        tvGiftPeriod = findViewById(getId("xt_gift_period"));
        tvGiftContent = findViewById(getId("xt_gift_content"));
        tvGiftInstructions = findViewById(getId("xt_gift_instructions"));
        // A gift_status of 1 shows only the copy action and 0 shows only the claim action; any
        // other value leaves both as the layout defines them. INVISIBLE keeps each view's space.
        if(giftBean.getGift_status() == 1){
            tvGiftReceiver.setVisibility(View.INVISIBLE);
            tvGiftCopy.setVisibility(View.VISIBLE);
        }else if (giftBean.getGift_status() == 0){
            tvGiftReceiver.setVisibility(View.VISIBLE);
            tvGiftCopy.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * 初始化一些点击事件等
     */
    private void initListener() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back asks the host to hide its full-size overlay instead of finishing this
                // activity.
                gameActivity.hideFrameLayoutFull();
            }
        });
        tvGiftReceiver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.e(TAG,"详情页领取礼包！");

                LoginUserModel userInfo = LoginUserModel.getInstance();
                // The claim is sent only while a token exists; otherwise the tap produces nothing
                // visible beyond the log line.
                if(userInfo != null && !TextUtils.isEmpty(userInfo.getToken())) {
                    Map<String,String> map = new HashMap<>();
                    map.put("gift_id",giftBean.getId()+"");
                    map.put("token",userInfo.getToken());
                    HttpCom.POST(NetRequestURL.getGiftCode, mNetworkCallback, map, "getGiftCode");
                }
            }
        });
        tvGiftCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the application context's clipboard and copies the key carried in the bean
                // from the list response.
                ClipboardManager cmb = (ClipboardManager) x.app().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(giftBean.getKey()); //将礼包复制到到剪切板
                ToastUtil.show(GiftInfoActivity.this, "成功复制礼包码");
            }
        });
    }
    private void initData() {
        Utils.fillImage(ivGameIcon, giftBean.getGame_icon());
        tvGiftName.setText(giftBean.getName());
        tvGameName.setText(giftBean.getGame_name());
        tvGiftInstructions.setText(giftBean.getInstructions());
        tvGiftContent.setText(giftBean.getContent());
        // The period is shown as the start and end strings exactly as received, joined by a spaced
        // dash.
        tvGiftPeriod.setText(giftBean.getStarttime() + "  -  "+ giftBean.getEndtime());
    }

    NetWorkCallback mNetworkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String iResult, String method) {
            // Only the getGiftCode tag is handled; the failure and cancellation callbacks below
            // give no feedback.
            if (method.equals("getGiftCode")){
                try {
                    JSONObject jsonObject = new JSONObject(iResult);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("msg");
                    // On success, data holds the claimed code as a plain string; it is read before
                    // the code check but used only on success.
                    final String key = jsonObject.optString("data");
                    if (code == 1) {
                        showGiftReceiveDialog(key);
                    }else {
                        ToastUtil.show(GiftInfoActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        @Override
        public void onFailure(String error, String method) { }
        @Override
        public void onCancelled(Callback.CancelledException e, String method) { }
    };

    /** 领取礼包 */
    private void showGiftReceiveDialog(final String key) {

        // The dialog view and builder use the host GameActivity's context, not this activity's.
        View view = View.inflate(gameActivity, XTInflaterUtils.getLayout(gameActivity, "xt_dialog_gift_receive"), null);
        AlertDialog.Builder builder = new AlertDialog.Builder(gameActivity).setView(view);
        alertDialog = builder.create();
        // The window is fetched after show(), and the size is then written into its current
        // attributes.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        WindowManager wm = window.getWindowManager();
        Point windowSize = new Point();
        wm.getDefaultDisplay().getSize(windowSize);
        int width = windowSize.x;
        int height = windowSize.y;
        // Both branches size the dialog from the shorter side. Landscape 1920x1080 gives a width
        // of (int)(1080*0.7f*1.1)=831 and a height of 648; portrait 1080x1920 gives 756 and 648.
        if (width >= height) {
            window.getAttributes().width = (int) (windowSize.y * 0.7f*1.1);
            window.getAttributes().height = (int) (windowSize.y * 0.6f);
        } else {
            window.getAttributes().width = (int) (windowSize.x * 0.7f);
            window.getAttributes().height = (int) (windowSize.x * 0.6f);
        }
        window.setGravity(Gravity.CENTER);
        gift_code = view.findViewById(XTInflaterUtils.getId(gameActivity, "xt_gift_code"));
        xt_gift_receive = view.findViewById(XTInflaterUtils.getId(gameActivity, "xt_gift_receive"));

        // Shows the returned code; the copy button copies this same value, which the bean takes
        // as its key once the dialog is dismissed.
        gift_code.setText(key);
        xt_gift_receive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) x.app().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(key); //将礼包复制到到剪切板
                ToastUtil.show(GiftInfoActivity.this, "成功复制礼包码");
            }
        });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                giftBean.setGift_status(1);
                giftBean.setKey(key);
                tvGiftReceiver.setVisibility(View.INVISIBLE);
                tvGiftCopy.setVisibility(View.VISIBLE);
            }
        });
    }

}
