/*
 * Tests how the player handles a stored play list. Each test builds the list "夜" with addNightList
 * from two downloaded tracks (3, 7) and one that was never downloaded (9). It then starts the list
 * from the play list tab, from the list's track screen, or through PlayerManager directly. The
 * tests check which track id plays, the stored index, the home label "name(position/total)", the
 * toasts at either end of the list, and that track 9 is skipped. PlayerManager and LocalTrackMgr
 * are singletons that keep their state from one step to the next, so the home label is polled
 * instead of read once.
 */
package com.velvabex.sleepjane.playlist;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velvabex.sleepjane.R;
import com.velvabex.sleepjane.api.LocalTrackMgr;
import com.velvabex.sleepjane.data.PlayList;
import com.velvabex.sleepjane.service.player.PlayerManager;
import com.velvabex.sleepjane.ui.activity.home.HomeActivity;
import com.velvabex.sleepjane.ui.activity.home.MusicActivity;
import com.velvabex.sleepjane.ui.activity.home.PlayListTrackActivity;
import com.velvabex.sleepjane.ui.fragment.PlayListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayListPlaybackTest extends PlayListTestBase {

    /**
     * Held so that the same home screen can receive the play intent later, the way singleTask
     * brings it back.
     */
    private ActivityController<HomeActivity> home;

    /**
     * ids is the stored "|"-terminated id string; index is the stored current position within it,
     * not downloaded tracks included.
     */
    private void addNightList(String ids, int index) throws Exception {
        home = startHome();
        addDownloadedTrack("3", "溪流");
        addDownloadedTrack("7", "蝉鸣");
        addTrack("9", "雷声");
        storeList("夜", ids, index);
    }

    private static RecyclerView listOf(PlayListFragment tab) {
        return (RecyclerView) tab.getView().findViewById(R.id.play_list_recyclerView);
    }

    private String label(HomeActivity screen) {
        return ((TextView) screen.findViewById(R.id.home_play_listName_img)).getText().toString();
    }

    /**
     * Polls for up to 20 s; on a timeout it rethrows with the text the label actually shows, so
     * the failure message is readable.
     */
    private void waitForLabel(final HomeActivity screen, final String text) throws Exception {
        try {
            waitUntil("label " + text, 20000, () -> text.equals(label(screen)));
        } catch (AssertionError e) {
            throw new AssertionError("label shows " + label(screen) + ", not " + text);
        }
    }

    private static String playing() {
        return PlayerManager.getInstance().getCurrentTrackId();
    }

    @Test
    public void playButtonPlaysTheListAndHomeWalksIt() throws Exception {
        addNightList("3|7|", 1);
        MusicActivity music = openMusic(home);
        // Both tracks are downloaded, so the list's row shows no download marker.
        assertEquals(View.GONE, row(listOf(playListTab(music)), "夜").findViewById(R.id.track_download_state).getVisibility());
        click(row(listOf(playListTab(music)), "夜").findViewById(R.id.checkbox));
        Intent intent = waitForStartedActivity(HomeActivity.class, 5000);
        assertEquals("7", playing());
        // singleTask: the home screen already in the task comes back to the front.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
                app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode);
        // Delivers the intent to the existing home controller and brings it forward, instead of
        // building a second HomeActivity.
        HomeActivity screen = home.newIntent(intent).restart().resume().get();
        waitUntil("playing", 20000, () -> PlayerManager.getInstance().isPlaying());
        // 7 is the second of the list's two tracks, so the label reads 2/2.
        waitForLabel(screen, "夜(2/2)");

        // On the last track, next only shows a toast; without the cycle mode it does not wrap
        // around.
        click(screen.findViewById(R.id.home_play_next_img));
        assertEquals("当前是最后一首曲目", ShadowToast.getTextOfLatestToast());
        click(screen.findViewById(R.id.home_play_previous_img));
        assertEquals("3", playing());
        waitForLabel(screen, "夜(1/2)");
        click(screen.findViewById(R.id.home_play_previous_img));
        assertEquals("当前是第一首曲目", ShadowToast.getTextOfLatestToast());
        // With the cycle button on, next goes from 3 to 7 and then wraps back to 3, which brings
        // the label back to 1/2.
        click(screen.findViewById(R.id.home_play_cycle_img));
        click(screen.findViewById(R.id.home_play_next_img));
        click(screen.findViewById(R.id.home_play_next_img));
        assertEquals("3", playing());
        waitForLabel(screen, "夜(1/2)");
    }

    @Test
    public void aListWithoutDownloadedTracksSendsToTheTracksTab() throws Exception {
        // The list holds only track 9, which is not downloaded.
        addNightList("9|", 0);
        MusicActivity music = openMusic(home);
        click(row(listOf(playListTab(music)), "夜").findViewById(R.id.checkbox));
        assertEquals("请下载曲目后再进行播放", ShadowToast.getTextOfLatestToast());
        // The pager has moved from item 1, where openMusic left it, to item 0.
        assertEquals(0, ((ViewPager) music.findViewById(R.id.viewpager)).getCurrentItem());
        // Nothing was started and no list was handed to the player.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(PlayerManager.getInstance().getCurrentPlayList());
    }

    @Test
    public void tappingATrackPlaysTheListFromThatTrack() throws Exception {
        // Track 9 sits between the two downloaded tracks, so the marker and the skipping can both
        // be seen.
        addNightList("3|9|7|", 0);
        PlayList list = LocalTrackMgr.getInstance().findTrack("夜");
        PlayListTrackActivity screen = Robolectric.buildActivity(PlayListTrackActivity.class,
                new Intent(app, PlayListTrackActivity.class).putExtra("play_track", "" + list.get_id())).setup().get();
        final RecyclerView tracks = (RecyclerView) screen.findViewById(R.id.play_list_recyclerView);
        waitUntil("tracks", 20000, () -> names(tracks).size() == 3);
        // only the track not downloaded is marked so
        assertEquals(View.VISIBLE, row(tracks, "雷声").findViewById(R.id.track_download_state).getVisibility());
        assertEquals(View.GONE, row(tracks, "蝉鸣").findViewById(R.id.track_download_state).getVisibility());
        // Tapping a track that is not downloaded shows a toast and starts nothing.
        click(row(tracks, "雷声"));
        assertEquals("请先下载该曲目", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        click(row(tracks, "蝉鸣"));
        waitForStartedActivity(HomeActivity.class, 5000);
        assertEquals("7", playing());
        // 7 is at position 2 of "3|9|7|"; the stored index counts the skipped 9 as well.
        assertEquals(2, LocalTrackMgr.getInstance().findTrack("夜").getCurrentPlayIndex());
    }

    @Test
    public void nextAndPreviousSkipTracksNotDownloaded() throws Exception {
        addNightList("3|9|7|", 0);
        // Playback starts at index 0, which is track 3.
        PlayerManager.getInstance().playPlayList(LocalTrackMgr.getInstance().findTrack("夜"));
        PlayerManager.getInstance().playNext();
        assertEquals("7", playing());
        // 3 is 7's one-based position in "3|9|7|", with 9 counted, even though 9 was skipped.
        assertEquals(3, PlayerManager.getInstance().getDisplayIndex());
        PlayerManager.getInstance().playPrevious();
        assertEquals("3", playing());
        // Previous also skips 9, so the stored index goes back to 0.
        assertEquals(0, LocalTrackMgr.getInstance().findTrack("夜").getCurrentPlayIndex());
    }

    @Test
    public void aStoredIndexOnATrackNotDownloadedPlaysTheNextOne() throws Exception {
        // Index 0 points at 9, which is not downloaded, so playPlayList has to move forward to 7.
        addNightList("9|7|", 0);
        // Clearing the log leaves only the lines written by this play for the loop below to count.
        ShadowLog.clear();
        assertTrue(PlayerManager.getInstance().playPlayList(LocalTrackMgr.getInstance().findTrack("夜")));
        assertEquals("7", playing());
        waitUntil("playing", 20000, () -> PlayerManager.getInstance().isPlaying());
        int prepares = 0;
        // The tag is spelled as the player service logs it; a count of one means that only 7 was
        // handed over, and neither 9 nor a second preparation of 7.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PlayerSerivce")) {
            if (item.msg.startsWith("=== 开始解析曲目文件")) prepares++;
        }
        assertEquals("蝉鸣 is handed to the player once", 1, prepares);
    }
}
