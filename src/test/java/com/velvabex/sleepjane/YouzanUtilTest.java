/*
 * Exercises the shop SDK's util classes under plain Robolectric, without the app's test host. It
 * covers building API URLs, the app version tag, process and package checks, the wrapping
 * request-code counter, the user-agent string and the JavaScript calls the bridge loads into a
 * WebView.
 */
package com.velvabex.sleepjane;

import android.os.Build;
import android.webkit.WebView;

import com.youzan.sdk.YouzanUser;
import com.youzan.sdk.util.ApiUrlBuilder;
import com.youzan.sdk.util.AppUtils;
import com.youzan.sdk.util.JsBridge;
import com.youzan.sdk.util.UserAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop SDK's util package (com.youzan.sdk.util) gives what its comments promise. */
@RunWith(RobolectricTestRunner.class)
public class YouzanUtilTest {

    @Test
    public void apiUrlPutsTheVersionBeforeTheLastSection() {
        // The spaces around the name are trimmed and the name is split at its last dot, with the
        // version placed between the parts. So 'youzan.trades.slave' gives
        // entry/youzan.trades/1.0.0/slave, and a null name gives an empty string.
        assertEquals("https://open.koudaitong.com/gw/entry/youzan.trades/1.0.0/slave",
                ApiUrlBuilder.getApiUrl(" youzan.trades.slave "));
        assertEquals("", ApiUrlBuilder.getApiUrl(null));
    }

    @Test
    public void appUtilsTagsProcessesPackagesAndRequestCodes() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        assertEquals("App/com.velvabex.sleepjane_v1.0", AppUtils.getAppVersionTag(app));
        assertTrue(AppUtils.isMainProcess(app));
        assertTrue(AppUtils.isPackageInstalled(app, app.getPackageName()));
        // The Robolectric package manager knows only the app itself, so the package named by
        // ALIPAY_PACKAGE_NAME is reported as not installed.
        assertFalse(AppUtils.isPackageInstalled(app, AppUtils.ALIPAY_PACKAGE_NAME));

        // The codes run from 255 to 65534, which is 65280 values. The 70000 calls therefore cross
        // the wrap at least once, and there 65534 must be followed by 255.
        int previous = AppUtils.nextRequestCode();
        for (int i = 0; i < 70000; i++) {
            int code = AppUtils.nextRequestCode();
            assertTrue(code >= 255 && code <= 65534);
            assertEquals(previous == 65534 ? 255 : previous + 1, code);
            previous = code;
        }
    }

    @Test
    public void userAgentPrefixesTheDeviceAndApp() {
        // The VM version, the device fields and the app tag are put in front of the given agent,
        // in the order the expected string spells out.
        String agent = UserAgent.appendToUserAgent(RuntimeEnvironment.getApplication(), "Mozilla/5.0");
        assertEquals("Dalvik/" + System.getProperty("java.vm.version") + " (Linux; Android "
                + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + Build.DISPLAY
                + "; App/com.velvabex.sleepjane_v1.0) Mozilla/5.0", agent);
    }

    @Test
    public void jsBridgeTriggersPageEvents() {
        WebView web = new WebView(RuntimeEnvironment.getApplication());
        YouzanUser user = new YouzanUser();
        user.setUserId("7");
        // The user goes into a JSON object under the user_id key, which is passed to the page's
        // trigger call through a javascript: URL.
        JsBridge.passUserInfoToJs(web, user);
        assertEquals("javascript:window.YouzanJSBridge.trigger(\"userInfoReady\",{\"user_id\":\"7\"})",
                shadowOf(web).getLastLoadedUrl());
        JsBridge.triggerShare(web);
        assertEquals("javascript:window.YouzanJSBridge.trigger('share')", shadowOf(web).getLastLoadedUrl());
        WebView other = new WebView(RuntimeEnvironment.getApplication());
        // A null user makes the bridge load nothing, so the fresh WebView has no last URL.
        JsBridge.passUserInfoToJs(other, null);
        assertNull(shadowOf(other).getLastLoadedUrl());
    }
}
