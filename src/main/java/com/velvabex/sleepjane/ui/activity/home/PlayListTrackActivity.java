/*
 * Shows the tracks of one stored play list and lets the user remove or add tracks. handleIntent
 * looks the list up by the id passed under "play_track" and closes the screen if none is found,
 * and initData builds the adapter that every later load fills. All loads go through the shared
 * callback, so both playList and adapter must be set before a load completes. The edit label
 * toggles an edit mode whose exit saves the shortened id list; the add label either cancels edit
 * mode or opens the add screen, and an OK reply leads to a fresh query and reload.
 */
package com.velvabex.sleepjane.ui.activity.home;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.sum.xlog.core.f;
import com.velvabex.sleepjane.R;
import com.velvabex.sleepjane.async.AsyncLoader;
import com.velvabex.sleepjane.async.LoadCallback;
import com.velvabex.sleepjane.data.PlayList;
import com.velvabex.sleepjane.data.Track;
import com.velvabex.sleepjane.api.LocalTrackMgr;
import com.velvabex.sleepjane.ui.activity.BaseActivity;
import com.velvabex.sleepjane.ui.adapter.DownloadTrackAdapter;

import java.util.List;

public class PlayListTrackActivity extends BaseActivity {

    private DownloadTrackAdapter adapter;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.toolbar_center_title_tv)
    TextView toolbarTitleTv;

    @BindView(R.id.add_playList_txt)
    TextView addPlayListTxt;

    @BindView(R.id.edit_playList_txt)
    TextView editPlayListTxt;

    @BindView(R.id.play_list_recyclerView)
    RecyclerView playListRecyclerView;

    @BindView(R.id.activity_play_list_track)
    LinearLayout activityPlayListTrack;

    /**
     * Request code for the add-track screen; onActivityResult reloads only for this code together
     * with RESULT_OK.
     */
    private int requestCode = 110;

    private PlayList playList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_play_list_track;
    }


    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        if (intent != null) {
            String id = getIntent().getStringExtra("play_track");
            playList = LocalTrackMgr.getInstance().queryTrack(id);
        }

        // If queryTrack returns null, the screen finishes here without any load.
        if (playList != null) {
            setupToolbar(toolbar, toolbarTitleTv, playList.getName());
            new AsyncLoader<>(callback);
        } else {
            finish();
        }
    }

    /**
     * Shared by every reload: loadData supplies the tracks of whatever playList holds at that
     * moment, and onLoaded passes them to the adapter, which initData must already have created.
     */
    LoadCallback<List<Track>> callback = new LoadCallback<List<Track>>() {

        @Override
        public List<Track> loadData() {
            return getTrackList();
        }

        @Override
        public void onLoaded(List<Track> trackList) {
            updateList(trackList);
        }

        public void updateList(List<Track> tracks) {
            adapter.setItems(tracks);
        }

        public List<Track> getTrackList() {
            return playList.getPlayListTrack();
        }
    };

    /**
     * Edit mode turns the edit label into a red delete action and the add label into an iconless
     * cancel action. Leaving it restores both labels, their colors and the plus icon, and
     * adapter.editMode is kept in step so onClick reads the same mode.
     */
    private void setEditMode(boolean state) {
        if (state) {
            editPlayListTxt.setText("删除");
            addPlayListTxt.setText("取消");
            editPlayListTxt.setTextColor(getResources().getColor(R.color.red_color));
            addPlayListTxt.setCompoundDrawables(null, null, null, null);
            adapter.editMode = true;
        } else {
            addPlayListTxt.setText("添加曲目");
            addPlayListTxt.setTextColor(getResources().getColor(R.color.colorPrimary));
            Drawable add = ContextCompat.getDrawable(getActivity(), R.mipmap.list_plus);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // from its minimum size first.
            add.setBounds(0, 0, add.getMinimumWidth(), add.getMinimumHeight());
            addPlayListTxt.setCompoundDrawables(add, null, null, null);

            editPlayListTxt.setText("编辑");
            editPlayListTxt.setTextColor(getResources().getColor(R.color.black_color));
            adapter.editMode = false;
        }
    }

    /**
     * Does nothing when no track is selected. Otherwise each selected id is removed from the
     * list's ids, and the rest are joined with a bar after every id, e.g. ids a, b and c with b
     * selected give "a|c|". An emptied list stores an empty string.
     */
    private void saveTrackIds() {
        List<String> selectedIds = adapter.getSelectedIds();
        List<String> playListTrackIds = playList.getPlayListTrackIds();
        if (selectedIds != null && selectedIds.size() > 0) {
            for (int i = 0; i < selectedIds.size(); i++) {
                //删除选中的id
                if (playListTrackIds.contains(selectedIds.get(i))) {
                    playListTrackIds.remove(selectedIds.get(i));
                }
            }
            StringBuffer playTrack = new StringBuffer();
            if (playListTrackIds != null && playListTrackIds.size() > 0) {
                //拼接字符串
                for (int i = 0; i < playListTrackIds.size(); i++) {
                    playTrack.append(playListTrackIds.get(i)).append("|");
                }
                playList.setPlayListTrackId(playTrack.toString());
            } else {
                playList.setPlayListTrackId("");
            }
            f.c("PlayListTrackActivity", "=======playTrack=====" + playTrack);
            // The stored play index stays inside the shortened list, where play and the next
            // start read it.
            if (playList.getCurrentPlayIndex() >= playListTrackIds.size()) playList.setCurrentPlayIndex(0);
            // The list is reloaded only when the save succeeds, so after a failed save the rows
            // still show the tracks from the last load.
            boolean isSuccess = LocalTrackMgr.getInstance().saveTrack(playList);
            if (isSuccess) {
                new AsyncLoader<List<Track>>(callback);
            }
        }
    }


    @Override
    protected void initData() {
        super.initData();
        adapter = new DownloadTrackAdapter(playList);
        adapter.hideDownloadSize = true;
        adapter.playable = true;
        playListRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        playListRecyclerView.setAdapter(adapter);
    }


    @OnClick({R.id.edit_playList_txt, R.id.add_playList_txt})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_playList_txt:
                // In edit mode this label is the delete action: the ids are saved first, then edit
                // mode ends and the selection is dropped.
                if (adapter != null && adapter.editMode) {
                    saveTrackIds();
                    setEditMode(false);
                    adapter.clearSelection();
                } else {
                    setEditMode(true);
                    adapter.notifyDataSetChanged();
                }

                break;
            case R.id.add_playList_txt:
                // In edit mode this label means cancel, so the selection is dropped without
                // saving.
                if (adapter != null && adapter.editMode) {
                    setEditMode(false);
                    adapter.clearSelection();
                    adapter.notifyDataSetChanged();
                } else {
                    // The whole play list object travels to the add screen, and its reply comes
                    // back under requestCode.
                    startActivityForResult(new Intent(getActivity(), PlayListAddTrackActivity.class).putExtra("play_track", playList), requestCode);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            f.b("PlayListTrackActivity", "=== onActivityResult ===");
            //查询最新的数据
            playList = LocalTrackMgr.getInstance().queryTrack(playList.get_id() + "");
            new AsyncLoader<List<Track>>(callback);
        }
    }
}
