/*
 * Shows the locally stored playlists in a RecyclerView through MusicTrackAdapter, with an add and
 * an edit text above it that switch an edit mode. The views are bound in onCreateView, and in
 * onActivityCreated the adapter is built and filled from LocalTrackMgr. The adapter's editMode
 * flag is the shared state that both click targets read. In edit mode the edit text deletes the
 * selected rows and the add text cancels. Outside edit mode the add text opens the create dialog,
 * whose ModelTag event makes this fragment reload.
 */
package com.velvabex.sleepjane.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sum.xlog.core.f;
import com.velvabex.sleepjane.R;
import com.velvabex.sleepjane.api.LocalTrackMgr;
import com.velvabex.sleepjane.data.PlayList;
import com.velvabex.sleepjane.model.ModelBase;
import com.velvabex.sleepjane.model.ModelTag;
import com.velvabex.sleepjane.service.player.PlayerManager;
import com.velvabex.sleepjane.ui.adapter.MusicTrackAdapter;
import com.velvabex.sleepjane.ui.activity.home.MusicActivity;
import com.velvabex.sleepjane.ui.playlist.PlayListDialog;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class PlayListFragment extends Fragment {

    /**
     * Assigned by PlayListFragment$$ViewBinder during ButterKnife.bind in onCreateView, so these
     * are usable only from onCreateView onward.
     */
    @BindView(R.id.add_playList_txt) TextView addPlayListTxt;
    @BindView(R.id.edit_playList_txt) TextView editPlayListTxt;
    @BindView(R.id.play_list_recyclerView) RecyclerView playListRecyclerView;

    /**
     * Null until onActivityCreated, which is why onClick checks it before use.
     */
    private MusicTrackAdapter adapter;
    /**
     * Replaced with a fresh list from LocalTrackMgr on every loadPlayLists call.
     */
    private List<PlayList> playLists;

    public static PlayListFragment newInstance(){
        return new PlayListFragment();
    }

    @Override public View onCreateView(LayoutInflater inflater,
                            ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_play_list, container, false);
        ButterKnife.bind(this, root);
        return root;
    }

    /**
     * Subscribes here and unsubscribes in onDestroyView(), so events only arrive while the view is set up; the
     * adapter must exist before refreshPlayLists() runs.
     */
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        // The adapter starts with the player's current playlist, but refreshPlayLists right after
        // passes the LocalTrackMgr lists through setItems.
        adapter = new MusicTrackAdapter((MusicActivity) getActivity(), PlayerManager.getInstance().getCurrentPlayList());
        playListRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        playListRecyclerView.setAdapter(adapter);
        refreshPlayLists();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnEvent(ModelBase event){
        if (event instanceof ModelTag){
            loadPlayLists();
        }
    }

    /**
     * 刷新播放列表
     */
    private void refreshPlayLists(){
        loadPlayLists();
    }

    /**
     * 删除选中的播放列表
     */
    private void deleteSelectedPlayLists(){
        // Deletes whatever the adapter marks as selected, drops the selection (it is keyed by row)
        // and reloads from the manager so the list shows the stored state.
        List<String> ids = adapter.getSelectedIds();
        LocalTrackMgr.getInstance().deleteTracks(ids);
        adapter.clearSelection();
        loadPlayLists();
    }

    /**
     * 加载播放列表
     */
    private void loadPlayLists(){
        playLists = LocalTrackMgr.getInstance().getTracks();
        adapter.setItems(playLists);
    }

    /**
     * 设置编辑模式
     * @param enaber
     */
    private void setEditMode(boolean enaber){
        // On true, edit turns into a red delete label and add into a cancel label with no icon. On
        // false, both labels, their colours and the plus icon are restored. Either way
        // adapter.editMode mirrors the argument.
        if (enaber){
            editPlayListTxt.setText(R.string.delet_text);
            addPlayListTxt.setText(R.string.cancle_text);
            editPlayListTxt.setTextColor(getResources().getColor(R.color.red_color));
            addPlayListTxt.setCompoundDrawables(null, null, null, null);
            adapter.editMode = true;
        } else {
            addPlayListTxt.setText(R.string.create_playlist_txt);
            addPlayListTxt.setTextColor(getResources().getColor(R.color.colorPrimary));
            Drawable drawable=ContextCompat.getDrawable(getActivity(),R.mipmap.list_plus);
            // setCompoundDrawables draws a drawable using its own bounds, so without this the plus
            // icon would have zero size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            addPlayListTxt.setCompoundDrawables(drawable, null, null, null);
            editPlayListTxt.setText("编辑");
            editPlayListTxt.setTextColor(getResources().getColor(R.color.black_color));
            adapter.editMode = false;
        }
    }

    @OnClick(value = {R.id.edit_playList_txt, R.id.add_playList_txt})
    public void onClick(View view) {
        // Trace: with editMode false, tapping edit sets the mode and redraws the rows. Tapping it
        // again leaves edit mode and deletes the selected ids. Tapping add while in edit mode
        // cancels instead: it clears the selection, deletes nothing and returns before any dialog
        // opens.
        switch (view.getId()){
            case R.id.edit_playList_txt:
                if (adapter == null){
                    f.d("PlayListFragment","=== DownloadOptionAdapter is null ===");
                    return;
                }
                if (adapter.editMode){
                    // Edit mode is turned off before deleting, so the reload inside
                    // deleteSelectedPlayLists shows rows in normal mode.
                    setEditMode(false);
                    deleteSelectedPlayLists();
                } else {
                    setEditMode(true);
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.add_playList_txt:
                if (adapter != null && adapter.editMode){
                    setEditMode(false);
                    adapter.clearSelection();
                    adapter.notifyDataSetChanged();
                    return;
                }
                // On a successful create, the dialog posts a ModelTag, which reaches OnEvent and
                // reloads this list.
                PlayListDialog.showCreatePlayListDialog(getContext());
                break;
        }
    }
}
