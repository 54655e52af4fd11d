/*
 * Reads a whole assets file into memory and decodes it as UTF-8 text; when opening or reading
 * throws, it logs the reason and returns null.
 */
package com.ixtalor.sdk.core.util;

import com.ixtalor.sdk.core.provider.ApplicationWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件读取
 */
public class FileHelper {

    private FileHelper() {
    }

    /**
     * 读取assets下的文件内容，读取失败时为null
     */
    public static String getAssetsFileContent(String fileName) {
        try {
            InputStream in = ApplicationWrapper.context().getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of stream, and only the len bytes filled on each pass are
            // copied, so a short last chunk adds no stale buffer bytes.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogHelper.e("读取" + fileName + "失败：" + e.getMessage());
            return null;
        }
    }
}
