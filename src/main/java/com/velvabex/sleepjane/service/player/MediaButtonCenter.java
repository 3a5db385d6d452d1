/*
 * Connects headset and lock-screen media keys to the player through the AudioManager
 * remote-control calls. registerMediaControls names this receiver as the media-button target and
 * builds one static RemoteControlClient whose PendingIntent sends ACTION_MEDIA_BUTTON broadcasts
 * back here. updatePlaybackState pushes the play/pause state and the current track's title to that
 * client, and unregisterMediaControls tears both down. onReceive turns key-down events into
 * PlayerManager calls. The static client is the shared state: updates do nothing before
 * registration or after unregistration.
 */
package com.velvabex.sleepjane.service.player;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.view.KeyEvent;

import com.sum.xlog.core.f;
import com.velvabex.sleepjane.MyApp;

public class MediaButtonCenter extends BroadcastReceiver {
    /**
     * Set by registerMediaControls and cleared by unregisterMediaControls; null means no controls
     * are registered, which the other static methods check.
     */
    private static RemoteControlClient remoteControlClient;

    /**
     * 注册远程控制器的接受者
     */
    public static void registerMediaControls(AudioManager audioManager) {
        // The receiver is named by package and class name, and unregisterMediaControls rebuilds
        // the same pair, so both calls name the same component.
        ComponentName rec =
                new ComponentName(MyApp.getContext().getPackageName(), MediaButtonCenter.class.getName());
        f.a("MediaButtonCenter", "=== className %s, packageName %s", rec.getClassName(), rec.getPackageName());
        audioManager.registerMediaButtonEventReceiver(rec);

        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setComponent(rec);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one matching PendingIntent across
        // repeated registrations, replacing its extras rather than adding another.
        PendingIntent mediaIntent =
                PendingIntent.getBroadcast(MyApp.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        remoteControlClient = new RemoteControlClient(mediaIntent);
        audioManager.registerRemoteControlClient(remoteControlClient);
        // Only the play, play/pause, pause and stop keys are advertised; no next or previous flags
        // are set.
        remoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
                | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                | RemoteControlClient.FLAG_KEY_MEDIA_STOP);
    }

    /**
     * 更新远程控制器的状态
     */
    public static void updatePlaybackState(boolean playstate) {
        if (remoteControlClient == null)
            return;
        f.a("MediaButtonCenter", "=== PlayState : %s===", playstate);
        remoteControlClient.setPlaybackState(playstate
                ? RemoteControlClient.PLAYSTATE_PLAYING
                : RemoteControlClient.PLAYSTATE_PAUSED);

        // The title is written only when a PlayerManager exists and has a current track.
        // editMetadata(true) starts from empty metadata, so the title is the only field sent.
        if (PlayerManager.isCreated() && PlayerManager.getInstance().getCurrentTrack() != null) {
            RemoteControlClient.MetadataEditor metadataEditor = remoteControlClient.editMetadata(true);
            metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, PlayerManager.getInstance().getCurrentTrack().name);
            metadataEditor.apply();
        }
    }

    /**
     * 注销远程控制器
     */
    public static void unregisterMediaControls(AudioManager audioManager) {
        // Guarded by the client field, so a second call, or a call without registration, does
        // nothing. The field is cleared before the media-button receiver is unregistered.
        if (remoteControlClient != null) {
            audioManager.unregisterRemoteControlClient(remoteControlClient);
            remoteControlClient = null;
            audioManager.unregisterMediaButtonEventReceiver(
                    new ComponentName(MyApp.getContext().getPackageName(), MediaButtonCenter.class.getName()));
        }
    }

    /**
     * 监听耳机线控
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String intentAction = intent.getAction();
        // Other actions, and broadcasts arriving before PlayerManager is created, are ignored, so
        // getInstance() is reached only after isCreated() is true.
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction) || !PlayerManager.isCreated()) {
            return;
        }
        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        f.b("MediaButtonCenter", "Action ---->%s KeyEvent-----> %s", intentAction, keyEvent.toString());
        final int keycode = keyEvent.getKeyCode();
        final int action = keyEvent.getAction();
        // Only key-down reacts, so one press acts once even though its key-up also arrives. Hook
        // and play/pause toggle; play acts only while paused and pause only while playing.
        if (action == KeyEvent.ACTION_DOWN) {
            // Key codes not listed fall through the switch with no effect.
            switch (keycode) {
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    PlayerManager.getInstance().stopPlayback();
                    break;
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    PlayerManager.getInstance().togglePlayPause();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    if (!PlayerManager.getInstance().isPlaying())
                        PlayerManager.getInstance().togglePlayPause();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    if (PlayerManager.getInstance().isPlaying())
                        PlayerManager.getInstance().togglePlayPause();
                    break;
            }
        }
    }
}
