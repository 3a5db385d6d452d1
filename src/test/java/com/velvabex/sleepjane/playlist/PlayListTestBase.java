package com.velvabex.sleepjane.playlist;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velvabex.sleepjane.AppTestBase;
import com.velvabex.sleepjane.R;
import com.velvabex.sleepjane.api.LocalTrackMgr;
import com.velvabex.sleepjane.api.TrackMgr;
import com.velvabex.sleepjane.data.DownloadInfo;
import com.velvabex.sleepjane.data.PlayList;
import com.velvabex.sleepjane.data.Track;
import com.velvabex.sleepjane.db.DbManager;
import com.velvabex.sleepjane.ui.activity.WelcomeActivity;
import com.velvabex.sleepjane.ui.activity.home.HomeActivity;
import com.velvabex.sleepjane.ui.activity.home.MusicActivity;
import com.velvabex.sleepjane.ui.fragment.PlayListFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What the play list tests share: the way to the play list tab, downloaded tracks and rows. */
abstract class PlayListTestBase extends AppTestBase {

    /** The app's start, keeping the home screen's controller so the test can move it as the host does. */
    protected ActivityController<HomeActivity> startHome() {
        // The welcome screen starts home itself. Home is built from the intent it recorded.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent next = waitForStartedActivity(HomeActivity.class, 10000);
        return Robolectric.buildActivity(HomeActivity.class, next).setup();
    }

    /** From the home screen's music button to the music screen, on its play list tab; home goes to the back. */
    protected MusicActivity openMusic(ActivityController<HomeActivity> home) {
        click(home.get().findViewById(R.id.home_music_txt));
        Intent intent = waitForStartedActivity(MusicActivity.class, 5000);
        // Paused and stopped as the system would when the music screen covers it.
        home.pause().stop();
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class, intent).setup().get();
        ((android.support.v4.view.ViewPager) music.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Lets the play list tab load after switching to tab 1.
        idle(10);
        return music;
    }

    protected static PlayListFragment playListTab(MusicActivity music) {
        for (Fragment fragment : music.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PlayListFragment) return (PlayListFragment) fragment;
        }
        throw new AssertionError("no play list tab");
    }

    /** A track in the product table with a finished download (state 5) and its file in place. */
    protected static void addDownloadedTrack(String id, String name) throws Exception {
        Track track = new Track();
        track.id = id;
        track.name = name;
        track.isFree = true;
        // sort is taken from the id, so the id has to be numeric.
        track.sort = Integer.parseInt(id);
        TrackMgr.getInstance().getProductDao().insertAll(new ArrayList<>(Arrays.asList(track)));
        DownloadInfo info = new DownloadInfo();
        info.set_id(id);
        info.setTrackId(id);
        info.setName(name);
        info.setFileName("track_" + id + ".wav");
        info.createFilePathFormId();
        info.setStateSuccess();
        TrackMgr.getInstance().getDownloadTaskDao().save(info);
        // A deciphered file: FileCipher reads 8 bytes of 0xff at the end as "already deciphered".
        File file = new File(info.getFilePath());
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[400];
        Arrays.fill(bytes, bytes.length - 8, bytes.length, (byte) 0xff);
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
    }

    /** A track in the product table that was never downloaded. */
    protected static void addTrack(String id, String name) {
        // No download record and no file, so the track counts as not downloaded and has no sort
        // set.
        Track track = new Track();
        track.id = id;
        track.name = name;
        track.isFree = true;
        TrackMgr.getInstance().getProductDao().insertAll(new ArrayList<>(Arrays.asList(track)));
    }

    /** A stored list of the given track ids. */
    protected static PlayList storeList(String name, String trackIds, int index) {
        // A list is created by name and then looked up by that name, so names are expected to be
        // unique.
        LocalTrackMgr.getInstance().addTrack(name);
        PlayList list = LocalTrackMgr.getInstance().findTrack(name);
        list.setPlayListTrackId(trackIds);
        list.setCurrentPlayIndex(index);
        LocalTrackMgr.getInstance().saveTrack(list);
        return list;
    }

    /** The track ids as stored in the playlist table, e.g. "3|7|". */
    protected static String storedIds(String name) throws Exception {
        // Reads the raw column to check the stored form. Gives null when no list has that name.
        android.database.Cursor cursor = DbManager.getInstance().getDao().getDatabase()
                .rawQuery("SELECT track_ids FROM playlist WHERE name = ?", new String[]{name});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** The row views of a list in the order of its items, once the screen has laid them out. */
    protected static List<View> rows(RecyclerView list) {
        // Waits at most 100 × 20 ms for pending layout and adapter updates before reading holders.
        for (int i = 0; i < 100 && (list.isLayoutRequested() || list.hasPendingAdapterUpdates()); i++) idle(20);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // Items scrolled off screen have no holder and are left out, so the result can be
            // shorter than the item count.
            if (holder != null) rows.add(holder.itemView);
        }
        return rows;
    }

    protected static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (View row : rows(list)) names.add(((TextView) row.findViewById(R.id.track_name)).getText().toString());
        return names;
    }

    protected static View row(RecyclerView list, String name) {
        for (View row : rows(list)) {
            // Only rows currently laid out are searched, and the first match wins.
            if (((TextView) row.findViewById(R.id.track_name)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError("no row " + name + " in " + names(list));
    }
}
