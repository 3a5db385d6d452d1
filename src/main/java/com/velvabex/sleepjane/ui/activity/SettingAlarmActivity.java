/*
 * Shows a bottom popup with hour and minute pickers over an otherwise empty screen and turns the
 * choice into a reminder through ReminderUtils.setAlarm. The type from the starting intent picks
 * the title, the preference keys the pickers start from and the notify flag written on save. Save
 * uses the picked time, while cancel, a tap on the background and back all set the alarm to 7:30
 * for the same type and close the screen. onDestroy dismisses the popup and resets a stored
 * counter.
 */
package com.velvabex.sleepjane.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sum.xlog.core.f;
import com.velvabex.sleepjane.R;
import com.velvabex.sleepjane.utils.DialogUtil;
import com.velvabex.sleepjane.utils.PreferenceUtils;
import com.velvabex.sleepjane.utils.ReminderUtils;
import com.velvabex.sleepjane.widget.TimePicker;

public class SettingAlarmActivity extends BaseActivity {
    private TimePicker hourPicker;
    private PopupWindow popupWindow;
    private TimePicker minutePicker;
    private View anchorView;
    // 1: the sleep length, 2: the wake time
    private int type = 1;
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each click starts from 7 and 30, so any branch that does not overwrite these values
            // sets a 7:30 alarm.
            int hour = 7;
            int minute = 30;
            switch (view.getId()) {
                case R.id.save:
                    // If parsing fails partway, the values parsed so far are kept: an hour of "8"
                    // followed by a bad minute gives 8:30, and the failure is only logged.
                    try {
                        hour = Integer.valueOf(hourPicker.getSelected());
                        minute = Integer.valueOf(minutePicker.getSelected());
                    } catch (Exception e) {
                        f.b("SettingAlarmActivity", "=== 获取时间出错 ====",e);
                    }
                    ReminderUtils.setAlarm(true, hour, minute,type);
                    // Type 1 marks sleep_notify; any other type marks morning_notify.
                    PreferenceUtils.getInstance().putBoolean(type == 1 ? "sleep_notify" : "morning_notify", true);
                    finish();
                    break;
                case R.id.background_view:
                // A background tap and cancel share this branch, which asks to finish and then
                // sets the alarm to the 7:30 defaults.
                case R.id.cancel:
                    finish();
                    ReminderUtils.setAlarm(true, hour, minute,type);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void handleIntent(Intent data) {
        // A missing extra leaves type at 1.
        type = data.getIntExtra("type", 1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_empty;
    }

    @Override
    protected void initData() {
        anchorView = findViewById(R.id.background_view);
        popupWindow = new PopupWindow(this);
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_setting_alarm, null);
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        popupWindow.getContentView().findViewById(R.id.cancel).setOnClickListener(clickListener);
        popupWindow.getContentView().findViewById(R.id.save).setOnClickListener(clickListener);
        // The background view is both the popup's anchor and a cancel target.
        anchorView.setOnClickListener(clickListener);
        hourPicker = (TimePicker) popupWindow.getContentView().findViewById(R.id.time_hour);
        minutePicker = (TimePicker) popupWindow.getContentView().findViewById(R.id.time_minute);
        ((TextView) popupWindow.getContentView().findViewById(R.id.alarm_title))
                .setText(type == 1 ? R.string.alarm_title : R.string.alarm_wake_title);
        // The pickers start from the saved "hour"/"minute" values of the type, or 7:30 if none are saved.
        hourPicker.setSelected(PreferenceUtils.getInstance().getInt("hour" + type,7));
        minutePicker.setSelected(PreferenceUtils.getInstance().getInt("minute" + type,30));
    }


    @Override
    protected void initViews() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back ignores the pickers and always sets 7:30 for this type after the normal back
        // handling.
        ReminderUtils.setAlarm(true, 7, 30,type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtil.createAlarmHintDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // Runs however the screen was closed, whether saved or cancelled.
        PreferenceUtils.getInstance().putInt("last_count",0);
    }

    // the popup can only be shown once the window has a token
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This runs on every focus gain, not only the first, and shows the popup each time.
        if (hasFocus) {
            popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        }
    }
}
