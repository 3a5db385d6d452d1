/*
 * Screen for setting a new password for a username. Tapping submit checks the three text fields.
 * If they pass, it sends the username and the new password to UserMgr. The screen closes on
 * success and shows the server's message otherwise.
 */
package com.velvabex.sleepjane.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.velvabex.sleepjane.R;
import com.velvabex.sleepjane.api.UserMgr;
import com.velvabex.sleepjane.api.HttpCallback.ResultCallback;

import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity {

    @BindView(R.id.forget_username)
    EditText forgetUsername;
    @BindView(R.id.forget_new_password)
    EditText forgetNewPassword;
    @BindView(R.id.forget_new_password2)
    EditText forgetNewPassword2;
    @BindView(R.id.login_submit)
    TextView loginSubmit;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_center_title_tv)
    TextView toolbarTitleTv;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        setupToolbar(toolbar, toolbarTitleTv, getResources().getString(R.string.change_password));
    }

    @OnClick(R.id.login_submit)
    public void onClick() {
        submitPassword();
    }


    private void submitPassword() {
        // Trimming makes "abc " and "abc" the same password, and input of only spaces counts as
        // empty.
        String username = forgetUsername.getText().toString().trim();
        String password = forgetNewPassword.getText().toString().trim();
        String password2 = forgetNewPassword2.getText().toString().trim();
        // The confirmation field is not checked for emptiness on its own. If the password is
        // filled in and the confirmation is blank, the equals check below fails and the toast says
        // the two passwords differ.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            showToast("密码不能为空");
        }else if (!password.equals(password2)){
            showToast("两次密码不一致");
        }else {
            showProgress(getString(R.string.loading), true);

            // Only the first password field is sent; the confirmation only gates the request. The
            // progress shown above is dismissed first, whatever code comes back.
            UserMgr.getInstance().changePassword(null,username,password, new ResultCallback<JSONObject>() {

                @Override
                public void onResult(JSONObject result, int code, String message) {
                    dismissProgress();
                    if (code == 0) {
                        showToast("修改成功");
                        finish();
                    } else {
                        showToast(message);
                    }
                }
            });
        }
    }
}
