/*
 * Robolectric tests for the sleep and wake reminders. They cover the reminder screen opened from
 * MineActivity, the alarms ReminderUtils arms in the shadow AlarmManager, and the notifications
 * posted when those alarms are replayed. Each test seeds the preference keys: hour2/minute2 hold
 * the wake time and hour1/minute1 the lead before it. Each then acts through the UI or
 * ReminderUtils.setAlarm and reads back the scheduled alarms. An alarm's kind is read from its
 * "notificationId" extra: 1 for the sleep alarm and 2 for the wake alarm.
 */
package com.velvabex.sleepjane;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.velvabex.sleepjane.service.player.PlayerManager;
import com.velvabex.sleepjane.service.player.PlayerService;
import com.velvabex.sleepjane.ui.activity.SettingAlarmActivity;
import com.velvabex.sleepjane.ui.activity.WelcomeActivity;
import com.velvabex.sleepjane.ui.activity.home.MineActivity;
import com.velvabex.sleepjane.utils.DateUtil;
import com.velvabex.sleepjane.utils.PreferenceUtils;
import com.velvabex.sleepjane.utils.ReminderUtils;
import com.velvabex.sleepjane.widget.TimePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sleep and wake reminder screen and the alarms ReminderUtils schedules and receives. */
public class ReminderTest extends AppTestBase {
    /**
     * Milliseconds in a minute, used for the trigger-time bounds below.
     */
    private static final long MINUTE = 60 * 1000L;

    /**
     * The first visit shows a hint dialog, and its negative button stores alarm_use_hint as false.
     * The popup is preset from hour1/minute1 to 08:15. Saving 01:30 against a 7:00 wake time arms
     * the sleep alarm at 7:00 − 1:30 = 5:30.
     */
    @Test
    public void reminderScreenSchedulesSleepAlarmAtWakeTimeLessLeadTime() throws Exception {
        prefs().putInt("hour2", 7);
        prefs().putInt("minute2", 0);
        prefs().putInt("hour1", 8);
        prefs().putInt("minute1", 15);
        ActivityController<SettingAlarmActivity> screen = openReminderScreen(R.id.me_alarm_rrl);
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        ((AlertDialog) hint).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the click's work run on the main looper before the dialog state is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(hint.isShowing());
        assertFalse(prefs().getBoolean("alarm_use_hint", true));

        // Focus is given before the latest popup is read, as pickAndSave also does.
        screen.windowFocusChanged(true);
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("08", ((TimePicker) popup.findViewById(R.id.time_hour)).getSelected());
        assertEquals("15", ((TimePicker) popup.findViewById(R.id.time_minute)).getSelected());
        pickAndSave(screen, "设置睡眠时长", "01", "30");
        assertEquals(1, prefs().getInt("hour1", 0));
        assertEquals(30, prefs().getInt("minute1", 0));
        assertAlarm(onlyAlarm(), 1, 5, 30);
        // Replaying the sleep alarm posts notification 1.
        fire(onlyAlarm());
        assertEquals("该睡觉了", notifications().getNotification(1).extras.getString(Notification.EXTRA_TITLE));

        // With alarm_use_hint now false, a second visit opens no new dialog, so the latest dialog
        // is still the first one.
        openReminderScreen(R.id.me_alarm_rrl);
        assertEquals(hint, ShadowDialog.getLatestDialog());
    }

    /**
     * Each way of leaving without saving (popup cancel, the background view, back) finishes the
     * screen and writes 7 into hour1. It also arms the sleep alarm at 23:30, a 7:30 lead before
     * the 7:00 wake time.
     */
    @Test
    public void cancelBackgroundAndBackScheduleTheDefaultLeadTime() {
        prefs().putBoolean("alarm_use_hint", false);
        prefs().putInt("hour2", 7);
        prefs().putInt("minute2", 0);
        // 0 in this list stands for the back key rather than a view id.
        int[] closers = {R.id.cancel, R.id.background_view, 0};
        for (int id : closers) {
            // Disarms the previous pass's sleep alarm so that onlyAlarm sees one alarm per pass.
            ReminderUtils.setAlarm(false, 0, 0, 1);
            // A value other than 7, so the later check proves that closing rewrote hour1.
            prefs().putInt("hour1", 2);
            ActivityController<SettingAlarmActivity> screen = openReminderScreen(R.id.me_alarm_rrl);
            screen.windowFocusChanged(true);
            if (id == 0) screen.get().onBackPressed();
            else if (id == R.id.cancel) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
            else screen.get().findViewById(id).performClick();
            assertTrue(screen.get().isFinishing());
            assertEquals(7, prefs().getInt("hour1", 0));
            assertAlarm(onlyAlarm(), 1, 23, 30);
        }
    }

