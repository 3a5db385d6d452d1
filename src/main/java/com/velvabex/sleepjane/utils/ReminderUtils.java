/*
 * Schedules daily sleep (type 1) and wake (type 2) reminders with AlarmManager and, as the
 * receiver those alarms target, handles them when they fire. setAlarm stores the settings under
 * "hour"+type and "minute"+type and turns the sleep lead time into a clock time. It then hands an
 * epoch time to scheduleAlarm, which replaces any pending alarm for that type. onReceive
 * dispatches on the "requestCode" extra: dismiss cancels all notifications, and snooze re-arms the
 * sleep alarm 20 minutes later. A fired alarm posts its reminder through NotificationUtil and
 * calls setAlarm again; id 9 stops playback instead.
 */
package com.velvabex.sleepjane.utils;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;

import com.sum.xlog.core.XLog;
import com.velvabex.sleepjane.MyApp;
import com.velvabex.sleepjane.R;
import com.velvabex.sleepjane.service.player.PlayerManager;

import java.util.Calendar;
import java.util.Date;

/**
 * 提醒时间工具类
 */
public class ReminderUtils extends BroadcastReceiver {

    /**
     * 根据设置初始化定时任务
     */
    public static void setupAlarms() {
        // Only reminders switched on in preferences are armed. Disabled ones are left as they are,
        // not cancelled.
        if (PreferenceUtils.getInstance().getBoolean("morning_notify", false)) {
            setAlarm(true, PreferenceUtils.getInstance().getInt("hour2", 7), PreferenceUtils.getInstance().getInt("minute2", 0), 2);
        }

        if (PreferenceUtils.getInstance().getBoolean("sleep_notify", false)) {
            // hour1 and minute1 hold the lead time before wake-up, not a clock time; setAlarm
            // converts them.
            setAlarm(true, PreferenceUtils.getInstance().getInt("hour1", 7), PreferenceUtils.getInstance().getInt("minute1", 30), 1);
        }
    }

    /**
     * @param enabled 是否开启
     * @param hour 时
     * @param minute 分
     * @param type 睡眠闹钟或者起床闹钟
     */
    public static void setAlarm(boolean enabled, int hour, int minute, int type) {
        if (enabled) {
            // The raw input is stored before type 1 is converted, so a later onReceive reads the
            // lead time back and repeats the conversion.
            PreferenceUtils.getInstance().putInt("hour" + type, hour);
            PreferenceUtils.getInstance().putInt("minute" + type, minute);
            //睡眠闹钟：由起床时间减去设定的时长得出提醒时间
            if (type == 1) {
                // Type 1 hour and minute are a lead time before wake-up. With wake 7:00 and lead
                // 7:30, minute_ is 0+60-30=30, so minute is 30; hour is 7+23-7=23, then
                // (30/60+23)%24 gives 23, firing at 23:30.
                int minute_ = PreferenceUtils.getInstance().getInt("minute2", 30) + 60 - minute;
                minute = minute_ % 60;
                hour = PreferenceUtils.getInstance().getInt("hour2", 7) + 23 - hour;
                // The borrowed hour (23 instead of 24) is given back by minute_/60 when no borrow
                // was needed; the sum is taken modulo 24, so a reminder in the hour after midnight
                // is hour 0 of today, not 24 (tomorrow).
                hour = (minute_ / 60 + hour) % 24;
            }
            // The Calendar starts at the current moment, so today's date is kept and the seconds
            // are zeroed. A time already past is moved to the next day in scheduleAlarm.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            //闹钟设定
            scheduleAlarm(true, calendar.getTimeInMillis(), type);
        } else {
            // Disabling only cancels the pending alarm; the stored hour and minute remain.
            scheduleAlarm(false, 0, type);
        }
    }

