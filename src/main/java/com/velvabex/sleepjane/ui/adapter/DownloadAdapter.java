/*
 * Shows tracks in a RecyclerView with an optional header row and a state button on each row that,
 * depending on purchase and download status, opens activation or login, starts, pauses or resumes
 * a download, or plays the track. Bound holders are kept in a map by track id so that refreshTrack
 * can redraw one row's button without rebinding the list, and recycled holders are removed from
 * it. When a header is set every row shifts down by one, and getDataPosition turns a holder's
 * position back into an item index. Download tasks come from DownloadManager and the playing state
 * from the PlayerManager singleton.
 */
package com.velvabex.sleepjane.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sum.xlog.core.f;
import com.velvabex.sleepjane.MyApp;
import com.velvabex.sleepjane.R;
import com.velvabex.sleepjane.api.TrackMgr;
import com.velvabex.sleepjane.api.UserMgr;
import com.velvabex.sleepjane.data.DownloadInfo;
import com.velvabex.sleepjane.data.Track;
import com.velvabex.sleepjane.service.download.DownloadHelper;
import com.velvabex.sleepjane.service.download.DownloadManager;
import com.velvabex.sleepjane.service.player.PlayerManager;
import com.velvabex.sleepjane.ui.activity.LoginActivity;
import com.velvabex.sleepjane.ui.activity.home.ActivateCoderActivity;
import com.velvabex.sleepjane.ui.activity.home.HomeActivity;
import com.velvabex.sleepjane.utils.CommonUtils;
import com.velvabex.sleepjane.utils.DialogUtil;
import com.velvabex.sleepjane.utils.permission.Permission;
import com.velvabex.sleepjane.utils.permission.PermissionCallback;
import com.velvabex.sleepjane.utils.permission.PermissionRequest;

import java.util.HashMap;

/**
 * 描述:      下载列表
 */

public class DownloadAdapter extends BaseListAdapter<Track> {

    private View headerView;
    private Context context;
    /**
     * Maps a track id to the holder showing it; entries are added in onBindViewHolder and removed
     * in onViewRecycled.
     */
    private HashMap<String, TrackViewHolder> holders;

    public DownloadAdapter(Context context) {
        this.context = context;
        if (holders == null) {
            holders = new HashMap<String, TrackViewHolder>();
        }
    }

    @Override
    public int getItemCount() {
        // The header counts as one extra row; three tracks with a header give four rows.
        return headerView == null ? getSize() : getSize() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks the header, which can only sit at position 0; every track row is type 1.
        return (headerView == null || position != 0) ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Track rows inflate item_track each time, while the header type wraps the same headerView
        // passed to setHeaderView.
        if (headerView == null || viewType != 0) {
            return new TrackViewHolder(View.inflate(parent.getContext(), R.layout.item_track, null));
        }
        return new TrackViewHolder(headerView);
    }


    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Dropping the entry keeps refreshTrack from updating a holder that RecyclerView may reuse
        // for another track.
        if (holder instanceof TrackViewHolder) {
            TrackViewHolder trackHolder = (TrackViewHolder) holder;
            if (trackHolder.track != null) holders.remove(trackHolder.track.id);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows have nothing to bind.
        if (getItemViewType(position) != 0) {
            // The item index comes from the holder's layout position minus the header row, not
            // from the position argument.
            Track track = getItem(getDataPosition(holder));
            if (holder instanceof TrackViewHolder) {
                TrackViewHolder vh = (TrackViewHolder) holder;
                vh.bindTrack(track);
                vh.refreshState();
                // When two holders bind the same track id, the later one replaces the earlier one
                // in the map.
                holders.put(track.id, vh);
            }
        }
    }

    /**
     * The header adds a row ahead of the others, so every row moves and all are notified.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyDataSetChanged();
    }


    /**
     * Redraws only the state button of the row bound to this id; ids without a bound row are
     * ignored, so callers can pass any id.
     */
    public void refreshTrack(String trackId) {
        if (holders == null || !holders.containsKey(trackId))
            return;
        TrackViewHolder holder = holders.get(trackId);
        if (holder == null)
            return;

        holder.refreshState();
    }

    /**
     * Same lookup and redraw as refreshTrack.
     */
    public void refreshTrackItem(String trackId) {
        if (holders == null || !holders.containsKey(trackId))
            return;
        TrackViewHolder holder = holders.get(trackId);
        if (holder == null)
            return;
        holder.refreshState();
    }

    /**
     * The track field is set in bindTrack and read by the click listener and refreshState, both of
     * which return early while it is null.
     */
    private class TrackViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView detailView;
        private TextView descriptionView;
        private TextView stateView;
        private Track track;

        private TrackViewHolder(View view) {
            super(view);
            // The header view has no track views, so its fields stay null; onBindViewHolder skips
            // header rows, so they are not used there.
            if (view != headerView) {
                nameView = (TextView) view.findViewById(R.id.track_name);
                detailView = (TextView) view.findViewById(R.id.track_detail);
                descriptionView = (TextView) view.findViewById(R.id.track_description);
                stateView = (TextView) view.findViewById(R.id.download_state);
                stateView.setOnClickListener(clickListener);
            }
        }

