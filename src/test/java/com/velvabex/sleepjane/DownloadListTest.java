/*
 * Exercises the list of downloaded tracks reached from the Mine screen. openList builds each
 * screen by hand from the intent the previous screen started, because Robolectric only records
 * started activities. The two tests read rows through names and row, and check stored records
 * through record(id). Each tap in edit mode is followed by a short idle so the looper updates
 * texts and visibility before they are read.
 */
package com.velvabex.sleepjane;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velvabex.sleepjane.api.TrackMgr;
import com.velvabex.sleepjane.service.download.DownloadHelper;
import com.velvabex.sleepjane.ui.activity.DownloadListActivity;
import com.velvabex.sleepjane.ui.activity.home.HomeActivity;
import com.velvabex.sleepjane.ui.activity.home.MineActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Mine → 下载曲目: the user's downloaded free or bought tracks, edit, select, delete, cancel. */
public class DownloadListTest extends LibraryTestBase {
    /**
     * Set by openList; names and row read its RecyclerView.
     */
    private DownloadListActivity list;

    /** A user owning 森林 who downloaded 雨声 and 森林 (海浪 is free but not downloaded), on the list screen. */
    private void openList() throws Exception {
        HomeActivity home = startApp();
        runLazyService();
        loginOwning("lister", "1003");
        // Downloads run one after the other: each waits for state 5 ("downloaded") before the next
        // one starts.
        for (String id : new String[]{"1001", "1003"}) {
            DownloadHelper.startDownload(false, TrackMgr.getInstance().getProductDao().findById(id));
            // The null check comes first because the record exists only once the download is
            // queued.
            waitUntil(id + " downloaded", 10000, () -> record(id) != null && record(id).getState() == 5);
        }
        home.findViewById(R.id.home_me_txt).performClick();
        MineActivity mine = Robolectric.buildActivity(MineActivity.class,
                waitForStartedActivity(MineActivity.class, 2000)).setup().get();
        mine.findViewById(R.id.me_download_track_rrl).performClick();
        Intent intent = waitForStartedActivity(DownloadListActivity.class, 2000);
        list = Robolectric.buildActivity(DownloadListActivity.class, intent).setup().get();
        // Three rows: the two downloads plus 平静, which is listed without being downloaded here;
        // its record("1") is in state 5.
        waitUntil("rows", 5000, () -> names().size() == 3);
    }

    @Test
    public void listsDownloadedTracksAndDeletesTheSelectedOne() throws Exception {
        openList();
        assertEquals(Arrays.asList("平静", "雨声", "森林"), names());
        assertEquals(View.GONE, row("雨声").findViewById(R.id.track_download_state).getVisibility());
        // The path is read before deleting, so the file's removal can be checked afterwards.
        String path = record("1001").getFilePath();
        TextView edit = (TextView) list.findViewById(R.id.toolbar_more_tv);
        edit.performClick();
        idle(100);
        // In edit mode the same toolbar view reads 删除, and its next tap deletes the checked rows.
        assertEquals("删除", edit.getText().toString());
        row("雨声").findViewById(R.id.checkbox).performClick();
        edit.performClick();
        // Deleting 雨声 removes its row, its record and its file, leaves 森林 in place, and returns
        // the toolbar to 编辑.
        waitUntil("row deleted", 5000, () -> names().equals(Arrays.asList("平静", "森林")));
        assertNull(record("1001"));
        assertFalse(new File(path).exists());
        assertNotNull(record("1003"));
        assertEquals("编辑", edit.getText().toString());
    }

    @Test
    public void cancelLeavesEditModeAndSelectAllSparesTheBundledTrack() throws Exception {
        openList();
        TextView edit = (TextView) list.findViewById(R.id.toolbar_more_tv);
        TextView back = (TextView) list.findViewById(R.id.toolbar_back_tv);
        edit.performClick();
        idle(100);
        // Edit mode turns the back view into 取消; tapping it hides the select-all bar and the row
        // checkboxes.
        assertEquals("取消", back.getText().toString());
        back.performClick();
        idle(100);
        assertEquals(View.GONE, list.findViewById(R.id.all_delete_rrl).getVisibility());
        assertEquals(View.GONE, row("雨声").findViewById(R.id.checkbox).getVisibility());
        assertEquals("编辑", edit.getText().toString());

        edit.performClick();
        idle(100);
        // findViewById returns the first view with this id in the tree; the test relies on that
        // being the select-all box.
        list.findViewById(R.id.checkbox).performClick();
        idle(100);
        edit.performClick();
        // Selecting all and deleting leaves only 平静, whose record stays in state 5.
        waitUntil("all but the bundled track deleted", 5000, () -> names().equals(Arrays.asList("平静")));
        assertNull(record("1001"));
        assertNull(record("1003"));
        assertEquals(5, record("1").getState());
    }

    private List<String> names() {
        RecyclerView view = (RecyclerView) list.findViewById(R.id.recycler_view);
        List<String> names = new ArrayList<>();
        // Only laid-out children are counted, so all three rows must fit on screen.
        for (int i = 0; i < view.getChildCount(); i++) {
            names.add(((TextView) view.getChildAt(i).findViewById(R.id.track_name)).getText().toString());
        }
        return names;
    }

    private View row(String name) {
        RecyclerView view = (RecyclerView) list.findViewById(R.id.recycler_view);
        for (int i = 0; i < view.getChildCount(); i++) {
            TextView n = (TextView) view.getChildAt(i).findViewById(R.id.track_name);
            // contentEquals compares against the CharSequence that getText returns; if no row
            // matches, AssertionError is thrown.
            if (name.contentEquals(n.getText())) return view.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }
}
