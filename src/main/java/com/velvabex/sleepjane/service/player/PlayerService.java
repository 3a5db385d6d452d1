/*
 * Bound service that plays one audio source at a time through a single MediaPlayer, taking bundled
 * asset names or file paths passed through FileCipher. It reports to one PlaybackCallback and one
 * completion listener. Clients bind, get the service through PlayerBinder and call play() to reset
 * and prepare a source asynchronously; resume() or setAutoPlay(true) starts it, and onPrepared
 * sets isPrepared and starts playback when asked. The flags isPrepared, isPlaying and isCompleted
 * are the state most methods read, mostly under the instance lock. Audio focus, the media-button
 * state, the notification and a Handler that steps the volume follow play, pause, stop and
 * completion.
 */
package com.velvabex.sleepjane.service.player;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.sum.xlog.core.f;
import com.velvabex.sleepjane.utils.FileCipher;
import com.velvabex.sleepjane.utils.NotificationUtil;

import java.io.IOException;
import java.io.RandomAccessFile;

public class PlayerService extends Service implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    /**
     * Single listener for player events; setPlaybackCallback replaces it and replays the current
     * state at once.
     */
    public interface PlaybackCallback {

        /**
         * Values come from the MediaPlayer in milliseconds, and refreshProgress caps position at
         * duration.
         */
        void onPlayProgress(int position, int duration);

        /**
         * Computed by refreshProgress as position*100/duration, or 0 when the duration is 0.
         */
        void onPlayPositionChanged(int percent);

        /**
         * Sent when a source fails to load or the player reports an error; the current path is
         * cleared in both cases.
         */
        void onPlayerIdle();

        void onPlayCompleted();

        void onPlayPaused();

        void onPlayStarted();
    }

    /**
     * Returned from onBind so clients in the same process can call the service directly.
     */
    public class PlayerBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }

    private final IBinder binder = new PlayerBinder();
    /**
     * Notified after the callback, and only when the completion comes from the current player.
     */
    private MediaPlayer.OnCompletionListener completionListener;
    /**
     * At most one callback at a time; every notification checks it for null.
     */
    private PlaybackCallback callback;
    /**
     * Null before the first play() and after stop() or an IllegalStateException in play(); methods
     * check it before use.
     */
    private MediaPlayer mediaPlayer;
    private boolean isPlaying = false;
    /**
     * True from onPrepared until the next play(), stop() or error; it gates seeking, duration, the
     * path and progress reports.
     */
    private boolean isPrepared = false;
    /**
     * Set on completion and cleared by resume(); while set, refreshProgress reports a position
     * equal to the duration.
     */
    private boolean isCompleted = false;
    private boolean isStopRequested = false;
    /**
     * Read only by onPrepared. setAutoPlay sets it either way, resume() sets it to true while a
     * source is still preparing, and only setAutoPlay(false) clears it.
     */
    private boolean resumeOnPrepared = false;
    /**
     * Exposed by getCurrentPath only while prepared; cleared when loading or playback fails.
     */
    private String currentPath = null;
    /**
     * Level the fade Handler moves between 0.2 and 1.0; starting at the lower bound means the
     * first fade-in rises from 0.2.
     */
    private float volume = 0.2f;

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // START_NOT_STICKY, so the system does not recreate the service by itself after killing
        // it.
        return START_NOT_STICKY;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate() {
        super.onCreate();
        f.f("PlayerSerivce", "onCreate");
        // Media controls are registered once per service lifetime here and unregistered in
        // onDestroy.
        MediaButtonCenter.registerMediaControls((AudioManager) getSystemService(Context.AUDIO_SERVICE));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        f.f("PlayerSerivce", "onDestroy");
        // Focus is released before the controls are unregistered, because releaseAudioFocus also
        // sends a paused state to the remote-control client, which still exists at this point.
        releaseAudioFocus();
        MediaButtonCenter.unregisterMediaControls((AudioManager) getSystemService(Context.AUDIO_SERVICE));
        cancelNotification();
        // A fade step left in the queue would otherwise pause and notify after the service is gone.
        fadeHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        FileCipher.encryptOthers(null);
        FileCipher.cacheStates.clear();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Volume reaches only a player that is prepared and playing; otherwise the level stays in the
     * field for the next step.
     */
    private void applyVolume(float value) {
        if (mediaPlayer != null && isPlaying())
            mediaPlayer.setVolume(value, value);
    }

    // 0: fade out and pause at the lowest level, 1: fade in up to full volume
    private Handler fadeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Each step moves the level by 0.1 every 100 ms. From 1.0, about 8 steps
                    // (roughly 0.8 s) reach 0.2, then playback pauses. After that pause() the
                    // apply below is skipped, because isPlaying() is false.
                    volume -= .1f;
                    if (volume > .2f) {
                        sendEmptyMessageDelayed(0, 100);
                    } else {
                        volume = .2f;
                        pause();
                    }
                    applyVolume(volume);
                    break;
                case 1:
                    // A fade-in from 0.2 takes about 8 steps of 100 ms to reach 1.0. The last step
                    // clamps the level to exactly 1.0 and sends no further message.
                    volume += .1f;
                    if (volume < 1f) {
                        sendEmptyMessageDelayed(1, 100);
                    } else {
                        volume = 1f;
                    }
                    applyVolume(volume);
                    break;
            }
        }
    };

    /**
     * pause, stop, completion, error and onDestroy all end here, and each also sets the
     * remote-control client to paused.
     */
    @SuppressWarnings("deprecation")
    private void releaseAudioFocus() {
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
        f.b("PlayerSerivce", "=== abandonAudioFocus 释放Audio焦点===");
        MediaButtonCenter.updatePlaybackState(false);
    }

    /**
     * The request result is only logged and does not gate playback; the remote-control client is
     * set to playing in every case.
     */
    @SuppressWarnings("deprecation")
    private void requestAudioFocus() {
        int state = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        f.a("PlayerSerivce", "=== requestAudioFocus 申请Audio焦点 state: %s===", state);
        MediaButtonCenter.updatePlaybackState(true);
    }

    private void updateNotification() {
        // Both methods use id 1001, so each update replaces the one play notification and
        // cancelNotification removes it.
        NotificationUtil.showPlayNotification(getApplicationContext(), 1001);
    }

    private void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1001);
    }


    /**
     * Ignored until the current source is prepared; errors from the player are logged, not thrown.
     */
    public void seekTo(final int position) {
        try {
            if (mediaPlayer == null || !isPrepared) {
                return;
            }
            mediaPlayer.seekTo(position);
        } catch (final Exception exception) {
            f.b("PlayerSerivce", "Could not seek on the player", exception);
        }
    }


    public void setOnCompletionListener(final MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }


    /**
     * A new callback is told at once whether playback is started or paused, then given progress if
     * a source is prepared; null just detaches the old one.
     */
    public void setPlaybackCallback(final PlaybackCallback callback) {
        if (callback != null) {
            this.callback = callback;
            if (isPlaying()) {
                this.callback.onPlayStarted();
            } else {
                this.callback.onPlayPaused();
            }
            refreshProgress();
        } else {
            this.callback = null;
        }
    }

    /**
     * Static, so the count is shared across instances. It counts IllegalStateException retries in a
     * row: a source handed on without failure, or the limit of 10, resets it to 0.
     */
    private static int retryCount = 0;

    public void play(final String path) {
        synchronized (this) {
            // The player is built lazily and kept across tracks; stop() and the
            // IllegalStateException path drop it, so a new one is made here.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            }
            try {
                // Flags are cleared before reset(), so callers treat the new source as unprepared
                // until onPrepared fires.
                isPrepared = false;
                isPlaying = false;
                mediaPlayer.reset();
                f.a("PlayerSerivce", "=== 开始解析曲目文件 %s===", path);
                // A path without a slash is opened as an asset inside the package; anything else
                // is a file that FileCipher.decryptFile must accept first.
                if (!path.contains("/")) {
                    final AssetFileDescriptor afd = getAssets().openFd(path);
                    currentPath = path;
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                            afd.getLength());
                    afd.close();
                } else {
                    boolean isDecrypt = FileCipher.decryptFile(path);
                    if (isDecrypt) {
                        currentPath = path;
                        RandomAccessFile file = new RandomAccessFile(path, "rwd");
                        // The data source covers the file from byte 100 up to 8 bytes before its
                        // end: a 1,000-byte file gives offset 100 and length 892.
                        mediaPlayer.setDataSource(file.getFD(), 100, file.length() - 108);
                        file.close();
                    } else {
                        f.b("PlayerSerivce", "=== 解密失败 ===");
                    }
                }
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.prepareAsync();
                retryCount = 0;
                FileCipher.encryptOthers(path);
            } catch (final IOException exception) {
                // An I/O failure is not retried: the callback goes idle and the path is cleared,
                // but the player is kept for the next play().
                f.b("PlayerSerivce", "=== 播放曲目文件失败 ===", exception);
                if (callback != null)
                    callback.onPlayerIdle();
                currentPath = null;
            } catch (final IllegalStateException exception) {
                f.b("PlayerSerivce", "=== 播放曲目文件失败 ===", exception);
                // Dropping the player makes the retried play() build a fresh MediaPlayer. After 10
                // attempts onPlayerIdle is reported instead. The path is cleared first, so a retry
                // that succeeds keeps its own.
                mediaPlayer = null;
                currentPath = null;
                if (retryCount < 10) {
                    ++retryCount;
                    // The nested call runs while this lock is still held, which Java's reentrant
                    // monitors allow; the depth is bounded by the limit of 10.
                    play(path);
                } else {
                    if (callback != null)
                        callback.onPlayerIdle();
                    retryCount = 0;
                }
            }
        }
    }


    /**
     * Decides whether a source that is still preparing starts by itself once onPrepared runs.
     */
    public void setAutoPlay(boolean resumeOnPlay) {
        resumeOnPrepared = resumeOnPlay;
    }


    /**
     * Returns true whenever a callback, a player and a prepared source exist, even if reading the
     * player failed; false means nothing was reported.
     */
    public boolean refreshProgress() {
        synchronized (this) {
            if (callback != null && mediaPlayer != null && isPrepared()) {
                try {
                    long position = mediaPlayer.getCurrentPosition();
                    long duration = mediaPlayer.getDuration();
                    // Example: a finished track reporting position 60,250 ms against a duration of
                    // 60,000 is pinned to 60,000, giving 100 percent; the same pinning applies
                    // whenever isCompleted is set.
                    if (position > duration || isCompleted) {
                        f.a("PlayerSerivce", "=== 当前曲目时长:%s, 当前进度:%s===", duration, position);
                        position = duration;
                    }
                    callback.onPlayProgress((int) position, (int) duration);
                    // The product is computed in long, so a position of 30,000,000 ms gives
                    // 3,000,000,000 without wrapping; a duration of 0 yields 0 instead of a
                    // division by zero.
                    callback.onPlayPositionChanged(duration != 0 ? (int) (position * 100 / duration) : 0);
                    return true;
                } catch (final Exception ex) {
                    f.b("PlayerSerivce", "=== 刷新进度失败 ===", ex);
                    return true;
                }

            }
        }
        return false;
    }


    /**
     * Returns 0 until the source is prepared, or when the player throws.
     */
    public int getDuration() {
        try {
            if (mediaPlayer != null && isPrepared) {
                return mediaPlayer.getDuration();
            }
        } catch (final Exception exception) {
            f.b("PlayerSerivce", "Could not get session duration", exception);
        }
        return 0;
    }


    /**
     * Unlike getDuration, this asks the MediaPlayer whether it is playing, so a paused track
     * reports 0 rather than its position.
     */
    public int getCurrentPosition() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                return mediaPlayer.getCurrentPosition();
            }
        } catch (final Exception exception) {
            f.b("PlayerSerivce", "Could not get session duration", exception);
        }
        return 0;
    }


    /**
     * Null while a source is loading or after an error, even if a path was recorded.
     */
    public String getCurrentPath() {
        return isPrepared ? currentPath : null;
    }


    /**
     * Both flags must hold; resume() on an unprepared source sets resumeOnPrepared instead of
     * isPlaying, so this stays false until onPrepared starts it.
     */
    public boolean isPlaying() {
        synchronized (this) {
            return isPrepared && isPlaying;
        }
    }

    public synchronized boolean isPrepared() {
        return isPrepared;
    }

    /**
     * Focus release, notification and callback run even when nothing was playing, so a second call
     * repeats them.
     */
    public void pause() {
        synchronized (this) {
            try {
                if (isPlaying) {
                    mediaPlayer.pause();
                    isPlaying = false;
                }
                releaseAudioFocus();
                updateNotification();
                if (callback != null)
                    callback.onPlayPaused();
            } catch (final Exception exception) {
                f.b("PlayerSerivce", "Could not pause the player", exception);
            }
        }
    }

    public void resume() {
        synchronized (this) {
            requestAudioFocus();
            try {
                if (!isPlaying && mediaPlayer != null && isPrepared) {
                    mediaPlayer.start();
                    isCompleted = false;
                    // Any pending fade-out is cancelled and a fade-in starts from the current
                    // level, so resuming after a duck rises back to full volume.
                    fadeHandler.removeMessages(0);
                    fadeHandler.sendEmptyMessage(1);
                }
                // A track still preparing is started by onPrepared.
                if (isPrepared) isPlaying = true;
                else resumeOnPrepared = true;
                if (callback != null)
                    callback.onPlayStarted();
                updateNotification();
            } catch (final Exception exception) {
                f.b("PlayerSerivce", "Could not start the player", exception);
            }
        }
    }


    /**
     * The player is stopped and released only while it is playing, and a paused player is kept;
     * the notification is removed and focus released in all cases.
     */
    public void stop() {
        f.b("PlayerSerivce", "=== 关闭播放器 ===");
        try {
            if (mediaPlayer != null && isPlaying) {
                mediaPlayer.stop();
                mediaPlayer.release();
                // The released player is dropped, so the next play() builds a new one.
                mediaPlayer = null;
                isPrepared = false;
                isPlaying = false;
            }
            cancelNotification();
        } catch (final Exception e) {
            f.b("PlayerSerivce", "=== 关闭播放器异常 ===", e);
        } finally {
            releaseAudioFocus();
        }

    }


    @Override
    public void onAudioFocusChange(final int focusChange) {
        // A transient loss pauses the MediaPlayer but leaves isPlaying true, so a later
        // AUDIOFOCUS_GAIN still passes its check and restarts playback with a fade-in.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                try {
                    f.b("PlayerSerivce", "AudioFocus: received AUDIOFOCUS_GAIN");
                    if (mediaPlayer != null && isPrepared && isPlaying) {
                        fadeHandler.removeMessages(0);
                        fadeHandler.sendEmptyMessage(1);
                        mediaPlayer.start();
                    }
                } catch (final Exception exception) {
                    f.b("PlayerSerivce", "=== onAudioFocusChange 异常===", exception);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                try {
                    f.b("PlayerSerivce", "AudioFocus: received AUDIOFOCUS_LOSS_TRANSIENT");
                    if (mediaPlayer != null && isPrepared && isPlaying) {
                        mediaPlayer.pause();
                    }
                } catch (final Exception exception) {
                    f.b("PlayerSerivce", "=== onAudioFocusChange 异常===", exception);
                }
                break;
            // Ducking cancels any fade-in and fades out; at 0.2 the Handler calls pause(), which
            // releases focus and updates the notification.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                try {
                    fadeHandler.removeMessages(1);
                    fadeHandler.sendEmptyMessage(0);
                } catch (final Exception exception) {
                    f.b("PlayerSerivce", "=== onAudioFocusChange 异常===", exception);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                try {
                    f.b("PlayerSerivce", "AudioFocus: received AUDIOFOCUS_LOSS");
                    // Permanent loss goes through stop(), which releases and drops the player.
                    if (mediaPlayer != null && isPrepared && isPlaying) {
                        stop();
                    }
                } catch (final Exception exception) {
                    f.b("PlayerSerivce", "=== onAudioFocusChange 异常===", exception);
                }
                break;
        }
    }

    @Override
    public void onCompletion(final MediaPlayer player) {
        // The flags are cleared for any completing player, but the callback and listener fire only
        // when it is the current one.
        synchronized (this) {
            f.b("PlayerSerivce", "=== 播放曲目完成 ===");
            releaseAudioFocus();
            isPlaying = false;
            isCompleted = true;
            if (player == mediaPlayer && callback != null) {
                callback.onPlayCompleted();
            }
            if (player == mediaPlayer && completionListener != null) {
                completionListener.onCompletion(player);
            }
            // Runs after isCompleted is set, so the final report shows the full duration and 100
            // percent.
            refreshProgress();
            updateNotification();
        }
    }

    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        f.c("PlayerSerivce", "=== onError(%s, %s)===", what, extra);
        releaseAudioFocus();
        // The field still holds the released player; the next play() then throws
        // IllegalStateException from reset(), and that path builds a new MediaPlayer.
        mp.release();
        isPlaying = false;
        isPrepared = false;
        currentPath = null;
        if (callback != null)
            callback.onPlayerIdle();
        cancelNotification();
        return false;
    }


    @Override
    public void onPrepared(final MediaPlayer player) {
        f.f("PlayerSerivce", "onPrepared");
        Log.d("PlayerSerivce", String.format("=== 当前播放状态 %s===", resumeOnPrepared));
        // Set before resume(), whose isPrepared check decides whether start() runs.
        isPrepared = true;
        // The player starts only if setAutoPlay(true) was called; otherwise it stays
        // prepared and waits for resume().
        if (resumeOnPrepared) {
            resume();
        }
        // The callback learns the new track's length at once, so the home screen shows the
        // remaining time of a restored track before it plays.
        refreshProgress();
    }


}
