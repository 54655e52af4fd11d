/*
 * Base DialogFragment for the SDK's dialogs: on creation it builds a ConfigUtils for the host
 * activity and dismisses any instance the system restored from saved state, and its helpers turn
 * resource names into ids through XTInflaterUtils. The helpers pass getActivity(), so call them
 * only while the dialog is attached.
 */
package com.ixtalor.paysdk.base;

import android.app.DialogFragment;
import android.os.Bundle;

import com.ixtalor.paysdk.utils.ConfigUtils;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

/**
 * DialogFragment base class
 */

public class XTBaseDialog extends DialogFragment {

    public ConfigUtils mConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built on every creation, before the restore check, so subclasses can rely on mConfig
        // from onCreate onward.
        mConfig = new ConfigUtils(getActivity());
        // An instance the system restored (e.g. after a rotation) has lost its context and callbacks;
        // the recreated host shows its own dialogs again.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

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
     * Returns a resource id, not text; this overload sits beside Fragment.getString(int), which
     * returns the string itself.
     */
    protected int getString(String stringName) {
        return XTInflaterUtils.getString(getActivity(), stringName);
    }

    protected int getColor(String colorName) {
        return XTInflaterUtils.getColor(getActivity(), colorName);
    }
}
