/*
 * Tests how the app renews its login tokens through the test server from AccountTestBase. In the
 * first test the server expires access tokens, and a product load through TrackMgr must get a new
 * access token and a new refresh token, after which the server no longer knows the old refresh
 * token. In the second test the stored refresh token is one the server refuses, and a restore on
 * the activate screen must start LoginActivity in a new task and show a dialog. Both tests read
 * the same shared state: the "refresh_token" preference and the ApiRequests token.
 */
package com.velvabex.sleepjane.account;

import android.content.Intent;

import com.velvabex.sleepjane.R;
import com.velvabex.sleepjane.api.TrackMgr;
import com.velvabex.sleepjane.api.UserMgr;
import com.velvabex.sleepjane.data.ApiRequests;
import com.velvabex.sleepjane.ui.activity.LoginActivity;
import com.velvabex.sleepjane.ui.activity.home.ActivateCoderActivity;
import com.velvabex.sleepjane.ui.activity.home.MineActivity;
import com.velvabex.sleepjane.utils.PreferenceUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TokenRefreshTest extends AccountTestBase {

    /**
     * Gives "" when no refresh token is stored; the server lookups then find no user for it.
     */
    private static String refreshToken() {
        return PreferenceUtils.getInstance().getString("refresh_token", "");
    }

    @Test
    public void aStaleTokenIsRefreshedAndTheNextRequestWorks() throws Exception {
        String phone = newPhone();
        register(phone, "secret1");
        assertEquals(0, logIn(phone, "secret1"));
        String oldRefresh = refreshToken();
        // Expiring before the grant means the next product load reaches the server with a stale
        // access token, and only a refresh can get it through.
        server.expireAccessTokens();
        server.grant(phone, "1004");

        // This load triggers the refresh; only the resulting tokens are checked, not its result.
        TrackMgr.getInstance().loadAuthorisedProducts(null);
        waitUntil("new tokens", 10000,
                () -> phone.equals(server.userForAccessToken(ApiRequests.getInstance().getToken())));
        assertEquals(phone, server.userForRefreshToken(refreshToken()));
        assertNull(server.userForRefreshToken(oldRefresh));

        // A second load has to succeed on the new token, which shows up as product 1004 being
        // owned.
        TrackMgr.getInstance().loadAuthorisedProducts(null);
        waitUntil("owned products loaded", 10000, () -> owns(phone, "1004"));
        assertTrue(UserMgr.getInstance().isLoggedIn());
    }

    @Test
    public void aRefusedRefreshTokenSendsTheUserToLogin() throws Exception {
        String phone = newPhone();
        register(phone, "secret1");
        assertEquals(0, logIn(phone, "secret1"));
        MineActivity mine = openMine();
        click(mine.findViewById(R.id.me_coder_rrl));
        ActivateCoderActivity activate = open(ActivateCoderActivity.class);
        server.expireAccessTokens();
        // A refresh token the server never issued, so the refresh after the expired access token
        // is refused.
        PreferenceUtils.getInstance().put("refresh_token", "unknown-to-the-server");

        type(activate, R.id.restore_code, "ABCD1234");
        click(activate.findViewById(R.id.restore));
        Intent login = waitForStartedActivity(LoginActivity.class, 10000);
        // The flag is tested bitwise because other flags may be set beside it.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("登录超时,请重新登录", waitForDialogMessage());
    }
}
