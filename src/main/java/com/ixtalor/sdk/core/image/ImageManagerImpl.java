/*
 * Hands out xUtils' shared image manager through x.image(); the class has no instances.
 */
package com.ixtalor.sdk.core.image;

import org.xutils.ImageManager;
import org.xutils.x;

/**
 * 图片加载，即xUtils的ImageManager。
 */
public final class ImageManagerImpl {

    private ImageManagerImpl() {
    }

    public static ImageManager with() {
        return x.image();
    }
}
