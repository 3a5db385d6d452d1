package com.velvabex.sleepjane;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velvabex.sleepjane.api.TrackMgr;
import com.velvabex.sleepjane.api.UserMgr;
import com.velvabex.sleepjane.data.DownloadInfo;
import com.velvabex.sleepjane.service.LazyService;
import com.velvabex.sleepjane.storage.StoragePaths;
import com.velvabex.sleepjane.ui.activity.home.HomeActivity;
import com.velvabex.sleepjane.ui.activity.home.MusicActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the library, download and downloaded-list tests share: the network the device is on, the
 * free space, the library opened from the home screen after LazyService loaded the products, and
 * a look at a row of the track list.
 */
@Config(qualifiers = "h1000dp")
public abstract class LibraryTestBase extends AppTestBase {
    /**
     * Also the block count basis in setFreeSpace.
     */
    protected static final long GB = 1024L * 1024L * 1024L;

    @Before
    public void setUpLibrary() {
        // Every library test starts on Wi-Fi with mobile data up and 1 GB free.
        setNetwork(true, true);
        setFreeSpace(GB);
    }

    /** Wi-Fi and mobile data up or down; the active network is Wi-Fi when it is up. */
    protected void setNetwork(boolean wifi, boolean mobile) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo w = network(ConnectivityManager.TYPE_WIFI, wifi);
        NetworkInfo m = network(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, w);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, m);
        // With both networks down, there is no active network.
        shadowOf(cm).setActiveNetworkInfo(wifi ? w : mobile ? m : null);
    }

    private static NetworkInfo network(int type, boolean up) {
        // Subtype 0; the network counts as available only when it is up.
        return ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, up, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /** Free bytes where the app keeps its tracks (what CommonUtils.getAvailableSize reads). */
    protected void setFreeSpace(long bytes) {
        // Sizes are counted in 4096-byte blocks on a 4 GB volume: 1,048,576 blocks in total, and 1
        // GB free is 262,144 blocks. Bytes that are not a multiple of 4096 are rounded down, and
        // the int cast overflows beyond 2^31 blocks.
        ShadowStatFs.registerStats(StoragePaths.getRootPath(), (int) (GB * 4 / 4096), (int) (bytes / 4096), (int) (bytes / 4096));
    }

    /** Runs the LazyService that the start screen started and waits for the server's products. */
    protected void runLazyService() throws Exception {
        Intent lazy;
        // This drains the queue of started services up to LazyService and drops the others. If
        // LazyService is missing, the queue ends as null.
        while ((lazy = shadowOf(app).getNextStartedService()) != null
                && !LazyService.class.getName().equals(lazy.getComponent().getClassName())) {
            // other services
        }
        if (lazy == null) throw new AssertionError("LazyService was not started");
        // Flags 0 and start id 1.
        Robolectric.buildService(LazyService.class, lazy).create().startCommand(0, 1);
        // Five products, one for each track row that MusicLibraryTest expects.
        waitUntil("products loaded", 10000, () -> TrackMgr.getInstance().getProducts().size() == 5);
    }

    /** Starts the app, lets LazyService load, and opens the music library from the home screen. */
    protected MusicActivity openLibrary() throws Exception {
        HomeActivity home = startApp();
        runLazyService();
        return openMusic(home);
    }

    /** Opens the music library from the home screen. */
    protected MusicActivity openMusic(HomeActivity home) throws Exception {
        home.findViewById(R.id.home_music_txt).performClick();
        Intent intent = waitForStartedActivity(MusicActivity.class, 5000);
        final MusicActivity music = Robolectric.buildActivity(MusicActivity.class, intent).setup().get();
        // 篝火 is the last row. row() sees only attached children, which is why the class asks for a
        // tall h1000dp screen.
        waitUntil("track rows", 10000, () -> row(music, "篝火") != null);
        return music;
    }

    protected static RecyclerView trackList(MusicActivity music) {
        return (RecyclerView) music.findViewById(R.id.tack_recyclerView);
    }

    /** The track row showing that name, or null. */
    protected static View row(MusicActivity music, String name) {
        RecyclerView list = trackList(music);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nameView = (TextView) list.getChildAt(i).findViewById(R.id.track_name);
            // Rows without track_name, such as the shop banner, are skipped.
            if (nameView != null && name.contentEquals(nameView.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /** The state button of a track row. */
    protected static TextView stateOf(MusicActivity music, String name) {
        // Throws if no row shows that name.
        return (TextView) row(music, name).findViewById(R.id.download_state);
    }

    /** The drawable resource the state button shows. */
    protected static int iconOf(TextView state) {
        return shadowOf(state.getBackground()).getCreatedFromResId();
    }

    /**
     * Registers a user on the server, gives it the products (the server's test hook), logs in
     * through UserMgr, which loads what the user owns.
     */
    protected void loginOwning(String username, String... productIds) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "user/register").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("username=" + username + "&password=secret1&email=a@b.c").getBytes("UTF-8"));
        // A 400 does not stop the test; the grant and login below still run.
        if (c.getResponseCode() != 200 && c.getResponseCode() != 400) throw new AssertionError("register " + c.getResponseCode());
        // Products are granted before login, so the purchases loaded at login include them.
        for (String id : productIds) server.grant(username, id);
        UserMgr.getInstance().login(username, "secret1", null, null);
        waitUntil("logged in", 10000, () -> UserMgr.getInstance().isLoggedIn());
        // The wait ends when the purchase count equals productIds.length. With no ids, it waits
        // for an empty, non-null list.
        waitUntil("purchases loaded", 10000,
                () -> TrackMgr.getInstance().getPurchaseDao().findAll() != null
                        && TrackMgr.getInstance().getPurchaseDao().findAll().size() == productIds.length);
    }

    protected static DownloadInfo record(String id) {
        // null when the track has no download record.
        return TrackMgr.getInstance().getDownloadTaskDao().findById(id);
    }
}
