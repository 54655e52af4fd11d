/*
 * Shows a paged gift list and lets the user either claim a gift code or copy one already claimed.
 * ListPager fetches pages from the gift-list endpoint and passes each page's rows to onPage, which
 * fills the gifts list backing the adapter: page 1 replaces the list and later pages append to it.
 * Claiming posts the gift id with the account token, reloads page 1 so the row flips to its
 * claimed state, and shows the returned code with a copy button. initView must run before
 * initData, because initData uses the pager that initView creates.
 */
package com.ixtalor.sdk.ui.gift;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.paysdk.view.spring.SpringView;
import com.ixtalor.sdk.core.image.ImageManagerImpl;
import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.account.AccountCallback;
import com.ixtalor.sdk.ui.account.AccountPageFragment;
import com.ixtalor.sdk.ui.account.ListPager;
import com.ixtalor.sdk.ui.common.MsgAlertDialog;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 礼包中心：礼包列表，领取礼包码，复制已领取的礼包码
 */
public class GiftCenterFragment extends AccountPageFragment {

    private ListPager pager;
    /**
     * Raw JSON rows backing the adapter. Rows are read only through opt calls, so missing keys
     * show as empty text or 0.
     */
    private final List<JSONObject> gifts = new ArrayList<>();
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return gifts.size();
        }

        @Override
        public JSONObject getItem(int position) {
            return gifts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. Text, visibility and listeners are therefore all reset on every
            // call, so nothing carries over from a gift previously shown in this view.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), ResHelper.getLayout(getActivity(), "xt_adapter_gift_list_item"), null);
            }
            final JSONObject gift = getItem(position);
            ImageView icon = findViewById(convertView, "xt_gift_icon");
            ImageManagerImpl.with().bind(icon, gift.optString("icon"), ApplicationWrapper.getImageDefaultOption());
            ((TextView) findViewById(convertView, "xt_gift_name")).setText(gift.optString("name"));
            ((TextView) findViewById(convertView, "xt_gift_content")).setText(gift.optString("content"));
            ((TextView) findViewById(convertView, "xt_gift_last")).setText("剩余" + gift.optInt("num"));
            // gift_status 1 means the gift is already claimed. Any other value, including a
            // missing key read as 0, counts as unclaimed.
            final boolean isReceived = gift.optInt("gift_status") == 1;
            // One listener serves both buttons, and only the button matching isReceived is
            // visible. A click therefore either copies the key or claims by id.
            View.OnClickListener onClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isReceived) {
                        copyGiftCode(gift.optString("key"));
                    } else {
                        receiveGift(gift.optInt("id"));
                    }
                }
            };
            View receive = findViewById(convertView, "xt_gift_receive");
            // INVISIBLE rather than GONE keeps the hidden button's space, so the row layout is the
            // same in either state.
            receive.setVisibility(isReceived ? View.INVISIBLE : View.VISIBLE);
            receive.setOnClickListener(onClick);
            View copy = findViewById(convertView, "xt_gift_copy");
            copy.setVisibility(isReceived ? View.VISIBLE : View.INVISIBLE);
            copy.setOnClickListener(onClick);
            return convertView;
        }
    };

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_gift_center";
    }

    @Override
    protected void initView(View view) {
        initTitleBar(view, "礼包中心");
        ListView listView = findViewById(view, "xt_gift_list_view");
        listView.setAdapter(adapter);
        SpringView springView = findViewById(view, "xt_gift_spring_view");
        pager = new ListPager(getActivity(), springView, HostConstants.getGiftList, "list", "暂无游戏礼包") {
            @Override
            protected void onPage(int page, JSONArray rows) {
                // Page 1 clears the list first, so the reload after a claim replaces old rows
                // instead of duplicating them.
                if (page == 1) gifts.clear();
                for (int i = 0; i < rows.length(); i++) {
                    gifts.add(rows.optJSONObject(i));
                }
                adapter.notifyDataSetChanged();
            }
        };
    }

    @Override
    protected void initData() {
        pager.load(1);
    }

    private void receiveGift(int giftId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("gift_id", String.valueOf(giftId));
        params.put("token", AccountManager.with().getToken());
        ClientRequest.with().post(HostConstants.getGiftCode, params, new AccountCallback(getActivity()) {
            @Override
            protected void onResult(Object data) {
                // The response data is taken as the gift code through String.valueOf.
                final String key = String.valueOf(data);
                // Reloading page 1 fetches fresh statuses, so the claimed row switches from the
                // claim button to the copy button.
                pager.load(1);
                new MsgAlertDialog.Builder()
                        .setTitle("领取成功")
                        .setMessage(key)
                        .setCancelButtonEnable(false)
                        .setOnConfirmListener("复制", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                copyGiftCode(key);
                            }
                        })
                        .show(getChildFragmentManager());
            }
        });
    }

    /**
     * Passes the key to TextHelper.plainText, together with a Runnable that shows the success
     * toast.
     */
    private void copyGiftCode(String key) {
        TextHelper.plainText(key, new Runnable() {
            @Override
            public void run() {
                ToastHelper.show("成功复制礼包码");
            }
        });
    }
}
