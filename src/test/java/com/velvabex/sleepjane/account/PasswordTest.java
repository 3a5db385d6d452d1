/*
 * Covers both password paths. Resetting a forgotten password with the SMS code refuses unknown
 * numbers before any code is sent. Changing the logged-in user's password checks for empty fields,
 * new passwords that differ and a wrong old password. Each success finishes its screen, after
 * which the old password fails with 1110 and the new one logs in.
 */
package com.velvabex.sleepjane.account;

import com.velvabex.sleepjane.R;
import com.velvabex.sleepjane.ui.activity.ChangePasswordActivity;
import com.velvabex.sleepjane.ui.activity.ForgetPasswordActivity;
import com.velvabex.sleepjane.ui.activity.LoginActivity;
import com.velvabex.sleepjane.ui.activity.home.MineActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PasswordTest extends AccountTestBase {

    @Test
    public void resetsAForgottenPasswordWithTheSmsCode() throws Exception {
        String phone = newPhone();
        register(phone, "secret1");
        startApp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.login_forget_password));
        ForgetPasswordActivity reset = open(ForgetPasswordActivity.class);
        String stranger = newPhone();
        type(reset, R.id.forget_username, stranger);
        click(reset.findViewById(R.id.get_code));
        waitForToast("用户不存在");
        // The unknown number is refused before a code is sent, so no SMS code is logged for it.
        assertNull(smsCode(stranger));

        type(reset, R.id.forget_username, phone);
        click(reset.findViewById(R.id.get_code));
        waitForToast("验证码已发送至您的手机");
        // smsCode reads the code back from the SMSSDK log entries for this phone.
        type(reset, R.id.sms_code, smsCode(phone));
        type(reset, R.id.forget_new_password, "newpass1");
        click(reset.findViewById(R.id.login_submit));
        waitForToast("重置成功");

        assertTrue(reset.isFinishing());
        assertEquals(1110, logIn(phone, "secret1"));
        assertEquals(0, logIn(phone, "newpass1"));
        // Last, a code asked for on a screen that is destroyed before the answer comes must show
        // no toast.
        askForACodeAndLeave(ForgetPasswordActivity.class, phone);
    }

    @Test
    public void changesThePasswordOfTheLoggedInUser() throws Exception {
        String phone = newPhone();
        register(phone, "secret1");
        assertEquals(0, logIn(phone, "secret1"));
        MineActivity mine = openMine();
        click(mine.findViewById(R.id.me_change_password_rrl));
        ChangePasswordActivity change = open(ChangePasswordActivity.class);
        // With every field empty, the first check to fail is the one for the passwords.
        click(change.findViewById(R.id.login_submit));
        waitForToast("密码不能为空");
        type(change, R.id.forget_username, "secret1");
        type(change, R.id.forget_new_password, "newpass1");
        // The two new passwords differ, so the mismatch is caught before the old password is
        // checked on the server.
        type(change, R.id.forget_new_password2, "newpass2");
        click(change.findViewById(R.id.login_submit));
        waitForToast("两次密码不一致");
        // The repeat is fixed while the old password is wrong, which leaves only the server's
        // check to fail.
        type(change, R.id.forget_username, "wrong12");
        type(change, R.id.forget_new_password2, "newpass1");
        click(change.findViewById(R.id.login_submit));
        waitForToast("原密码错误");
        assertFalse(change.isFinishing());

        type(change, R.id.forget_username, "secret1");
        click(change.findViewById(R.id.login_submit));
        waitForToast("修改成功");
        assertTrue(change.isFinishing());
        assertEquals(1110, logIn(phone, "secret1"));
        assertEquals(0, logIn(phone, "newpass1"));
    }
}
