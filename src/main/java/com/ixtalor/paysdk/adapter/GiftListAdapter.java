/*
 * Backs a list of gift packs and handles claiming and copying their codes. Each row shows icon,
 * name, content and a remaining count, and gift_status decides whether the claim button or the
 * copy button is visible. Tapping claim posts the gift id and the logged-in user's token under the
 * tag getGiftCode; the shared mNetworkCallback parses the reply and, when code is 1, opens a
 * dialog showing the returned key. That dialog is built from the parent context, copies the key
 * from its button, and on any dismissal casts mContext to GiftActivity and calls initData to
 * reload the list.
 */
package com.ixtalor.paysdk.adapter;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.paysdk.activity.GiftActivity;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * @Description: 我的礼包
 */
public class GiftListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<GiftBean> list = new ArrayList<>();
    /**
     * Two contexts are kept: mContext inflates rows, shows toasts and is cast to GiftActivity when
     * the dialog closes, while parent builds and inflates the claim dialog.
     */
    private Context mContext;
    private Context parent;

    public static String TAG = "GiftListAdapter";

    public GiftListAdapter(Context context, Context parent) {
        inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.parent = parent;
    }

    /**
     * Clears then copies, so an empty list leaves no rows; addData appends without clearing.
     */
    public void setData(List<GiftBean> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void addData(List<GiftBean> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public GiftBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared final so the click listeners created below can capture the item this row is
        // bound to.
        final GiftBean giftBean = list.get(position);
        GiftListHolder holder;
        // A view without a recycled holder gets its six children found by name once; a recycled
        // view reads them from its tag.
        if (convertView == null) {
            holder = new GiftListHolder();
            convertView = inflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_adapter_gift_list_item"), null);
            holder.ivGameIcon = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_gift_icon"));
            holder.tvGiftName = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_gift_name"));
            holder.tvGiftContent = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_gift_content"));
            holder.tvGiftReceive = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_gift_receive"));
            holder.tvGiftLast = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_gift_last"));
            holder.tvGiftCopy = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_gift_copy"));
            convertView.setTag(holder);
        } else {
            holder = (GiftListHolder) convertView.getTag();
        }

        Utils.fillImage(holder.ivGameIcon, giftBean.getGame_icon());
        // 礼包是否领取 按钮显示
        if (giftBean.getGift_status() == 1) {
            // Status 1 hides the claim button and shows copy; status 0 does the reverse, and
            // INVISIBLE keeps each button's space so the row does not shift.
            holder.tvGiftReceive.setVisibility(View.INVISIBLE);
            holder.tvGiftCopy.setVisibility(View.VISIBLE);

        } else if (giftBean.getGift_status() == 0) {
            holder.tvGiftReceive.setVisibility(View.VISIBLE);
            holder.tvGiftCopy.setVisibility(View.INVISIBLE);
        }

        holder.tvGiftName.setText(giftBean.getName());
        holder.tvGiftContent.setText(giftBean.getContent());

        // 领取
        holder.tvGiftReceive.setOnClickListener(new View.OnClickListener() {
            // A new listener is set on each bind and replaces the one left from the view's
            // previous row, so a recycled button acts on the gift now shown.
            @Override
            public void onClick(View view) {
                LogUtils.e(TAG, "领取礼包！");
                LoginUserModel userInfo = LoginUserModel.getInstance();
                // Without a model instance or with an empty token nothing is sent and nothing is
                // shown.
                if (userInfo == null || TextUtils.isEmpty(userInfo.getToken())) {
                    return;
                }

                Map<String, String> map = new HashMap<>();
                // The numeric id becomes a string by concatenation; both values go in the form
                // map, and the last POST argument is the tag that onSuccess checks.
                map.put("gift_id", giftBean.getId() + "");
                map.put("token", userInfo.getToken());
                // The call does not wait for the reply; the result comes through mNetworkCallback,
                // which all rows share, so the only link back to the gift is the key in the
                // response.
                HttpCom.POST(NetRequestURL.getGiftCode, mNetworkCallback, map, "getGiftCode");

            }
        });
        // 复制
        holder.tvGiftCopy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The clipboard is taken from the xUtils application context and the gift's key is
                // put on it as plain text.
                ClipboardManager cm = (ClipboardManager) x.app().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(giftBean.getKey());
                ToastUtil.show(mContext,"成功复制礼包码");
            }
        });

        // The number follows a two-character prefix, so the span from index 2 to the end colors
        // only the number; a count of 15 gives a four-character string with characters 2 and 3
        // colored.
        SpannableString spannableString = new SpannableString("剩余" + giftBean.getNum());
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fff67940")), 2, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.tvGiftLast.setText(spannableString);

        return convertView;
    }

    /**
     * One callback serves every claim request made by this adapter, telling them apart only by
     * tag.
     */
    NetWorkCallback mNetworkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String response, String tag) {
            // Replies with any other tag are ignored, and a body that is not valid JSON is only
            // printed.
            if (tag.equals("getGiftCode")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optInt gives 0 and optString an empty string for missing keys, so a reply
                    // without code counts as a failure and toasts msg, which may be empty.
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("msg");
                    String key = jsonObject.optString("data");
                    if (code == 1) {
                        showGiftReceiveDialog(key);
                    } else {
                        ToastUtil.show(mContext, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(String error, String tag) {

        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {

        }
    };
    /**
     * These fields hold the most recently shown dialog and its views; each successful claim
     * overwrites them.
     */
    private AlertDialog alertDialog;
    private TextView gift_code;
    private TextView xt_gift_receive;

    /**
     * Builds and shows the code dialog for one key, sizes it from the screen and wires its copy
     * button.
     */
    private void showGiftReceiveDialog(String key) {

        View view = View.inflate(parent, XTInflaterUtils.getLayout(parent, "xt_dialog_gift_receive"), null);
        AlertDialog.Builder builder = new AlertDialog.Builder(parent).setView(view);

        alertDialog = builder.create();
        // The dialog is shown before its window is read and sized.
        alertDialog.show();

        Window window = alertDialog.getWindow();
        WindowManager wm = window.getWindowManager();
        float size_x,size_y;
        Point windowSize = new Point();
        wm.getDefaultDisplay().getSize(windowSize);

        // Both branches size from the shorter screen side: height in landscape, width in portrait.
        // On a 1920 by 1080 landscape screen the width is 1080 x 0.7 x 1.1, truncated to 831, and
        // the height 1080 x 0.6 = 648; on 1080 by 1920 portrait it is 756 by 648.
        if (windowSize.x >= windowSize.y) {
            // 横屏
            size_x = 0.7f;
            size_y = 0.6f;
            window.getAttributes().width = (int) (windowSize.y * size_x * 1.1);
            window.getAttributes().height = (int) (windowSize.y * size_y);
        } else {
            size_x = 0.7f;
            size_y = 0.6f;
            window.getAttributes().width = (int) (windowSize.x * size_x);
            window.getAttributes().height = (int) (windowSize.x * size_y);
        }

        window.setGravity(Gravity.CENTER);

        // Dialog views are found through the parent context that inflated the dialog layout.
        gift_code = view.findViewById(XTInflaterUtils.getId(parent, "xt_gift_code"));
        xt_gift_receive = view.findViewById(XTInflaterUtils.getId(parent, "xt_gift_receive"));
        gift_code.setText(key);
        // Copies the key, confirms with a toast and dismisses the dialog, which then runs the
        // dismiss listener below.
        xt_gift_receive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager cm = (ClipboardManager) x.app().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(key);
                ToastUtil.show(mContext, "成功复制礼包码");
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });
        // Runs on every dismissal, from the copy button or from cancelling the dialog, and
        // requires mContext to be a GiftActivity so the gift list can be reloaded.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                //刷新礼包数据
                GiftActivity giftActivity=(GiftActivity)mContext;
                giftActivity.initData();
            }
        });
    }


    public class GiftListHolder {
        public ImageView ivGameIcon;
        public TextView tvGiftName;
        public TextView tvGiftContent;
        public TextView tvGiftReceive;
        public TextView tvGiftLast;
        public TextView tvGiftCopy;
    }
}
