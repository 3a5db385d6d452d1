/*
 * Registers a new account for a phone number verified by SMS, then signs the user in and opens
 * MineActivity. The flow follows password recovery and reuses its layout. get_code asks UserMgr
 * whether the number is already taken and, only if it is free, sends a code and starts a 60-second
 * resend countdown. Submitting validates the code and a 6 to 20 character password, has
 * SmsVerifier confirm the code and calls UserMgr.register. On success it chains into autoLogin
 * with the same number and password.
 */
package com.velvabex.sleepjane.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvabex.sleepjane.R;
import com.velvabex.sleepjane.api.HttpCallback;
import com.velvabex.sleepjane.api.UserMgr;
import com.velvabex.sleepjane.data.UserInfo;
import com.velvabex.sleepjane.ui.activity.home.MineActivity;
import com.velvabex.sleepjane.widget.helper.SmsVerifier;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    private SmsVerifier smsVerifier;
    /**
     * Captured by requestSmsCode; registration and the automatic login both use this value, not
     * the field's text at submit time.
     */
    private String phoneNumber;
    private EditText usernameInput;
    private EditText smsCodeInput;
    private TextView getCodeButton;
    private EditText passwordInput;
    /**
     * Kept as a field so that autoLogin, which runs later from the register callback, can log in
     * with the same password.
     */
    private String password;
    private ResendTimer resendTimer;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.get_code:
                    requestSmsCode();
                    break;
                case R.id.login_submit:
                    submitRegister();
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        // Shares the password-recovery layout, so the views below are found by the forget_* ids.
        return R.layout.activity_forget_password;
    }

    @Override
    protected void initData() {
        findViewById(R.id.topbar_img).setVisibility(View.GONE);
        usernameInput = (EditText)findViewById(R.id.forget_username);
        smsCodeInput = (EditText)findViewById(R.id.sms_code);
        getCodeButton = (TextView)findViewById(R.id.get_code);
        passwordInput = (EditText)findViewById(R.id.forget_new_password);
        // Replaces the shared layout's hint so the field asks for a login password.
        passwordInput.setHint("请输入登录密码");
        findViewById(R.id.login_submit).setOnClickListener(clickListener);
        getCodeButton.setOnClickListener(clickListener);
    }

    @Override
    protected void initViews() {
        Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
        // A blank toolbar title leaves the centered TextView as the only visible title once the
        // toolbar becomes the action bar.
        toolbar.setTitle("");
        TextView tv_toolbar = (TextView) findViewById(R.id.toolbar_center_title_tv);
        tv_toolbar.setText(R.string.register);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        smsVerifier = new SmsVerifier(this, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
    }

    private void requestSmsCode() {
        phoneNumber = usernameInput.getText().toString();
        // Only the length is checked: a 10-character entry is rejected, and any 11-character entry
        // is sent to the server.
        if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != 11) {
            showToastById(R.string.phone_error);
            return;
        }
        showProgress("正在获取...", true);
        UserMgr.getInstance().checkUserExists(phoneNumber, new HttpCallback.ResultCallback<Boolean>(){
            @Override
            public void onResult(Boolean exist, int code, String msg) {
                // The screen was left before the answer came: onDestroy already released the verifier.
                if (smsVerifier == null) return;
                dismissProgress();
                if (code != 0) {
                    showToast(msg);
                    return;
                }
                // only a new account may register
                if (!exist) {
                    smsVerifier.sendCode(phoneNumber);
                    // Cancelling first keeps two countdowns from both updating the button on a
                    // repeated request.
                    if (resendTimer != null) {
                        resendTimer.cancel();
                    }
                    resendTimer = new ResendTimer(60 * 1000, 1000);
                    resendTimer.start();
                } else {
                    showToast("用户已存在,请勿重复注册");
                }
            }
        });
    }

    private void submitRegister() {
        final String smsCode = smsCodeInput.getText().toString();
        password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(smsCode)) {
            showToast("用户名验证码不能为空");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showToast("密码不能为空");
            return;
        }
        // Lengths 6 to 20 are allowed, inclusive, so 5 or 21 characters are rejected.
        if (password.length() < 6 || password.length() > 20) {
            showToast("密码长度为6-20位");
            return;
        }
        showProgress("正在注册", true);
        smsVerifier.verifyCode(phoneNumber, smsCode, new SmsVerifier.SmsVerifierCallback() {
            @Override
            public void onVerified(boolean success) {
                if (success) {
                    // Reached only after the code is verified; the progress dialog from
                    // submitRegister stays up across both the verify and the register steps.
                    UserMgr.getInstance().register(phoneNumber, password, null, "android_app", new HttpCallback.ResultCallback<JSONObject>() {
                        @Override
                        public void onResult(JSONObject jsonObject, int code, String message) {
                            dismissProgress();
                            if (code == 0) {
                                showToast("注册成功");
                                // On success the screen goes straight into a login with the same
                                // number and password instead of closing.
                                autoLogin();
                            } else {
                                showToast(message);
                            }
                        }
                    });
                } else {
                    showToast("获取验证码失败,请稍后再试");
                    dismissProgress();
                }
            }
        });

    }

    private void autoLogin() {
        UserMgr.getInstance().login(phoneNumber, password, "android_app", new HttpCallback.ResultCallback<UserInfo>() {
            @Override
            public void onResult(UserInfo userInfo, int code, String msg) {
                // The progress dialog is cleared either way. A failed login shows the server
                // message and leaves the user on this screen even though registration succeeded.
                dismissProgress();
                if (code != 0) {
                    showToast(msg);
                } else {
                    // MineActivity is opened before this screen finishes, so going back from it
                    // does not return to registration.
                    startActivity(new Intent(RegisterActivity.this,MineActivity.class));
                    finish();
                }
            }
        });
    }

    /**
     * Nothing from the starting intent is read.
     */
    @Override
    protected void handleIntent(Intent data) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (smsVerifier != null) {
            smsVerifier.release();
            smsVerifier = null;
        }
        // Stopping the countdown keeps it from touching the button after the screen is gone.
        if (resendTimer != null){
            resendTimer.cancel();
        }
    }

    private class ResendTimer extends CountDownTimer {

        private ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCodeButton.setText("重新发送");
            getCodeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setClickable(false);
            // Whole seconds come from integer division, so 42,700 ms left shows 42.
            getCodeButton.setText("重新发送(" + millisUntilFinished / 1000 + "秒)");
        }
    }
}
