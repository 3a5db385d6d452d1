/*
 * Tests the sleep timer: the home clock button opens SettingTimeActivity, whose popup starts
 * TimerTaskService with EXTRA_TIME in seconds, and playback pauses when the countdown ends. The
 * service is driven through a ServiceController. The tests mark it running in the shadow
 * ActivityManager, since the screens read that list to choose the clock icon and the popup's start
 * or cancel mode. Time moves by idling the main looper for a number of seconds, which runs the
 * countdown's scheduled work.
 */
package com.velvabex.sleepjane;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvabex.sleepjane.model.LongValue;
import com.velvabex.sleepjane.service.TimerTaskService;
import com.velvabex.sleepjane.service.player.PlayerManager;
import com.velvabex.sleepjane.ui.activity.home.HomeActivity;
import com.velvabex.sleepjane.ui.activity.home.SettingTimeActivity;
import com.velvabex.sleepjane.widget.TimePicker;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sleep timer: the home screen's clock, the timer popup, TimerTaskService and the pause at the end. */
public class SleepTimerTest extends AppTestBase {

    @Test
    public void timerFromHomeClockCountsDownAndPausesPlayback() throws Exception {
        HomeActivity home = startApp();
        home.findViewById(R.id.home_play_pause_img).performClick();
        waitUntil("playback", 5000, () -> PlayerManager.getInstance().isPlaying());
        idle(0);

        open(home);
        View popup = popup();
        TimePicker hours = popup.findViewById(R.id.time_hour);
        TimePicker minutes = popup.findViewById(R.id.time_minute);
        assertEquals("01", hours.getSelected());
        assertEquals("30", minutes.getSelected());
        assertEquals("开始计时", text(popup, R.id.start_text));
        hours.setSelected("00");
        minutes.setSelected("02");
        popup.findViewById(R.id.start_text).performClick();

        // Other services may have been started first, so the list is searched for the timer.
        Intent start = nextStartedTimer();
        assertEquals(120, start.getLongExtra(TimerTaskService.EXTRA_TIME, 0));
        ServiceController<TimerTaskService> timer =
                Robolectric.buildService(TimerTaskService.class, start).create().startCommand(0, 1);
        // Built by Robolectric rather than the system, so the running state has to be set by hand.
        setTimerRunning(true);
        advance(30);

        home.onWindowFocusChanged(true);
        assertEquals(R.mipmap.home_clock_on, imageOf(home, R.id.home_play_time_img));
        assertFalse(home.findViewById(R.id.home_play_cycle_img).isClickable());

        open(home);
        popup = popup();
        // At 31 s, 89 s remain, shown as 0 hours and 1 minute.
        advance(1);
        assertEquals("取消计时", text(popup, R.id.start_text));
        assertEquals(View.VISIBLE, popup.findViewById(R.id.time_end_lly).getVisibility());
        assertEquals("0", text(popup, R.id.time_end_hour_txt));
        assertEquals("1", text(popup, R.id.time_end_minute_txt));
        assertTrue(PlayerManager.getInstance().isPlaying());

        // 126 s have now passed, beyond the 120 s countdown.
        advance(95);
        assertFalse(PlayerManager.getInstance().isPlaying());
        assertTrue(shadowOf(timer.get()).isStoppedBySelf());

        // Once the service is off the running list, the home screen returns to the plain clock and
        // a clickable cycle button.
        setTimerRunning(false);
        home.onWindowFocusChanged(true);
        assertEquals(R.mipmap.home_clock, imageOf(home, R.id.home_play_time_img));
        assertTrue(home.findViewById(R.id.home_play_cycle_img).isClickable());
    }

    @Test
    public void aSecondStartReplacesTheRunningCountdown() throws Exception {
        HomeActivity home = startApp();
        home.findViewById(R.id.home_play_pause_img).performClick();
        waitUntil("playback", 5000, () -> PlayerManager.getInstance().isPlaying());
        ServiceController<TimerTaskService> timer = Robolectric.buildService(TimerTaskService.class,
                new Intent(app, TimerTaskService.class).putExtra(TimerTaskService.EXTRA_TIME, 60L)).create().startCommand(0, 1);
        setTimerRunning(true);
        timer.withIntent(new Intent(app, TimerTaskService.class).putExtra(TimerTaskService.EXTRA_TIME, 600L)).startCommand(0, 2);
        advance(120);
        assertTrue(PlayerManager.getInstance().isPlaying());
        assertFalse(shadowOf(timer.get()).isStoppedBySelf());
        timer.destroy();
        advance(600);
        assertTrue("nothing counts on after the service ends", PlayerManager.getInstance().isPlaying());
    }

    @Test
    public void cancelStopsTheRunningTimer() {
        HomeActivity home = startApp();
        setTimerRunning(true);
        ActivityController<SettingTimeActivity> screen = open(home);
        View popup = popup();
        assertEquals(View.GONE, popup.findViewById(R.id.time_start_lly).getVisibility());
        popup.findViewById(R.id.start_text).performClick();
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(TimerTaskService.class.getName(), stopped.getComponent().getClassName());
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void remainingTimeShowsHoursWithinADayAndZeroAtTheEnd() {
        HomeActivity home = startApp();
        setTimerRunning(true);
        open(home);
        View popup = popup();
        EventBus.getDefault().post(new LongValue((86400L + 2 * 3600 + 5 * 60) * 1000));
        assertEquals("2", text(popup, R.id.time_end_hour_txt));
        assertEquals("5", text(popup, R.id.time_end_minute_txt));
        EventBus.getDefault().post(new LongValue(0));
        assertEquals("0", text(popup, R.id.time_end_hour_txt));
        assertEquals("0", text(popup, R.id.time_end_minute_txt));
    }

    /** Clicks the home screen's clock and opens the timer screen it starts, with its popup. */
    private ActivityController<SettingTimeActivity> open(HomeActivity home) {
        home.findViewById(R.id.home_play_time_img).performClick();
        // Waits up to 2000 ms for the started SettingTimeActivity intent, since the click may
        // start it later.
        Intent intent = waitForStartedActivity(SettingTimeActivity.class, 2000);
        ActivityController<SettingTimeActivity> screen =
                Robolectric.buildActivity(SettingTimeActivity.class, intent).setup();
        // The timer popup is read only after the screen gains window focus.
        screen.windowFocusChanged(true);
        return screen;
    }

    private View popup() {
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    private Intent nextStartedTimer() {
        Intent intent;
        do {
            // Drains started services until it reaches TimerTaskService or the list runs out.
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && !TimerTaskService.class.getName().equals(intent.getComponent().getClassName()));
        if (intent == null) throw new AssertionError("TimerTaskService was not started");
        return intent;
    }

    /** The host's part: the system lists the timer service as running while it runs. */
    private void setTimerRunning(boolean running) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, TimerTaskService.class);
        // An empty list tells the screens that the timer is not running.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(
                running ? Collections.singletonList(info) : Collections.<ActivityManager.RunningServiceInfo>emptyList());
    }

    private static void advance(int seconds) {
        // Moves the main looper's clock forward and runs everything that falls due, including the
        // countdown's ticks.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int imageOf(HomeActivity home, int id) {
        // The resource id the ImageView's drawable came from, so icons can be compared by id.
        return shadowOf(((ImageView) home.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
