/*
 * Builds new xUtils image options on each call that keep GIFs animated and stretch every image to
 * fill its ImageView with FIT_XY.
 */
package com.ixtalor.paysdk.utils;

import android.widget.ImageView;

import org.xutils.image.ImageOptions;

public class BitmapHelper {
    public static ImageOptions getBitmapUtils() {
        return new ImageOptions.Builder().setIgnoreGif(false).setImageScaleType(ImageView.ScaleType.FIT_XY).build();
    }
}
