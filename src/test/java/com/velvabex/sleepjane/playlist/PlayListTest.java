/*
 * UI tests for managing play lists. They cover creating a list on the play list tab, adding
 * downloaded tracks through PlayListAddTrackActivity, removing ticked tracks or lists in edit
 * mode, and ticks that must stay with their items while the rows scroll. Each step is checked both
 * in the visible rows and in the stored state, through LocalTrackMgr or the playlist table's
 * track_ids column. Under Robolectric a started screen does not come up by itself, so the helpers
 * build each screen from the intent it was started with and hand any result back to the caller by
 * hand.
 */
package com.velvabex.sleepjane.playlist;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.velvabex.sleepjane.R;
import com.velvabex.sleepjane.api.LocalTrackMgr;
import com.velvabex.sleepjane.data.PlayList;
import com.velvabex.sleepjane.service.player.PlayerManager;
import com.velvabex.sleepjane.ui.activity.home.HomeActivity;
import com.velvabex.sleepjane.ui.activity.home.PlayListAddTrackActivity;
import com.velvabex.sleepjane.ui.activity.home.PlayListTrackActivity;
import com.velvabex.sleepjane.ui.fragment.PlayListFragment;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayListTest extends PlayListTestBase {

    /**
     * Takes a View so the same lookup works for a fragment's view and for an activity's decor
     * view.
     */
    private static RecyclerView listOf(View screen) {
        return (RecyclerView) screen.findViewById(R.id.play_list_recyclerView);
    }

    private void create(PlayListFragment tab, String name) {
        click(tab.getView().findViewById(R.id.add_playList_txt));
        // The latest dialog is the one the add button just opened; the name is typed into it and
        // then confirmed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.create_playlist_name_et)).setText(name);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** The list's screen, opened from its row on the play list tab. */
    private PlayListTrackActivity openList(PlayListFragment tab, String name) {
        click(row(listOf(tab.getView()), name));
        Intent intent = waitForStartedActivity(PlayListTrackActivity.class, 5000);
        // The intent the row click started is used to build the list screen, so the screen gets
        // the list's id.
        return Robolectric.buildActivity(PlayListTrackActivity.class, intent).setup().get();
    }

    /** "添加曲目", ticks the named tracks, "确定", and hands the result back to the list screen. */
    private void addTracks(PlayListTrackActivity screen, String... names) throws Exception {
        click(screen.findViewById(R.id.add_playList_txt));
        // The request is kept so its intent can build the add screen and later be matched in
        // receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        final PlayListAddTrackActivity add = Robolectric.buildActivity(PlayListAddTrackActivity.class,
                request.intent).setup().get();
        // Three rows are expected: the two tracks added here and 平静, which the test does not add;
        // 雷声 is absent because it is not downloaded.
        waitUntil("downloaded tracks", 20000, () -> names(listOf(add.getWindow().getDecorView())).size() == 3);
        assertEquals(Arrays.asList("平静", "溪流", "蝉鸣"), names(listOf(add.getWindow().getDecorView())));
        for (String name : names) click(row(listOf(add.getWindow().getDecorView()), name).findViewById(R.id.checkbox));
        click(add.findViewById(R.id.add_playList_txt));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        // The result comes back by hand, the way the host would return it to the list screen.
        shadowOf(screen).receiveResult(request.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
    }

    @Test
    public void createsAListFromTheTab() throws Exception {
        PlayListFragment tab = playListTab(openMusic(startHome()));
        // The name has spaces around it, yet it is stored and found as "午睡".
        create(tab, " 午睡 ");
        PlayList stored = LocalTrackMgr.getInstance().findTrack("午睡");
        // 默认列表 is the built-in list, which comes before the new one.
        assertEquals(Arrays.asList("默认列表", "午睡"), names(listOf(tab.getView())));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayListTrackActivity.class.getName(), next.getComponent().getClassName());
        // Creating a list opens its track screen, with the list's id passed as a string.
        assertEquals("" + stored.get_id(), next.getStringExtra("play_track"));

        create(tab, "   ");
        create(tab, "午睡");
        assertEquals("播放列表名称已存在", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(2, LocalTrackMgr.getInstance().getTracks().size());
    }

    @Test
    public void addsDownloadedTracksToAList() throws Exception {
        ActivityController<HomeActivity> home = startHome();
        addDownloadedTrack("3", "溪流");
        addDownloadedTrack("7", "蝉鸣");
        addTrack("9", "雷声");
        storeList("夜", "", 0);
        PlayListTrackActivity screen = openList(playListTab(openMusic(home)), "夜");
        assertEquals("夜", ((TextView) screen.findViewById(R.id.toolbar_center_title_tv)).getText().toString());
        addTracks(screen, "溪流", "蝉鸣");
        // Ids are appended in the order the tracks were ticked, each followed by "|".
        assertEquals("3|7|", storedIds("夜"));
        waitUntil("the added tracks", 20000, () -> names(listOf(screen.getWindow().getDecorView())).size() == 2);
        assertEquals(Arrays.asList("溪流", "蝉鸣"), names(listOf(screen.getWindow().getDecorView())));

        // 蝉鸣 is already in the list and is not added twice; 平静, whose id is 1, is appended, which
        // gives "3|7|1|".
        addTracks(screen, "蝉鸣", "平静");
        assertEquals("3|7|1|", storedIds("夜"));
    }

    @Test
    public void removesTracksFromAList() throws Exception {
        ActivityController<HomeActivity> home = startHome();
        addDownloadedTrack("3", "溪流");
        addDownloadedTrack("7", "蝉鸣");
        storeList("夜", "3|7|", 1);
        PlayListTrackActivity screen = openList(playListTab(openMusic(home)), "夜");
        final RecyclerView tracks = listOf(screen.getWindow().getDecorView());
        waitUntil("tracks", 20000, () -> names(tracks).size() == 2);
        TextView edit = (TextView) screen.findViewById(R.id.edit_playList_txt);
        View add = screen.findViewById(R.id.add_playList_txt);

        click(edit);
        // In edit mode the edit button's label changes, so a press on it now means delete.
        assertEquals("删除", edit.getText().toString());
        click(row(tracks, "溪流").findViewById(R.id.checkbox));
        // Pressing add while in edit mode deletes nothing, as the unchanged ids show.
        click(add);
        assertEquals("3|7|", storedIds("夜"));

        click(edit);
        click(row(tracks, "溪流").findViewById(R.id.checkbox));
        // The second press of the edit button deletes the ticked 溪流 (id 3), which leaves "7|".
        click(edit);
        assertEquals("7|", storedIds("夜"));
        waitUntil("the rest", 20000, () -> names(tracks).equals(Arrays.asList("蝉鸣")));
        // the list was at its second track, which is now past its end
        PlayerManager.getInstance().playPlayList(LocalTrackMgr.getInstance().findTrack("夜"));
        assertEquals("7", PlayerManager.getInstance().getCurrentTrackId());

        click(edit);
        click(row(tracks, "蝉鸣").findViewById(R.id.checkbox));
        click(edit);
        // Once the last track is removed, the stored ids are an empty string, not a missing row.
        assertEquals("", storedIds("夜"));
        waitUntil("an empty list", 20000, () -> names(tracks).isEmpty());
    }

    @Test
    public void ticksStayWithTheirTracksAndListsWhileTheyScroll() throws Exception {
        ActivityController<HomeActivity> home = startHome();
        StringBuilder ids = new StringBuilder();
        for (int i = 21; i <= 40; i++) ids.append(i).append('|');
        storeList("夜", ids.toString(), 0);
        for (int i = 21; i <= 40; i++) {
            addTrack("" + i, "曲" + i);
            storeList("单" + i, "", 0);
        }
        PlayListFragment tab = playListTab(openMusic(home));
        PlayListTrackActivity screen = openList(tab, "夜");
        RecyclerView tracks = listOf(screen.getWindow().getDecorView());
        // Only the first rows are laid out, so the wait is for 曲21 alone and not for all twenty
        // rows.
        waitUntil("tracks", 20000, () -> names(tracks).contains("曲21"));
        click(screen.findViewById(R.id.edit_playList_txt));
        click(row(tracks, "曲21").findViewById(R.id.checkbox));
        // Scrolling recycles the row views, so the tick has to follow the item rather than the
        // view it was drawn in.
        scrollToTheEndAndBack(tracks);
        click(screen.findViewById(R.id.edit_playList_txt));
        assertEquals(ids.substring(3), storedIds("夜"));

        RecyclerView lists = listOf(tab.getView());
        click(tab.getView().findViewById(R.id.edit_playList_txt));
        click(row(lists, "单21").findViewById(R.id.checkbox));
        scrollToTheEndAndBack(lists);
        click(tab.getView().findViewById(R.id.edit_playList_txt));
        assertNull(LocalTrackMgr.getInstance().findTrack("单21"));
        assertEquals(21, LocalTrackMgr.getInstance().getTracks().size());
    }

    /** Swipes the list to its end and back, less than a row at a time. */
    private static void scrollToTheEndAndBack(RecyclerView list) {
        // Sixty steps of 30 px each way; rows() after each direction lets the layout settle.
        for (int dy : new int[]{30, -30}) {
            for (int i = 0; i < 60; i++) list.scrollBy(0, dy);
            rows(list);
        }
    }

    @Test
    public void deletesListsButNotTheBuiltInOneNorThePlayingOne() throws Exception {
        ActivityController<HomeActivity> home = startHome();
        addDownloadedTrack("3", "溪流");
        storeList("夜", "3|", 0);
        storeList("午睡", "", 0);
        storeList("晨", "", 0);
        PlayerManager.getInstance().playPlayList(LocalTrackMgr.getInstance().findTrack("夜"));
        waitUntil("playing", 20000, () -> PlayerManager.getInstance().isPlaying());
        PlayListFragment tab = playListTab(openMusic(home));
        RecyclerView lists = listOf(tab.getView());
        TextView edit = (TextView) tab.getView().findViewById(R.id.edit_playList_txt);
        View add = tab.getView().findViewById(R.id.add_playList_txt);

        click(edit);
        // The built-in list's box is hidden in edit mode, so it cannot be ticked.
        assertEquals(View.INVISIBLE, row(lists, "默认列表").findViewById(R.id.checkbox).getVisibility());
        CheckBox playingBox = (CheckBox) row(lists, "夜").findViewById(R.id.checkbox);
        assertFalse(playingBox.isClickable());
        // The box is not clickable, so the click only shows a toast and nothing gets ticked.
        click(playingBox);
        assertEquals("正在播放的曲目列表不可编辑", ShadowToast.getTextOfLatestToast());
        click(row(lists, "午睡").findViewById(R.id.checkbox));
        // Pressing add in edit mode leaves all four lists, the ticked 午睡 included.
        click(add);
        assertEquals(4, LocalTrackMgr.getInstance().getTracks().size());

        click(edit);
        click(row(lists, "午睡").findViewById(R.id.checkbox));
        click(edit);
        assertEquals(Arrays.asList("默认列表", "夜", "晨"), names(lists));
        assertEquals(3, LocalTrackMgr.getInstance().getTracks().size());

        // Edit mode opened again starts with no tick left over from the last deletion.
        click(edit);
        for (View row : rows(lists)) {
            assertFalse(((CheckBox) row.findViewById(R.id.checkbox)).isChecked());
        }
    }
}
