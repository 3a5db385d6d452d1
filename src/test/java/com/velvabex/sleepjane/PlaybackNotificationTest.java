/*
 * Tests the playback notification that appears while the restored track plays. Its layout is
 * rebuilt from the posted RemoteViews, so its text and button icons can be checked and its buttons
 * clicked. Media-button broadcasts sent to MediaButtonCenter toggle playback on key-down only. The
 * content intent opens the home screen. After the close button and the end of the service, the
 * notification is gone and play still works from the home screen.
 */
package com.velvabex.sleepjane;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvabex.sleepjane.service.player.MediaButtonCenter;
import com.velvabex.sleepjane.service.player.PlayerManager;
import com.velvabex.sleepjane.service.player.PlayerService;
import com.velvabex.sleepjane.ui.activity.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The playback notification (id 1001) and the media buttons that reach MediaButtonCenter. */
public class PlaybackNotificationTest extends AppTestBase {

    @Test
    public void notificationShowsTheTrackAndItsButtonsAndKeysControlPlayback() throws Exception {
        HomeActivity home = startApp();
        HomePlayerTest.click(home, R.id.home_play_pause_img);
        waitUntil("playing", 5000, () -> PlayerManager.getInstance().isPlaying());
        View shown = shown();
        // The view named for the track name shows the detail line, and the category view shows the
        // name.
        assertEquals("随应用安装的助眠曲目, 无需下载", text(shown, R.id.notification_track_name));
        assertEquals("平静", text(shown, R.id.notification_track_cat));
        assertEquals(R.mipmap.lockplayer_pause, icon(shown, R.id.notification_play_btn));

        shown.findViewById(R.id.notification_play_btn).performClick();
        waitUntil("paused by the notification", 5000, () -> !PlayerManager.getInstance().isPlaying());
        assertEquals(R.mipmap.lockplayer_play, icon(shown(), R.id.notification_play_btn));
        // A pause from the notification also updates the home screen's button.
        assertEquals(R.mipmap.home_playbutton, HomePlayerTest.icon(home, R.id.home_play_pause_img));

        mediaKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
        idle(100);
        assertFalse("a key-up does nothing", PlayerManager.getInstance().isPlaying());
        // Key-down on the headset key toggles playback back on.
        mediaKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
        waitUntil("playing by the headset key", 5000, () -> PlayerManager.getInstance().isPlaying());
        assertEquals(R.mipmap.lockplayer_pause, icon(shown(), R.id.notification_play_btn));

        notification().contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());

        // the host answers the next bind with a new service
        PlayerService next = Robolectric.buildService(PlayerService.class).create().get();
        // The next bind to PlayerService is answered with the binder of a newly created service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, PlayerService.class), null, next.onBind(null));
        shown().findViewById(R.id.notification_close_btn).performClick();
        idle(100);
        // the player service was only bound: stop leaves it unbound, and the host then ends it
        assertTrue(shadowOf(app).getUnboundServiceConnections().size() > 0);
        playerService.destroy();
        // Ending the service removes notification 1001.
        assertNull(notification());
        assertEquals(R.mipmap.home_playbutton, HomePlayerTest.icon(home, R.id.home_play_pause_img));

        HomePlayerTest.click(home, R.id.home_play_pause_img);
        waitUntil("playing again after close", 5000, () -> PlayerManager.getInstance().isPlaying());
        assertEquals(R.mipmap.home_pausebutton, HomePlayerTest.icon(home, R.id.home_play_pause_img));
    }

    private void mediaKey(int action, int code) {
        // The broadcast names MediaButtonCenter as its component, so it reaches that receiver
        // directly.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setComponent(new ComponentName(app, MediaButtonCenter.class))
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code)));
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1001);
    }

    /** The notification's layout as the status bar shows it. */
    private View shown() {
        // The RemoteViews inflate into a new view tree, using a throwaway FrameLayout as the
        // parent; each call gives a fresh view of the latest notification.
        return notification().contentView.apply(app, new FrameLayout(app));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int icon(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
