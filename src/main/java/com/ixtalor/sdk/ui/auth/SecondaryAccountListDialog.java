/*
 * Non-cancelable list of secondary-account nicknames built from arguments made by toBundle.
 * Tapping a row passes that account's uid to the callback, and two buttons ask to add an account
 * or switch accounts. When is_first_play is 1 and a callback is set, initData asks to add an
 * account at once. The click handlers use the callback without a null check, so it must be set
 * before the dialog is shown.
 */
package com.ixtalor.sdk.ui.auth;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.ui.auth.callback.OnSecondaryAccountListCallback;
import com.ixtalor.sdk.ui.data.model.SecondaryAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * 小号列表：选择小号进入游戏、添加小号、切换账号。首次进入游戏（还没有小号）时直接添加小号。
 */
public class SecondaryAccountListDialog extends BaseDialogFragment {

    private OnSecondaryAccountListCallback callback;

    /**
     * Copies into an ArrayList so the stored list is Serializable whatever list type is passed in.
     */
    public static Bundle toBundle(List<SecondaryAccount> data, int isFirstPlay) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("secondary_account_list", new ArrayList<>(data));
        bundle.putInt("is_first_play", isFirstPlay);
        return bundle;
    }

    public void setCallback(OnSecondaryAccountListCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_secondary_account_list";
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initView(View view) {
        // The arguments must come from toBundle, or the list is missing here.
        final List<SecondaryAccount> data = (List<SecondaryAccount>) getArguments().getSerializable("secondary_account_list");
        List<String> nicknames = new ArrayList<>();
        // Nicknames are kept in the same order as data so a row position maps straight to its
        // account.
        for (SecondaryAccount account : data) {
            nicknames.add(account.getNickname());
        }
        ListView listView = findViewById(view, "xt_list_secondary_account");
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, nicknames));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                callback.onLoginSecondaryAccount(data.get(position).getUid());
            }
        });
        findViewById(view, "xt_tv_add_secondary_account").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onAddSecondaryAccount();
            }
        });
        findViewById(view, "xt_tv_switch_account").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only switching dismisses the dialog; choosing or adding an account leaves
                // closing it to the callback owner.
                dismissAllowingStateLoss();
                callback.onSwitcherAccount();
            }
        });
    }

    @Override
    protected void initData() {
        setCancelable(false);
        // Unlike the click handlers, this path checks for a null callback, so a missing callback
        // only skips the automatic add.
        if (getArguments().getInt("is_first_play") == 1 && callback != null) {
            callback.onAddSecondaryAccount();
        }
    }
}
