/*
 * Static helpers for runtime permissions. A check answers from the context, and a request goes to
 * the fragment. The result the fragment receives is passed to onRequestPermissionsResult, which
 * splits it into PermissionCallbacks calls.
 */
package com.ixtalor.sdk.core.permissions;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限的检查与申请
 */
public class PermissionHelper {

    private PermissionHelper() {
    }

    public static boolean hasPermissions(Context context, String... perms) {
        // Before Android M permissions are granted at install, so the check always passes; an
        // empty perms array also passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        for (String perm : perms) {
            if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermissions(Context context, List<String> perms) {
        return hasPermissions(context, perms.toArray(new String[0]));
    }

    public static void requestPermissions(Fragment fragment, int requestCode, List<String> perms) {
        // The result comes back to the fragment's onRequestPermissionsResult with this
        // requestCode.
        fragment.requestPermissions(perms.toArray(new String[0]), requestCode);
    }

    /**
     * 把申请结果分为同意与拒绝两组，交给receiver的PermissionCallbacks
     */
    public static void onRequestPermissionsResult(Object receiver, int requestCode,
                                                  String[] permissions, int[] grantResults) {
        // A receiver that does not implement PermissionCallbacks is skipped without any call.
        if (!(receiver instanceof PermissionCallbacks)) return;
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        PermissionCallbacks callbacks = (PermissionCallbacks) receiver;
        // Each callback runs only with a non-empty list. For [CAMERA, STORAGE] with [GRANTED,
        // DENIED], onPermissionsGranted gets [CAMERA] and then onPermissionsDenied gets [STORAGE];
        // empty result arrays call neither.
        if (!granted.isEmpty()) {
            callbacks.onPermissionsGranted(requestCode, granted);
        }
        if (!denied.isEmpty()) {
            callbacks.onPermissionsDenied(requestCode, denied);
        }
    }

    /**
     * 是否有权限被拒绝且不再询问
     */
    public static boolean somePermissionPermanentlyDenied(Fragment fragment, List<String> perms) {
        // Returns true at the first permission whose rationale the system would not show, and
        // false for an empty list.
        for (String perm : perms) {
            if (!fragment.shouldShowRequestPermissionRationale(perm)) {
                return true;
            }
        }
        return false;
    }
}
