/*
 * Tests the home screen's mini player on the track it restores at start, 平静, which shows 1:00
 * remaining. They cover play, pause and the logo's debug seek, and playback resuming after audio
 * focus is lost. They also cover previous and next on a one-track list, the loop toggle and its
 * effect on the time button, and saving the last track or list on pause and restoring it when the
 * app starts again. The text and icon helpers are static so other tests can reuse them.
 */
package com.velvabex.sleepjane;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvabex.sleepjane.api.LocalTrackMgr;
import com.velvabex.sleepjane.service.player.PlayerManager;
import com.velvabex.sleepjane.ui.activity.WelcomeActivity;
import com.velvabex.sleepjane.ui.activity.home.HomeActivity;
import com.velvabex.sleepjane.utils.DurationFormatter;
import com.velvabex.sleepjane.utils.PreferenceUtils;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's mini player. */
public class HomePlayerTest extends AppTestBase {

    @Test
    public void homePlayerPlaysPausesAndSeeksTheRestoredTrack() throws Exception {
        final HomeActivity home = startApp();
        waitUntil("remaining time", 5000, () -> "1:00".contentEquals(text(home, R.id.home_play_length_txt)));
        assertEquals("平静", text(home, R.id.home_play_name));
        assertEquals("随应用安装的助眠曲目, 无需下载", text(home, R.id.home_play_detail));
        assertEquals(R.mipmap.home_playbutton, icon(home, R.id.home_play_pause_img));
        View loop = home.findViewById(R.id.home_play_cycle_img);
        // The loop button's right edge must fall within its parent's width, so it is not clipped.
        assertTrue("the loop button shows whole", loop.getRight() <= ((View) loop.getParent()).getWidth());

        click(home, R.id.home_play_pause_img);
        waitUntil("playing", 5000, () -> PlayerManager.getInstance().isPlaying());
        assertEquals(R.mipmap.home_pausebutton, icon(home, R.id.home_play_pause_img));

        // the logo's debug seek: 12 s before the end
        click(home, R.id.home_logo_img);
        // The pattern accepts 0:00 through 0:12, for example 0:07 or 0:12, but not 0:13 or 1:00.
        waitUntil("near the end", 5000, () -> text(home, R.id.home_play_length_txt).matches("0:(0\\d|1[0-2])"));

        click(home, R.id.home_play_pause_img);
        // Pausing takes effect at once, so no wait is needed.
        assertFalse(PlayerManager.getInstance().isPlaying());
        assertEquals(R.mipmap.home_playbutton, icon(home, R.id.home_play_pause_img));
    }

    @Test
    public void playStartsAgainAfterAnotherAppTakesTheSound() throws Exception {
        final HomeActivity home = startApp();
        waitUntil("remaining time", 5000, () -> "1:00".contentEquals(text(home, R.id.home_play_length_txt)));
        click(home, R.id.home_play_pause_img);
        waitUntil("playing", 5000, () -> PlayerManager.getInstance().isPlaying());
        // the host: another app takes the sound for good
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The listener of the most recent focus request gets a permanent loss, and the player
        // stops before the next line checks it.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(PlayerManager.getInstance().isPlaying());
        click(home, R.id.home_play_pause_img);
        waitUntil("playing again", 5000, () -> PlayerManager.getInstance().isPlaying());
    }

    @Test
    public void previousAndNextAtTheListEndsAndTheLoopButton() {
        HomeActivity home = startApp();
        // what the playlist screen's play does with the built-in list (one track)
        PlayerManager.getInstance().playPlayList(LocalTrackMgr.getInstance().queryTrack("1"));
        // Gives the main looper 100 ms to apply the new list before the buttons are pressed.
        idle(100);
        click(home, R.id.home_play_previous_img);
        assertEquals("当前是第一首曲目", ShadowToast.getTextOfLatestToast());
        click(home, R.id.home_play_next_img);
        assertEquals("当前是最后一首曲目", ShadowToast.getTextOfLatestToast());

        click(home, R.id.home_play_cycle_img);
        assertEquals("循环播放", ShadowToast.getTextOfLatestToast());
        assertTrue(PlayerManager.getInstance().isAutoNext());
        assertEquals(R.mipmap.home_repeat_on, icon(home, R.id.home_play_cycle_img));
        // While looping is on, the time button cannot be clicked.
        assertFalse(home.findViewById(R.id.home_play_time_img).isClickable());
        int toasts = ShadowToast.shownToastCount();
        click(home, R.id.home_play_next_img);
        // With loop on, next at the end of the list shows no new toast, so the toast count stays
        // the same.
        assertEquals("loop on: next wraps instead of saying so", toasts, ShadowToast.shownToastCount());

        click(home, R.id.home_play_cycle_img);
        assertEquals("取消循环播放", ShadowToast.getTextOfLatestToast());
        assertFalse(PlayerManager.getInstance().isAutoNext());
        assertEquals(R.mipmap.home_repeat, icon(home, R.id.home_play_cycle_img));
        assertTrue(home.findViewById(R.id.home_play_time_img).isClickable());
    }

    @Test
    public void pauseSavesTheLastTrackOrListAndTheNextStartRestoresIt() throws Exception {
        ActivityController<HomeActivity> home = startHome();
        home.pause();
        // With the restored single track current, pausing stores its id under last_track_id.
        assertEquals("1", PreferenceUtils.getInstance().getString("last_track_id", null));
        home.resume();
        PlayerManager.getInstance().playPlayList(LocalTrackMgr.getInstance().queryTrack("1"));
        home.pause();
        // Once a list is playing, pausing stores the list id and clears last_track_id.
        assertEquals("1", PreferenceUtils.getInstance().getString("last_list_id", null));
        assertEquals(null, PreferenceUtils.getInstance().getString("last_track_id", null));

        // the next start, in a new process
        PlayerManager.getInstance().pause();
        // The static instance field is set to null, so the next getInstance builds a new
        // PlayerManager, as a new process would; the old one is paused first.
        Field player = PlayerManager.class.getDeclaredField("instance");
        player.setAccessible(true);
        player.set(null, null);
        HomeActivity next = startApp();
        // The restored list shows its name with the position, here track 1 of 1.
        assertEquals("默认列表(1/1)", text(next, R.id.home_play_listName_img));
        assertEquals("平静", text(next, R.id.home_play_name));
    }

    @Test
    public void durationFormatterShowsMinutesOrHours() {
        assertEquals("0:00", DurationFormatter.formatDuration(app, 0));
        assertEquals("1:30", DurationFormatter.formatDuration(app, 90));
        // 59 seconds is shown as 1:00, not 0:59.
        assertEquals("1:00", DurationFormatter.formatDuration(app, 59));
        // 3725 s is 1 h, 2 min and 5 s, so the result is 1:02:05.
        assertEquals("1:02:05", DurationFormatter.formatDuration(app, 3725));
    }

    /** The start as startApp does it, keeping the home screen's controller. */
    private ActivityController<HomeActivity> startHome() {
        // The welcome screen starts HomeActivity; its intent is captured and built into a
        // controller that the test can pause and resume.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent next = waitForStartedActivity(HomeActivity.class, 10000);
        return Robolectric.buildActivity(HomeActivity.class, next).setup();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the shown drawable was created from, as Robolectric's shadow records
     * it.
     */
    static int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
