/*
 * Runs a countdown timer from a bottom popup laid over an otherwise empty screen. initData checks
 * once whether TimerTaskService is running, then builds the popup with hour and minute pickers and
 * shows either the start controls or the remaining-time display. The start/cancel label either
 * starts the service with a duration in seconds or stops it, and in both cases closes the screen.
 * While the screen is open, it is registered with the default EventBus so remaining-time events
 * update the display; the registration in onCreate is paired with the unregister in onDestroy.
 */
package com.velvabex.sleepjane.ui.activity.home;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;

import com.sum.xlog.core.f;
import com.velvabex.sleepjane.R;
import com.velvabex.sleepjane.model.LongValue;
import com.velvabex.sleepjane.model.ModelBase;
import com.velvabex.sleepjane.service.TimerTaskService;
import com.velvabex.sleepjane.ui.activity.BaseActivity;
import com.velvabex.sleepjane.utils.CommonUtils;
import com.velvabex.sleepjane.utils.PreferenceUtils;
import com.velvabex.sleepjane.widget.TimePicker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 开启计时器
 */
public class SettingTimeActivity extends BaseActivity {


    @BindView(R.id.background_view)
    LinearLayout backgroundView;

    private PopupWindow popupWindow;

    private TimePicker hourPicker;
    private TimePicker minutePicker;

    int hour;
    int minute;
    /**
     * Read once in initData; it decides both which panel is visible and what the start label does.
     */
    private boolean timerRunning;
    private TextView startText;
    private TextView endHourText;
    private TextView endMinuteText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_empty;
    }

    @Override
    protected void initData() {
        super.initData();

        timerRunning = CommonUtils.isServiceRunning(this, TimerTaskService.class.getCanonicalName());

        popupWindow = new PopupWindow(this);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_setting_time, null);
        popupWindow.setContentView(view);

        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(dw);
        // Outside touches do not dismiss the popup, so the close image and the start label are the
        // ways out.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.AnimBottom);

        LinearLayout startLly = (LinearLayout) popupWindow.getContentView().findViewById(R.id.time_start_lly);
        LinearLayout endLly = (LinearLayout) popupWindow.getContentView().findViewById(R.id.time_end_lly);
        endHourText = (TextView) popupWindow.getContentView().findViewById(R.id.time_end_hour_txt);
        endMinuteText = (TextView) popupWindow.getContentView().findViewById(R.id.time_end_minute_txt);

        popupWindow.getContentView().findViewById(R.id.close_img).setOnClickListener(clickListener);

        startText = (TextView) popupWindow.getContentView().findViewById(R.id.start_text);
        startText.setOnClickListener(clickListener);

        hourPicker = (TimePicker) popupWindow.getContentView().findViewById(R.id.time_hour);
        minutePicker = (TimePicker) popupWindow.getContentView().findViewById(R.id.time_minute);
        // The pickers start from the values stored under hour1 and minute1, falling back to 1 hour
        // and 30 minutes.
        hourPicker.setSelected(PreferenceUtils.getInstance().getInt("hour1", 1));
        minutePicker.setSelected(PreferenceUtils.getInstance().getInt("minute1", 30));

        if (timerRunning) {
            endLly.setVisibility(View.VISIBLE);
            startLly.setVisibility(View.GONE);
            startText.setText("取消计时");
        } else {
            endLly.setVisibility(View.GONE);
            startLly.setVisibility(View.VISIBLE);
            startText.setText("开始计时");
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.close_img:
                    finish();
                    break;
                case R.id.start_text:
                    // Both starting and stopping are followed by finish, so the popup never shows
                    // the changed state.
                    if (timerRunning) {
                        stopTimer();
                    } else {
                        startTimer();
                    }
                    finish();
                    break;
            }
        }
    };

    private void stopTimer() {
        Intent intent = new Intent(this, TimerTaskService.class);
        stopService(intent);
    }

    private void startTimer() {

        hour = Integer.valueOf(hourPicker.getSelected());
        minute = Integer.valueOf(minutePicker.getSelected());

        // Duration in seconds, e.g. 1 hour 30 minutes gives 3600 + 1800 = 5400; it is computed in
        // int before widening to long.
        long saveTime = hour * 60 * 60 + minute * 60;

        f.e("SettingTimeActivity", "=======saveTime=====" + saveTime);

        Intent timerService = new Intent(this, TimerTaskService.class);
        timerService.putExtra(TimerTaskService.EXTRA_TIME, saveTime);
        startService(timerService);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnEvent(ModelBase model) {
        // Only LongValue events are handled; the value is taken as milliseconds remaining and
        // truncated to whole seconds.
        if (model instanceof LongValue) {
            long unFinish = ((LongValue) model).getValue() / 1000;//毫秒转秒
            // Zero or negative remaining time shows 0 and 0 rather than negative numbers.
            if (unFinish <= 0) {
                endHourText.setText(0 + "");
                endMinuteText.setText(0 + "");
            } else {
                // Leftover seconds are dropped and whole days removed: 5430000 ms gives 5430 s, so
                // 5430 % 86400 / 3600 = 1 hour and 5430 % 3600 / 60 = 30 minutes.
                long hour = unFinish % 86400 / 3600;
                long minute = unFinish % 3600 / 60;
                endHourText.setText(hour + "");
                endMinuteText.setText(minute + "");
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The popup waits for focus because showAtLocation needs the anchor view attached to a
        // window, which is not yet the case during onCreate.
        if (hasFocus) {
            popupWindow.showAtLocation(backgroundView, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Dismissing here keeps the popup's window from outliving the activity.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
