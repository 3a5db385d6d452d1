/*
 * Wraps the SMS SDK to send and check phone codes under the fixed "86" zone. SDK callbacks are
 * repacked as Messages and handled on the thread whose Looper eventHandler bound to. There, a
 * successful code request shows a toast and submission results go to the stored callback. release
 * unregisters every SDK event handler, not only this one.
 */
package com.velvabex.sleepjane.widget.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.velvabex.sleepjane.MyApp;

public class SmsVerifier {
    private SmsVerifierCallback callback;
    public SmsVerifier(Context context, String appKey, String appSecret) {
        // 初始化短信SDK
        SMSSDK.initSDK(context, appKey, appSecret);
        // Only copies event, result and data into a Message and posts it, leaving all handling to
        // eventHandler. That field initializer has already run before this constructor body.
        final EventHandler eh = new EventHandler(){
            @Override
            public void afterEvent(int event, int result, Object data) {

                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                eventHandler.sendMessage(msg);
            }
        };

        SMSSDK.registerEventHandler(eh);
    }

    public void release() {
        SMSSDK.unregisterAllEventHandler();
    }

    public void sendCode(String phone) {
        SMSSDK.getVerificationCode("86", phone);
    }

    public void verifyCode(String phone, String code, SmsVerifierCallback callback) {
        SMSSDK.submitVerificationCode("86", phone, code);
        // Only the latest callback is kept. It is read when the submission result arrives later.
        this.callback = callback;
    }

    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that constructs
     * SmsVerifier.
     */
    Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            Log.e("event", "event=" + event + " result=" + result);
            // Any result but RESULT_COMPLETE must carry a Throwable in data.
            if (result == SMSSDK.RESULT_COMPLETE) {
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE && callback != null) {
                    callback.onVerified(true);
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    Toast.makeText(MyApp.getInstance(), "验证码已发送至您的手机", Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                ((Throwable) data).printStackTrace();
                // A failed code request only prints the trace; only submissions report false.
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE && callback != null) {
                    callback.onVerified(false);
                }
            }
        }
    };

    public interface SmsVerifierCallback {
        void onVerified(boolean ok);
    }
}
