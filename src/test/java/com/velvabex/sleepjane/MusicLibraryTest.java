/*
 * Tests the track tab of the music library. The rows() helper turns each track row into "name
 * icon-entry state-text", so the tests compare the whole list at once: the bundled track is
 * playable, two tracks can be downloaded and two are locked. They also cover the shop banner's
 * link and a locked track's click, first to login and then, for a logged-in user who does not own
 * it, to activation.
 */
package com.velvabex.sleepjane;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.velvabex.sleepjane.ui.activity.LoginActivity;
import com.velvabex.sleepjane.ui.activity.home.ActivateCoderActivity;
import com.velvabex.sleepjane.ui.activity.home.MusicActivity;
import com.velvabex.sleepjane.ui.activity.home.YouZanActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The music library's track tab: the server's products under the shop banner, and locked tracks. */
public class MusicLibraryTest extends LibraryTestBase {
    @Test
    public void tracksTabListsServerProductsUnderShopBanner() throws Exception {
        MusicActivity music = openLibrary();
        TabLayout tabs = (TabLayout) music.findViewById(R.id.tab_layout);
        assertEquals("曲目", tabs.getTabAt(0).getText());
        assertEquals("播放列表", tabs.getTabAt(1).getText());

        // The state text is empty in every row here, so each entry is the name and the icon's
        // resource entry name.
        assertEquals(Arrays.asList("平静 library_play", "雨声 library_download", "海浪 library_download",
                "森林 library_loacked", "篝火 library_loacked"), rows(music));

        RecyclerView list = trackList(music);
        // The first child is the banner row; rows() skips it because it has no track_name.
        list.getChildAt(0).findViewById(R.id.header_img).performClick();
        Intent shop = waitForStartedActivity(YouZanActivity.class, 2000);
        assertEquals(server.baseUrl() + "pages/shop.html", shop.getStringExtra("youzan_url"));
    }

    @Test
    public void lockedTrackSendsToLoginThenToActivation() throws Exception {
        MusicActivity music = openLibrary();
        stateOf(music, "森林").performClick();
        waitForStartedActivity(LoginActivity.class, 2000);

        // A user who owns 篝火: it unlocks when the purchases arrive, 森林 stays locked.
        loginOwning("reader", "1004");
        waitUntil("篝火 unlocked", 5000, () -> rows(music).contains("篝火 library_download"));
        assertEquals("森林 library_loacked", rows(music).get(3));
        stateOf(music, "森林").performClick();
        waitForStartedActivity(ActivateCoderActivity.class, 2000);
        assertEquals("请输入枕头包装中附带的激活码", ShadowToast.getTextOfLatestToast());
        // Clicking a locked track creates no download record.
        assertEquals(null, record("1003"));
    }

    /** Each track row as "name icon[text]". */
    static List<String> rows(MusicActivity music) {
        RecyclerView list = trackList(music);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.track_name);
            // Children with no track_name, such as the banner, are skipped.
            if (name == null) continue;
            TextView state = (TextView) list.getChildAt(i).findViewById(R.id.download_state);
            rows.add(name.getText() + " " + music.getResources().getResourceEntryName(iconOf(state)) + state.getText());
        }
        return rows;
    }
}
