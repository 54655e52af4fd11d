/*
 * Base for the account-center sub-pages. initTitleBar wires the title text and back button found
 * in the page view. inflatePage swaps one step's layout into a container. In the pages shown,
 * initView calls initTitleBar and initData calls inflatePage once the stored state decides which
 * step to show.
 */
package com.ixtalor.sdk.ui.account;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.util.ResHelper;

/**
 * 个人中心的子页面：标题栏（ll_back返回，xt_tv_title标题），页面容器中换上某一步的布局
 */
public abstract class AccountPageFragment extends BaseFragment {

    /**
     * 设置标题（为null时用布局中的标题），点击返回关闭页面
     */
    protected void initTitleBar(View view, String title) {
        // Views are looked up by resource name strings, so a name missing from the layout only
        // shows up at runtime.
        if (title != null) ((TextView) findViewById(view, "xt_tv_title")).setText(title);
        findViewById(view, "ll_back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    /**
     * 清空容器，放入布局
     */
    protected void inflatePage(ViewGroup container, String layoutName) {
        // Clearing first ensures only one step layout is ever in the container; inflate with
        // attachToRoot true then adds the new layout straight into it.
        container.removeAllViews();
        LayoutInflater.from(getActivity()).inflate(ResHelper.getLayout(getActivity(), layoutName), container, true);
    }
}
