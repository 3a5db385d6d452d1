/*
 * Coordinates audio playback for the app by binding to PlayerService and forwarding play, pause,
 * next and previous requests to it, while keeping the current track, playlist and index. One
 * lazily created instance binds the service on creation, and methods that check for the service do
 * nothing or return false until onServiceConnected stores it. Playlist playback reads the list
 * from LocalTrackMgr, and startPlayback, playNext and playPrevious call each other to skip tracks
 * without download info, writing the current index back to the list on each start. saveLastTrack
 * persists either the last list id or the last track id to preferences, and restoreLastTrack reads
 * it back; the service's completion callback drives automatic advancing.
 */
package com.velvabex.sleepjane.service.player;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.sum.xlog.core.f;
import com.velvabex.sleepjane.Constants;
import com.velvabex.sleepjane.MyApp;
import com.velvabex.sleepjane.api.LocalTrackMgr;
import com.velvabex.sleepjane.api.TrackMgr;
import com.velvabex.sleepjane.data.DownloadInfo;
import com.velvabex.sleepjane.data.PlayList;
import com.velvabex.sleepjane.data.Track;
import com.velvabex.sleepjane.model.IntValue;
import com.velvabex.sleepjane.service.TimerTaskService;
import com.velvabex.sleepjane.utils.CommonUtils;
import com.velvabex.sleepjane.utils.PreferenceUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * 描述:      播放器
 */

public class PlayerManager implements MediaPlayer.OnCompletionListener {
    public static final String TAG = PlayerManager.class.getSimpleName();
    /**
     * Shared instance, set by getInstance and reset to null by unbindService and stopPlayback, so
     * the next getInstance call builds and binds a fresh manager.
     */
    private static PlayerManager instance;
    private Context context;
    private PlayerService service;
    private ServiceConnection serviceConnection;
    /**
     * Kept here so that onServiceConnected can hand it to a service that connects after
     * bindCallback was called.
     */
    public PlayerService.PlaybackCallback callback;
    /**
     * Result of context.bindService; unbinding is attempted only while this is true.
     */
    boolean bound = false;
    /**
     * Created lazily by startRefreshTimer; a cancelled Timer cannot be scheduled again, and both
     * places that cancel it also set instance to null.
     */
    private Timer refreshTimer;
    private Track currentTrack;
    /**
     * Id of the last track actually handed to the service; it can differ from currentTrack, which
     * startPlayback sets before checking for the service and which restoreLastTrack and
     * playPlayList also set.
     */
    private String currentTrackId;
    private PlayList currentPlayList;
    private List<Track> trackList;
    /**
     * Position in trackList; playNext and playPrevious move it before calling playCurrent, and
     * startPlayback writes it into currentPlayList.
     */
    private int currentIndex = 0;
    /**
     * Read through isAutoNext; when it is 1, playNext wraps from the last track back to index 0
     * instead of posting IntValue(1).
     */
    private int autoNextFlag = 0;//是否自动播放下一首

