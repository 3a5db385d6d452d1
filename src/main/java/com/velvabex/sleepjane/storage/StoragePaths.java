/*
 * Picks the folder where app files go, choosing between external storage and the app's private
 * files directory each time it is asked.
 */
package com.velvabex.sleepjane.storage;

import android.os.Environment;

import com.velvabex.sleepjane.MyApp;

import java.io.File;

/**
 * 存储路径: 下载的曲目与分享图片都放在 getBasePath() 下
 */
public class StoragePaths {
    private static final String APP_DIR = "sleepjane";

    /**
     * 存储根目录: 外部存储已挂载时为外部存储根目录, 否则为应用私有的 files 目录
     */
    public static String getRootPath() {
        // Checked on every call, so a path built earlier may point to a different root if the
        // storage state has changed since.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return MyApp.getContext().getFilesDir().getAbsolutePath();
    }

    /**
     * 应用目录, 以 '/' 结尾
     */
    public static String getBasePath() {
        // For example, a root of "/storage/emulated/0" gives "/storage/emulated/0/sleepjane/". The
        // folder itself is not created here.
        return getRootPath() + File.separator + APP_DIR + File.separator;
    }
}
