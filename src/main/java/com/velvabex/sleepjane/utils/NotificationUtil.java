/*
 * Posts three kinds of notification: a sleep reminder with snooze or dismiss actions plus a "now"
 * action, a wake reminder, and an ongoing playback bar. The reminder actions are broadcast
 * PendingIntents to ReminderUtils. Their "requestCode" extra (0x4000 for dismiss, 0x2000 for
 * snooze) selects the branch in ReminderUtils.onReceive. The player buttons send media key events
 * to MediaButtonCenter. The sleep reminder reads the "last_count" snooze counter, which
 * ReminderUtils raises and resets.
 */
package com.velvabex.sleepjane.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;
import android.widget.RemoteViews;

import com.sum.xlog.core.XLog;
import com.velvabex.sleepjane.ui.activity.home.HomeActivity;
import com.velvabex.sleepjane.R;
import com.velvabex.sleepjane.service.player.MediaButtonCenter;
import com.velvabex.sleepjane.service.player.PlayerManager;
import com.velvabex.sleepjane.ui.activity.WelcomeActivity;

/**
 * 通知栏使用工具类
 */
public class NotificationUtil {
    /**
     * The extra 0x4000 equals 16384, the value onReceive treats as dismiss; that branch cancels
     * all of the app's notifications. Request code 0x4000 keeps this PendingIntent separate from
     * the snooze and alarm ones.
     */
    private static PendingIntent createDismissIntent(Context pContext) {
        Intent oAlarmIntent = new Intent(pContext, ReminderUtils.class);
        Bundle vBundle = new Bundle();
        vBundle.putInt("requestCode", 0x4000);
        oAlarmIntent.putExtras(vBundle);
        return PendingIntent.getBroadcast(pContext, 0x4000, oAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent createMediaButtonIntent(Context context, Intent intent, int keyCode) {
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // The key code is the request code so play/pause and stop get separate PendingIntents;
        // with the same request code FLAG_UPDATE_CURRENT would overwrite the key event extra of
        // the first.
        // Each PendingIntent gets its own copy, as both buttons are made from one intent.
        return PendingIntent.getBroadcast(context, keyCode, new Intent(intent), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 发送提示通知
     * @param context 上下文
     * @param notifId 发送通知的id
     */
    public static void showSleepReminder(Context context, int notifId) {
        // A null context posts nothing.
        if (null == context) {
            return;
        }
        String strContent = context.getString(R.string.sleep_notify_text);
        String strTicker = context.getString(R.string.sleep_notify_title);
        NotificationUtil.showSleepNotification(context, notifId, strContent, strTicker);
    }

    /**
     * 发送起床通知
     * @param pContext 上下文
     * @param pNotifId 发送通知的id
     * @param pStrContent 发送通知的内容
     * @param pStrTicker 发送通知的标题
     */
    public static void showWakeReminder(Context pContext, int pNotifId, String pStrContent, String pStrTicker) {
        XLog.log("NotificationUtil", "=== 准备发起起床通知 ===");
        NotificationManager notifimanager = (NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Tapping the body fires the dismiss broadcast instead of opening an activity. The sound
        // comes from the wake_chime raw resource through an android.resource URI, while vibration
        // and lights use the system defaults.
        Notification notification = new NotificationCompat.Builder(pContext).setContentText(pStrContent).setContentTitle(pStrTicker)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(pStrContent)).setWhen(System.currentTimeMillis()).setFullScreenIntent(null, true).setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                .setSound(Uri.parse("android.resource://" + pContext.getPackageName() + "/" + R.raw.wake_chime)).setContentIntent(createDismissIntent(pContext))
                .setAutoCancel(true).setSmallIcon(R.mipmap.ic_launcher).setLargeIcon(BitmapFactory.decodeResource(pContext.getResources(), R.mipmap.ic_launcher))
                .build();
        notifimanager.notify(pNotifId, notification);
    }

    public static void showPlayNotification(Context context, int notifId) {
        RemoteViews notifView = new RemoteViews(context.getPackageName(), R.layout.notification_play);
        // The texts and the play/pause icon reflect the player at call time. Calling again with
        // the same notifId replaces the notification and refreshes them.
        notifView.setTextViewText(R.id.notification_track_name, PlayerManager.getInstance().getCurrentTrack().description);
        notifView.setTextViewText(R.id.notification_track_cat, PlayerManager.getInstance().getCurrentTrack().name);

        // Shows the pause icon while playing and the play icon otherwise.
        notifView.setImageViewResource(R.id.notification_play_btn, PlayerManager.getInstance().isPlaying() ? R.mipmap.lockplayer_pause : R.mipmap.lockplayer_play);
        notifView.setImageViewResource(R.id.notification_track_icon, R.mipmap.ic_launcher);

        ComponentName cn = new ComponentName(context.getPackageName(), MediaButtonCenter.class.getName());
        Intent mediaIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaIntent.setComponent(cn);

        notifView.setOnClickPendingIntent(R.id.notification_play_btn, createMediaButtonIntent(context, mediaIntent, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        notifView.setOnClickPendingIntent(R.id.notification_close_btn, createMediaButtonIntent(context, mediaIntent, KeyEvent.KEYCODE_MEDIA_STOP));

        NotificationManager notifimanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // CLEAR_TOP together with SINGLE_TOP brings an existing HomeActivity forward instead of
        // stacking a new one.
        PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(context, HomeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        Notification notification = new NotificationCompat.Builder(context).build();
        notification.contentView = notifView;
        notification.contentIntent = pi;
        notification.icon = R.mipmap.ic_launcher;
        // FLAG_NO_CLEAR keeps the bar from being removed by clear-all; it goes away only when it
        // is cancelled.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification.priority = Notification.PRIORITY_HIGH;
        }
        notifimanager.notify(notifId, notification);//显示通知
    }

    /**
     * 发送睡眠通知
     * @param pContext 上下文
     * @param pNotifId 发送通知的id
     * @param pStrContent 发送通知的内容
     * @param pStrTicker 发送通知的标题
     */
    private static void showSleepNotification(Context pContext, int pNotifId, String pStrContent, String pStrTicker) {
        XLog.log("NotificationUtil", "=== 准备发起睡眠通知 ===");

        Intent notifyIntent = new Intent(pContext, WelcomeActivity.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notifyIntent.putExtra("select_index", 0);
        notifyIntent.putExtra("play_track_id", "4");
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // With request code 0 and FLAG_UPDATE_CURRENT, each post refreshes the extras of a
        // matching existing PendingIntent. The same pi also backs the "now" action below.
        PendingIntent pi = PendingIntent.getActivity(pContext, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        //创建通知
        NotificationManager notifimanager = (NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(pContext).setContentText(pStrContent).setContentTitle(pStrTicker)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(pStrContent)).setWhen(System.currentTimeMillis()).setFullScreenIntent(null, true)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                .setSound(Uri.parse("android.resource://" + pContext.getPackageName() + "/" + R.raw.sleep_chime))
                .setContentIntent(pi).setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(pContext.getResources(), R.mipmap.ic_launcher));
        // After two snoozes in a day, the snooze action is replaced by a dismiss action.
        // ReminderUtils counts the snoozes in last_count and resets it on a new date. For example,
        // counts 0 and 1 offer snooze, and a count of 2 offers dismiss.
        if (PreferenceUtils.getInstance().getInt("last_count", 0) >= 2) {
            // 忽略此次提示
            builder.addAction(0, pContext.getString(R.string.not_hint), createDismissIntent(pContext));
        } else {
            // 稍后提示
            builder.addAction(0, pContext.getString(R.string.last), createSnoozeIntent(pContext, 1));
        }
        //立即睡觉
        builder.addAction(0, pContext.getString(R.string.now), pi);

        Notification notification = builder.build();
        notifimanager.notify(pNotifId, notification);
    }

    /**
     * The request code 0x2000|notificationId is 0x2001 for the sleep reminder. This differs from
     * the 0x1001 that scheduleAlarm uses, so the two PendingIntents don't overwrite each other.
     * The extras send onReceive to the snooze branch (8192) and name which reminder to snooze.
     */
    private static PendingIntent createSnoozeIntent(Context context, int notificationId) {
        Intent intent = new Intent(context, ReminderUtils.class);
        Bundle vBundle = new Bundle();
        vBundle.putInt("requestCode", 0x2000);//稍后提醒
        vBundle.putInt("notificationId", notificationId);
        intent.putExtras(vBundle);
        return PendingIntent.getBroadcast(context, 0x2000 | notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
