/*
 * Holds the permission group that PermissionRequest asks for; STORAGE covers reading and writing
 * external storage.
 */
package com.velvabex.sleepjane.utils.permission;

import android.Manifest;

/**
 * 运行时权限组, 交给 PermissionRequest 申请
 */
public final class Permission {
    /**
     * 存储: 下载曲目写入外部存储
     */
    public static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private Permission() {
    }
}
