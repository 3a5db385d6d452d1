/*
 * Lets an existing account set a new password once a code sent by SMS to its phone number is
 * verified. Tapping get_code reads the number and asks UserMgr whether that account exists. Only
 * if it does, the SmsVerifier sends a code and a 60-second ResendTimer starts on the button.
 * Tapping login_submit checks the code and the new password locally, has the verifier confirm the
 * code, then asks UserMgr to change the password and closes the screen on success. onDestroy
 * releases the verifier and stops the timer.
 */
package com.velvabex.sleepjane.ui.activity;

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
import com.velvabex.sleepjane.widget.helper.SmsVerifier;

import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity{

    private SmsVerifier smsVerifier;
    /**
     * Set only by requestSmsCode and read by its callback and by resetPassword, so the reset
     * targets the number typed when a code was last requested, not what the field holds at submit
     * time.
     */
    private String phoneNumber;
    private EditText usernameInput;
    private EditText smsCodeInput;
    private TextView getCodeButton;
    private EditText newPasswordInput;
    private ResendTimer resendTimer;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.get_code:
                    requestSmsCode();
                    break;
                case R.id.login_submit:
                    resetPassword();
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_password;
    }

    @Override
    protected void initData() {
        findViewById(R.id.topbar_img).setVisibility(View.GONE);
        usernameInput = (EditText)findViewById(R.id.forget_username);
        smsCodeInput = (EditText)findViewById(R.id.sms_code);
        getCodeButton = (TextView)findViewById(R.id.get_code);
        newPasswordInput = (EditText)findViewById(R.id.forget_new_password);
        findViewById(R.id.login_submit).setOnClickListener(clickListener);
        getCodeButton.setOnClickListener(clickListener);
    }

    @Override
    protected void initViews() {
        Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
        setupToolbar(toolbar,(TextView) findViewById(R.id.toolbar_center_title_tv),getResources().getString(R.string.find_password));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate and set to null in onDestroy; the server callback in
        // requestSmsCode checks for that null to detect a closed screen.
        smsVerifier = new SmsVerifier(this, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
    }

    private void requestSmsCode() {
        phoneNumber = usernameInput.getText().toString();
        // Only the length is checked and digits are not: a 10-character entry is rejected, while
        // any 11-character entry goes on to the server.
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
                // A non-zero code means the existence check itself failed, so the server message
                // is shown and no SMS is sent.
                if (code != 0) {
                    showToast(msg);
                    return;
                }
                // only an existing account can reset its password
                if (exist) {
                    smsVerifier.sendCode(phoneNumber);
                    // Cancelling first keeps two countdowns from both writing to the button when a
                    // code is requested again.
                    if (resendTimer != null) {
                        resendTimer.cancel();
                    }
                    resendTimer = new ResendTimer(60 * 1000, 1000);
                    resendTimer.start();
                } else {
                    showToast("用户不存在");
                }
            }
        });
    }

    private void resetPassword() {
        final String smsCode = smsCodeInput.getText().toString();
        final String newPassword = newPasswordInput.getText().toString();

        // phoneNumber is null until a code has been requested, so submitting before that stops
        // here.
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(smsCode)) {
            showToast("用户名验证码不能为空");
            return;
        }

        if (TextUtils.isEmpty(newPassword)) {
            showToast("新密码不能为空");
            return;
        }
        // Lengths 6 through 20 are allowed, inclusive: 5 characters are rejected, 6 and 20 pass,
        // and 21 is rejected.
        if (newPassword.length() < 6 || newPassword.length() > 20) {
            showToast("新密码长度为6-20位");
            return;
        }
        showProgress("正在提交", true);
        smsVerifier.verifyCode(phoneNumber, smsCode, new SmsVerifier.SmsVerifierCallback() {
            @Override
            public void onVerified(boolean success) {
                if (success) {
                    // Reached only after the verifier accepts the code, with null as the second
                    // argument; the progress dialog shown before verifying stays up until this
                    // answer arrives.
                    UserMgr.getInstance().changePassword(phoneNumber, null, newPassword, new HttpCallback.ResultCallback<JSONObject>() {
                        @Override
                        public void onResult(JSONObject jsonObject, int code, String message) {
                            dismissProgress();
                            if (code == 0) {
                                showToast("重置成功");
                                finish();
                            } else {
                                showToast(message);
                            }
                        }
                    });
                } else {
                    // Any false result from the verifier lands here and clears the progress
                    // dialog.
                    showToast("获取验证码失败,请稍后再试");
                    dismissProgress();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (smsVerifier != null) {
            smsVerifier.release();
            smsVerifier = null;
        }
        // Stopping the timer keeps its callbacks from updating the button of a destroyed screen.
        if (resendTimer != null){
            resendTimer.cancel();
        }
    }

    /**
     * onTick disables the button and shows the whole seconds left; onFinish re-enables it with a
     * plain resend label.
     */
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
            // Integer division truncates, so 42,700 ms left shows 42 seconds.
            getCodeButton.setText("重新发送(" + millisUntilFinished / 1000 + "秒)");
        }
    }
}
