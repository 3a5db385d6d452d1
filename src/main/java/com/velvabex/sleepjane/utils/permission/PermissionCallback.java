/*
 * Receives one outcome of a PermissionRequest: all granted, or denied.
 */
package com.velvabex.sleepjane.utils.permission;

public interface PermissionCallback {
    void onGranted();
    void onDenied();
}
