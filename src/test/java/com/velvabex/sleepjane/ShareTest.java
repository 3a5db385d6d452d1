/*
 * Tests app sharing from MineActivity through ShareActivity's platform popup,
 * DialogHelper.createShareParams, and WXEntryActivity. A share is detected from log lines tagged
 * "ShareSDK" that begin with "share to", so each test counts or inspects those lines. The main
 * looper is idled after a platform click so the share result, its toast and the closing of the
 * screen can be checked.
 */
package com.velvabex.sleepjane;

import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import com.velvabex.sleepjane.ui.activity.ShareActivity;
import com.velvabex.sleepjane.ui.activity.WelcomeActivity;
import com.velvabex.sleepjane.ui.activity.home.MineActivity;
import com.velvabex.sleepjane.utils.PreferenceUtils;
import com.velvabex.sleepjane.widget.helper.DialogHelper;
import com.velvabex.sleepjane.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mine → 分享应用: the platform popup, the share through the stand-in, and the WeChat entry. */
public class ShareTest extends AppTestBase {
    /**
     * Stored as apk_url and expected back unchanged in the built share parameters.
     */
    private static final String APK = "http://127.0.0.1/sleepjane.apk";

    /**
     * A click on WeChat and then on QQ yields a single share, so the second click has no effect.
     * The share carries apk_url, toasts success, hides the popup and finishes the screen.
     */
    @Test
    public void mineSharesTheAppOnceAndCloses() {
        PreferenceUtils.getInstance().put("apk_url", APK);
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        mine.findViewById(R.id.me_share_rrl).performClick();
        ShareActivity share = openShare(shadowOf(mine).getNextStartedActivity());

        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.share_wechat).performClick();
        popup.getContentView().findViewById(R.id.share_qq).performClick();
        // Runs the posted share result before the log and toast are read.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> shares = shares();
        assertEquals(1, shares.size());
        assertTrue(shares.get(0), shares.get(0).startsWith("share to Wechat: "));
        assertTrue(shares.get(0), shares.get(0).contains("url=" + APK));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertFalse(popup.isShowing());
        assertTrue(share.isFinishing());
    }

    @Test
    public void cancelClosesAndAFailedShareSaysSo() {
        // Cancel finishes the screen without logging any share.
        ShareActivity share = openShare(new Intent(app, ShareActivity.class)
                .putExtra("share_type", 1102).putExtra("url", APK).putExtra("text", ""));
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.share_cancel).performClick();
        assertTrue(share.isFinishing());
        assertTrue(shares().isEmpty());

        // No share_type: no params are built, and the share service refuses the share.
        openShare(new Intent(app, ShareActivity.class));
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.share_weibo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.share_error), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Shows how the parameters change by platform. WeChat Moments uses the app name as title when
     * the title is empty, plus logoPath and shareType 4. Weibo joins text and url into the text
     * and sets no title. QZone sets the app name as site and marketUrl as titleUrl. QQ joins title
     * and text, and with an empty url takes apk_url.
     */
    @Test
    public void paramsFollowThePlatform() {
        String appName = app.getString(R.string.app_name);
        Map<String, Object> wechat = DialogHelper.createShareParams(WechatMoments.NAME, "", "hi", APK).toMap();
        assertEquals(appName, wechat.get("title"));
        assertEquals(APK, wechat.get("url"));
        assertEquals(4, wechat.get("shareType"));
        assertEquals(DialogHelper.logoPath, wechat.get("imagePath"));

        Map<String, Object> weibo = DialogHelper.createShareParams(SinaWeibo.NAME, "t", "hi ", APK).toMap();
        assertEquals("hi " + APK, weibo.get("text"));
        assertNull(weibo.get("title"));

        Map<String, Object> qzone = DialogHelper.createShareParams(QZone.NAME, "", "hi", "").toMap();
        assertEquals(appName, qzone.get("site"));
        assertEquals(DialogHelper.marketUrl, qzone.get("titleUrl"));

        PreferenceUtils.getInstance().put("apk_url", APK);
        Platform.ShareParams qq = DialogHelper.createShareParams(QQ.NAME, "a", "b", "");
        assertEquals("ab", qq.toMap().get("text"));
        assertEquals(APK, qq.toMap().get("url"));
    }

    /**
     * Command type 4 toasts the extInfo extra and finishes the screen; command type 3 starts
     * WelcomeActivity.
     */
    @Test
    public void wechatEntryShowsExtInfoAndOpensTheApp() {
        ActivityController<WXEntryActivity> show = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(app, WXEntryActivity.class).putExtra("_wxapi_command_type", 4)
                        .putExtra("_wxappextendobject_extInfo", "sleep well")).setup();
        assertEquals("sleep well", ShadowToast.getTextOfLatestToast());
        assertTrue(show.get().isFinishing());

        WXEntryActivity get = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(app, WXEntryActivity.class).putExtra("_wxapi_command_type", 3)).setup().get();
        Intent launch = shadowOf(get).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
    }

    private static ShareActivity openShare(Intent intent) {
        // Fails if the intent targets anything but ShareActivity, which catches a wrong row being
        // clicked.
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class, intent).setup();
        // The popup is looked up only after the window gains focus.
        controller.windowFocusChanged(true);
        return controller.get();
    }

    private static List<String> shares() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ShareSDK")) {
            // Keeps only share results, dropping other lines under the same tag.
            if (item.msg.startsWith("share to")) lines.add(item.msg);
        }
        return lines;
    }
}
