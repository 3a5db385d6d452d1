/*
 * Tests the activation-code screen. With no one logged in, pressing restore sends the user to
 * LoginActivity whether or not a code was typed. Once the user is logged in, an empty code is
 * refused with a toast, and an unknown code reaches the server; its refusal shows in a dialog and
 * no product is stored. A second test checks that a paid, unowned track in the music list shows a
 * hint and opens the code screen.
 */
package com.velvabex.sleepjane.account;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velvabex.sleepjane.R;
import com.velvabex.sleepjane.api.TrackMgr;
import com.velvabex.sleepjane.ui.activity.LoginActivity;
import com.velvabex.sleepjane.ui.activity.home.ActivateCoderActivity;
import com.velvabex.sleepjane.ui.activity.home.HomeActivity;
import com.velvabex.sleepjane.ui.activity.home.MineActivity;
import com.velvabex.sleepjane.ui.activity.home.MusicActivity;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ActivationCodeTest extends AccountTestBase {

    @Test
    public void aCodeReachesTheServerAndItsRefusalShows() throws Exception {
        MineActivity mine = openMine();
        click(mine.findViewById(R.id.me_coder_rrl));
        ActivateCoderActivity activate = open(ActivateCoderActivity.class);
        // nothing holds the focus yet
        click(activate.findViewById(R.id.restore));
        // Without a login, restore opens LoginActivity before the code is checked, both for the
        // empty field above and for the filled one below.
        waitForStartedActivity(LoginActivity.class, 5000);
        type(activate, R.id.restore_code, "ABCD1234");
        click(activate.findViewById(R.id.restore));
        waitForStartedActivity(LoginActivity.class, 5000);

        String phone = newPhone();
        register(phone, "secret1");
        assertEquals(0, logIn(phone, "secret1"));
        // The field is cleared after login to reach the empty-code toast, which the logged-out
        // path never gets to.
        type(activate, R.id.restore_code, "");
        click(activate.findViewById(R.id.restore));
        waitForToast("激活码不能为空");
        type(activate, R.id.restore_code, "ABCD1234");
        click(activate.findViewById(R.id.restore));
        // The server does not know ABCD1234, so the restore is refused and neither product 1003
        // nor 1004 becomes owned.
        assertEquals("激活码无效，无法恢复购买", waitForDialogMessage());
        assertFalse(owns(phone, "1003"));
        assertFalse(owns(phone, "1004"));
    }

    @Test
    public void aLockedTrackLeadsToTheCodeScreen() throws Exception {
        String phone = newPhone();
        register(phone, "secret1");
        assertEquals(0, logIn(phone, "secret1"));
        HomeActivity home = startApp();
        // as LazyService does at every start
        assertEquals(0, await(cb -> TrackMgr.getInstance().loadProductList((r, c, m) -> cb.set(c))));
        click(home.findViewById(R.id.home_music_txt));
        // Rows appear only after the product list has loaded and the adapter has laid them out, so
        // poll the RecyclerView's children for the track's name.
        RecyclerView list = (RecyclerView) open(MusicActivity.class).findViewById(R.id.tack_recyclerView);
        AtomicReference<View> forest = new AtomicReference<>();
        waitUntil("the paid track's row", 10000, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = (TextView) list.getChildAt(i).findViewById(R.id.track_name);
                if (name != null && "森林".equals(name.getText().toString())) forest.set(list.getChildAt(i));
            }
            return forest.get() != null;
        });
        // The new user does not own this paid track, so its download button leads to the code
        // screen instead of a download.
        click(forest.get().findViewById(R.id.download_state));
        waitForToast("请输入枕头包装中附带的激活码");
        waitForStartedActivity(ActivateCoderActivity.class, 5000);
    }
}