    private PlayerManager(Context context) {
        this.context = context;

        // Binding is asynchronous, so the service field stays null until this callback runs.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className,
                                           IBinder binder) {
                f.b(TAG, "=== 成功绑定播放服务 ===");
                // The cast expects the PlayerBinder that PlayerService returns; a binder of any
                // other type throws ClassCastException here.
                PlayerService.PlayerBinder myBinder = (PlayerService.PlayerBinder) binder;
                PlayerManager.this.service = myBinder.getService();
                // Registering this manager routes each track completion to onCompletion, which
                // decides whether to repeat or advance.
                PlayerManager.this.service.setOnCompletionListener(PlayerManager.this);
                // The refresh timer starts only here, once a service exists, because its task
                // calls into the service.
                startRefreshTimer();
                // A callback passed to bindCallback before the connection existed is applied at
                // this point.
                if (callback != null)
                    PlayerManager.this.service.setPlaybackCallback(callback);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        };
    }

    /**
     * Each newly created instance binds the service at once, so a manager returned here can still
     * be without a service for a short time.
     */
    public static PlayerManager getInstance() {
        if (instance == null) {
            synchronized (PlayerManager.class) {
                if (instance == null) {
                    instance = new PlayerManager(MyApp.getContext());
                    instance.bindService();
                }
            }
        }
        return instance;
    }

    /**
     * Always plays immediately; autoNext decides whether a track without download info makes
     * startPlayback move forward or backward.
     */
    private void playCurrent(boolean autoNext) {
        startPlayback(trackList.get(currentIndex), true, autoNext);
    }

    /**
     * Lets callers check for a manager without calling getInstance, which would create one and
     * bind the service.
     */
    public static boolean isCreated() {
        return instance != null;
    }

    /**
     * If the service is not connected yet, the callback is parked and connected later. It is kept
     * either way, so that stopPlayback can hand it to the next manager.
     */
    public void bindCallback(PlayerService.PlaybackCallback callback) {
        f.b(TAG, "=== 绑定播放回调事件 ===");
        this.callback = callback;
        if (service != null) {
            service.setPlaybackCallback(callback);
        } else {
            f.b(TAG, "=== 播放服务为空, 延迟绑定 ===");
        }
    }

    /**
     * A null argument throws NullPointerException when it is unboxed in the if.
     */
    public void setAutoNext(Boolean autoNext) {
        if (autoNext) {
            autoNextFlag = 1;
        } else {
            autoNextFlag = 0;
        }
    }


    /**
     * The playlist is reloaded from LocalTrackMgr by its id as a string, and the stored copy, not
     * the argument, becomes currentPlayList, so its saved index picks the start track. Example: a
     * saved index of 2 in a three-track list starts the third track.
     */
    public boolean playPlayList(PlayList playList) {
        boolean isPlaySuccess = false;
        PlayList list_db = LocalTrackMgr.getInstance().queryTrack(playList.get_id() + "");
        currentPlayList = list_db;
        currentIndex = list_db.getCurrentPlayIndex();
        trackList = list_db.getPlayListTrack();
        if (trackList != null && trackList.size() > 0) {
            currentTrack = trackList.get(currentIndex);
            // playNext already starts the following downloaded track and makes it currentTrack,
            // so only a downloaded current track is started here.
            if (currentTrack.getDownloadInfo() == null) {
                playNext();
                isPlaySuccess = currentTrack.getDownloadInfo() != null;
            } else isPlaySuccess = startPlayback(currentTrack, true, true);
        } else {
            Toast.makeText(MyApp.getContext(), "先添加曲目后再播放曲目列表", Toast.LENGTH_SHORT).show();
        }
        return isPlaySuccess;
    }

    /**
     * Plays a single track at once; with autoNext true, a track lacking download info makes
     * startPlayback move on with playNext when a playlist is set.
     */
    public boolean playTrack(final Track track) {
        return startPlayback(track, true, true);
    }

    /**
     * Returns true when the service was asked to play or toggle the track, and false when the
     * track is null, has no download info, the service is not connected, or a call throws.
     */
    public boolean startPlayback(Track track, boolean playImmediately, boolean autoNext) {
        f.f(TAG, "play 播放新曲目");
        if (track == null) {
            f.b(TAG, "=== 曲目信息或下载信息为空 ===");
            return false;
        }
        DownloadInfo downloadInfo = track.getDownloadInfo();
        // A track without download info is skipped in the direction set by autoNext; playNext and
        // playPrevious call back into this method, so several undownloaded tracks in a row are
        // skipped one after another.
        if (downloadInfo == null) {
            if (currentPlayList != null) {
                if (autoNext) playNext();
                else playPrevious();
            } else f.b(TAG, "=== 曲目信息或下载信息为空 ===");
            return false;
        }
        currentTrack = track;
        // Saving the index with the list lets restoreLastTrack resume on the same track later.
        if (currentPlayList != null) {
            currentPlayList.setCurrentPlayIndex(currentIndex);
            boolean isSuccess = LocalTrackMgr.getInstance().saveTrack(currentPlayList);
            f.e(TAG, "=====update===" + isSuccess);
        }
        try {
            if (service != null) {
                String path = downloadInfo.getFilePath();
                // Asking again for the file the service already holds toggles pause and resume
                // instead of restarting it.
                if (path != null && path.equals(service.getCurrentPath()))
                    togglePlayPause();
                else {
                    // playImmediately reaches the service before play; restoreLastTrack makes the
                    // same call with false to load a track without starting it.
                    service.setAutoPlay(playImmediately);
                    service.play(path);
                    instance.currentTrackId = track.id;
                    return true;
                }
                return true;
            } else f.e(TAG, "=== 播放服务为空 ===");
        } catch (Exception e) {
            f.a(TAG, "=== 播放曲目%s错误", e, new Object[]{track.name});
        }
        return false;
    }

    /**
     * BIND_AUTO_CREATE creates the service when needed; bound records whether the bind was
     * accepted, while the service field is filled later by onServiceConnected.
     */
    public void bindService() {
        f.b(TAG, "=== 绑定播放服务 ===");
        Intent intent = new Intent(context, PlayerService.class);
        bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

    }

    /**
     * The binding is always released, but the service is stopped, the timer cancelled and the
     * singleton dropped only when nothing is playing; while playing, this instance stays the
     * shared one. Exceptions are caught so callers are not interrupted.
     */
    public void unbindService() {
        f.b(TAG, "=== 解绑播放服务 ===");
        try {
            if (bound) {
                context.unbindService(serviceConnection);
                bound = false;
            }
            if (service != null && !service.isPlaying()) {
                f.b(TAG, "=== 关闭播放器服务 ===");
                context.stopService(new Intent(context, PlayerService.class));
                if (refreshTimer != null) refreshTimer.cancel();
                instance = null;
            }
        } catch (Exception e) {
            f.b(TAG, "=== 解绑播放服务出错 ===", e);
        }
    }

    /**
     * A saved track id takes priority over a saved list id, and when no list is found for the
     * saved list id the default track id is used. The track is loaded into the service without
     * starting it.
     */
    public void restoreLastTrack() {
        String trackId = null;
        if (!TextUtils.isEmpty(PreferenceUtils.getInstance().getString("last_track_id", ""))) {
            trackId = PreferenceUtils.getInstance().getString("last_track_id", Constants.DEFAULT_TRACK_IDS[1]);
        } else if (PreferenceUtils.getInstance().getString("last_list_id", "") != null) {
            String listID = PreferenceUtils.getInstance().getString("last_list_id", "");
            currentPlayList = LocalTrackMgr.getInstance().queryTrack(listID);
            if (currentPlayList != null) {
                currentIndex = currentPlayList.getCurrentPlayIndex();
                trackList = currentPlayList.getPlayListTrack();
                // A restored list sets currentTrack directly, so the findById lookup below is
                // skipped.
                currentTrack = trackList.get(currentIndex);
            } else {
                trackId = Constants.DEFAULT_TRACK_IDS[1];
            }
        }
        f.a(TAG, "=== 恢复上次播放曲目 %s ===", trackId);
        // currentTrack may already be set by the list above or by earlier playback in this
        // instance; only a null value triggers the lookup by id.
        if (currentTrack == null) {
            currentTrack = TrackMgr.getInstance().getProductDao().findById(trackId);
        }
        if (currentTrack == null) {
            f.d(TAG, "=== 曲目信息或下载信息为空 ===");
            return;
        }
        DownloadInfo downloadInfo = currentTrack.getDownloadInfo();
        // An undownloaded restored track moves on with playNext, which acts only when trackList is
        // set and then starts the next track playing immediately.
        if (downloadInfo == null) {
            playNext();
            f.d(TAG, "=== 曲目信息或下载信息为空 ===");
            return;
        }
        try {
            String path = downloadInfo.getFilePath();
            // Nothing is loaded while the service is playing, so restoring never replaces the
            // audio that is currently playing.
            if (service != null && !service.isPlaying()) {
                service.setAutoPlay(false);
                service.play(path);
                instance.currentTrackId = currentTrack.id;
            } else f.e(TAG, "=== 播放服务为空 ===");
        } catch (Exception e) {
            f.b(TAG, "=== 恢复上次播放曲目失败===", e);
            // Retries once with the default track: the failed track and list are dropped before
            // saving, so the retry restores the default. Stopping when trackId is already the
            // default prevents endless recursion on the fallback track.
            if (!Constants.DEFAULT_TRACK_IDS[1].equals(trackId)) {
                currentTrack = null;
                currentPlayList = null;
                saveLastTrack();
                restoreLastTrack();
            }
        }
    }

    /**
     * Before the service reports it is prepared there is nothing to pause or resume, so a track
     * whose download state is 5 is started through playTrack, and any other state does nothing.
     */
    public void togglePlayPause() {
        if (service != null && currentTrack != null) {
            if (!service.isPrepared()) {
                DownloadInfo downloadInfo = currentTrack.getDownloadInfo();
                if (downloadInfo != null && downloadInfo.getState() == 5) playTrack(currentTrack);
            } else {
                if (service.isPlaying()) {
                    service.pause();
                } else {
                    service.resume();
                }
            }
        } else f.e(TAG, "=== 播放服务为空 ===");
    }

    public PlayList getCurrentPlayList() {
        return currentPlayList;
    }

    /**
     * At the first track nothing is played and IntValue(0) is posted on the default EventBus for
     * subscribers to handle.
     */
    public void playPrevious() {
        if (currentIndex - 1 >= 0) {
            currentIndex--;
            playCurrent(false);
        } else EventBus.getDefault().post(new IntValue(0));
    }

    /**
     * Does nothing while trackList is null. At the last track it wraps to index 0 only when auto
     * next is on, otherwise it posts IntValue(1). Example: with three tracks and currentIndex 2,
     * auto next on plays index 0.
     */
    public void playNext() {
        if (trackList != null) {
            if (currentIndex + 1 < trackList.size()) {
                currentIndex++;
                playCurrent(true);
            } else {
                if (isAutoNext()) {
                    currentIndex = 0;
                    playCurrent(true);
                } else {
                    EventBus.getDefault().post(new IntValue(1));
                }
            }
        }
    }


    /**
     * Only acts when a playlist is set; trackList is cleared in place and currentIndex is left
     * unchanged.
     */
    public void clearPlayList() {
        if (currentPlayList != null) {
            currentPlayList = null;
            if (trackList != null) trackList.clear();
        }
    }

    /**
     * One-based position for display; a saved index of 0 is shown as 1.
     */
    public int getDisplayIndex() {
        if (currentPlayList != null) return currentPlayList.getCurrentPlayIndex() + 1;
        else return currentIndex + 1;
    }

    /**
     * Requires a connected service; while service is still null this throws NullPointerException.
     */
    public void pause() {
        service.pause();
    }

    /**
     * With a network connection the service is stopped and the singleton reset. Offline, only
     * notification 1001 is cancelled and the service keeps running. The service is only bound,
     * so it ends once this manager unbinds it. The next manager is bound at once and keeps the
     * track and the screen's callback, so that play starts the track again.
     */
    public void stopPlayback() {
        try {
            if (CommonUtils.isNetworkConnected(MyApp.context)) {
                if (bound) context.unbindService(serviceConnection);
                context.stopService(new Intent(context, PlayerService.class));
                if (refreshTimer != null) refreshTimer.cancel();
                instance = null;
                // Only the current track and the callback are copied, so the new manager starts
                // without a playlist, index or track id.
                PlayerManager next = getInstance();
                next.currentTrack = currentTrack;
                next.bindCallback(callback);
            } else {
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancel(1001);
            }
        } catch (Exception e) {
            f.b(TAG, "=== 关闭播放器失败 ===", e);
        }
    }

    public boolean isPlaying() {
        return service != null ? service.isPlaying() : false;
    }

    /**
     * The task runs once a second from time zero on the Timer's own thread, not the main thread,
     * and each call adds another schedule to the same Timer.
     */
    public void startRefreshTimer() {
        f.b(TAG, "=== 开始刷新 ===");
        if (refreshTimer == null) refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isPlaying()) service.refreshProgress();
            }
        }, 0L, 1000L);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // While TimerTaskService is running playback always continues: a single track is played
        // again and a playlist moves on. Otherwise a single track is replayed only with auto next
        // on, and a playlist always calls playNext, which stops at the end unless auto next is on.
        f.e(TAG, "====onCompletion=====" + isAutoNext());
        try {
            if (CommonUtils.isServiceRunning(context, TimerTaskService.class.getCanonicalName())) {
                if (currentPlayList == null) playTrack(currentTrack);
                else playNext();
            } else {
                if (isAutoNext())
                    if (currentPlayList == null) playTrack(currentTrack);
                if (currentPlayList != null) playNext();
            }
        } catch (Exception e) {
            f.b(TAG, "=== 自动下一首失败 ===", e);
        }
    }

    /**
     * Exactly one of the two keys is stored and the other removed, which tells restoreLastTrack
     * whether to restore a list or a single track; an empty track id is replaced by the default
     * id.
     */
    public void saveLastTrack() {
        if (currentPlayList != null) {
            f.e(TAG, "=====saveTrackData===playList====" + currentPlayList.get_id());
            PreferenceUtils.getInstance().remove("last_track_id");
            PreferenceUtils.getInstance().putString("last_list_id", "" + currentPlayList.get_id());
        } else {
            f.e(TAG, "=====saveTrackData====trackId===" + currentTrackId);
            PreferenceUtils.getInstance().remove("last_list_id");
            PreferenceUtils.getInstance().putString("last_track_id", TextUtils.isEmpty(currentTrackId) ? Constants.DEFAULT_TRACK_IDS[1] : currentTrackId);
        }
    }

    public Track getCurrentTrack() {
        return currentTrack;
    }

    public String getCurrentTrackId() {
        return currentTrackId;
    }

    public int getDuration() {
        return service != null ? service.getDuration() : 0;
    }

    public int getPosition() {
        return service != null ? service.getCurrentPosition() : 0;
    }

    /**
     * Both values are 0 without a service, which gives 0 here.
     */
    public int getRemaining() {
        return getDuration() - getPosition();
    }

    public boolean isAutoNext() {
        return autoNextFlag == 1;
    }


    /**
     * Example: a duration of 60000 gives position 54000 and a seek to 48000, which is 12000 before
     * the end; the check only requires the duration to exceed 6000.
     */
    public void debugSeek() {
        try {
            if (service != null && service.isPlaying()) {
                int position = service.getDuration() - 6000;
                if (position > 0) service.seekTo(position - 6000);
            }

        } catch (Exception e) {
            f.b(TAG, "=== Seek测试有误 ===", e);
        }
    }
}
