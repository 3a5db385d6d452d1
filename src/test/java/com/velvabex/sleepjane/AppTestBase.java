package com.velvabex.sleepjane;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.velvabex.sleepjane.api.ConfigMgr;
import com.velvabex.sleepjane.api.DefaultTrackMgr;
import com.velvabex.sleepjane.api.LocalTrackMgr;
import com.velvabex.sleepjane.api.TrackMgr;
import com.velvabex.sleepjane.api.UserMgr;
import com.velvabex.sleepjane.data.ApiRequests;
import com.velvabex.sleepjane.db.DbManager;
import com.velvabex.sleepjane.service.download.DownLoadService;
import com.velvabex.sleepjane.service.download.DownloadManager;
import com.velvabex.sleepjane.service.player.PlayerManager;
import com.velvabex.sleepjane.service.player.PlayerService;
import com.velvabex.sleepjane.standin.StandInServer;
import com.velvabex.sleepjane.ui.activity.WelcomeActivity;
import com.velvabex.sleepjane.ui.activity.home.HomeActivity;
import com.velvabex.sleepjane.utils.PreferenceUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for every test: a fresh database path and fresh singletons, the player and
 * download services reachable through bindService, sounds that "play", the storage permission
 * granted and the app's server stand-in on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so one server serves all tests in the run; it is started by the first test.
     */
    protected static StandInServer server;
    protected Application app;
    /** The player service the app binds; a test ends it (destroy()) where the host would. */
    protected ServiceController<PlayerService> playerService;

    @Before
    public void setUpHost() throws Exception {
        if (server == null) server = StandInServer.start();
        // Also closes the database, before its files are deleted below.
        resetSingletons();
        // Each test starts with no database and no preferences.
        deleteAll(new File("/data/data/com.velvabex.sleepjane"));
        app = RuntimeEnvironment.getApplication();
        // Set after the reset, on the freshly built ApiRequests.
        ApiRequests.setBaseUrl(server.baseUrl());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                // Every sound reports 60000 ms of length and is prepared with no delay.
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
        // The player's binder is handed to the host before create() runs the looper: a post left
        // by an earlier test may build a PlayerManager, which binds at once.
        playerService = Robolectric.buildService(PlayerService.class);
        PlayerService player = playerService.get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, PlayerService.class), null, player.onBind(null));
        playerService.create();
        DownLoadService download = Robolectric.buildService(DownLoadService.class).create().get();
        // The download service's binder is handed over the same way, so bindDownloadService
        // connects.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, DownLoadService.class), null, download.onBind(null));
    }

    @After
    public void tearDownHost() throws Exception {
        // The player's refresh timer thread outlives the test: left running, it posts progress to
        // this test's home screen while the next test's host starts.
        Field player = PlayerManager.class.getDeclaredField("instance");
        player.setAccessible(true);
        // No PlayerManager was built, so there is no timer to cancel.
        if (player.get(null) != null) {
            Field timer = PlayerManager.class.getDeclaredField("refreshTimer");
            timer.setAccessible(true);
            java.util.Timer refresh = (java.util.Timer) timer.get(player.get(null));
            if (refresh != null) refresh.cancel();
        }
        // Closed here so the next test's delete finds no open database.
        closeDatabase();
    }

    /** Starts the app from its launcher and returns the home screen once it shows. */
    protected HomeActivity startApp() {
        ActivityController<WelcomeActivity> welcome =
                Robolectric.buildActivity(WelcomeActivity.class).setup();
        // 10 s covers the splash and the database copy.
        Intent next = waitForStartedActivity(HomeActivity.class, 10000);
        // The started intent is passed on, so its extras reach the home screen.
        return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
    }

    /** Runs the main looper (and lets background threads work) until an activity of the given type is started. */
    protected Intent waitForStartedActivity(Class<? extends Activity> type, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            Intent intent = shadowOf(app).peekNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(type.getName())) {
                // getNextStartedActivity removes the intent, so a later wait does not find it
                // again.
                return shadowOf(app).getNextStartedActivity();
            }
            idle(50);
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /** A tap, then the main looper runs: ButterKnife's listeners take the next tap only after that. */
    protected static void click(View view) {
        view.performClick();
        idle(10);
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** Lets background threads run for a while and then runs what they posted to the main looper. */
    protected static void idle(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set for the caller.
            Thread.currentThread().interrupt();
        }
        // Moves the clock on by ms, so delayed posts such as the splash delay fall due.
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Runs what those posts queued in turn.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the condition holds, running the main looper meanwhile. */
    protected static void waitUntil(String what, long timeoutMs, java.util.concurrent.Callable<Boolean> condition)
            throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.call()) {
            // The condition is checked before the time limit, so one that holds at the limit still
            // passes.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            idle(50);
        }
    }

    private static void closeDatabase() {
        try {
            DbManager.getInstance().getDao().close();
        } catch (Throwable ignored) {
            // nothing was opened
        }
    }

    private static void resetSingletons() throws Exception {
        closeDatabase();
        Class<?>[] singletons = {TrackMgr.class, LocalTrackMgr.class, ConfigMgr.class, UserMgr.class,
                DefaultTrackMgr.class, ApiRequests.class, DownloadManager.class, PlayerManager.class,
                DbManager.class, PreferenceUtils.class};
        for (Class<?> type : singletons) {
            // Each listed class needs a static "instance" field, or setup fails with
            // NoSuchFieldException.
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // The next getDefault builds a new bus, so no subscriber from an earlier test gets events.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // ButterKnife's click debounce is one static flag, set again by a post to the looper that
        // a test ending right after a click never runs: without this the next test's click is lost.
        Field clicks = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.set(null, true);
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteAll(child);
        }
        // Children go first, since a directory that still holds files is not deleted. A missing
        // path is passed over.
        file.delete();
    }
}
