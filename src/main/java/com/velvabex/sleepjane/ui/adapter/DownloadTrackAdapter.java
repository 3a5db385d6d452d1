/*
 * Binds track rows with an optional checkbox, a download state and a file size. In edit mode each
 * bind rebuilds the row's selection entry from the track's isChecked flag, and the checkbox
 * listener updates both the flag and the map. The host reads the selection through getSelectedIds
 * and resets the map and the flags with clearSelection. The public flags editMode,
 * hideDownloadSize and playable decide what each bind shows. When playable is set, tapping a
 * finished track stores its position in the saved play list and starts playback.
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
import com.velvabex.sleepjane.api.LocalTrackMgr;
import com.velvabex.sleepjane.data.DownloadInfo;
import com.velvabex.sleepjane.data.PlayList;
import com.velvabex.sleepjane.data.Track;
import com.velvabex.sleepjane.model.ModelFlag;
import com.velvabex.sleepjane.service.player.PlayerManager;
import com.velvabex.sleepjane.ui.activity.home.HomeActivity;
import com.velvabex.sleepjane.utils.CommonUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DownloadTrackAdapter extends BaseListAdapter<Track> {
    private PlayList playList;
    /**
     * Keys are adapter positions and values are track ids. LinkedHashMap keeps the ids in
     * first-insertion order, and putting a key that is already there again keeps its slot.
     */
    public Map<Integer, String> selectedIds;

    public boolean editMode = false;

    public boolean hideDownloadSize = false;

    public boolean playable = false;

    public boolean allSelected = false;

    /**
     * playList may be null. It is only used by the tap handler, which is attached only when
     * playable is true.
     */
    public DownloadTrackAdapter(PlayList playList) {
        this.playList = playList;
        selectedIds = new LinkedHashMap<>();
    }

    private class DownloadTrackViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout playLayout;
        private TextView downloadStateView;
        private CheckBox checkBox;
        private TextView nameView;
        private TextView sizeView;
        private TextView playListText;

        private DownloadTrackViewHolder(View itemView) {
            super(itemView);
            playLayout = (RelativeLayout) itemView.findViewById(R.id.play_rrl);
            downloadStateView = (TextView) itemView.findViewById(R.id.track_download_state);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            nameView = (TextView) itemView.findViewById(R.id.track_name);
            sizeView = (TextView) itemView.findViewById(R.id.track_size);
            playListText = (TextView) itemView.findViewById(R.id.play_list_txt);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DownloadTrackViewHolder(View.inflate(parent.getContext(), R.layout.item_option_track, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof DownloadTrackViewHolder) {
            final Track track = getItem(position);
            final DownloadTrackViewHolder vh = (DownloadTrackViewHolder) holder;

            if (editMode) {
                vh.checkBox.setVisibility(View.VISIBLE);
                if (track.isChecked) {
                    // Rebuilding the entry from the flag on every bind is how select-all and
                    // clearSelection reach the map.
                    selectedIds.put(holder.getAdapterPosition(),track.id);
                } else {
                    selectedIds.remove(holder.getAdapterPosition());
                }
                // Reads the map rather than track.isChecked. At this point the two agree because
                // of the step above. The listener left on a recycled checkbox is removed first,
                // so setChecked cannot report to the previous row.
                vh.checkBox.setOnCheckedChangeListener(null);
                vh.checkBox.setChecked(selectedIds.containsKey(holder.getAdapterPosition()));
                vh.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The track's flag follows the box, so a later rebind keeps the tick.
                        track.setChecked(isChecked);
                        if (isChecked) {
                            selectedIds.put(holder.getAdapterPosition(),track.id);
                        } else {
                            selectedIds.remove(holder.getAdapterPosition());
                            // Only unticking posts an event. The host uses it to untick its
                            // select-all box once nothing remains selected.
                            EventBus.getDefault().post(new ModelFlag());
                        }
                    }
                });

            } else {
                vh.checkBox.setVisibility(View.GONE);
            }

            vh.playListText.setVisibility(View.GONE);

            vh.nameView.setText(track.name);

            final DownloadInfo downloadInfo = track.getDownloadInfo();
            if (playable) {
                // state 5: download finished
                if (downloadInfo != null && downloadInfo.getState() == 5) {
                    vh.downloadStateView.setVisibility(View.GONE);
                } else {
                    vh.downloadStateView.setVisibility(View.VISIBLE);
                }
                vh.playLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (downloadInfo != null && downloadInfo.getState() == 5) {
                            // The tapped position is stored as the play index, since playPlayList
                            // plays from the stored one; the items are in the list's order.
                            PlayList stored = LocalTrackMgr.getInstance().queryTrack(playList.get_id() + "");
                            stored.setCurrentPlayIndex(position);
                            LocalTrackMgr.getInstance().saveTrack(stored);
                            PlayerManager.getInstance().playPlayList(stored);
                            vh.checkBox.getContext().startActivity(new Intent(vh.checkBox.getContext(), HomeActivity.class));
                        } else {
                            // The toast asks the user to download the track first.
                            Toast.makeText(vh.playLayout.getContext(), "请先下载该曲目", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            if (hideDownloadSize) {
                vh.sizeView.setVisibility(View.GONE);
            } else {
                // A track with no download record shows "0MB".
                vh.sizeView.setText(downloadInfo == null ? "0MB" : downloadInfo.getDisplayFileSize());
            }

        }
    }


    /**
     * Drops the selection and the tracks' flags with it, so a later edit starts unticked.
     */
    public void clearSelection(){
        // Both collections are checked for null, so this can be called before any items are set.
        if (selectedIds != null){
            selectedIds.clear();
        }
        if (items != null) {
            for (Track track : items) track.setChecked(false);
        }
    }

    public List<String> getSelectedIds(){
        // Returns null, not an empty list, when nothing is selected, so callers must check for
        // null. Example: ticking rows 2 and then 0 gives [id of row 2, id of row 0].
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
