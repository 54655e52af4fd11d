/*
 * Page base that inflates a layout named by the subclass, then calls initView and initData once
 * the view exists. Leaving the page goes through a callback set by whoever opened it.
 */
package com.ixtalor.sdk.core.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtalor.sdk.core.util.ResHelper;

/**
 * 页面基类：按名称加载布局，创建后依次调用initView、initData。
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set by the opener; when it is null, back() has no effect.
     */
    private Runnable onBackCallback;

    protected abstract String getLayoutResName();

    protected abstract void initView(View view);

    protected abstract void initData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot false: the fragment framework adds the view to the container itself.
        return inflater.inflate(ResHelper.getLayout(getActivity(), getLayoutResName()), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
    }

    protected <T extends View> T findViewById(View parent, String idName) {
        return ResHelper.findViewById(parent, idName);
    }

    protected int getDrawableId(String name) {
        return ResHelper.getDrawable(getActivity(), name);
    }

    /**
     * 设置返回回调，由打开此页面的一方关闭页面
     */
    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    /**
     * 返回上一页
     */
    protected void back() {
        // The page never removes itself; without a callback, back() does nothing.
        if (onBackCallback != null) {
            onBackCallback.run();
        }
    }
}
