/*
 * Covers registration. A new number gets an SMS code, and the code button stays disabled for a
 * countdown. Submitting the code with a password creates the user on the server, logs in and opens
 * the Mine screen. The second test walks through the refusals in the order the screen checks them:
 * a malformed number, empty fields, a number already registered, a missing or wrongly sized
 * password, and finally a wrong code. None of them creates a user.
 */
package com.velvabex.sleepjane.account;

import android.widget.TextView;

import com.velvabex.sleepjane.R;
import com.velvabex.sleepjane.api.UserMgr;
import com.velvabex.sleepjane.ui.activity.LoginActivity;
import com.velvabex.sleepjane.ui.activity.RegisterActivity;
import com.velvabex.sleepjane.ui.activity.home.MineActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RegisterTest extends AccountTestBase {

    @Test
    public void registersWithTheSmsCodeAndLogsIn() throws Exception {
        String phone = newPhone();
        startApp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.login_register));
        RegisterActivity register = open(RegisterActivity.class);
        type(register, R.id.forget_username, phone);
        click(register.findViewById(R.id.get_code));
        waitForToast("验证码已发送至您的手机");

        TextView getCode = (TextView) register.findViewById(R.id.get_code);
        assertFalse(getCode.isClickable());
        // Moving the main looper forward 61 seconds runs out the countdown that locks the code
        // button, which must be clickable again afterwards.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(getCode.isClickable());

        type(register, R.id.sms_code, smsCode(phone));
        type(register, R.id.forget_new_password, "secret1");
        click(register.findViewById(R.id.login_submit));
        // A successful registration logs in and opens Mine, and the register screen finishes.
        MineActivity mine = open(MineActivity.class);
        assertTrue(server.hasUser(phone));
        assertTrue(register.isFinishing());
        assertEquals(phone, text(mine, R.id.login_id_txt));

        String late = newPhone();
        // When a code is asked for on a screen that is left before the answer, no toast shows and
        // no code is logged for the number.
        askForACodeAndLeave(RegisterActivity.class, late);
        assertNull(smsCode(late));
    }

    @Test
    public void refusesBadNumbersTakenNumbersBadPasswordsAndWrongCodes() throws Exception {
        String taken = newPhone();
        register(taken, "secret1");
        startApp();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Ten digits are one short of a phone number, so the format check refuses it before any
        // call to the server.
        type(register, R.id.forget_username, "1390000000");
        click(register.findViewById(R.id.get_code));
        waitForToast("请输入正确的手机号");
        // Submitting with no code and no password trips the empty-fields check first.
        click(register.findViewById(R.id.login_submit));
        waitForToast("用户名验证码不能为空");

        type(register, R.id.forget_username, taken);
        click(register.findViewById(R.id.get_code));
        waitForToast("用户已存在,请勿重复注册");
        assertNull(smsCode(taken));

        String phone = newPhone();
        type(register, R.id.forget_username, phone);
        click(register.findViewById(R.id.get_code));
        waitForToast("验证码已发送至您的手机");
        // The wrong code is the real code plus one, kept to four digits, so 9999 becomes 0000. It
        // therefore always differs from the code that was sent.
        String wrong = String.format("%04d", (Integer.parseInt(smsCode(phone)) + 1) % 10000);
        type(register, R.id.sms_code, wrong);
        click(register.findViewById(R.id.login_submit));
        waitForToast("密码不能为空");
        // Five characters and, below, 21 characters fall just outside the 6 to 20 range; the
        // 20-character password after them passes.
        type(register, R.id.forget_new_password, "12345");
        click(register.findViewById(R.id.login_submit));
        waitForToast("密码长度为6-20位");
        type(register, R.id.forget_new_password, "123456789012345678901");
        click(register.findViewById(R.id.login_submit));
        waitForToast("密码长度为6-20位");

        type(register, R.id.forget_new_password, "12345678901234567890");
        click(register.findViewById(R.id.login_submit));
        // With a valid password only the wrong code is left, and it is reported with the
        // failed-code toast while no user is created.
        waitForToast("获取验证码失败,请稍后再试");
        assertFalse(server.hasUser(phone));
        assertFalse(UserMgr.getInstance().isLoggedIn());
    }
}
