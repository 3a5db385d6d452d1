/*
 * Records an app update: when the installed version code differs from the stored last_version,
 * whose default of 1 means a first run of version 1 counts as no update, it stores the new code,
 * keeps the old one as update_version and stamps update_time.
 */
package com.velvabex.sleepjane.utils;

/**
 * 版本更新控制
 */
public class VersionChecker {

    public static void checkVersion() {
        int currentVersion = CommonUtils.getClientVersionCode();
        int lastVersion = PreferenceUtils.getInstance().getInt("last_version",
                1);
        if (currentVersion != lastVersion) {
            PreferenceUtils.getInstance().putInt(
                    "last_version", currentVersion);
            PreferenceUtils.getInstance().putInt(
                    "update_version", lastVersion);
            PreferenceUtils.getInstance().putLong("update_time",
                    System.currentTimeMillis());
        }
    }
}
