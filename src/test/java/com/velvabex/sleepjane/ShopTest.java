package com.velvabex.sleepjane;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.widget.TextView;

import com.velvabex.sleepjane.api.HttpCallback;
import com.velvabex.sleepjane.api.UserMgr;
import com.velvabex.sleepjane.data.UserInfo;
import com.velvabex.sleepjane.ui.activity.LoginActivity;
import com.velvabex.sleepjane.ui.activity.home.MusicActivity;
import com.velvabex.sleepjane.ui.activity.home.YouZanActivity;
import com.velvabex.sleepjane.utils.PreferenceUtils;
import com.youzan.sdk.web.plugin.YouzanBrowser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The library's shop banner → YouZanActivity: the page, the user it asks for, back, files. */
public class ShopTest extends AppTestBase {
    /**
     * %s is filled with the user id; the tests compare the web view's last loaded URL with the
     * result.
     */
    private static final String PASS_USER = "javascript:window.YouzanJSBridge.trigger(\"userInfoReady\",{\"user_id\":\"%s\"})";

    @Test
    public void bannerOpensTheShopPageOrItsHome() {
        String shopUrl = server.baseUrl() + "pages/shop.html";
        PreferenceUtils.getInstance().put("shop_url", shopUrl);
        PreferenceUtils.getInstance().put("shop_img_url", server.baseUrl() + "pages/shop_bg.png");
        YouZanActivity shop = fromBanner();
        assertEquals(shopUrl, web(shop).getLastLoadedUrl());
        assertEquals("有赞商城", ((TextView) shop.findViewById(R.id.toolbar_center_title_tv)).getText().toString());

        PreferenceUtils.getInstance().put("shop_url", "");
        assertEquals("https://shop.example/v2/feature/home", web(fromBanner()).getLastLoadedUrl());
    }

    @Test
    public void pageGetsTheLoggedInUser() throws Exception {
        logIn("alice");
        YouZanActivity shop = Robolectric.buildActivity(YouZanActivity.class).setup().get();
        askForUser(shop);
        assertEquals(String.format(PASS_USER, "alice"), web(shop).getLastLoadedUrl());
    }

    @Test
    public void loggedOutUserLogsInFirstOrThePageGoesBack() throws Exception {
        YouZanActivity shop = Robolectric.buildActivity(YouZanActivity.class).setup().get();
        askForUser(shop);
        ShadowActivity.IntentForResult login = shadowOf(shop).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        logIn("bob");
        shadowOf(shop).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertEquals(String.format(PASS_USER, "bob"), web(shop).getLastLoadedUrl());
        assertFalse(shop.isFinishing());

        UserMgr.getInstance().clearLoginState();
        askForUser(shop);
        login = shadowOf(shop).getNextStartedActivityForResult();
        shadowOf(shop).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertTrue(shop.isFinishing());
    }

    @Test
    public void backWalksThePageHistoryThenCloses() {
        YouZanActivity shop = Robolectric.buildActivity(YouZanActivity.class).setup().get();
        web(shop).pushEntryToHistory("https://shop.example/a");
        web(shop).pushEntryToHistory("https://shop.example/b");
        shop.onBackPressed();
        assertEquals(1, web(shop).getGoBackInvocations());
        assertFalse(shop.isFinishing());
        shop.onBackPressed();
        assertTrue(shop.isFinishing());
    }

    @Test
    public void aFileChosenForThePageReachesItsCallbackAndACancelAnswersNull() {
        YouZanActivity shop = Robolectric.buildActivity(YouZanActivity.class).setup().get();
        YouzanBrowser browser = (YouzanBrowser) shop.findViewById(R.id.webview);
        final List<Uri[]> answers = new ArrayList<>();
        ValueCallback<Uri[]> page = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                answers.add(value);
            }
        };
        assertTrue(web(shop).getWebChromeClient().onShowFileChooser(browser, page, null));
        ShadowActivity.IntentForResult pick = shadowOf(shop).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertTrue(pick.requestCode >= 255);
        Uri picked = Uri.parse("content://media/external/images/1");
        shadowOf(shop).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, answers.size());
        assertArrayEquals(new Uri[]{picked}, answers.get(0));

        web(shop).getWebChromeClient().onShowFileChooser(browser, page, null);
        pick = shadowOf(shop).getNextStartedActivityForResult();
        shadowOf(shop).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, answers.size());
        assertNull(answers.get(1));
    }

    private YouZanActivity fromBanner() {
        // Opens the shop the way a user does, by clicking MusicActivity's header image, and builds
        // YouZanActivity from the intent that click started.
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class).setup().get();
        music.findViewById(R.id.header_img).performClick();
        Intent intent = shadowOf(music).getNextStartedActivity();
        assertEquals(YouZanActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(YouZanActivity.class, intent).setup().get();
    }

    private static ShadowWebView web(Activity shop) {
        // Shadow of the page's web view, for its loaded URLs, history and clients.
        return shadowOf((YouzanBrowser) shop.findViewById(R.id.webview));
    }

    private static void askForUser(Activity shop) {
        YouzanBrowser browser = (YouzanBrowser) shop.findViewById(R.id.webview);
        // The web view client must claim the youzanjs: URL by returning true, which is where the
        // user request is handled.
        assertTrue(shadowOf(browser).getWebViewClient().shouldOverrideUrlLoading(browser, "youzanjs://getUserInfo"));
    }

    /** Registers and logs in through UserMgr, as the login screen does. */
    private static void logIn(String name) throws Exception {
        // One-element array so the callback can set the flag. Login runs inside the register
        // callback whatever register returned, so a name that is already registered still logs in.
        // The wait ends only once the flag is set and UserMgr reports a login, failing after 10 s.
        final boolean[] done = new boolean[1];
        UserMgr.getInstance().register(name, "secret1", name + "@mail.cn", "", new HttpCallback.ResultCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject json, int code, String message) {
                UserMgr.getInstance().login(name, "secret1", "android_app", new HttpCallback.ResultCallback<UserInfo>() {
                    @Override
                    public void onResult(UserInfo user, int c, String m) {
                        done[0] = true;
                    }
                });
            }
        });
        waitUntil("login", 10000, () -> done[0] && UserMgr.getInstance().isLoggedIn());
    }
}