    private static void scheduleAlarm(boolean enabled, long timeToInfoLong, int notificationId) {
        Intent vIntent = new Intent(MyApp.getContext(), ReminderUtils.class);
        vIntent.putExtra("requestCode", 4096);
        vIntent.putExtra("notificationId", notificationId);

        AlarmManager vAlarmManager = (AlarmManager) MyApp.getContext().getSystemService(Context.ALARM_SERVICE);
        // The request code 4096|notificationId is 4097 for sleep and 4098 for wake, built on an
        // identical intent. Each type therefore maps to one PendingIntent: the cancel below
        // removes the alarm set before, and the snooze reuses the sleep slot.
        PendingIntent vActionIntent = PendingIntent.getBroadcast(MyApp.getContext(), 4096 | notificationId, vIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        vAlarmManager.cancel(vActionIntent);

        if (enabled) {
            // One day is added once. For example, a time of 23:30 computed at 23:45 fires at 23:30
            // the next day.
            if (timeToInfoLong < System.currentTimeMillis()) {
                timeToInfoLong += DateUtils.DAY_IN_MILLIS;
            }
            Log.d("ReminderUtils", String.format("=== 提醒时间 %s, 当前时间 %d===", DateUtil.formatDate(timeToInfoLong, "yyyy-MM-dd hh-mm"),
                    System.currentTimeMillis()));
            // From KitKat on, set may be deferred by the system, so setExact is used there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                vAlarmManager.setExact(AlarmManager.RTC_WAKEUP, timeToInfoLong, vActionIntent);
            } else {
                vAlarmManager.set(AlarmManager.RTC_WAKEUP, timeToInfoLong, vActionIntent);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        XLog.log("ReminderUtils", "=== 收到计时任务 ===");
        // Broadcasts without a requestCode extra are ignored.
        if (intent == null || !intent.hasExtra("requestCode")) {
            return;
        }

        int requestCode = intent.getIntExtra("requestCode", 4096);
        int notificationId = intent.getIntExtra("notificationId", 1);

        // 16384 is the 0x4000 extra set by NotificationUtil.createDismissIntent.
        if (requestCode == 16384) {
            //解除通知栏信息(消除)
            NotificationManager vNotificationManager = (NotificationManager) MyApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            vNotificationManager.cancelAll();
        } else if (requestCode == 8192) {
            //稍后提醒
            if (notificationId == 1) {
                XLog.log("ReminderUtils", "=== 睡觉闹钟---稍后提醒 ===");
                PreferenceUtils.getInstance().putInt("last_count", PreferenceUtils.getInstance().getInt("last_count", 0) + 1);
                NotificationManager vNotificationManager = (NotificationManager) MyApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                vNotificationManager.cancel(1);
                // This uses the sleep alarm's PendingIntent, so the daily alarm is replaced by one
                // 20 minutes (1,200,000 ms) from now. When that alarm fires, the type 1 branch
                // calls setAlarm and the daily time is restored.
                scheduleAlarm(true, System.currentTimeMillis() + 20 * 60 * 1000, notificationId);
            }
        } else {
            //睡眠任务
            if (notificationId == 1) {
                int hour = PreferenceUtils.getInstance().getInt("hour" + notificationId, 7);
                int minute = PreferenceUtils.getInstance().getInt("minute" + notificationId, 30);
                //新的一天重置稍后提醒次数
                String lastDate = PreferenceUtils.getInstance().getString("last_notification_date", "");
                String currentDate = DateUtil.formatDate(new Date().getTime(), "yyyy-MM-dd");
                if (!currentDate.equals(lastDate)) {
                    PreferenceUtils.getInstance().putInt("last_count", 0);
                    PreferenceUtils.getInstance().putString("last_notification_date", currentDate);
                }
                XLog.log("ReminderUtils", "=== 睡觉闹钟 ===");

                if (PreferenceUtils.getInstance().getBoolean("sleep_notify", true)) {
                    NotificationUtil.showSleepReminder(MyApp.getContext(), notificationId);
                }

                // Re-arms the daily alarm from the stored lead time; scheduleAlarm moves a time
                // earlier than now to the next day.
                setAlarm(true, hour, minute, notificationId);
            } else if (notificationId == 2) {
                //起床任务
                int hour = PreferenceUtils.getInstance().getInt("hour" + notificationId, 7);
                int minute = PreferenceUtils.getInstance().getInt("minute" + notificationId, 30);
                // morning_day counts the wake reminders shown, starting at 1. It fills the format
                // argument of morning_notify_text and is incremented after each wake reminder.
                int count_day = PreferenceUtils.getInstance().getInt("morning_day", 1);
                NotificationUtil.showWakeReminder(MyApp.getContext(), 2, context.getString(R.string.morning_notify_text, count_day),
                        context.getString(R.string.morning_notify_title));

                PreferenceUtils.getInstance().putInt("morning_day", count_day + 1);

                XLog.log("ReminderUtils", "=== 起床闹钟 ===");

                setAlarm(true, hour, minute, notificationId);
            } else if (notificationId == 9) {
                //停止播放
                PlayerManager.getInstance().stopPlayback();
            }
        }
    }
}
