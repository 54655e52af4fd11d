/*
 * Activity group that sets the floating-menu layout, looked up by name through XTInflaterUtils, as
 * its only content.
 */
package com.ixtalor.paysdk.activity;

import android.app.ActivityGroup;
import android.os.Bundle;

import com.ixtalor.paysdk.utils.XTInflaterUtils;

public class MyActivityGroup extends ActivityGroup {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(XTInflaterUtils.getLayout(this, "xt_floating_menu"));
    }
}
