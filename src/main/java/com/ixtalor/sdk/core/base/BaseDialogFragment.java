/*
 * Dialog base whose layout and theme are named by the subclass and resolved by name at run time.
 * The lifecycle runs setStyle in onCreate, then inflates the named layout, then calls initView and
 * initData once the view exists. Drawables and strings come from the application context.
 * showDialog adds the fragment through a transaction handed to the xUtils task controller.
 */
package com.ixtalor.sdk.core.base;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.task.TaskControllerImpl;
import com.ixtalor.sdk.core.util.ResHelper;

/**
 * 弹框基类：按名称加载布局与样式，创建后依次调用initView、initData。
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * 布局名称
     */
    protected abstract String getLayoutResName();

    protected abstract void initView(View view);

    protected abstract void initData();

    /**
     * 弹框样式名称
     */
    protected String dialogStyle() {
        // Default theme name; subclasses override dialogStyle to use another one.
        return "XTSDK.ThemeOverlay.Transparent.AlertDialog";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, before the dialog is built, so the title-less style and the named
        // theme apply to it.
        setStyle(STYLE_NO_TITLE, ResHelper.getStyle(getActivity(), dialogStyle()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResHelper.getLayout(getActivity(), getLayoutResName()), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs before initData, so data loading can fill the views already found.
        initView(view);
        initData();
    }

    protected <T extends View> T findViewById(View parent, String idName) {
        return ResHelper.findViewById(parent, idName);
    }

    /**
     * 资源从应用的Context取得，弹框关闭后返回的请求结果仍可使用
     */
    protected int getDrawableId(String name) {
        return ResHelper.getDrawable(ApplicationWrapper.context(), name);
    }

    protected Drawable getDrawable(String name) {
        return ApplicationWrapper.getResources().getDrawable(getDrawableId(name), null);
    }

    protected String getString(String name) {
        return ResHelper.getString(ApplicationWrapper.context(), name);
    }

    /**
     * Does nothing when there is no dialog or window yet, or after the dialog is gone.
     */
    protected void setGravity(int gravity) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setGravity(gravity);
        }
    }

    protected void setDialogWidthAndHeight(int width, int height) {
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            window.setLayout(width, height);
        }
    }

    public void showDialog(FragmentManager manager) {
        // With no tag given, the tag is the subclass's simple name.
        showDialog(manager, getClass().getSimpleName());
    }

    public void showDialog(FragmentManager manager, String tag) {
        showDialog(manager, tag, null);
    }

    /**
     * 显示弹框，可在任意线程调用
     */
    public void showDialog(final FragmentManager manager, final String tag, final Bundle bundle) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                // Arguments are replaced only when a bundle is given, so an earlier setArguments
                // stays in place for a null bundle.
                if (bundle != null) {
                    setArguments(bundle);
                }
                // commitAllowingStateLoss does not throw when the activity has already saved its
                // state; the dialog may then be missing after a restore.
                manager.beginTransaction().add(BaseDialogFragment.this, tag).commitAllowingStateLoss();
            }
        };
        // autoPost is how this method can be called from any thread; the transaction is committed
        // through xUtils' task controller.
        TaskControllerImpl.with().autoPost(show);
    }
}
