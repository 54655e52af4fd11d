/*
 * Runs a small state machine across activity results. takePhoto or selectPhoto fills the input
 * file and Uri, and then cropOrFinish either starts a crop into a separate output file or reports
 * the input at once. The result path depends on the host forwarding every onActivityResult to
 * attachToActivityForResult on this same instance. The request code picks the next step, and the
 * fields set by the earlier step must still be there. The listener is called only on success;
 * cancellations and copy failures end silently or with a toast.
 */
package com.ixtalor.paysdk.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 头像选择：拍照（takePhoto）或从相册选图（selectPhoto），可再裁剪成 1:1，结果经 onFinish 交回。
 * 相机、相册、裁剪都从顶层 Activity 启动（页面嵌在 MenuActivity 里时即 getParent()），
 * 结果由 MenuActivity.onActivityResult → AccountActivity.handleActivityResult 转给
 * attachToActivityForResult。图片文件放在 Utils.getCacheDir，交出去的 Uri 来自 Utils.getFileUri。
 */
public class LQRPhotoSelectUtils {

    private static final String TAG = "LQRPhotoSelectUtils";
    /** 请求码避开 AccountActivity 的权限请求码 1、2 */
    private static final int REQ_TAKE_PHOTO = 10001;
    private static final int REQ_SELECT_PHOTO = 10002;
    private static final int REQ_ZOOM_PHOTO = 10003;

    private Activity mActivity;
    private PhotoSelectListener mListener;
    private boolean mShouldCrop;

    /**
     * Image to crop or to hand back: the camera's target file, or the gallery copy.
     */
    private File mInputFile;
    private Uri mInputUri;
    /**
     * Crop target. It is set only when a crop is attempted and is read back when the crop result
     * arrives.
     */
    private File mOutputFile;
    private Uri mOutputUri;

    public LQRPhotoSelectUtils(Activity activity, PhotoSelectListener listener, boolean shouldCrop) {
        mActivity = activity;
        mListener = listener;
        mShouldCrop = shouldCrop;
    }

    /** 拍照 */
    public void takePhoto() {
        // Each call makes a new file name from the current milliseconds, so a new photo never
        // overwrites an earlier one.
        mInputFile = newImageFile("photo_");
        mInputUri = Utils.getFileUri(mActivity, mInputFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mInputUri);
        // The grant flags let the camera app write into the FileProvider Uri, which it could not
        // open otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(intent, REQ_TAKE_PHOTO, "未找到可用的相机");
    }

    /** 从相册选图 */
    public void selectPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        start(intent, REQ_SELECT_PHOTO, "未找到可用的相册");
    }

    public void attachToActivityForResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed step ends the flow here without calling the listener.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQ_TAKE_PHOTO:
                // The camera wrote into mInputUri set in takePhoto, so this relies on the same
                // instance receiving the result.
                cropOrFinish();
                break;
            case REQ_SELECT_PHOTO:
                if (data != null && data.getData() != null) {
                    // 相册给的是别的应用的 content://，先复制成自己的文件
                    mInputFile = newImageFile("photo_");
                    // On a failed copy the user has already seen a toast from copy, and the
                    // listener is not called.
                    if (copy(data.getData(), mInputFile)) {
                        mInputUri = Utils.getFileUri(mActivity, mInputFile);
                        cropOrFinish();
                    }
                }
                break;
            case REQ_ZOOM_PHOTO:
                // length() is 0 for a file that does not exist, so a crop that wrote nothing falls
                // back to the original image.
                if (mOutputFile.length() > 0) {
                    mListener.onFinish(mOutputFile, mOutputUri);
                } else {
                    // 裁剪程序没有写出文件时交回原图
                    mListener.onFinish(mInputFile, mInputUri);
                }
                break;
            default:
                break;
        }
    }

    /** 需要裁剪且有裁剪程序时裁剪，否则直接交回原图 */
    private void cropOrFinish() {
        if (mShouldCrop) {
            mOutputFile = newImageFile("crop_");
            mOutputUri = Utils.getFileUri(mActivity, mOutputFile);
            // The crop action is not part of the public SDK, so resolveActivity below decides
            // whether any app can handle it.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(mInputUri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // Requests a 1:1 crop scaled to 300 by 300 pixels, written to mOutputUri as JPEG
            // instead of being returned as data.
            intent.putExtra("outputX", 300);
            intent.putExtra("outputY", 300);
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputUri);
            // Puts the output Uri in ClipData as well, so the read and write grant flags also
            // cover it and the crop app may write there.
            intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, mOutputUri));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
                start(intent, REQ_ZOOM_PHOTO, null);
                return;
            }
        }
        // Reached when cropping is off or no app can crop; the uncropped input is reported
        // directly.
        mListener.onFinish(mInputFile, mInputUri);
    }

    private void start(Intent intent, int requestCode, String notFoundText) {
        // Starts from the parent activity when this page is embedded, so the result comes back to
        // the outer host.
        Activity host = mActivity.getParent() != null ? mActivity.getParent() : mActivity;
        try {
            host.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            LogUtils.e(TAG, "start: " + e);
            // The crop call passes null text, and ToastUtil ignores empty text, so a failed crop
            // start shows nothing.
            ToastUtil.show(mActivity, notFoundText);
        }
    }

    private File newImageFile(String prefix) {
        return new File(Utils.getCacheDir(mActivity), prefix + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Streams the content in 8 KB chunks into a file this app owns. It returns false after logging
     * and a toast on any read or write error.
     */
    private boolean copy(Uri uri, File file) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = mActivity.getContentResolver().openInputStream(uri);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (Exception e) {
            LogUtils.e(TAG, "读取图片失败：" + e);
            ToastUtil.show(mActivity, "读取图片失败");
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    public interface PhotoSelectListener {
        /**
         * outputFile and outputUri always refer to the same image, cropped or original.
         */
        void onFinish(File outputFile, Uri outputUri);
    }
}