    @Test
    public void alarmIsAtTheNextTimeToCome() {
        // A time one minute past has already gone today, so the alarm must land almost a day
        // ahead. Two minutes later it must land within the next three minutes.
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, -1);
        ReminderUtils.setAlarm(true, soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE), 2);
        long at = onlyAlarm().triggerAtTime;
        assertTrue(at - System.currentTimeMillis() > 23 * 60 * MINUTE);
        soon.add(Calendar.MINUTE, 3);
        ReminderUtils.setAlarm(true, soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE), 2);
        at = onlyAlarm().triggerAtTime;
        assertTrue(at - System.currentTimeMillis() < 3 * MINUTE);

        // Wake 7:30 less 7:00 is 0:30: set at 0:10 (in a zone where it is 0:10 now) it is today.
        TimeZone original = TimeZone.getDefault();
        // The offset puts the local time at 0:10 now. If UTC time of day is 23:00, the offset is
        // (0:10 − 23:00) mod 24 h = 1:10. Past half a day it becomes negative: 18:10 turns into
        // −5:50, keeping the zone within ±12 h.
        long day = 24 * 60 * MINUTE;
        long offset = ((10 * MINUTE - System.currentTimeMillis() % day) % day + day) % day;
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "h0010"));
        try {
            prefs().putInt("hour2", 7);
            prefs().putInt("minute2", 30);
            // Disarms the wake alarm left from above so that only the sleep alarm remains.
            ReminderUtils.setAlarm(false, 0, 0, 2);
            // 7:30 less 7:00 gives 0:30, twenty minutes after the local 0:10, so the alarm falls
            // today.
            ReminderUtils.setAlarm(true, 7, 0, 1);
            assertAlarm(onlyAlarm(), 1, 0, 30);
        } finally {
            // Restores the default zone even on failure, so later tests read normal local times.
            TimeZone.setDefault(original);
        }
    }

    /**
     * Firing the sleep alarm resets last_count from 5 to 0 and stores today's date. It also
     * re-arms tomorrow's 5:30. Each of two snoozes bumps last_count, removes the notification and
     * arms a single alarm 20 minutes ahead. After the second snooze, the first action becomes
     * dismiss.
     */
    @Test
    public void sleepAlarmSnoozesTwiceThenOffersDismiss() throws Exception {
        prefs().putInt("hour2", 7);
        prefs().putInt("minute2", 0);
        prefs().putInt("last_count", 5);
        ReminderUtils.setAlarm(true, 1, 30, 1);
        fire(onlyAlarm());
        Notification sleep = notifications().getNotification(1);
        assertEquals("该睡觉了", sleep.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("放下手机，早点休息吧", sleep.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(today(), prefs().getString("last_notification_date", ""));
        assertEquals(0, prefs().getInt("last_count", -1));
        assertEquals("稍后提醒", sleep.actions[0].title.toString());
        assertEquals("立即睡觉", sleep.actions[1].title.toString());
        assertAlarm(onlyAlarm(), 1, 5, 30);

        for (int snooze = 1; snooze <= 2; snooze++) {
            long before = System.currentTimeMillis();
            send(notifications().getNotification(1).actions[0].actionIntent);
            assertEquals(snooze, prefs().getInt("last_count", 0));
            assertNull(notifications().getNotification(1));
            long at = onlyAlarm().triggerAtTime;
            // The window spans the send, so the 20 minutes are counted from a moment during it.
            assertTrue(at >= before + 20 * MINUTE && at <= System.currentTimeMillis() + 20 * MINUTE);
            fire(onlyAlarm());
            // Replaying the snooze alarm re-arms the regular 5:30 sleep alarm as the only alarm.
            assertAlarm(onlyAlarm(), 1, 5, 30);
        }
        Notification last = notifications().getNotification(1);
        assertEquals("忽略", last.actions[0].title.toString());
        // The second action opens WelcomeActivity; the first then clears every notification.
        send(last.actions[1].actionIntent);
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        send(last.actions[0].actionIntent);
        assertEquals(0, notifications().getAllNotifications().size());
    }

    @Test
    public void wakeReminderSetOnMineFiresMovesTheSleepReminderAndIsReArmedAtStart() throws Exception {
        prefs().putBoolean("alarm_use_hint", false);
        // Saving 06:45 on the wake screen turns morning_notify on and arms wake alarm 2.
        pickAndSave(openReminderScreen(R.id.me_wake_rrl), "设置起床时间", "06", "45");
        assertTrue(prefs().getBoolean("morning_notify", false));
        assertAlarm(onlyAlarm(), 2, 6, 45);
        fire(onlyAlarm());
        Notification wake = notifications().getNotification(2);
        assertEquals("起床啦", wake.extras.getString(Notification.EXTRA_TITLE));
        // The first wake notification reports day 1 and advances morning_day to 2.
        assertEquals("早上好！这是你坚持早睡早起的第1天",
                wake.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(2, prefs().getInt("morning_day", 0));
        assertAlarm(onlyAlarm(), 2, 6, 45);
        send(wake.contentIntent);
        assertEquals(0, notifications().getAllNotifications().size());

        // A lead of 8:15 before 6:45 puts the sleep alarm at 22:30 of the previous day.
        pickAndSave(openReminderScreen(R.id.me_alarm_rrl), "设置睡眠时长", "08", "15");
        assertSleepAndWakeAlarms(22, 30, 6, 45);
        // With both alarms disarmed, starting the app must arm both again from the preferences.
        ReminderUtils.setAlarm(false, 0, 0, 1);
        ReminderUtils.setAlarm(false, 0, 0, 2);
        startApp();
        assertSleepAndWakeAlarms(22, 30, 6, 45);
    }

    @Test
    public void stopAlarmEndsPlayback() throws Exception {
        startApp();
        PlayerManager.getInstance().togglePlayPause();
        waitUntil("playback", 5000, () -> PlayerManager.getInstance().isPlaying());
        // A broadcast with these extras, sent straight to ReminderUtils, must stop PlayerService.
        app.sendBroadcast(new Intent(app, ReminderUtils.class)
                .putExtra("requestCode", 4096).putExtra("notificationId", 9));
        ShadowLooper.idleMainLooper();
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(PlayerService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void startReschedulesTheRemindersThatAreOn() {
        // Both reminders are on. A 0:45 lead before the 6:45 wake time gives a sleep alarm at
        // 6:00.
        prefs().putBoolean("morning_notify", true);
        prefs().putInt("hour2", 6);
        prefs().putInt("minute2", 45);
        prefs().putBoolean("sleep_notify", true);
        prefs().putInt("hour1", 0);
        prefs().putInt("minute1", 45);
        startApp();
        assertSleepAndWakeAlarms(6, 0, 6, 45);
    }

    /** 我的 → 睡眠提醒 or 起床提醒. */
    private ActivityController<SettingAlarmActivity> openReminderScreen(int row) {
        // The screen is built from the intent MineActivity started, so any extras the row puts on
        // it reach SettingAlarmActivity.
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        click(mine, row);
        Intent opened = shadowOf(mine).getNextStartedActivity();
        assertEquals(SettingAlarmActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(SettingAlarmActivity.class, opened).setup();
    }

    /** The popup has the title; the time is picked and saved, which closes the screen. */
    private void pickAndSave(ActivityController<SettingAlarmActivity> screen, String title, String hour, String minute) {
        // The popup is read only after the screen gains window focus.
        screen.windowFocusChanged(true);
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(title, ((TextView) popup.findViewById(R.id.alarm_title)).getText().toString());
        ((TimePicker) popup.findViewById(R.id.time_hour)).setSelected(hour);
        ((TimePicker) popup.findViewById(R.id.time_minute)).setSelected(minute);
        popup.findViewById(R.id.save).performClick();
        assertTrue(screen.get().isFinishing());
    }

    /** Exactly two alarms are armed: the sleep one and the wake one, at the given times. */
    private void assertSleepAndWakeAlarms(int sleepHour, int sleepMinute, int wakeHour, int wakeMinute) {
        // Fails on any count but two, then checks each alarm by its notificationId.
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms().getScheduledAlarms();
        assertEquals(2, alarms.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            if (typeOf(alarm) == 1) assertAlarm(alarm, 1, sleepHour, sleepMinute);
            else assertAlarm(alarm, 2, wakeHour, wakeMinute);
        }
    }

    /** What the system does when an alarm is due: the broadcast reaches ReminderUtils. */
    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        // Replays the PendingIntent that AlarmManager would send.
        send(alarm.operation);
    }

    /**
     * Runs the looper so the receiver has handled the intent before anything is asserted.
     */
    private static void send(PendingIntent intent) throws Exception {
        intent.send();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Fails unless exactly one alarm is armed, which also shows that a new alarm replaced the old
     * one.
     */
    private ShadowAlarmManager.ScheduledAlarm onlyAlarm() {
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        return scheduled.get(0);
    }

    /** The alarm is exact, for the given type, at the next hour:minute to come within a day. */
    private static void assertAlarm(ShadowAlarmManager.ScheduledAlarm alarm, int type, int hour, int minute) {
        // Requires an RTC_WAKEUP alarm within (now, now + 24 h] whose local hour:minute matches.
        // The times are compared as "h:m" strings so a failure shows both values.
        assertEquals(type, typeOf(alarm));
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        long now = System.currentTimeMillis();
        assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + 24 * 60 * MINUTE);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(hour + ":" + minute, at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
    }

    /**
     * Takes the notificationId extra of the alarm's saved intent, or −1 when it is absent.
     */
    private static int typeOf(ShadowAlarmManager.ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent().getIntExtra("notificationId", -1);
    }

    /**
     * Same pattern as the stored last_notification_date, so the two strings can be compared.
     */
    private static String today() {
        return DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    private static PreferenceUtils prefs() {
        return PreferenceUtils.getInstance();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
