/*
 * Runs downloads through the library rows and DownloadHelper against the test server, using
 * SlowServer for transfers that must stall, resume or fail. Each test polls the stored
 * DownloadInfo through record(id): state 2 while downloading, 3 after a failure, 4 when paused or
 * just queued, and 5 when done. The rows' text and icons are checked alongside. Network, free
 * space and permissions are set before the tap that starts a download. Events collects
 * DataChangedEvents from EventBus, and stopSlow closes any SlowServer so its socket and thread end
 * with the test.
 */
package com.velvabex.sleepjane;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.velvabex.sleepjane.api.TrackMgr;
import com.velvabex.sleepjane.data.DownloadInfo;
import com.velvabex.sleepjane.data.Track;
import com.velvabex.sleepjane.service.download.DownloadHelper;
import com.velvabex.sleepjane.service.player.PlayerManager;
import com.velvabex.sleepjane.ui.activity.home.HomeActivity;
import com.velvabex.sleepjane.ui.activity.home.MusicActivity;
import com.velvabex.sleepjane.utils.PreferenceUtils;
import com.velvabex.sleepjane.widget.DataChangedEvent;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloads from the library: network, permission, space, progress, pause, resume, errors, play. */
public class DownloadTest extends LibraryTestBase {
    private SlowServer slow;

    @After
    public void stopSlow() throws Exception {
        // close stops the serve loop and drops any held connection.
        if (slow != null) slow.close();
    }

    @Test
    public void freeTrackDownloadsOnWifiAndThenPlays() throws Exception {
        MusicActivity music = openLibrary();
        // With the network the library setup leaves in place, this tap downloads at once with no
        // prompt.
        stateOf(music, "雨声").performClick();
        waitUntil("download done", 10000, () -> record("1001") != null && record("1001").getState() == 5);
        DownloadInfo info = record("1001");
        // The stored file must match the server's bytes exactly.
        assertArrayEquals(server.trackFile("1001"), Files.readAllBytes(new File(info.getFilePath()).toPath()));
        waitUntil("play icon", 2000, () -> MusicLibraryTest.rows(music).contains("雨声 library_play"));

        // A tap on a downloaded row sends the track to the home screen as play_track_id instead of
        // downloading it again.
        stateOf(music, "雨声").performClick();
        Intent home = waitForStartedActivity(HomeActivity.class, 2000);
        assertEquals("1001", home.getStringExtra("play_track_id"));
        waitUntil("playing", 5000, () -> PlayerManager.getInstance().isPlaying());
        assertEquals("1001", PlayerManager.getInstance().getCurrentTrackId());
        // The row's icon follows the player and shows library_pause while that track plays.
        assertTrue(MusicLibraryTest.rows(music).contains("雨声 library_pause"));
    }

    @Test
    public void progressShowsThenTapPausesAndTapResumesFromThere() throws Exception {
        HomeActivity home = startApp();
        runLazyService();
        // slowTrack runs after runLazyService and before openMusic, so the music screen finds 1002
        // pointing at SlowServer.
        slowTrack("1002");
        MusicActivity music = openMusic(home);
        stateOf(music, "海浪").performClick();
        waitUntil("percent shown", 10000, () -> {
            DownloadInfo d = record("1002");
            // SlowServer sends a quarter of the file, then another quarter 500 ms later, and then
            // stalls, so at most half arrives; the row must show the same percentage the record
            // holds.
            return d != null && d.getState() == 2 && d.getProgreed() > 0
                    && stateOf(music, "海浪").getText().toString().equals(d.getProgreed() + "%");
        });
        // iconOf gives the row's drawable id, which is turned into its resource name for the
        // comparison.
        assertEquals("library_downloading", music.getResources().getResourceEntryName(iconOf(stateOf(music, "海浪"))));

        stateOf(music, "海浪").performClick();
        // This is read with no looper run, so the tap must write state 4 before performClick
        // returns.
        assertEquals(4, record("1002").getState());
        // Index 2 is the third row, 海浪, which is back on the download icon.
        waitUntil("paused row", 5000, () -> MusicLibraryTest.rows(music).get(2).equals("海浪 library_download"));

        stateOf(music, "海浪").performClick();
        waitUntil("resumed download done", 10000, () -> record("1002").getState() == 5);
        // There are two requests in all, and the second has an open Range from a byte above zero.
        // So the download resumed from the bytes it already had instead of starting over, and
        // SlowServer answered it in full with a 206.
        assertTrue("resumed with " + slow.ranges, slow.ranges.size() == 2 && slow.ranges.get(1).matches("bytes=[1-9]\\d*-"));
        assertArrayEquals(server.trackFile("1002"), Files.readAllBytes(new File(record("1002").getFilePath()).toPath()));
    }

