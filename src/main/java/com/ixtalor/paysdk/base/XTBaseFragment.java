/*
 * Base Fragment for the SDK's screens, giving subclasses helpers that resolve resource names to
 * ids through XTInflaterUtils against the host activity, so they must run while the fragment is
 * attached.
 */
package com.ixtalor.paysdk.base;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtalor.paysdk.utils.XTInflaterUtils;

/**
 * Fragment base class
 */

public class XTBaseFragment extends Fragment {

    protected int getLayout(String layoutName) {
        return XTInflaterUtils.getLayout(getActivity(), layoutName);
    }

    protected int getId(String idName) {
        return XTInflaterUtils.getId(getActivity(), idName);
    }

    protected int getDrawable(String drawableName) {
        return XTInflaterUtils.getDrawable(getActivity(), drawableName);
    }

    protected int getAnim(String animName) {
        return XTInflaterUtils.getAnim(getActivity(), animName);
    }

    protected int getStyle(String styleName) {
        return XTInflaterUtils.getStyle(getActivity(), styleName);
    }

    /**
     * Yields a resource id rather than text, unlike the inherited getString(int), which returns
     * the string itself.
     */
    protected int getString(String stringName) {
        return XTInflaterUtils.getString(getActivity(), stringName);
    }

    protected int getColor(String colorName) {
        return XTInflaterUtils.getColor(getActivity(), colorName);
    }

    /**
     * Defers to Fragment's default, which supplies no view; a subclass that shows content
     * overrides this and inflates its layout, for example via getLayout.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
