/*
 * Lets the user add purchased tracks to a play list. The PlayList arrives as the play_track intent
 * extra. initData shows TrackMgr's purchased products in a selectable DownloadTrackAdapter. The
 * add text merges the selected ids into the list's track ids and saves the list through
 * LocalTrackMgr. The adapter is built from playList, so playList must have been read from the
 * intent before initData runs.
 */
package com.velvabex.sleepjane.ui.activity.home;

import android.content.Intent;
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
import com.velvabex.sleepjane.api.LocalTrackMgr;
import com.velvabex.sleepjane.api.TrackMgr;
import com.velvabex.sleepjane.data.PlayList;
import com.velvabex.sleepjane.data.Track;
import com.velvabex.sleepjane.ui.activity.BaseActivity;
import com.velvabex.sleepjane.ui.adapter.DownloadTrackAdapter;
import com.velvabex.sleepjane.utils.CommonUtils;

import java.util.List;

/**
 * 向播放列表中添加曲目
 */
public class PlayListAddTrackActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_center_title_tv)
    TextView toolbarTitleTv;
    @BindView(R.id.add_playList_txt)
    TextView addPlayListTxt;
    @BindView(R.id.edit_playList_txt)
    TextView editPlayListTxt;
    @BindView(R.id.play_list_recyclerView)
    RecyclerView playListRecyclerView;                  //播放列表的内容显示器
    @BindView(R.id.activity_add_track)
    LinearLayout activityAddTrack;

    private DownloadTrackAdapter trackAdapter;
    private PlayList playList;
    private List<String> trackIds;
    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        if (intent != null) {
            // playList stays null if the extra is absent.
            playList = (PlayList) getIntent().getSerializableExtra("play_track");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_track;
    }

    @Override
    protected void initData() {
        super.initData();
        trackAdapter = new DownloadTrackAdapter(playList);
        playListRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        playListRecyclerView.setAdapter(trackAdapter);
        // The loader gets trackLoader, whose loadData fetches the purchased tracks and whose
        // onLoaded hands them to showTracks.
        new AsyncLoader<List<Track>>(trackLoader);
    }

    @Override
    protected void initViews() {
        setupToolbar(toolbar, toolbarTitleTv, "添加曲目");
    }

    LoadCallback<List<Track>> trackLoader = new LoadCallback<List<Track>>() {


        @Override
        public List<Track> loadData() {
            return loadPurchasedTracks();
        }

        @Override
        public void onLoaded(List<Track> data) {
            showTracks(data);
        }

        /**
         * 显示已购买的曲目
         */
        public void showTracks(List<Track> tracks) {
            // A non-empty list fills the adapter and turns on edit mode, hidden download sizes and
            // playing; a null or empty list leaves the adapter as it is and only logs.
            if (!CommonUtils.isEmpty(tracks)) {
                trackAdapter.setItems(tracks);
                trackAdapter.editMode = true;
                trackAdapter.hideDownloadSize = true;
                trackAdapter.playable = true;
            } else {
                f.b("PlayListAddTrackActivity", "=== 加载购买曲目失败, 数据为空 ===");
            }
        }

        public List<Track> loadPurchasedTracks() {
            return TrackMgr.getInstance().getPurchasedProducts();
        }
    };

    @OnClick
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_playList_txt:      //取消
                finish();
                break;
            case R.id.add_playList_txt:       //完成
               // Null or no selected ids skips the merge and the save, but the screen still
               // finishes.
               List<String> selectedIds = trackAdapter.getSelectedIds();
                 if(selectedIds !=null && selectedIds.size()>0){
                     // Merges into the list that the play list returns: existing ids keep their
                     // order, and new ids are appended only if absent, so [a, b] plus selected [b,
                     // c] gives [a, b, c].
                     trackIds = playList.getPlayListTrackIds();
                     for(int i=0;i<selectedIds.size();i++){
                         String trackId = selectedIds.get(i);
                         if(!trackIds.contains(trackId)){
                             trackIds.add(trackId);
                         }
                     }
                     // Joins every id with a trailing "|" separator, so [a, b, c] becomes
                     // "a|b|c|", and stores that as the play list's track id string.
                     StringBuffer buffer = new StringBuffer();
                     for(int j =0;j<trackIds.size();j++){
                         buffer.append(trackIds.get(j)+"|");
                     }
                     playList.setPlayListTrackId(buffer.toString());
                     f.c("PlayListAddTrackActivity","=======playTrack====="+buffer);
                  // RESULT_OK and the success toast happen only when saving returns true; finish
                  // runs either way, so a failed save closes without a result.
                  if( LocalTrackMgr.getInstance().saveTrack(playList)){
                      setResult(RESULT_OK);
                      showToast("添加成功");
                  }
                 }
                 finish();
                break;
        }
    }

}
