/*
 * Receives the file of the picture that was taken or selected.
 */
package com.ixtalor.sdk.open.api;

import java.io.File;

/**
 * 选择图片回调
 */
public interface OnPictureSelectedCallbacks {

    void onResult(File file);
}
