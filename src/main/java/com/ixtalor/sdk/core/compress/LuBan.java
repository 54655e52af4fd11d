/*
 * Compresses an image file in two passes. The first reads only its bounds to pick a power-of-two
 * sample size. The second decodes at that size and writes a JPEG into the cache directory.
 */
package com.ixtalor.sdk.core.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩：按长边缩小到不超过1280像素，再以JPEG质量60写入缓存目录
 */
public class LuBan {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    private final Context context;

    private LuBan(Context context) {
        this.context = context;
    }

    public static LuBan with(Context context) {
        return new LuBan(context);
    }

    /**
     * 压缩图片，返回压缩后的文件；图片无法解码时返回null
     */
    public File get(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Halves until the long side fits: 4000x3000 gives 4000 > 1280, 2000 > 1280, then 1000, so
        // sampleSize is 4 and the bitmap decodes at about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // The real decode returns null for a file that cannot be decoded; no file is created then.
        if (bitmap == null) return null;
        // The millisecond timestamp makes the name differ between calls.
        File file = new File(context.getCacheDir(), "luban_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
        return file;
    }
}
