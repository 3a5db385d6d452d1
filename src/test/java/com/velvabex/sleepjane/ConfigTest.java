/*
 * Checks that the config LazyService fetches at start lands in preferences and is used by a
 * screen. Robolectric only records started services, so the test pulls the LazyService intent from
 * that record and runs it by hand, then polls until the values appear.
 */
package com.velvabex.sleepjane;

import android.content.Intent;

import com.velvabex.sleepjane.service.LazyService;
import com.velvabex.sleepjane.ui.activity.WebViewActivity;
import com.velvabex.sleepjane.ui.activity.home.HomeActivity;
import com.velvabex.sleepjane.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The start's LazyService fetches the server config; the screens read what it stored. */
public class ConfigTest extends AppTestBase {

    @Test
    public void startStoresServerConfigForTheScreens() throws Exception {
        HomeActivity home = startApp();
        Intent lazy;
        // Other services started during startup are skipped; if none of them is LazyService,
        // getNextStartedService returns null and the loop throws.
        do {
            lazy = shadowOf(app).getNextStartedService();
        } while (!lazy.getComponent().getClassName().equals(LazyService.class.getName()));
        Robolectric.buildService(LazyService.class, lazy).create().startCommand(0, 1);
        final PreferenceUtils prefs = PreferenceUtils.getInstance();
        // Only shop_img_url is polled; once it is set, the asserts below read the other keys.
        waitUntil("config stored", 10000, () -> !prefs.getString("shop_img_url", "").isEmpty());

        String pages = server.baseUrl() + "pages/";
        assertEquals(pages + "app.html", prefs.getString("apk_url", ""));
        assertEquals(pages + "sleep.html", prefs.getString("sleep_url", ""));
        assertEquals(pages + "shop.html", prefs.getString("shop_url", ""));
        assertEquals(pages + "shop_bg.png", prefs.getString("shop_img_url", ""));

        // The started activity is read straight after the click, with no looper run.
        home.findViewById(R.id.home_knowledge_txt).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(pages + "sleep.html", web.getStringExtra("url"));
    }
}
