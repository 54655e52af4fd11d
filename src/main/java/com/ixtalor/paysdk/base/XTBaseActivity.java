/*
 * Base screen that builds a ConfigUtils for each instance in onCreate and forwards resume, pause
 * and destroy to any pages returned by getEmbeddedPages. Its resource helpers turn layout, id,
 * drawable, animation, style, string and color names into integer resource ids through
 * XTInflaterUtils, so subclasses can refer to resources by name.
 */
package com.ixtalor.paysdk.base;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.os.Bundle;

import com.ixtalor.paysdk.utils.ConfigUtils;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

/**
 * Activity base class
 */

public class XTBaseActivity extends Activity {

    /**
     * Set in onCreate, so it is null until super.onCreate has run; subclasses should read it only
     * after that call.
     */
    public ConfigUtils mConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfig = new ConfigUtils(this);
    }

    /**
     * The pages that this screen embeds through a LocalActivityManager, or null: they are resumed,
     * paused and destroyed with it, as in an ActivityGroup.
     */
    protected LocalActivityManager getEmbeddedPages() {
        // The default of null makes the three lifecycle forwards below do nothing; a subclass that
        // hosts pages returns its manager here.
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getEmbeddedPages() != null) getEmbeddedPages().dispatchResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isFinishing tells the embedded pages whether this pause ends the screen for good, and
        // the same flag is passed on destroy.
        if (getEmbeddedPages() != null) getEmbeddedPages().dispatchPause(isFinishing());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getEmbeddedPages() != null) getEmbeddedPages().dispatchDestroy(isFinishing());
    }

    protected int getLayout(String layoutName) {
        return XTInflaterUtils.getLayout(this, layoutName);
    }

    protected int getId(String idName) {
        return XTInflaterUtils.getId(this, idName);
    }

    protected int getDrawable(String drawableName) {
        return XTInflaterUtils.getDrawable(this, drawableName);
    }

    protected int getAnim(String animName) {
        return XTInflaterUtils.getAnim(this, animName);
    }

    protected int getStyle(String styleName) {
        return XTInflaterUtils.getStyle(this, styleName);
    }

    protected int getString(String stringName) {
        return XTInflaterUtils.getString(this, stringName);
    }

    protected int getColor(String colorName) {
        return XTInflaterUtils.getColor(this, colorName);
    }
}
