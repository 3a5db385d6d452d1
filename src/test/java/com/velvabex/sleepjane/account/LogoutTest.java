/*
 * Checks that logging out needs confirmation. Cancelling the dialog keeps the session. Confirming
 * removes the access token on the server, clears the stored tokens and owned products, stops
 * PlayerService and hides the account parts of the Mine screen.
 */
package com.velvabex.sleepjane.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.velvabex.sleepjane.R;
import com.velvabex.sleepjane.api.UserMgr;
import com.velvabex.sleepjane.data.ApiRequests;
import com.velvabex.sleepjane.service.player.PlayerService;
import com.velvabex.sleepjane.ui.activity.home.MineActivity;
import com.velvabex.sleepjane.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LogoutTest extends AccountTestBase {

    @Test
    public void logsOutOnceConfirmed() throws Exception {
        String phone = newPhone();
        register(phone, "secret1");
        server.grant(phone, "1003");
        assertEquals(0, logIn(phone, "secret1"));
        waitUntil("owned products loaded", 10000, () -> owns(phone, "1003"));
        // The token is read before logout so that the server can be asked afterwards whether it
        // still maps to a user.
        String token = ApiRequests.getInstance().getToken();
        MineActivity mine = openMine();

        click(mine.findViewById(R.id.toolbar_more_tv));
        assertEquals("确认退出账号吗?", waitForDialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button closes the dialog without logging out; idle lets its click handler
        // run first.
        idle(10);
        assertTrue(UserMgr.getInstance().isLoggedIn());

        click(mine.findViewById(R.id.toolbar_more_tv));
        waitForDialogMessage();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logout finishes asynchronously, so wait until Mine shows its login row again before
        // checking what was cleared.
        waitUntil("the login row", 10000, () -> mine.findViewById(R.id.me_login_rrl).getVisibility() == View.VISIBLE);

        assertNull(server.userForAccessToken(token));
        assertFalse(UserMgr.getInstance().isLoggedIn());
        assertFalse(owns(phone, "1003"));
        assertEquals("", ApiRequests.getInstance().getToken());
        assertEquals("", PreferenceUtils.getInstance().getString("refresh_token", ""));
        // The first stopped-service intent after logout must be the player's.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(PlayerService.class.getName(), stopped.getComponent().getClassName());
        assertEquals(View.GONE, mine.findViewById(R.id.login_info_lly).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.toolbar_more_tv).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.me_change_password_rrl).getVisibility());
    }
}
