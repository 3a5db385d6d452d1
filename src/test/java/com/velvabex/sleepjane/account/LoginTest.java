/*
 * Covers logging in. A user registered on the server and granted product 1003 logs in from the
 * Mine screen. The login screen then returns RESULT_OK, the credentials are stored and owned
 * products are loaded, and Mine swaps its login row for the account controls. A second test checks
 * the toasts for a missing password, a wrong password and an unknown number, and that none of them
 * logs in.
 */
package com.velvabex.sleepjane.account;

import android.app.Activity;
import android.view.View;

import com.velvabex.sleepjane.R;
import com.velvabex.sleepjane.api.UserMgr;
import com.velvabex.sleepjane.data.UserInfo;
import com.velvabex.sleepjane.ui.activity.LoginActivity;
import com.velvabex.sleepjane.ui.activity.home.MineActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AccountTestBase {

    @Test
    public void logsInFromTheMineScreen() throws Exception {
        String phone = newPhone();
        register(phone, "secret1");
        // Only 1003 is granted, so the check on 1004 below can tell loaded purchases apart from
        // products never bought.
        server.grant(phone, "1003");
        MineActivity mine = openMine();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.me_login_rrl).getVisibility());

        click(mine.findViewById(R.id.me_login_rrl));
        // Mine starts the login screen for a result. The screen is built from that same intent so
        // that its result can later be handed back to Mine.
        ShadowActivity.IntentForResult started = shadowOf(mine).getNextStartedActivityForResult();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        type(login, R.id.login_username, phone);
        type(login, R.id.login_password, "secret1");
        click(login.findViewById(R.id.login_submit));
        // Finishing the screen and loading the owned products happen separately and
        // asynchronously, so each one is awaited on its own.
        waitUntil("login closes", 10000, login::isFinishing);
        waitUntil("owned products loaded", 10000, () -> owns(phone, "1003"));

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        UserInfo user = UserMgr.getInstance().getUserStore().getUserInfo();
        assertEquals(phone, user.username);
        assertEquals("secret1", user.password);
        assertFalse(owns(phone, "1004"));

        // Robolectric does not pass results between these activities by itself, so the result is
        // given to Mine by hand to make it refresh.
        shadowOf(mine).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(phone, text(mine, R.id.login_id_txt));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.me_change_password_rrl).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.toolbar_more_tv).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.me_login_rrl).getVisibility());
    }

    @Test
    public void refusesEmptyFieldsUnknownUsersAndWrongPasswords() throws Exception {
        String phone = newPhone();
        register(phone, "secret1");
        startApp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_username, phone);
        // Only the username is filled in, so the empty-fields check fires before any call to the
        // server.
        click(login.findViewById(R.id.login_submit));
        waitForToast("用户名和密码不能为空");

        type(login, R.id.login_password, "wrong12");
        click(login.findViewById(R.id.login_submit));
        waitForToast("账号密码错误");

        // The password stays wrong12 while the number changes to an unregistered one, so the
        // unknown-user answer is the one expected.
        type(login, R.id.login_username, newPhone());
        click(login.findViewById(R.id.login_submit));
        waitForToast("用户不存在");

        assertFalse(login.isFinishing());
        assertFalse(UserMgr.getInstance().isLoggedIn());
    }
}
