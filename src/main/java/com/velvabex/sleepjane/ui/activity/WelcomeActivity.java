package com.velvabex.sleepjane.ui.activity;

import android.content.Intent;
import android.os.Handler;

import com.sum.xlog.core.f;
import com.velvabex.sleepjane.R;
import com.velvabex.sleepjane.api.TrackMgr;
import com.velvabex.sleepjane.async.AsyncLoader;
import com.velvabex.sleepjane.async.LoadCallback;
import com.velvabex.sleepjane.service.LazyService;
import com.velvabex.sleepjane.service.download.DownloadManager;
import com.velvabex.sleepjane.service.player.PlayerManager;
import com.velvabex.sleepjane.ui.activity.home.HomeActivity;
import com.velvabex.sleepjane.utils.ReminderUtils;
import com.velvabex.sleepjane.utils.VersionChecker;

/**
 * 启动页: 准备数据库, 绑定播放和下载服务, 然后进入首页
 */
public class WelcomeActivity extends BaseActivity {

    private static final String TAG = WelcomeActivity.class.getSimpleName();
    /**
     * The first start already waits in initDatabase until 3000 ms have passed; later starts,
     * which copy nothing, show the splash for this long.
     */
    private static final long SPLASH_TIME = 1000;

    private long startTime;

    private LoadCallback<Boolean> initDatabaseTask = new LoadCallback<Boolean>() {
        @Override
        public Boolean loadData() {
            // Reads startTime, which initData sets before the loader is built.
            return TrackMgr.getInstance().initDatabase(startTime);
        }

        @Override
        public void onLoaded(Boolean copied) {
            f.b(TAG, "=== 数据库准备完毕 " + copied + " ===");
            // The background loads write to the database, so they start only once it is in place.
            startService(new Intent(WelcomeActivity.this, LazyService.class));
            // If the database is ready after 400 ms, the wait is 1000 - 400 = 600 ms. After 3000
            // ms it would be -2000, so it is clamped to 0 and the home screen opens at once.
            long wait = SPLASH_TIME - (System.currentTimeMillis() - startTime);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openHome();
                }
            }, wait > 0 ? wait : 0);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void initData() {
        // Taken before the services bind, so the splash time also counts the binding.
        startTime = System.currentTimeMillis();
        // The services bind while the database is prepared, so the home screen finds the player
        // connected; the player manager binds when it is built.
        PlayerManager.getInstance();
        DownloadManager.getInstance().bindDownloadService();
        VersionChecker.checkVersion();
        ReminderUtils.setupAlarms();
        // The result arrives in initDatabaseTask.onLoaded.
        new AsyncLoader<>(initDatabaseTask);
    }

    /**
     * The extras that opened this screen ("select_index", "play_track_id" from the reminder
     * notification) are handed on to the home screen.
     */
    private void openHome() {
        // If the user left during the delay, no home screen is started.
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent(this, HomeActivity.class);
        // Copies every extra of the launch intent; with none, the home screen gets none.
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }
}
