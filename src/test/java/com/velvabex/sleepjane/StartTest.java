/*
 * Checks the app's start path through startApp. The first start copies the bundled product
 * database, stores the bundled track, binds both services and starts LazyService. Pressing back
 * twice finishes the home screen. A second start keeps the existing database instead of copying
 * over it. An asset copy that fails leaves no file behind, so a later copy still runs.
 */
package com.velvabex.sleepjane;

import android.content.Intent;

import com.velvabex.sleepjane.api.TrackMgr;
import com.velvabex.sleepjane.data.DownloadInfo;
import com.velvabex.sleepjane.data.PurchaseOrder;
import com.velvabex.sleepjane.service.LazyService;
import com.velvabex.sleepjane.service.player.PlayerManager;
import com.velvabex.sleepjane.ui.activity.home.HomeActivity;
import com.velvabex.sleepjane.utils.CommonUtils;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: WelcomeActivity prepares the database, binds the services and opens the home screen. */
public class StartTest extends AppTestBase {

    @Test
    public void startPreparesTheAppAndOpensHome() throws Exception {
        startApp();
        assertTrue(new File("/data/data/com.velvabex.sleepjane/databases/ProductData.db").exists());
        DownloadInfo bundled = TrackMgr.getInstance().getDownloadTaskDao().findById("1");
        // After the first start, the bundled row with id 1 must hold state 5 and a bare file name
        // rather than a downloaded path.
        assertEquals(5, bundled.getState());
        assertEquals("calm_down.wav", bundled.getFilePath());
        // both services bound, and the player already holds the bundled track
        assertEquals(2, shadowOf(app).getBoundServiceConnections().size());
        // The player prepares the track asynchronously, so poll until it reports the bundled
        // track's 60000 ms length.
        waitUntil("bundled track prepared", 5000, () -> PlayerManager.getInstance().getDuration() == 60000);
        boolean lazyStarted = false;
        Intent started;
        // Drain every started-service intent, because LazyService need not be the first or the
        // last service started.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            lazyStarted |= LazyService.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue("LazyService started", lazyStarted);
    }

    @Test
    public void backTwiceClosesAndASecondStartKeepsTheDatabase() {
        HomeActivity home = startApp();
        // This order marks the current database. If the second start copied the asset again, the
        // order would be gone at the check below.
        TrackMgr.getInstance().getPurchaseDao().insertAll(
                Collections.singletonList(PurchaseOrder.create("1003", "lily", "森林")));
        // The first back press only shows the press-again hint toast and leaves the home screen
        // open.
        home.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());

        // Clearing the log makes sure the 'false' preparation message checked below comes from the
        // second start alone.
        ShadowLog.clear();
        assertNotNull(startApp());
        assertNotNull("the database was not copied over", TrackMgr.getInstance().getPurchaseDao().findOrder("lily", "1003"));
        assertTrue(logged("WelcomeActivity", "=== 数据库准备完毕 false ==="));
    }

    @Test
    public void aCopyThatFailsLeavesNoFileSoTheNextOneCopies() {
        File target = new File(app.getFilesDir(), "copy/ProductData.db");
        // The asset does not exist, so the copy fails, and it must not leave a half-written target
        // that would stop the next copy.
        assertFalse(CommonUtils.copyAsset("missing.db", target.getPath()));
        assertFalse(target.exists());
        assertTrue(CommonUtils.copyAsset("ProductData.db", target.getPath()));
    }

    /**
     * True when any log item under the tag has exactly this message.
     */
    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (message.equals(item.msg)) return true;
        }
        return false;
    }
}
