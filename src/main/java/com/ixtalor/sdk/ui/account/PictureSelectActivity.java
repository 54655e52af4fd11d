/*
 * start keeps the callbacks in a static field and opens this activity. onCreate builds the photo
 * helper and the menu, then shows the menu once the window is attached. A menu click marks the
 * choice, checks camera or storage permissions, and either requests them or starts the helper. The
 * helper's onFinish passes the file on and finishes the activity. Dismissing the menu without a
 * choice, refusing permission, or a non-OK result finishes without a callback.
 */
package com.ixtalor.sdk.ui.account;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.ixtalor.paysdk.activity.AccountActivity;
import com.ixtalor.paysdk.utils.LQRPhotoSelectUtils;
import com.ixtalor.paysdk.view.PopupWindow_Paizhao;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.open.api.OnPictureSelectedCallbacks;

import java.io.File;

/**
 * 拍照或从相册选择图片：透明页面弹出选择菜单，由LQRPhotoSelectUtils拍照或选图（权限与结果都回到本页面），
 * 得到的图片文件交给回调后关闭
 */
public class PictureSelectActivity extends Activity implements View.OnClickListener {

    /**
     * Request codes record which permission set was asked for; onRequestPermissionsResult maps
     * REQUEST_CAMERA to the camera and any other code to the album.
     */
    private static final int REQUEST_ALBUM = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final String[] ALBUM_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Static, so it outlives this activity instance; each start call replaces it, and the latest
     * caller wins.
     */
    private static OnPictureSelectedCallbacks callbacks;

    private LQRPhotoSelectUtils photoSelectUtils;
    private PopupWindow_Paizhao menuWindow;
    /**
     * 已选择拍照或相册，菜单关闭后不再关闭页面
     */
    private boolean isSelected;

    public static void start(Activity activity, OnPictureSelectedCallbacks callbacks) {
        PictureSelectActivity.callbacks = callbacks;
        activity.startActivity(new Intent(activity, PictureSelectActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoSelectUtils = new LQRPhotoSelectUtils(this, new LQRPhotoSelectUtils.PhotoSelectListener() {
            @Override
            public void onFinish(File outputFile, Uri outputUri) {
                // Callbacks may be null, in which case the activity just closes.
                if (callbacks != null) callbacks.onResult(outputFile);
                finish();
            }
        }, true);
        menuWindow = new PopupWindow_Paizhao(this, this);
        menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!isSelected) finish();
            }
        });
        final View decorView = getWindow().getDecorView();
        // Posting delays the popup until the decor view is attached; showAtLocation needs a window
        // token, which is not yet there during onCreate.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                menuWindow.showAtLocation(decorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Set before dismiss so the dismiss listener, which can run at once, sees that a choice
        // was made and does not finish the activity.
        isSelected = true;
        menuWindow.dismiss();
        // Any clicked view other than the "paizhao" id is treated as the album.
        boolean isCamera = v.getId() == ResHelper.getId(this, "paizhao");
        String[] permissions = isCamera ? CAMERA_PERMISSIONS : ALBUM_PERMISSIONS;
        // When the check does not report the whole set as granted, every permission in the set is
        // requested again.
        if (AccountActivity.checkPermission(this, permissions) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(permissions, isCamera ? REQUEST_CAMERA : REQUEST_ALBUM);
        } else {
            selectPicture(isCamera);
        }
    }

    private void selectPicture(boolean isCamera) {
        if (isCamera) {
            photoSelectUtils.takePhoto();
        } else {
            photoSelectUtils.selectPhoto();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is examined; for the camera set, a granted CAMERA with refused
        // storage still goes on to selectPicture.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            selectPicture(requestCode == REQUEST_CAMERA);
        } else {
            ToastHelper.show(requestCode == REQUEST_CAMERA ? "没有权限无法设置头像" : "没有权限无法打开相册");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or pick finishes here without calling the callbacks; only RESULT_OK
        // reaches the helper.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        photoSelectUtils.attachToActivityForResult(requestCode, resultCode, data);
    }
}
