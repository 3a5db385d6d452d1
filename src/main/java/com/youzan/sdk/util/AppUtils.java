/*
 * Static helpers about the running app: a version tag built from package name and version name, a
 * thread-safe rotating counter for request codes, a check that the current process is the one
 * named after the package, and a check whether another package is installed.
 */
package com.youzan.sdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;

import com.youzan.sdk.YouzanLog;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class AppUtils {

    /**
     * 支付宝包名
     */
    public static final String ALIPAY_PACKAGE_NAME = "com.eg.android.AlipayGphone";
    private static final int MIN_REQUEST_CODE = 255;
    private static final int MAX_REQUEST_CODE = 65535;
    /**
     * Holds the next code to hand out; shared by all callers and only changed through
     * compareAndSet.
     */
    private static final AtomicInteger requestCounter = new AtomicInteger(MIN_REQUEST_CODE);

    /**
     * @return App版本标识, 形如 App/包名_v版本号
     */
    public static String getAppVersionTag(Context context) {
        String versionTag = null;
        try {
            String packageName = context.getPackageName();
            versionTag = "App/" + packageName
                    + "_v"
                    + context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionTag;
    }

    /**
     * @return requestCode 的自增值
     */
    public static int nextRequestCode() {
        int pre, next;
        // Retries whenever another thread changed the counter between get and compareAndSet, so
        // two callers never receive the same code within one cycle.
        do {
            pre = requestCounter.get();
            next = pre + 1;
            // Codes run from 255 up to 65534: when 65534 is returned the stored value wraps back
            // to 255.
            if (next >= MAX_REQUEST_CODE) {
                next = MIN_REQUEST_CODE;
            }
        } while (!requestCounter.compareAndSet(pre, next));
        return pre;
    }

    /**
     * @return 通过pid找到ProcessName
     */
    private static String findProcessName(Context context, int pid) {
        if (context == null) {
            return null;
        }

        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> runningApps =
                am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : runningApps) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return null;
    }

    public static boolean isMainProcess(Context context) {
        if (context == null) {
            return false;
        }
        String currPName = findProcessName(context, Process.myPid());
        // Only a process whose name equals the package name counts as main; a pid missing from the
        // running list gives null and so false.
        return currPName != null && currPName.equals(context.getPackageName());
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            synchronized (PackageManager.class) {
                // getPackageInfo throws when the package is not installed, which the catch turns
                // into false after logging the message.
                context.getPackageManager().getPackageInfo(packageName,
                        PackageManager.GET_ACTIVITIES);
                return true;
            }
        } catch (Throwable e) {
            YouzanLog.e(e.getMessage());
            return false;
        }
    }

}
