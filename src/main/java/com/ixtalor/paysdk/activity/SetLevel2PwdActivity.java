/*
 * Hosts the flow for setting or changing the security password as fragments swapped inside one
 * frame. The boolean extra flag picks the title and the first page: true starts at
 * SetLevel2PwdThreeFragment to change the password, false starts at SetLevel2PwdFirstFragment to
 * set one. setNumberPages swaps pages later, and the code, phone and level2pwd fields are public
 * state that can be read and written from outside the class.
 */
package com.ixtalor.paysdk.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.fragment.SetLevel2PwdFirstFragment;
import com.ixtalor.paysdk.fragment.SetLevel2PwdThreeFragment;
import com.ixtalor.paysdk.fragment.SetLevel2PwdTwoFragment;

public class SetLevel2PwdActivity extends XTBaseActivity {
    private static final String TAG = "SetLevel2PwdActivity";

    private LinearLayout ll_back;
    private TextView xt_tv_title;
    /**
     * Assigned in onCreate on both branches; setNumberPages uses it, so it must not be called
     * before onCreate.
     */
    private FragmentManager manager;
    private FragmentTransaction transaction;

    public AccountActivity accountContext;
    private boolean flag;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_set_level2_pwd"));

        ll_back = findViewById(getId("ll_back"));
        xt_tv_title = findViewById(getId("xt_tv_title"));

        // Passed as a Serializable extra; back taps call hideFrameLayout on it, so it must be
        // present.
        accountContext = (AccountActivity) getIntent().getSerializableExtra("accountContext");
        // Defaults to false when the extra is absent, so setting a new password is the default
        // flow.
        flag = getIntent().getBooleanExtra("flag",false);

        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountContext.hideFrameLayout();
            }
        });

        if (flag) {
            //修改二级密码
            xt_tv_title.setText("修改安全密码");

            manager = getFragmentManager();
            transaction = manager.beginTransaction();
            transaction.replace(getId("frameLayout_set_level2_pwd"),new SetLevel2PwdThreeFragment());
            transaction.commit();
        }else{
            //设置二级密码
            xt_tv_title.setText("设置安全密码");

            manager = getFragmentManager();
            transaction = manager.beginTransaction();
            transaction.replace(getId("frameLayout_set_level2_pwd"),new SetLevel2PwdFirstFragment());
            transaction.commit();
        }
    }

    /**
     * code and phone are reached through accessors, while level2pwd has none and is used directly
     * as a field.
     */
    public String code;
    public void setCode(String code){
        this.code = code;
    }
    public String getCode() {
        return code;
    }

    public String phone;
    public String level2pwd;
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * The keyboard is hidden first so that the outgoing page's input does not stay open over the
     * new page. Index 0 shows the first page and 1 the second; any other value commits an empty
     * transaction and keeps the current page.
     */
    public void setNumberPages(int i) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView()
                    .getWindowToken(), 0);
        }

        // A new transaction is begun on each call, because a FragmentTransaction that has been
        // committed cannot be committed again.
        FragmentTransaction transaction = manager.beginTransaction();
        switch (i) {
            case 0:
                transaction.replace(getId("frameLayout_set_level2_pwd"), new SetLevel2PwdFirstFragment());
                break;
            case 1:
                transaction.replace(getId("frameLayout_set_level2_pwd"), new SetLevel2PwdTwoFragment());
                break;
        }
        transaction.commit();
    }
}
