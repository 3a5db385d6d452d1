/*
 * Counts down a sleep timer and pauses playback when it ends. onStartCommand reads the length in
 * seconds from the start intent and replaces any running SleepCountdownTimer. Each one-second tick
 * posts the remaining milliseconds on the default EventBus as a LongValue. The finish pauses the
 * PlayerManager and stops the service, whose onDestroy cancels whatever timer is left.
 */
package com.velvabex.sleepjane.service;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

import com.sum.xlog.core.f;
import com.velvabex.sleepjane.model.LongValue;
import com.velvabex.sleepjane.service.player.PlayerManager;

import org.greenrobot.eventbus.EventBus;

/**
 * description:定时服务
 */
public class TimerTaskService extends Service {

    String TAG="TimerTaskService";
    /**
     * Intent extra holding the countdown length in seconds; when the extra is missing, 0 is read.
     */
    public static String EXTRA_TIME="time";


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        f.e(TAG,"====onCreate=====");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        f.e(TAG,"====onDestroy=====");
        if (timer!=null){
            timer.cancel();
        }
    }

    SleepCountdownTimer timer;
    long duration;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With a null intent the previous duration is kept, and that is 0 in a fresh service
        // instance.
        if (intent!=null){
            duration= intent.getLongExtra(EXTRA_TIME,0);
        }
        // Each start command replaces the running countdown, so onDestroy has only one to cancel.
        if (timer!=null){
            timer.cancel();
        }
        // Seconds become milliseconds with a 1000 ms tick, so 600 seconds gives 600000 ms; a
        // duration of 0 finishes at once and pauses playback.
        timer=new SleepCountdownTimer(duration*1000, 1000);
        if (timer!=null){
            timer.start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    class SleepCountdownTimer extends CountDownTimer {

        public SleepCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            f.c(TAG,"====onFinish=====");
            PlayerManager.getInstance().pause();
            stopSelf();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            f.c(TAG,"====millisUntilFinished====="+millisUntilFinished);
            EventBus.getDefault().post(new LongValue(millisUntilFinished));
        }
    }
}
