/*
 * Signs a user in with a username and password through UserMgr and reports success to the caller
 * by setting RESULT_OK before closing. The register and forgotten-password links start
 * RegisterActivity and ForgetPasswordActivity on top of this screen, leaving it open beneath them.
 */
package com.velvabex.sleepjane.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvabex.sleepjane.R;
import com.velvabex.sleepjane.api.HttpCallback;
import com.velvabex.sleepjane.api.UserMgr;
import com.velvabex.sleepjane.data.UserInfo;

public class LoginActivity extends BaseActivity {

    private EditText usernameInput;
    private EditText passwordInput;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initData() {
        findViewById(R.id.topbar_img).setVisibility(View.GONE);
        usernameInput = (EditText) findViewById(R.id.login_username);
        passwordInput = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_register).setOnClickListener(clickListener);
        findViewById(R.id.login_forget_password).setOnClickListener(clickListener);
        findViewById(R.id.login_submit).setOnClickListener(clickListener);
    }

    @Override
    protected void initViews() {
        Toolbar mToolbar = (Toolbar) findView(R.id.toolbar);
        setupToolbar(mToolbar,(TextView) findViewById(R.id.toolbar_center_title_tv),getString(R.string.login_txt));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * No length or format check is done here; on a non-zero result code the server's message is
     * shown and the screen stays open.
     */
    public void login(){
        String name = usernameInput.getText().toString();
        String pwd = passwordInput.getText().toString();
        // A blank entry in either box stops the request before any progress dialog appears.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
            showToastById(R.string.username_or_password_params_error);
            return;
        }
        showProgress(getString(R.string.login_ing), true);
        UserMgr.getInstance().login(name, pwd, "android_app", new HttpCallback.ResultCallback<UserInfo>() {
            @Override
            public void onResult(UserInfo userInfo, int code, String msg) {
                dismissProgress();
                if (code != 0) {
                    showToast(msg);
                } else {
                    // RESULT_OK tells a caller that started this screen for a result that the
                    // login succeeded; a failed login sets no result and finishes nothing.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    /**
     * Dispatches by view id: submit logs in, and the other two ids open registration or password
     * recovery; any other id does nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.login_submit:
                    login();
                    break;
                case R.id.login_register:
                   startActivity(new Intent(LoginActivity.this,RegisterActivity.class));
                    break;
                case R.id.login_forget_password:
                    startActivity(new Intent(LoginActivity.this,ForgetPasswordActivity.class));
                    break;
            }
        }
    };


}
