/*
 * Builds a Dalvik-style user agent from the VM version, Android release, device model, build
 * display id and the app version tag, and puts it before a given base string with one space
 * between.
 */
package com.youzan.sdk.util;

import android.content.Context;
import android.os.Build;

public class UserAgent {

    private static String getVmVersion() {
        return System.getProperty("java.vm.version");
    }

    private static String buildUserAgent(Context context) {
        String uaSystem = getVmVersion();
        String buildDisplayId = Build.DISPLAY;
        String model = Build.MODEL;
        String android = Build.VERSION.RELEASE;
        String versionTag = AppUtils.getAppVersionTag(context);
        // A null VM version or version tag is formatted as the text null.
        return String.format("Dalvik/%s (%s; %s %s; %s Build/%s; %s)", uaSystem, "Linux", "Android", android, model, buildDisplayId, versionTag);
    }

    public static String appendToUserAgent(Context context, String base) {
        return buildUserAgent(context) + " " + base;
    }
}
