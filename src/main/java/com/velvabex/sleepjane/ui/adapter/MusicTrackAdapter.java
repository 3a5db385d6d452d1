/*
 * Binds play-list rows on the music screen in a browse mode and an edit mode. In browse mode the
 * checkbox acts as a play button and tapping the row opens that list's tracks. In edit mode the
 * checkbox selects the list, and the selection is stored in selectedIds by adapter position.
 * Built-in lists (isInlay() == 1) get no visible checkbox in edit mode. While the player is
 * playing, the row for playingList is greyed out and cannot be selected. The host switches modes
 * through editMode and reads the choice through getSelectedIds.
 */
package com.velvabex.sleepjane.ui.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvabex.sleepjane.R;
import com.velvabex.sleepjane.data.PlayList;
import com.velvabex.sleepjane.service.player.PlayerManager;
import com.velvabex.sleepjane.ui.activity.home.HomeActivity;
import com.velvabex.sleepjane.ui.activity.home.MusicActivity;
import com.velvabex.sleepjane.ui.activity.home.PlayListTrackActivity;
import com.velvabex.sleepjane.utils.CommonUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MusicTrackAdapter extends BaseListAdapter<PlayList> {
    private MusicActivity activity;

    public boolean editMode;
    /**
     * Compared by id with each row to find the playing list. When it is null that check is
     * skipped, so every row that is not built in can be selected.
     */
    private PlayList playingList;

    private Map<Integer, String> selectedIds ;

    public MusicTrackAdapter(MusicActivity activity ,PlayList playingList) {
        selectedIds = new LinkedHashMap<>();
        this.activity = activity;
        this.playingList = playingList;
    }

    private class MusicTrackViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout playLayout;
        private CheckBox checkBox;
        private TextView nameView;
        private TextView sizeView;
        private TextView playListText;

        private MusicTrackViewHolder(View itemView) {
            super(itemView);
            playLayout = (RelativeLayout) itemView.findViewById(R.id.play_rrl);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            nameView = (TextView) itemView.findViewById(R.id.track_name);
            sizeView = (TextView) itemView.findViewById(R.id.track_size);
            playListText = (TextView) itemView.findViewById(R.id.play_list_txt);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicTrackViewHolder(View.inflate(parent.getContext(), R.layout.item_option_track, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MusicTrackViewHolder) {
            final PlayList playList = getItem(position);
            final MusicTrackViewHolder vh = (MusicTrackViewHolder) holder;

            if (editMode) {
                if (playList.isInlay() == 1) {
                    // INVISIBLE rather than GONE keeps the box's space, so names stay aligned with
                    // rows that show a box.
                    vh.checkBox.setVisibility(View.INVISIBLE);
                    vh.checkBox.setClickable(false);
                } else {
                    vh.checkBox.setClickable(true);
                    vh.checkBox.setVisibility(View.VISIBLE);
                    vh.checkBox.setBackgroundResource(R.drawable.check_box_selector);
                    // The listener left on a recycled view is removed first, so setChecked cannot
                    // record the previous row's list.
                    vh.checkBox.setOnCheckedChangeListener(null);
                    vh.checkBox.setChecked(selectedIds.containsKey(holder.getAdapterPosition()));
                    vh.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                if (playingList != null) {
                                    // Ticking the playing list only shows a toast and records
                                    // nothing, so that list never reaches getSelectedIds.
                                    if (PlayerManager.getInstance().isPlaying() && playingList.get_id() == playList.get_id()) {
                                        Toast.makeText(vh.checkBox.getContext(), "正在播放的曲目列表不可编辑",
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        selectedIds.put(holder.getAdapterPosition(), playList.get_id() + "");
                                    }
                                }else{
                                    selectedIds.put(holder.getAdapterPosition(), playList.get_id() + "");
                                }
                            } else {
                                selectedIds.remove(holder.getAdapterPosition());
                            }
                        }
                    });
                }
                // Runs for every row in edit mode after the branch above, so the playing row's box
                // ends up unclickable even though a listener was attached.
                if (playingList != null){
                    if (PlayerManager.getInstance().isPlaying() && playingList.get_id() == playList.get_id()) {
                        vh.nameView.setTextColor(vh.checkBox.getContext().getResources().getColor(R.color.gray_color));
                        vh.checkBox.setClickable(false);
                    } else {
                        vh.checkBox.setClickable(true);
                        vh.nameView.setTextColor(vh.checkBox.getContext().getResources().getColor(R.color.black_color));
                    }
                }else{
                    vh.checkBox.setClickable(true);
                    vh.nameView.setTextColor(vh.checkBox.getContext().getResources().getColor(R.color.black_color));
                }
            } else {
                vh.checkBox.setVisibility(View.VISIBLE);
                vh.checkBox.setBackgroundResource(R.mipmap.list_play);
                // The play icon becomes the checkbox background. These listeners stay on the view
                // after a switch to edit mode, so each checks editMode at tap time.
                vh.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!editMode) {
                            // A list with no downloaded tracks is not played; the toast asks for a
                            // download first before the activity's tab changes.
                            if (playList.isNoDownLoadAll()) {
                                Toast.makeText(vh.checkBox.getContext(), "请下载曲目后再进行播放", Toast.LENGTH_SHORT).show();
                                activity.selectFirstTab(0);
                            }else{
                                PlayerManager.getInstance().playPlayList(playList);
                                vh.checkBox.getContext().startActivity(new Intent(vh.checkBox.getContext(), HomeActivity.class));
                            }
                        }
                    }
                });
                vh.playLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!editMode) {
                            vh.checkBox.getContext().startActivity(new Intent(vh.checkBox.getContext(), PlayListTrackActivity.class)
                                    .putExtra("play_track", playList.get_id() + ""));
                        }
                    }
                });
            }
            // The built-in label depends only on isInlay, so it shows in both modes.
            if (playList.isInlay() == 1) {
                vh.playListText.setVisibility(View.VISIBLE);
            } else {
                vh.playListText.setVisibility(View.GONE);
            }

            vh.nameView.setText(playList.getName());
            vh.sizeView.setVisibility(View.GONE);
        }
    }



    /**
     * There is no item flag here, so clearing the map is enough: the boxes untick on the next
     * rebind.
     */
    public void clearSelection(){
        if (selectedIds != null){
            selectedIds.clear();
        }
    }

    public List<String> getSelectedIds(){
        // Returns null when the map is empty; otherwise it returns the play-list ids as strings,
        // in the order they were first ticked.
        if (CommonUtils.isEmpty(selectedIds)){
            return null;
        }else{
            List<String> ids = new ArrayList<String>();
            for (Map.Entry<Integer,String> entry : selectedIds.entrySet()){
                ids.add(entry.getValue());
            }
            return ids;
        }
    }
}
