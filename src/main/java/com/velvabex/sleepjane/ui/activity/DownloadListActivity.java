/*
 * Lists purchased tracks and lets the user delete a selection of them. Tracks load through an
 * AsyncLoader when the screen is created and again after each delete. The toolbar's back and edit
 * buttons switch the adapter between browsing and an edit mode. In edit mode rows show checkboxes
 * and a bottom bar offers a select-all box. The adapter's editMode flag and its selection are
 * shared state that the buttons, the select-all listener and the EventBus handler all read or
 * change.
 */
package com.velvabex.sleepjane.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvabex.sleepjane.R;
import com.velvabex.sleepjane.async.AsyncLoader;
import com.velvabex.sleepjane.async.LoadCallback;
import com.velvabex.sleepjane.api.TrackMgr;
import com.velvabex.sleepjane.data.Track;
import com.velvabex.sleepjane.model.ModelBase;
import com.velvabex.sleepjane.model.ModelFlag;
import com.velvabex.sleepjane.ui.adapter.DownloadTrackAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class DownloadListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private DownloadTrackAdapter adapter;

    private RelativeLayout allDeleteLayout;
    private CheckBox selectAllBox;

    private TextView backButton;
    private TextView editButton;


    private LoadCallback<List<Track>> loadTracksTask = new LoadCallback<List<Track>>() {
        @Override
        public List<Track> loadData() {
            return loadTracks();
        }

        @Override
        public void onLoaded(List<Track> tracks) {
            dismissProgress();
            // The first load starts from onCreate, so the adapter may not exist yet when it
            // completes; the result is then not shown.
            if (adapter != null) {
                // The selection maps adapter positions to ids, so it is cleared before the items
                // change; otherwise old positions would point at different tracks.
                adapter.clearSelection();
                adapter.setItems(tracks);
                adapter.notifyDataSetChanged();
            }
        }

        public List<Track> loadTracks() {
            return TrackMgr.getInstance().getPurchasedProducts();
        }
    };

    private LoadCallback<Boolean> deleteTracksTask = new LoadCallback<Boolean>() {
        @Override
        public Boolean loadData() {
            return deleteTracks();
        }

        @Override
        public void onLoaded(Boolean result) {
            // On success the progress stays up until the reload's onLoaded dismisses it; on
            // failure it is dismissed now. The list reloads in both cases.
            if (!result) {
                dismissProgress();
            }
            new AsyncLoader<>(loadTracksTask);
        }

        public Boolean deleteTracks() {
            // This runs after edit mode is already off. The selection is still intact because only
            // the reload's clearSelection empties it.
            return TrackMgr.getInstance().removeTracks(adapter.getSelectedIds());
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list;
    }

    @Override
    protected void initViews() {
        Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
        toolbar.setTitle("");
        TextView titleTV = (TextView) findViewById(R.id.toolbar_center_title_tv);
        titleTV.setText(R.string.download_track);
        setSupportActionBar(toolbar);

        //设置返回按钮
        backButton = (TextView) findViewById(R.id.toolbar_back_tv);
        backButton.setBackgroundResource(R.mipmap.icon_back2);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode this button reads "取消" (cancel). It leaves edit mode and drops the
                // selection instead of closing the screen.
                if (adapter != null && adapter.editMode) {
                    setEditMode(false);
                    adapter.clearSelection();
                    adapter.notifyDataSetChanged();
                } else {
                    DownloadListActivity.this.finish();
                }
            }
        });

        //设置编辑
        editButton = (TextView) findViewById(R.id.toolbar_more_tv);
        editButton.setText("编辑");
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    // In edit mode this button reads "删除" (delete), so a tap deletes the selected
                    // tracks; outside edit mode the tap enters it.
                    if (adapter.editMode) {
                        setEditMode(false);
                        showProgress("正在删除...", true);
                        new AsyncLoader<>(deleteTracksTask);
                    } else {
                        setEditMode(true);
                        adapter.notifyDataSetChanged();
                    }

                }
            }
        });
    }


    private void setEditMode(boolean editMode) {

        if (editMode) {
            allDeleteLayout.setVisibility(View.VISIBLE);
            selectAllBox.setChecked(false);
            editButton.setBackgroundResource(0);
            editButton.setText("删除");
            backButton.setBackgroundResource(0);
            backButton.setText("取消");
            adapter.editMode = true;
        } else {
            allDeleteLayout.setVisibility(View.GONE);
            // If the box was ticked, unticking it here runs its listener, which clears every
            // track's flag.
            selectAllBox.setChecked(false);
            backButton.setBackgroundResource(R.mipmap.icon_back2);
            backButton.setText(null);
            editButton.setText("编辑");
            adapter.editMode = false;
        }
    }

    @Override
    protected void initData() {
        allDeleteLayout = (RelativeLayout) findViewById(R.id.all_delete_rrl);
        selectAllBox = (CheckBox) findViewById(R.id.checkbox);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DownloadTrackAdapter(null);
        recyclerView.setAdapter(adapter);

        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the tracks' flags change here. The adapter's selection map picks them up as
                // rows rebind after notifyDataSetChanged.
                for (Track track : adapter.getItems()) {
                    track.setChecked(isChecked);
                }
                adapter.allSelected = true;
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AsyncLoader<>(loadTracksTask);
        // Registered here and unregistered in onDestroy, so the subscription lasts as long as the
        // activity.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnEvent(ModelBase model) {
        // The adapter posts ModelFlag when a row is unticked. Once nothing is selected,
        // getSelectedIds returns null and the select-all box is unticked to match.
        if (model instanceof ModelFlag) {
            if (adapter.getSelectedIds() == null || (adapter.getSelectedIds() != null && adapter.getSelectedIds().size() == 0)) {
                selectAllBox.setChecked(false);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
