/*
 * Static helpers that report free space under the app's storage root, check connectivity and
 * running services, copy an asset to a file once, read the package's version, and build a hashed
 * device identifier. getDeviceIdHash picks an id from getDeviceId2, then Build.SERIAL, then
 * getMacAddress, and passes it through digest, which hex-encodes the hash with toHex. Methods
 * without a Context parameter use the application context from MyApp.getContext().
 */
package com.velvabex.sleepjane.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.sum.xlog.core.XLog;
import com.velvabex.sleepjane.MyApp;
import com.velvabex.sleepjane.storage.StoragePaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.IOUtil;

/**
 * 通用工具类，检测剩余存储空间、是否可上网、判断服务是否运行，判断空，计算摘要值
 */
public class CommonUtils {

    /**
     * Returns free bytes on the file system holding StoragePaths.getRootPath(), as available
     * blocks times block size. The long getters are used on API levels above JELLY_BEAN_MR2 and
     * the int getters otherwise.
     */
    static public long getAvailableSize() {
        StatFs vStatFs = new StatFs(StoragePaths.getRootPath());
        long availableBlocks;
        long blockSize;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            availableBlocks = vStatFs.getAvailableBlocksLong();
            blockSize = vStatFs.getBlockSizeLong();
        } else {
            availableBlocks = vStatFs.getAvailableBlocks();
            blockSize = vStatFs.getBlockSize();
        }
        // Both factors are long variables, so the int results of the old getters are widened
        // before multiplying. For example, 4096-byte blocks times 1,000,000 free blocks gives
        // 4,096,000,000, a product that would overflow an int.
        long size = blockSize * availableBlocks;
        XLog.logf("CommonUtils", "=== 可用大小:%s 路径%s ===", size, StoragePaths.getRootPath());
        return size;
    }

    /**
     * Writes each byte as two lowercase hex digits, high nibble first, so the output is twice the
     * input length. The unsigned shift of the sign-extended byte, followed by the 0xF mask, keeps
     * only four bits. Byte -1 (0xFF) gives 15 and 15, which is "ff". Byte 0x0A gives 0 and 10,
     * which is "0a".
     */
    private static String toHex(byte[] buffer) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < buffer.length; i++) {
            for (int j = 0; j < 2; j++) {
                int k;
                if (j == 0) {
                    k = (buffer[i] >>> 4) & 0xF;
                } else {
                    k = buffer[i] & 0xF;
                }
                // Values 0 to 9 map to '0' to '9', and values 10 to 15 map to 'a' to 'f'.
                if (k >= 0 && k <= 9) {
                    sb.append((char) ((k) + '0'));
                } else {
                    sb.append((char) ((k - 10) + 'a'));
                }
            }
        }
        return sb.toString();
    }

    /**
     * 用于判断是否可连接网络
     */
    public static boolean isNetworkConnected(Context context) {
        // get ConnectivityManager.从context中获得ConnectivityManager.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a missing active network both fall through to the
        // shared false return below. Only an active network that reports itself available gives
        // true.
        if (cm == null) {
            XLog.warn("CommonUtils", "couldn't get connectivity manager");
        } else {
            NetworkInfo info = cm.getActiveNetworkInfo();// 得到NetworkInfo
            if (info != null) {
                if (info.isAvailable()) {
                    return true;
                }
            }
        }
        XLog.log("CommonUtils", "network is not available");
        return false;
    }

    /**
     * 用于是否service是否运行
     * @param serviceName 要判断的serivce
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        boolean isRunning = false;
        // 初始化管理器
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int MAX_COUNT = Integer.MAX_VALUE;
        // 得到所有正在运行的服务的信息
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(MAX_COUNT);
        // An empty list returns false at once.
        if (!(serviceList.size() > 0)) {
            return false;
        }
        // The loop stops at the first running service whose component class name matches exactly.
        for (int i = 0; i < serviceList.size(); i++) {
            // serviceName must be the fully qualified class name to match.
            if (serviceList.get(i).service.getClassName().equals(serviceName) == true) {
                //比较是否相等，
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * 判空
     * @param obj 设置数据源
     */
    @SuppressWarnings("rawtypes")
    public static boolean isEmpty(Object obj) {
        // Only collections and maps are checked for size. Any other object, including a String of
        // length 0, counts as empty only when it is null. Null itself fails both instanceof tests
        // and reaches the null check.
        if (obj instanceof Collection) {
            return ((Collection) obj).size() < 1 ? true : false;
        } else if (obj instanceof Map) {
            return ((Map) obj).size() < 1 ? true : false;
        } else {
            return obj == null ? true : false;
        }
    }

    /**
     * 将资源文件或生成的文件拷贝sd卡上保存
     */
    public static boolean copyAsset(String assetName, String targetPath) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            File of = new File(targetPath);
            // Returning here skips the delete at the end of the method: the finally block runs and
            // then the method returns. An existing target is left untouched, and the caller gets
            // false.
            if (of.exists()) {//如果文件已经存在了，就不处理
                return false;
            }
            if (!of.getParentFile().exists()) {//如果路径不存在，先创建路径
                of.getParentFile().mkdirs();
            }
            // The file is created before the asset is opened; a failed copy deletes it again, so a
            // later call copies anew.
            of.createNewFile();
            XLog.logf("CommonUtils", "====保存路径为:%s   Assets路径为:%s====", targetPath, assetName);
            is = MyApp.getContext().getResources().getAssets().open(assetName);
            fos = new FileOutputStream(targetPath);
            byte[] buffer = new byte[1024];
            int count = 0;
            // read returns -1 at end of stream, which ends the loop. Each chunk of up to 1024
            // bytes is written with its actual count.
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            // The streams are closed here on success, and again quietly in finally, which also
            // covers the exception paths.
            fos.close();
            is.close();
            return true;
        } catch (FileNotFoundException e) {
            XLog.log("CommonUtils", "copyDatabase", e);
        } catch (IOException e) {
            XLog.log("CommonUtils", "copyDatabase", e);
        } finally {
            IOUtil.closeQuietly(fos);
            IOUtil.closeQuietly(is);
        }
        // Reached only through the catch blocks, because the success path returns inside try.
        new File(targetPath).delete();
        return false;
    }

    /**
     * 获取版本名
     */
    static public String getClientVersionName() {
        // Fallback returned when the package lookup throws NameNotFoundException.
        String name = "1.0";
        try {
            Context context = MyApp.getContext();
            PackageInfo ai = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            name = ai.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("CommonUtils", "getClientVersionName->exception", e);
        }
        return name;
    }

    /*---获取摘要值--*/
    static public String digest(String pAlgorithm, String pInputData) throws UnsupportedEncodingException,
            NoSuchAlgorithmException {
        int oStart = 0;
        MessageDigest oDigest = MessageDigest.getInstance(pAlgorithm);
        // For chars up to U+00FF, ISO-8859-1 turns each char into one byte, so the string length
        // matches the byte count passed to update.
        oDigest.update(pInputData.getBytes("iso-8859-1"), oStart, pInputData.length());
        final byte[] oDigestBytes = oDigest.digest();
        // For SHA-256, the 32-byte hash becomes a 64-character lowercase hex string.
        return toHex(oDigestBytes);
    }

    /**
     * Returns true while the Wi-Fi network is connected or connecting. Any exception, such as from
     * a null manager or null network info, is logged and gives false.
     */
    public static boolean isWifiConnected(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return wifiNetInfo.isConnectedOrConnecting();
        } catch (Exception ex) {
            XLog.log("CommonUtils", "=== 读取网络错误 ===", ex);
        }
        return false;
    }

    /**
     * 获取本地版本号
     */
    static public int getClientVersionCode() {
        // Fallback returned when the package lookup throws NameNotFoundException.
        int code = 1;
        try {
            Context context = MyApp.getContext();
            PackageInfo ai = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            code = ai.versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            Log.e("CommonUtils", "getClientVersionCode->exception", ex);
        }
        return code;
    }

    /**
     * Returns the TelephonyManager device id as it is, which may be null; getDeviceIdHash handles
     * that case.
     */
    static public String getDeviceId2(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    /**
     * 获取手机唯一ID(IMEI)的SHA-256值
     */
    static public String getDeviceIdHash() {
        String deviceId = getDeviceId2(MyApp.getContext());
        // An id that is null, empty, fifteen zeros or "0" is treated as missing, and the same test
        // is then applied to Build.SERIAL. The MAC address is used last, without that test.
        if (deviceId == null || deviceId.length() == 0 || deviceId.equals("000000000000000") || deviceId.equals("0")) {
            XLog.error("CommonUtils", "IMEI id is empty or an emulator.");
            deviceId = Build.SERIAL;
            if (deviceId == null || deviceId.length() == 0 || deviceId.equals("000000000000000") || deviceId.equals("0")) {
                XLog.error("CommonUtils", "DeviceId id is empty or an emulator.");
                deviceId = getMacAddress();
            }
        }
        String encryDeviceID = "";
        // Only a null id, meaning no MAC address either, skips hashing and returns the empty
        // string. The id is lowercased first, so the uppercase MAC from getMacAddress is hashed in
        // its lowercase form.
        if (deviceId != null) {
            encryDeviceID = deviceId.toLowerCase();
            try {
                encryDeviceID = CommonUtils.digest("SHA-256", encryDeviceID);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return encryDeviceID;
    }

    /**
     * @return Mac地址
     */
    static public String getMacAddress() {
        // Returns the MAC address of the current Wi-Fi connection in uppercase. It returns null
        // when the manager, the connection info or the address is missing or empty.
        WifiManager wifiManager = (WifiManager) MyApp.getContext().getSystemService(Context.WIFI_SERVICE);
        if (null != wifiManager) {// 判断是否为空需要加上
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (null != wifiInfo) {// 判断是否为空需要加上
                String mac = wifiInfo.getMacAddress();
                if (mac != null && mac.length() > 0) {
                    return mac.toUpperCase();
                }
            }
        }
        return null;
    }
}