    @Test
    public void aFinishedMediaScanLeavesDownloadedTracksInPlace() throws Exception {
        MusicActivity music = openLibrary();
        stateOf(music, "雨声").performClick();
        waitUntil("download done", 10000, () -> record("1001") != null && record("1001").getState() == 5);
        waitUntil("play icon", 2000, () -> MusicLibraryTest.rows(music).contains("雨声 library_play"));
        // The finished media scan must leave both the bundled track 1 and the downloaded 1001 in
        // state 5.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED));
        idle(300);
        assertEquals("the bundled track stays playable", 5, record("1").getState());
        assertEquals(5, record("1001").getState());
    }

    @Test
    public void mobileDataAsksFirstAndNoNetworkQueuesNothing() throws Exception {
        MusicActivity music = openLibrary();
        // On mobile data only, the tap first asks in a dialog and queues nothing until the
        // positive button is pressed.
        setNetwork(false, true);
        stateOf(music, "雨声").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The idle gives any queued work time to run, so a null record really means nothing was
        // queued.
        idle(300);
        assertNull(record("1001"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("download done", 10000, () -> record("1001") != null && record("1001").getState() == 5);

        // With no network at all there is a toast, no second dialog beside the earlier one, and
        // still no record.
        setNetwork(false, false);
        stateOf(music, "海浪").performClick();
        assertEquals(music.getString(R.string.net_error_download), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        idle(300);
        assertNull(record("1002"));
    }

    @Test
    public void storagePermissionIsAskedBeforeDownloading() throws Exception {
        MusicActivity music = openLibrary();
        // With storage denied, the tap requests permissions instead of downloading.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        stateOf(music, "雨声").performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(music).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertNull(record("1001"));

        shadowOf(app).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        // Robolectric does not answer the request, so the result is delivered by hand. A fresh int
        // array is all zeros, which equals PackageManager.PERMISSION_GRANTED, and BaseActivity
        // passes the result on to PermissionRequest.
        music.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        waitUntil("download done", 10000, () -> record("1001") != null && record("1001").getState() == 5);
    }

    @Test
    public void lowSpacePostsEvent16AndQueuesNothing() throws Exception {
        MusicActivity music = openLibrary();
        // 40 × 1000 × 1000 = 40,000,000 bytes of free space.
        setFreeSpace(40L * 1000 * 1000);
        Events listener = new Events();
        // The listener is registered before the tap, so the first event seen is the one the tap
        // posts.
        EventBus.getDefault().register(listener);
        List<DataChangedEvent> events = listener.events;
        stateOf(music, "雨声").performClick();
        idle(300);
        assertEquals(16, events.get(0).type);
        // The event carries the DownloadInfo for the refused track.
        assertEquals("1001", ((DownloadInfo) events.get(0).data).get_id());
        assertNull(record("1001"));
    }

    @Test
    public void serverErrorsDropOrFailTheRecord() throws Exception {
        startApp();
        runLazyService();
        // 404: the record goes.
        download("1001", server.baseUrl() + "tracks/missing.wav");
        // This is checked straight after queueing: a new record starts in state 4 before any reply
        // arrives.
        assertEquals(4, record("1001").getState());
        waitUntil("404 record dropped", 10000, () -> record("1001") == null);
        // Any other failure: state 3 and a toast.
        slow = new SlowServer(new byte[0]);
        // The server is closed at once, so the port refuses the connection and the empty file is
        // never served.
        slow.close();
        download("1002", slow.url());
        waitUntil("failed", 10000, () -> record("1002").getState() == 3);
        assertEquals(app.getString(R.string.net_error_download), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wifiOnlySettingPausesWhenOnlyMobileDataIsLeft() throws Exception {
        startApp();
        runLazyService();
        // The full file is offered, but SlowServer stalls after half of it, so the download stays
        // in state 2.
        slow = new SlowServer(server.trackFile("1002"));
        download("1002", slow.url());
        waitUntil("downloading", 10000, () -> record("1002").getState() == 2);

        // With the wifi-only setting off, a switch to mobile data leaves the download running.
        PreferenceUtils.getInstance().putBoolean("download_only_wifi", false);
        setNetwork(false, true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(300);
        assertEquals(2, record("1002").getState());

        // Only the setting changes here; the same broadcast now pauses the download.
        PreferenceUtils.getInstance().putBoolean("download_only_wifi", true);
        Events listener = new Events();
        EventBus.getDefault().register(listener);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil("paused", 5000, () -> record("1002").getState() == 4);
        // The cancelled request reports back before the test ends, so nothing reaches the next one.
        slow.close();
        waitUntil("cancel reported", 10000, () -> listener.events.size() > 0);
    }

    /**
     * Subscribers run on the posting thread by default, which can be a download thread, so the
     * list is copy-on-write and the test thread can read it.
     */
    public static final class Events {
        final List<DataChangedEvent> events = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(DataChangedEvent e) {
            events.add(e);
        }
    }

    /** Queues a track as the library does, from the given address. */
    private void download(String id, String url) {
        Track track = TrackMgr.getInstance().getProductDao().findById(id);
        // Only this object carries the new url; unlike slowTrack, nothing is written back with
        // insertAll.
        track.url = url;
        DownloadHelper.startDownload(false, track);
    }

    /** Points a product at a server that sends half its file and then holds the line. */
    private void slowTrack(String id) throws Exception {
        slow = new SlowServer(server.trackFile(id));
        Track track = TrackMgr.getInstance().getProductDao().findById(id);
        track.url = slow.url();
        // The track is written back so the library screen, opened later, reads the slow url.
        TrackMgr.getInstance().getProductDao().insertAll(new ArrayList<>(Arrays.asList(track)));
    }

    /**
     * A track server on this machine that answers a request from byte 0 with the first half of
     * the file in two steps and then stalls (until closed), and a request from further on in full; it notes each Range.
     */
    static final class SlowServer implements AutoCloseable {
        /**
         * One entry per GET request, null when the request had no Range header; HEAD requests are
         * not recorded.
         */
        final List<String> ranges = new CopyOnWriteArrayList<>();
        private final ServerSocket socket;
        private final byte[] file;
        /**
         * Each of these fields is written on one thread and read on the other, hence volatile.
         */
        private volatile boolean closed;
        private volatile Socket held;

        SlowServer(byte[] file) throws Exception {
            this.file = file;
            // Port 0 takes any free port, with a backlog of 5, bound to loopback only.
            socket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
            Thread t = new Thread(this::serve, "slow-server");
            // A daemon thread, so a server left open cannot keep the JVM running.
            t.setDaemon(true);
            t.start();
        }

        String url() {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/track.wav";
        }

        private void serve() {
            while (!closed) {
                // Connections are served one at a time; try-with-resources closes each one before
                // the next accept.
                try (Socket s = socket.accept()) {
                    held = s;
                    // A client that stays silent for 10 s makes reads throw, and the catch below
                    // absorbs it.
                    s.setSoTimeout(10000);
                    InputStream in = s.getInputStream();
                    StringBuilder head = new StringBuilder();
                    // Reads the request head byte by byte until the blank line; end of stream
                    // stops the read early.
                    while (!head.toString().endsWith("\r\n\r\n")) {
                        int c = in.read();
                        if (c < 0) break;
                        head.append((char) c);
                    }
                    String range = null;
                    for (String line : head.toString().split("\r\n")) {
                        // substring(6) drops "range:"; if several Range lines arrive, the last one
                        // wins.
                        if (line.toLowerCase().startsWith("range:")) range = line.substring(6).trim();
                    }
                    // A HEAD request gets no reply; continue still closes the socket through
                    // try-with-resources.
                    if (head.toString().startsWith("HEAD")) continue;
                    ranges.add(range);
                    OutputStream out = s.getOutputStream();
                    // "bytes=4096-" gives 4096: substring(6) skips "bytes=" and stops at the dash.
                    // No Range header means 0.
                    int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.indexOf('-')));
                    if (from == 0) {
                        // The full length is announced even though only half is sent, so the
                        // client counts the transfer as unfinished.
                        out.write(("HTTP/1.1 200 OK\r\nContent-Type: audio/wav\r\nContent-Length: " + file.length
                                + "\r\nConnection: close\r\n\r\n").getBytes("US-ASCII"));
                        out.write(file, 0, file.length / 4);
                        out.flush();
                        Thread.sleep(500);
                        // For a 1,000-byte file: bytes 0–249, a 500 ms pause, then bytes 250–499,
                        // so 500 bytes in all.
                        out.write(file, file.length / 4, file.length / 4);
                        out.flush();
                        long end = System.currentTimeMillis() + 15000;
                        // Waits for the client's end of stream, a close, 15 s, or a read timeout,
                        // whichever comes first.
                        while (!closed && System.currentTimeMillis() < end && in.read() >= 0) {
                            // holds the line until the client hangs up
                        }
                    } else {
                        // For a request from byte 500 of 1,000: Content-Range bytes 500-999/1000
                        // and Content-Length 500.
                        out.write(("HTTP/1.1 206 Partial Content\r\nContent-Type: audio/wav\r\nContent-Range: bytes "
                                + from + "-" + (file.length - 1) + "/" + file.length + "\r\nContent-Length: "
                                + (file.length - from) + "\r\nConnection: close\r\n\r\n").getBytes("US-ASCII"));
                        out.write(file, from, file.length - from);
                        out.flush();
                    }
                } catch (Exception e) {
                    // the client went away or the server was closed
                }
            }
        }

        @Override
        public void close() throws Exception {
            // closed is set first so the loop ends once accept throws on the closed socket;
            // closing held ends a stalled read.
            closed = true;
            socket.close();
            if (held != null) held.close();
        }
    }
}
