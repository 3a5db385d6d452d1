/*
 * Requests runtime permissions through a chain: with, then permission and callback, then request.
 * Below Android M, or when everything is already granted, onGranted fires at once; otherwise only
 * the denied permissions are asked for under a fresh request code while the callback waits in a
 * static map. The activity must forward its results to the static onRequestPermissionsResult,
 * which removes the waiting callback and fires it.
 */
package com.velvabex.sleepjane.utils.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequest {
    /**
     * Shared by all requests; codes start at 1 and grow by one for each request that reaches the
     * system dialog.
     */
    private static int                     requestCodeCounter = 0;
    /**
     * Keyed by request code; an entry stays until its result arrives.
     */
    private static SparseArray<PermissionCallback> callbacks          = new SparseArray<>();
    private        Context         context;
    private        String[]        permissions;
    private        PermissionCallback     callback;

    private PermissionRequest(Context context) {
        this.context = context;
    }

    public static PermissionRequest with(Activity activity) {
        return new PermissionRequest(activity);
    }

    private static List<String> getDeniedPermissions(Context context, String[] permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                // add to requests
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions;
    }

    /**
     * Codes not in the map are ignored. A single non-granted result makes the whole request
     * denied.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = callbacks.get(requestCode);
        // callback
        if (callback != null) {
            callbacks.remove(requestCode);
            // An interrupted request answers with no results: nothing was granted.
            if (grantResults.length == 0) {
                callback.onDenied();
                return;
            }
            for (int grantResult : grantResults) {
                // denied
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    callback.onDenied();
                    return;
                }
            }
            callback.onGranted();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void requestPermissions(Context context, String[] permissions, int requestCode) {
        ((Activity) context).requestPermissions(permissions, requestCode);
    }

    private static int nextRequestCode() {
        return ++requestCodeCounter;
    }

    public PermissionRequest callback(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    public PermissionRequest permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * permission must be set before this call; with no callback set, the outcome is dropped.
     */
    public void request() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // granted
            if (callback != null) callback.onGranted();
            return;
        }
        List<String> deniedPermissions = getDeniedPermissions(context, permissions);
        if (deniedPermissions.isEmpty()) {
            // granted
            if (callback != null) callback.onGranted();
            return;
        } else {
            int requestCode = nextRequestCode();
            // For CAMERA and RECORD_AUDIO with CAMERA already held, only RECORD_AUDIO is asked
            // for.
            String[] array = deniedPermissions.toArray(new String[deniedPermissions.size()]);
            requestPermissions(context, array, requestCode);
            // hold
            callbacks.put(requestCode, callback);
        }
    }
}