        /**
         * Field initializers run after super() and before the rest of the constructor, so this
         * listener already exists when the constructor attaches it to stateView.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (track == null) {
                    f.d("DownloadAdapter", "=== 刷新进度失败 Track 为空 ===");
                    return;
                }
                f.e("DownloadAdapter", "=====TRACK=====" + track.toString());
                // An unpurchased track sends a logged-in user to code activation and anyone else
                // to login.
                if (!TrackMgr.getInstance().isPurchased(track.id)) {
                    if (UserMgr.getInstance().isLoggedIn()) {
                        Toast.makeText(MyApp.getContext(), "请输入枕头包装中附带的激活码",Toast.LENGTH_SHORT ).show();
                        context.startActivity(new Intent(context, ActivateCoderActivity.class));
                    } else {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                } else {
                    DownloadInfo downloadInfo = DownloadManager.getInstance().getTask(track.id);
                    // With no task yet, requestDownload(null) leads to a new download started from
                    // the track itself.
                    if (downloadInfo == null) {
                        requestDownload(null);
                    } else {
                        // States 0 to 2 pause the task, 3 and 4 request the download again, 5
                        // plays or toggles the track, and any other value does nothing.
                        switch (downloadInfo.getState()) {
                            case 0:
                            case 1:
                            case 2:
                                DownloadManager.getInstance().pauseTask(downloadInfo);
                                stateView.setBackgroundResource(R.mipmap.library_download);
                                break;
                            case 3:
                            case 4:
                                requestDownload(downloadInfo);
                                break;
                            case 5:
                                // Tapping the track that is playing toggles it; any other tap
                                // drops the playlist so the track plays alone, then opens
                                // HomeActivity with its id.
                                if (PlayerManager.getInstance().isPlaying() && PlayerManager.getInstance().getCurrentTrackId().equals(track.id)) {
                                    PlayerManager.getInstance().togglePlayPause();
                                } else {
                                    PlayerManager.getInstance().clearPlayList();
                                    PlayerManager.getInstance().playTrack(track);
                                    context.startActivity(new Intent(context, HomeActivity.class).putExtra("play_track_id", track.id));
                                }
                                refreshTrack(track.id);
                                // The whole list is refreshed because the row that showed the
                                // pause icon before must change as well.
                                DownloadAdapter.this.notifyDataSetChanged();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        };

        /**
         * The adapter's context must be an Activity, since the permission request casts it. With
         * storage granted, Wi-Fi downloads at once, a mobile connection asks first through a
         * dialog, and no connection shows a toast; denial shows a toast too.
         */
        private void requestDownload(final DownloadInfo info) {
            PermissionRequest.with((Activity) context)
                    .permission(Permission.STORAGE)
                    .callback(new PermissionCallback() {

                        @Override
                        public void onGranted() {
                            if (CommonUtils.isWifiConnected(MyApp.getContext())) {
                                updateDownload(info);
                            } else if (CommonUtils.isNetworkConnected(MyApp.getContext())) {
                                DialogUtil.showMobileNetworkDialog(stateView.getContext(), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        updateDownload(info);
                                    }
                                });
                            } else {
                                Toast.makeText(MyApp.getContext(), R.string.net_error_download, Toast
                                        .LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onDenied() {
                            Toast.makeText(MyApp.getContext(), R.string.net_file_download, Toast
                                    .LENGTH_LONG).show();
                        }
                    })
                    .request();
        }

        /**
         * The track is stored first so that clicks and refreshState act on it.
         */
        private void bindTrack(Track track) {
            this.track = track;
            nameView.setText(track.name);
            detailView.setText(track.detail);
            descriptionView.setText(track.description);
        }


        /**
         * A null info starts a new download for this holder's track through DownloadHelper, while
         * an existing task is added back to DownloadManager and its last progress shown at once;
         * the downloading icon is set in both cases.
         */
        private void updateDownload(DownloadInfo info) {
            if (info == null) {
                DownloadHelper.startDownload(false, track);
            } else {
                DownloadManager.getInstance().addTask(info);
                stateView.setText(info.getProgreed() + "%");
            }
            stateView.setBackgroundResource(R.mipmap.library_downloading);
        }


        /**
         * Clears any progress percentage left in the text before showing the play or pause icon.
         */
        private void updatePlayState(boolean isPlaying) {
            stateView.setText("");
            stateView.setBackgroundResource(isPlaying ? R.mipmap.library_pause : R.mipmap.library_play);
        }

        /**
         * The icon follows the same states as the click handler: locked when not purchased,
         * download with no task or in states 3 and 4, downloading with a percentage in states 0 to
         * 2, and play or pause in state 5.
         */
        private void refreshState() {
            if (track == null) {
                f.d("DownloadAdapter", "=== 刷新进度失败 Track 为空 ===");
                return;
            }
            if (!TrackMgr.getInstance().isPurchased(track.id)) {
                stateView.setText("");
                stateView.setBackgroundResource(R.mipmap.library_loacked);
            } else {
                DownloadInfo downloadInfo = DownloadManager.getInstance().getTask(track.id);
                if (downloadInfo == null) {
                    stateView.setText("");
                    stateView.setBackgroundResource(R.mipmap.library_download);
                } else {
                    switch (downloadInfo.getState()) {
                        case 0:
                        case 1:
                        case 2:
                            stateView.setBackgroundResource(R.mipmap.library_downloading);
                            stateView.setText(downloadInfo.getProgreed() + "%");
                            break;
                        case 3:
                        case 4:
                            stateView.setText("");
                            stateView.setBackgroundResource(R.mipmap.library_download);
                            break;
                        case 5:
                            // Shows pause only when this track is the player's current track and
                            // the player is playing; calling equals on track.id gives false when
                            // the current id is null.
                            updatePlayState(track.id.equals(PlayerManager.getInstance().getCurrentTrackId()) && PlayerManager.getInstance().isPlaying());
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Subtracts the header row from the layout position. Example: with a header, layout position 1
     * gives item 0, and position 0, the header itself, gives -1, for which getItem returns null.
     */
    public int getDataPosition(RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getLayoutPosition();
        if (headerView != null) position = position - 1;
        return position;
    }
}
