/*
 * Home screen showing the current track, the playlist and remaining time, with controls that drive
 * the shared PlayerManager. Between onStart and onDestroy the activity is the player's playback
 * callback. Those callbacks swap the play/pause icon and refresh labels, and progress updates are
 * posted through a Handler created in initData. initData restores the last track and onPause saves
 * it. EventBus events, registered from onCreate to onDestroy, report hitting the first or last
 * track. The cycle and timer icons are toggled so that auto-next and a running TimerTaskService
 * disable each other's button. Two back presses within three seconds close the screen.
 */
package com.velvabex.sleepjane.ui.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.velvabex.sleepjane.R;
import com.velvabex.sleepjane.data.PlayList;
import com.velvabex.sleepjane.data.Track;
import com.velvabex.sleepjane.model.IntValue;
import com.velvabex.sleepjane.model.ModelBase;
import com.velvabex.sleepjane.service.TimerTaskService;
import com.velvabex.sleepjane.service.player.PlayerManager;
import com.velvabex.sleepjane.service.player.PlayerService;
import com.velvabex.sleepjane.ui.activity.BaseActivity;
import com.velvabex.sleepjane.ui.activity.WebViewActivity;
import com.velvabex.sleepjane.utils.CommonUtils;
import com.velvabex.sleepjane.utils.DurationFormatter;
import com.velvabex.sleepjane.utils.PreferenceUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends BaseActivity implements PlayerService.PlaybackCallback {

    private static final String TAG = HomeActivity.class.getSimpleName();
    @BindView(R.id.home_logo_img)
    ImageView logoImg;
    @BindView(R.id.home_music_txt)
    TextView homeMusicTxt;
    @BindView(R.id.home_knowledge_txt)
    TextView homeKnowledgeTxt;
    @BindView(R.id.home_me_txt)
    TextView homeMeTxt;
    @BindView(R.id.activity_home)
    RelativeLayout activityHome;
    @BindView(R.id.home_play_name)
    TextView homePlayName;
    @BindView(R.id.home_play_detail)
    TextView homePlayDetail;
    @BindView(R.id.home_play_time_img)
    ImageView homePlayTimeImg;
    @BindView(R.id.home_play_pause_img)
    ImageView homePlayPauseImg;
    @BindView(R.id.home_play_cycle_img)
    ImageView homePlayCycleImg;
    @BindView(R.id.play_rrl)
    RelativeLayout playRrl;
    @BindView(R.id.home_play_previous_img)
    ImageView homePlayPreviousImg;
    @BindView(R.id.home_play_listName_img)
    TextView homePlayListNameImg;
    @BindView(R.id.home_play_next_img)
    ImageView homePlayNextImg;
    @BindView(R.id.home_play_length_txt)
    TextView homePlayLengthTxt;
    @BindView(R.id.play_list_rrl)
    RelativeLayout playListRrl;
    /**
     * Created in initData on the thread running it; onPlayProgress posts its label updates onto
     * this handler.
     */
    private Handler handler;
    private PopupWindow popupWindow;
    private PlayList currentPlayList;
    private Track currentSound;

    /**
     * Starting at -1 makes the first difference equal the current time plus one, far above 3000,
     * so the first press always shows the toast.
     */
    long lastBackPressTime = -1;

    /**
     * Remaining time arrives in milliseconds and is divided by 1000 for the formatter. The
     * playlist label reads name(index/size): a list named Rain holding 5 tracks, at display index
     * 2, reads "Rain(2/5)". With no current track, the name and detail labels keep their previous
     * text.
     */
    private void updatePlayInfo() {
        if (PlayerManager.getInstance() != null) {
            long remaining = PlayerManager.getInstance().getRemaining();
            homePlayLengthTxt.setText(DurationFormatter.formatDuration(getActivity(), remaining / 1000));

            currentPlayList = PlayerManager.getInstance().getCurrentPlayList();
            if (currentPlayList != null) {
                playListRrl.setVisibility(View.VISIBLE);
                homePlayListNameImg.setText(currentPlayList.getName() + "(" + PlayerManager.getInstance().getDisplayIndex() + "/" + currentPlayList.getPlayListTrack().size() + ")");
            } else {
                playListRrl.setVisibility(View.GONE);
            }

            currentSound = PlayerManager.getInstance().getCurrentTrack();
            if (currentSound != null) {
                homePlayName.setText(currentSound.name);
                homePlayDetail.setText(currentSound.description);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void initData() {
        handler = new Handler();
        // Restoring happens before isPlaying and updatePlayInfo are read, so the icon and labels
        // reflect the restored track; onPause saves it.
        PlayerManager.getInstance().restoreLastTrack();
        if (PlayerManager.getInstance().isPlaying()) {
            homePlayPauseImg.setImageResource(R.mipmap.home_pausebutton);
        } else {
            homePlayPauseImg.setImageResource(R.mipmap.home_playbutton);
        }
        updatePlayInfo();
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 10000 ms stores that time; a press at 12500 ms gives 2500 < 3000 and
        // finishes, while one at 13500 ms gives 3500, shows the toast again and restarts the
        // window.
        if (System.currentTimeMillis() - lastBackPressTime < 3000) {
            finish();
        } else {
            Toast.makeText(this, R.string.finish_massege, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @OnClick({R.id.home_logo_img, R.id.home_music_txt, R.id.home_knowledge_txt, R.id.home_me_txt,
            R.id.home_play_time_img, R.id.home_play_pause_img, R.id.home_play_cycle_img, R.id.home_play_previous_img,
            R.id.home_play_next_img})
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.home_logo_img:
                PlayerManager.getInstance().debugSeek();
                break;
            case R.id.home_music_txt:
                startActivity(new Intent(this, MusicActivity.class));
                break;
            case R.id.home_knowledge_txt:
                startActivity(new Intent(this, WebViewActivity.class)
                        .putExtra("url", PreferenceUtils.getInstance().getString("sleep_url", ""))
                        .putExtra("title", "睡眠知识"));
                break;
            case R.id.home_me_txt:
                startActivity(new Intent(this, MineActivity.class));
                break;
            case R.id.home_play_time_img:
                startActivity(new Intent(this, SettingTimeActivity.class));
                break;
            case R.id.home_play_pause_img:
                PlayerManager.getInstance().togglePlayPause();
                break;
            // Enabling auto-next makes the timer icon unclickable; disabling it makes both icons
            // clickable again. onWindowFocusChanged applies the reverse rule while the timer
            // service runs.
            case R.id.home_play_cycle_img:
                if (PlayerManager.getInstance().isAutoNext()) {
                    PlayerManager.getInstance().setAutoNext(false);
                    Toast.makeText(getActivity(), "取消循环播放", Toast.LENGTH_SHORT).show();
                    homePlayTimeImg.setImageResource(R.mipmap.home_clock);
                    homePlayTimeImg.setClickable(true);
                    homePlayCycleImg.setImageResource(R.mipmap.home_repeat);
                    homePlayCycleImg.setClickable(true);

                } else {
                    PlayerManager.getInstance().setAutoNext(true);
                    Toast.makeText(getActivity(), "循环播放", Toast.LENGTH_SHORT).show();
                    homePlayTimeImg.setImageResource(R.mipmap.home_clock);
                    homePlayTimeImg.setClickable(false);
                    homePlayCycleImg.setClickable(true);
                    homePlayCycleImg.setImageResource(R.mipmap.home_repeat_on);
                }
                break;
            case R.id.home_play_previous_img:
                PlayerManager.getInstance().playPrevious();
                break;
            case R.id.home_play_next_img:
                PlayerManager.getInstance().playNext();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with unregistering in onDestroy; without it OnEvent would never
        // be called.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The callback is bound in onStart but cleared only here, so it stays bound while the
        // activity is stopped.
        PlayerManager.getInstance().bindCallback(null);
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause keeps the stored track current even if the process ends before
        // onDestroy.
        PlayerManager.getInstance().saveLastTrack();
    }

    @Override
    protected void onStart() {
        super.onStart();
        PlayerManager.getInstance().bindCallback(this);
    }

    /**
     * Delivered on the main thread, so the toasts are shown directly. IntValue 0 means the first
     * track and 1 the last; other values and other ModelBase types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnEvent(ModelBase model) {
        if (model instanceof IntValue) {
            if (((IntValue) model).getValue() == 0) {
                Toast.makeText(this, "当前是第一首曲目", Toast.LENGTH_SHORT).show();
            } else
                if (((IntValue) model).getValue() == 1) {
                Toast.makeText(this, "当前是最后一首曲目", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Checking on focus gain re-evaluates the timer state each time the screen comes back to
        // the front, such as after SettingTimeActivity.
        if (hasFocus) {
            boolean isServiceRunning = CommonUtils.isServiceRunning(getActivity(), TimerTaskService.class.getCanonicalName());
            if (isServiceRunning) {
                homePlayTimeImg.setImageResource(R.mipmap.home_clock_on);
                homePlayTimeImg.setClickable(true);
                homePlayCycleImg.setImageResource(R.mipmap.home_repeat);
                homePlayCycleImg.setClickable(false);
            } else {
                homePlayCycleImg.setClickable(true);
                homePlayTimeImg.setImageResource(R.mipmap.home_clock);
            }
        }
    }

    @Override
    public void onPlayProgress(final int progress, final int duration) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                homePlayLengthTxt.setText(DurationFormatter.formatDuration(getActivity(), (duration - progress) / 1000));
                updatePlayInfo();
            }
        });
    }

    @Override
    public void onPlayPositionChanged(int percent) {
    }

    @Override
    public void onPlayerIdle() {

    }

    @Override
    public void onPlayCompleted() {
        homePlayPauseImg.setImageResource(R.mipmap.home_playbutton);
        // After completion the full track duration, in seconds, is shown in place of the remaining
        // time.
        homePlayLengthTxt.setText(DurationFormatter.formatDuration(getActivity(), PlayerManager.getInstance().getDuration() / 1000));
    }

    @Override
    public void onPlayPaused() {
        homePlayPauseImg.setImageResource(R.mipmap.home_playbutton);
    }

    @Override
    public void onPlayStarted() {
        homePlayPauseImg.setImageResource(R.mipmap.home_pausebutton);
    }

}
