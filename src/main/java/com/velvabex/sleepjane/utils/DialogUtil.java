/*
 * Builds and immediately shows AlertDialogs for an alarm notice, a logout confirmation, a plain
 * message and a mobile-data download warning, returning each shown Dialog. Button actions come
 * from caller listeners where they are given. The alarm notice instead records a do-not-show-again
 * flag in PreferenceUtils under "alarm_use_hint".
 */
package com.velvabex.sleepjane.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.sum.xlog.core.XLog;

/**
 * 显示对话框
 */
public class DialogUtil {

    /**
     * 显示一个设置闹钟须知对话框
     * @param context 上下文
     */
    static public Dialog createAlarmHintDialog(Context context) {
        Dialog rValue = null;
        // Once the "不再提示" button has stored false, no dialog is built and null is returned, so
        // callers must accept a null Dialog.
        if (PreferenceUtils.getInstance().getBoolean("alarm_use_hint", true)) {
            XLog.log("DialogUtil", "=== 显示一个闹铃须知对话框 ===");

            AlertDialog.Builder vBuilder = new AlertDialog.Builder(context);
            vBuilder.setMessage("为确保闹钟正在使用\n·请在应用管家中允许程序发送通知\n·请在系统询问中允许程序发送通知\n·请勿将手机设置为静音、震动、关闭及插入耳机状态");
            vBuilder.setNegativeButton("不再提示", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PreferenceUtils.getInstance().putBoolean("alarm_use_hint", false);
                }
            });
            vBuilder.setPositiveButton("好的", null);
            rValue = vBuilder.show();
        }
        return rValue;
    }
    /**
     * 退出登陆
     * @param context 上下文
     * @param clearListener 退出时的点击事件
     */
    static public Dialog createExitDialog(Context context, DialogInterface.OnClickListener clearListener) {
        XLog.log("DialogUtil", "=== 显示一个确认退出对话框 ===");
        AlertDialog.Builder vBuilder = new AlertDialog.Builder(context);
        vBuilder.setMessage("确认退出账号吗?");
        // A null listener still closes the dialog, because AlertDialog buttons dismiss it on
        // click.
        vBuilder.setNegativeButton("取消", null);
        vBuilder.setPositiveButton("退出", clearListener);
        return vBuilder.show();
    }
    /**
     * 显示一个提示对话框
     * @param context 上下文
     * @param string 对话框内容
     */
    static public Dialog createMessageDialog(Context context, String string) {
        XLog.log("DialogUtil", "=== 显示一个闹铃须知对话框 ===");

        AlertDialog.Builder vBuilder = new AlertDialog.Builder(context);
        // The dialog is not cancelable, so back presses and outside taps are ignored; only the
        // button closes it.
        vBuilder.setCancelable(false);
        vBuilder.setMessage(string);
        vBuilder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return vBuilder.show();
    }
    /**
     * 显示一个提示流量下载对话框
     * @param context 上下文
     * @param continueListener 继续下载的点击事件
     */
    static public Dialog showMobileNetworkDialog(Context context, DialogInterface.OnClickListener continueListener) {
        XLog.log("DialogUtil", "=== 显示一个确认使用流量下载对话框 ===");
        AlertDialog.Builder vBuilder = new AlertDialog.Builder(context);
        vBuilder.setMessage("您当前正在使用移动流量,继续下载将消耗流量.");
        vBuilder.setNegativeButton("停止下载", null);
        vBuilder.setPositiveButton("继续下载", continueListener);
        return vBuilder.show();
    }
}
