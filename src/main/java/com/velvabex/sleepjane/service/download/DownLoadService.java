/*
 * Bound service that downloads tracks through xUtils HTTP requests and tracks each download's
 * state. Two maps keyed by download id hold the DownloadInfo and the request's Cancelable.
 * addDownload starts a request whose DownloadCallback moves the info through waiting 0, started 1,
 * loading 2, error 3, paused 4 and success 5, saving it and posting a DataChangedEvent on each
 * change. pauseAll, pauseTask and removeTask cancel requests and drop them from the maps. A
 * broadcast receiver pauses downloads when storage goes away or the network drops, and a partial
 * wake lock is held from onCreate to onDestroy.
 */
package com.velvabex.sleepjane.service.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.sum.xlog.core.f;
import com.velvabex.sleepjane.R;
import com.velvabex.sleepjane.db.DbManager;
import com.velvabex.sleepjane.api.TrackMgr;
import com.velvabex.sleepjane.data.DownloadInfo;
import com.velvabex.sleepjane.utils.CommonUtils;
import com.velvabex.sleepjane.utils.PreferenceUtils;
import com.velvabex.sleepjane.widget.DataChangedEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.ex.DbException;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DownLoadService extends Service {
    public static final String TAG = DownLoadService.class.getSimpleName();
    /**
     * Created in onCreate and returned by onBind; clients reach the service object through
     * LocalBinder.getService.
     */
    private LocalBinder binder;

    /** 下载任务列表<下载Key | 下载信息>  一般用于历史下载记录*/
    private ConcurrentMap<String, DownloadInfo> tasks;

    /** 下载管理器<下载Key | 下载线程> 一般用于最近下载对象*/
    private ConcurrentMap<String, Callback.Cancelable> cancelables;
    /**
     * Every request built in addDownload is given this one PriorityExecutor, so all downloads
     * share its limits.
     */
    private final Executor executor = new PriorityExecutor(2, true);

    /**
     * Created lazily by registerNetworkReceiver, registered in onCreate and unregistered in
     * onDestroy.
     */
    private NetworkChangeReceiver networkReceiver;

    /**
     * 记录下载任务及其下载线程
     *
     * @param info
     */
    private void addTask(DownloadInfo info, Callback.Cancelable cancelable) {
        // Both maps use info.get_id() as key. A second call with the same id overwrites both
        // entries, so any earlier request must be cancelled first, as addDownload does.
        tasks.put(info.get_id(), info);
        cancelables.put(info.get_id(), cancelable);
        f.a(TAG, "=== \u4e0b\u8f7d\u4efb\u52a1 %s \u6dfb\u52a0\u5b8c\u6210===", info.get_id());
    }

    /**
     * 保存全部
     *
     * @param list
     */
    private void saveAll(List<DownloadInfo> list) {
        try {
            // Writes the whole list through DbManager's DAO with replace, unlike saveInfo, which
            // uses TrackMgr's download-task DAO. Any exception is caught, and the list then stays
            // unsaved.
            DbManager.getInstance().getDao().replace(list);
        } catch (Exception e) {
            f.e(TAG, "=== \u4fdd\u5b58\u5168\u90e8\u4e0b\u8f7d\u4fe1\u606f\u5931\u8d25  ===");
        }
    }

    /**
     * 保存下载信息
     *
     * @param info
     */
    private void saveInfo(DownloadInfo info) {
        try {
            // Called on every state change and every progress callback; exceptions are caught, so
            // a failed save does not interrupt the callback that made it.
            TrackMgr.getInstance().getDownloadTaskDao().save(info);
        } catch (Exception e) {
            f.e(TAG, "=== \u4fdd\u5b58\u4e0b\u8f7d\u4fe1\u606f\u5931\u8d25 :" + info.get_id() + " ===");
        }
    }

    /**
     * 注册监听
     */
    private void registerNetworkReceiver() {
        // Reuses one receiver instance; the filter covers connectivity changes and the media
        // events that NetworkChangeReceiver handles.
        if (networkReceiver == null) {
            networkReceiver = new NetworkChangeReceiver();
        }
        IntentFilter filter = new IntentFilter();
        // 监听网络
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // 监听SD卡
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_SHARED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        registerReceiver(networkReceiver, filter);
    }

    /**
     * 根据下载Key获取下载信息
     *
     * @param trackKey
     * @return
     */
    public DownloadInfo getTask(String trackKey) {
        // Looks in memory first, then in the download-task DAO. A record found in the DAO is put
        // into tasks, which makes it count for addDownload's duplicate check, hasActiveDownloads
        // and resumeAll. An empty key returns null without any lookup.
        DownloadInfo info = null;
        if (TextUtils.isEmpty(trackKey)) return null;
        info = tasks.get(trackKey);
        if (info == null) {
            info = TrackMgr.getInstance().getDownloadTaskDao().findById(trackKey);
        }
        //缓存
        if (info != null) {
            tasks.put(trackKey, info);
        }
        return info;
    }

    /**
     * 暂停所有下载
     */
    public void pauseAll() {
        // getTaskList leaves out finished tasks (state 5), so only unfinished ones are cancelled
        // and saved as paused. Example: with A in state 2 and B in state 5, the list holds A only;
        // A's request is cancelled, A is saved with state 4, and then both maps are cleared, B
        // included. With no unfinished task, the maps are left untouched.
        List<DownloadInfo> taskList = getTaskList();
        if (!CommonUtils.isEmpty(taskList)) {
            for (DownloadInfo downloadInfo : taskList) {
                if (downloadInfo != null) {
                    Callback.Cancelable cancelable = cancelables.get(downloadInfo.get_id());
                    if (cancelable != null) {
                        cancelable.cancel();
                    }
                    downloadInfo.setState(4);
                }
            }
            saveAll(taskList);
            clearTasks();
        }
    }

    /**
     * Lets releaseWakeLock release the lock at most once; acquireWakeLock resets it to false.
     */
    boolean wakeLockReleased = false;
    PowerManager.WakeLock wakeLock;

    /**
     * 获取并保持CPU唤醒
     *
     * @param context
     */
    void acquireWakeLock(Context context) {
        try {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            // A partial wake lock keeps the CPU running with the screen off. It is acquired
            // without a timeout, so it stays held until releaseWakeLock runs.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "example_down_load");
            wakeLock.acquire();
            wakeLockReleased = false;
        } catch (Exception e) {
            f.b(TAG, "=== CPU \u9632\u7761\u7720\u5931\u8d25 ===", e);
        }
    }

    /**
     * 添加一个下载任务
     *
     * @param info
     */
    public void addDownload(DownloadInfo info) {
        try {
            f.a(TAG, "=== \u4e0b\u8f7d\u670d\u52a1\u63a5\u6536\u5230\u65b0\u4e0b\u8f7d\u4efb\u52a1: %s, Url: %s===", info.get_id(), info.getUrl());
            // Example: if tasks holds this id in state 0, 1 or 2, the call returns without
            // starting anything. In state 3 or 4, the stored object replaces the argument, so
            // callbacks keep updating the one object already in the map.
            if (tasks.containsKey(info.get_id())) {
                DownloadInfo oldInfo = tasks.get(info.get_id());
                // 下载中/等待/开始 的任务不重复添加
                if (oldInfo.getState() == 2 ||
                        oldInfo.getState() == 0 ||
                        oldInfo.getState() == 1) {
                    f.d(TAG, "=== \u8bf7\u52ff\u91cd\u590d\u6dfb\u52a0\u4e0b\u8f7d\u4efb\u52a1 ===");
                    return;
                } else {
                    info = oldInfo;
                }
            }

            // A request still registered for this id is cancelled before a new one is made,
            // because addTask overwrites its Cancelable and it could no longer be reached.
            if(cancelables.containsKey(info.get_id())){
                cancelables.get(info.get_id()).cancel();
            }
            // The file is saved to info's path. The Cancelable returned by x.http().get is kept so
            // that pause and remove can stop the request.
            RequestParams params = new RequestParams(info.getUrl());
            params.setSaveFilePath(info.getFilePath());
            params.setExecutor(executor);


            // 启动下载
            addTask(info, x.http().get(params, new DownloadCallback(info)));

            // Saved right after the request is queued, before any callback has changed the state.
            saveInfo(info);
        } catch (Exception e) {
            f.b(TAG, "===\u6dfb\u52a0\u4e0b\u8f7d\u5931\u8d25===", e);
        }
    }

    /**
     * 获取下载任务列表 (实时数据)
     *
     * @return
     */
    public List<DownloadInfo> getTaskList() {
        // Copies the map's values and walks backwards, so remove(i) does not shift entries not yet
        // checked. Returns null, not an empty list, when no task is held. The copied DownloadInfo
        // objects are the ones in the map, so changes to them show there too.
        List<DownloadInfo> values = null;
        if (tasks.size() > 0) {
            values = new ArrayList<>(tasks.values());
            for (int i = values.size() - 1; i >= 0; i--) {
                // 去掉无用任务
                DownloadInfo info = values.get(i);
                if (info.getState() == 5) {
                    // 已下载完成的任务不算在内
                    values.remove(i);
                }
            }
        }
        return values;
    }

    /** 释放WakeLock*/
    void releaseWakeLock(Context context) {
        try {
            // The null check and the flag let this be called after a failed acquire or a previous
            // release without releasing twice.
            if (wakeLock != null && !wakeLockReleased) {
                wakeLock.release();
                wakeLockReleased = true;
            }
        } catch (Exception e) {
            f.b(TAG, "=== \u89e3\u9664CPU \u9632\u7761\u7720\u5931\u8d25 ===", e);
        }
    }

    /**
     * 暂停下载任务
     * 先移除,后更新
     *
     * @param info
     */
    public void pauseTask(DownloadInfo info) {
        // Removing first cancels the request and drops both map entries. The info is then saved as
        // paused, and since it has left tasks, a later addDownload with it starts a fresh request.
        if (info != null) {
            removeTask(info.get_id());
            info.setState(4);
            saveInfo(info);
        }
    }

    /**
     * 删除下载任务
     *
     * @param id
     */
    public void removeTask(String id) {
        // Takes a download out of memory only; the stored record stays. The request is cancelled
        // before its Cancelable is dropped.
        if (tasks != null && tasks.containsKey(id)) {
            tasks.remove(id);
        }
        if (cancelables != null && cancelables.containsKey(id)) {
            Callback.Cancelable cancelable = cancelables.get(id);
            if (cancelable != null) {
                cancelable.cancel();
            }
            cancelables.remove(id);
        }
    }

    /**
     * 重新下载
     * 删除已有文件,清空进度后重新添加
     *
     * @param info
     */
    public void redownload(DownloadInfo info) {
        f.b(TAG, "=== \u66f2\u76ee\u5220\u9664\u91cd\u65b0\u4e0b\u8f7d  ===");
        if (info == null || info.getUrl() == null) {
            return;
        }
        // A file left from an earlier attempt is deleted, and breakpoint and size go back to 0, so
        // the new request starts from scratch.
        File file = new File(info.getFilePath());
        try {
            if (file.isFile() && file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            f.b(TAG, "=== \u5904\u7406\u6587\u4ef6\u5931\u8d25 ===", e);
        }
        //资源文件可能再内存卡上,更新 BreakPoint,
        info.setBreakPoint(0);
        info.setErrorCode(0);
        info.setLevel(info.getLevel());
        // State 4 matters when info is the same object as the one in tasks. addDownload refuses
        // ids whose stored state is 0, 1 or 2, so a download left in state 2 would otherwise not
        // restart.
        info.setState(4);
        info.setFileSize(0);
        addDownload(info);
    }

    /**
     * 是否有正在下载的任务
     * 在下载状态: 等待/开始/下载中
     *
     * @param
     * @return
     */
    public boolean hasActiveDownloads() {
        // Only in-memory tasks are inspected. A download counts as active in state 0, 1 or 2, so
        // maps holding only paused, failed or finished downloads give false.
        Set<Map.Entry<String, DownloadInfo>> entries = tasks.entrySet();
        if (CommonUtils.isEmpty(entries)) {
            return false;
        } else {
            boolean hasActiveDownloads = false;
            for (Map.Entry<String, DownloadInfo> downloadEntry : entries) {
                DownloadInfo downloadInfo = downloadEntry.getValue();
                int downState = downloadInfo.getState();

                if (downState == 0
                        || downState == 1
                        || downState == 2) {
                    hasActiveDownloads = true;
                }
            }
            return hasActiveDownloads;
        }
    }

    /**
     * SD卡不可用的监听
     */
    public void pauseAllOnStorageError() {
        // Everything unfinished is cancelled and saved as paused before the toast appears.
        pauseAll();
        Toast.makeText(getApplicationContext(), R.string.sd_card_error, Toast.LENGTH_LONG).show();
        f.e(TAG, "=====\u6682\u505c\u6240\u6709\u4e0b\u8f7d======");
    }

    /**
     * 下载完成后校验文件
     *
     * @param info
     */
    public void finishDownload(final DownloadInfo info) {
        // Reached from onError on HTTP 416. TrackMgr.checkAccess checks the file off the UI
        // thread. A valid file is marked successful with breakpoint and file size both 100, then
        // saved, removed from memory and announced with event 17. An invalid one goes through
        // redownload, which deletes it and starts again.
        if (info == null) {
            f.b(TAG, "=== \u4e25\u91cd\u9519\u8bef   Download\u4fe1\u606f\u4e3a\u7a7a===");
            return;
        }
        // 子线程中运行
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return TrackMgr.getInstance().checkAccess(info.get_id(),info.getFilePath());
            }

            @Override
            protected void onPostExecute(Boolean valid) {
                if (valid) {
                    info.setStateSuccess();
                    info.setBreakPoint(100);
                    info.setFileSize(100);
                    saveInfo(info);
                    removeTask(info.get_id());
                    EventBus.getDefault().post(new DataChangedEvent(17, info.getTrackId()));

                    f.b(TAG, "=== \u4e0b\u8f7d\u5b8c\u6210  ===");
                } else {
                    redownload(info);
                }
            }
        }.execute();
    }

    /**
     * 重新下载所有任务
     */
    public void resumeAll() {
        f.b(TAG, "=====\u91cd\u65b0\u6240\u6709\u4e0b\u8f7d======");
        // Only tasks held in memory resume; pauseAll clears the maps, so after a storage pause
        // there may be none. Each goes on from its breakpoint, and finished tracks stay as they are.
        Set<Map.Entry<String, DownloadInfo>> entries = tasks.entrySet();
        // addDownload may overwrite keys in tasks during this loop; ConcurrentHashMap's iterator
        // tolerates that without throwing.
        if (!CommonUtils.isEmpty(entries)) {
            for (Map.Entry<String, DownloadInfo> downloadEntry : entries) {
                f.a(TAG, "=====\u91cd\u65b0\u4e0b\u8f7d\u4efb\u52a1%s======", downloadEntry.getValue());
                if (downloadEntry.getValue().getState() != 5) addDownload(downloadEntry.getValue());
            }
        }
    }

    /**
     * 清除下载任务
     */
    public void clearTasks() {
        // Drops map entries without cancelling anything; pauseAll cancels requests before it calls
        // this.
        if (tasks != null) {
            tasks.clear();
        }
        if (cancelables != null) {
            cancelables.clear();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        f.b(TAG, "=== DownLoadService On Binder ===");
        // Returns the binder made in onCreate; DownloadManager turns it back into this service.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // cpu防锁
        acquireWakeLock(this);
        // 注册网络变化广播
        registerNetworkReceiver();
        // Both maps exist only after onCreate has run; the methods that read them without a null
        // check rely on that.
        if (cancelables == null) {
            cancelables = new ConcurrentHashMap<>(); //id | 下载线程
        }
        if (tasks == null) {
            tasks = new ConcurrentHashMap<>(); //id | 下载信息
        }
        // 绑定服务
        this.binder = new LocalBinder();
        f.c(TAG, "=== DownLoadService \u521b\u5efa\u5b8c\u6bd5 ===");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        f.b(TAG, "=== \u4e0b\u8f7d\u670d\u52a1\u7ec8\u6b62 ===");
        releaseWakeLock(this);
        // Running requests are cancelled and saved as paused, so none calls back into this service.
        pauseAll();
        // 注销广播监听
        unregisterReceiver(networkReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Starting by intent adds no behaviour; all work arrives through the binder.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding pauses the running downloads first, so no request is left that the maps no
        // longer hold.
        pauseAll();
        // pauseAll clears the maps only when some unfinished task exists. This clear still removes
        // finished entries, for example when every held task is in state 5.
        if (tasks != null) {
            tasks.clear();
        }
        return super.onUnbind(intent);
    }

    /**
     * 下载服务 绑定器
     */
    public class LocalBinder extends Binder {
        /**
         * Hands out the service object itself, so this binder is usable only within the same
         * process.
         */
        public DownLoadService getService() {
            return DownLoadService.this;
        }
    }

    /**
     * 下载回调类
     * 更新下载信息并发送通知
     */
    public class DownloadCallback implements Callback.CommonCallback<File>,
            Callback.ProgressCallback<File> {

        /**
         * The same DownloadInfo held in tasks. Every callback changes and saves it, so the stored
         * record follows the request.
         */
        private DownloadInfo info;

        private DownloadCallback(DownloadInfo info) {
            this.info = info;
        }

        /**
         * 下载被取消
         */
        @Override
        public void onCancelled(Callback.CancelledException cex) {
            // Fires for requests cancelled by pauseAll, pauseTask, removeTask or addDownload. The
            // download is saved as paused even when it has already left the maps.
            f.a(TAG, "=== call back : onCancelled %s===", info.get_id());
            //不移除线程
            info.setState(4);
            saveInfo(info);
            // 发送通知
            EventBus.getDefault().post(new DataChangedEvent(18, info.getTrackId()));
        }

        /**
         * 下载出错
         * 416 视为文件已存在, 404 删除记录, 其余标记为错误
         */
        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {
            f.c(TAG, "=== call back onError Msg : %s", throwable.getMessage());
            // Example: a 416 hands the info to finishDownload, and a 404 deletes its record and
            // drops it from memory; both return early. A 404 whose delete throws DbException, any
            // other HTTP code and any non-HTTP error fall through to state 3. That state is saved
            // and announced with event 18, and the entry stays in tasks, so resumeAll and
            // addDownload can retry it.
            if (throwable instanceof HttpException) {
                HttpException httpException = (HttpException) throwable;
                if (httpException.getCode() == 416) {
                    f.b(TAG, "=== 416 \u4e0b\u8f7d\u6587\u4ef6\u5df2\u5b58\u5728,\u6062\u590d\u6587\u4ef6 ===");
                    finishDownload(info);
                    return;
                } else if (httpException.getCode() == 404) {
                    f.a(TAG, "=== 404 URL\u9519\u8bef  :%s ===", info.getUrl());
                    try {
                        // 删除记录
                        DbManager.getInstance().getDao().delete(info);
                        removeTask(info.get_id());
                        EventBus.getDefault().post(new DataChangedEvent(18, info.getTrackId()));
                        return;
                    } catch (DbException e) {
                        e.printStackTrace();
                        Toast.makeText(DownLoadService.this.getApplicationContext(), getString(R.string.url_error),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    f.c(TAG, "=== HttpException Code : %s, Msg : %s===",
                            httpException.getCode(), httpException.getResult());
                    Toast.makeText(DownLoadService.this.getApplicationContext(), getString(R.string.net_error_download), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(
                        DownLoadService.this.getApplicationContext(),
                        getString(R.string.net_error_download), Toast.LENGTH_LONG).show();
            }
            info.setState(3);
            saveInfo(info);
            // 发送传递
            EventBus.getDefault().post(new DataChangedEvent(18, info.getTrackId()));
        }

        /**
         * 下载完成
         *
         * @param file
         */
        @Override
        public void onSuccess(File file) {
            f.b(TAG, "=== call back : onSuccess %s===", info.get_id());

            // With a null file the state is left as it was, yet the info is still saved and
            // removed from memory. Otherwise the breakpoint is set to the file length, e.g. 4096
            // of 4096 bytes.
            if (file != null) {
                info.setState(5);
                info.setFileSize(file.length());
                info.setBreakPoint(info.getFileSize());// 如果之前下载到99%了，强制改为100%
            }
            saveInfo(info);
            // 任务完成后移除列表,节约空间
            removeTask(info.get_id());
            // 发送通知
            EventBus.getDefault().post(new DataChangedEvent(18, info.getTrackId()));
        }

        @Override
        public void onFinished() {

        }

        @Override
        public void onLoading(long allSize, long currentSize, boolean isDownloading) {
            // Each progress report sets state 2 with total and current size, saves and posts event
            // 17, so the database is written once per progress callback.
            info.setState(2);
            info.setFileSize(allSize);
            info.setBreakPoint(currentSize);
            // 保存下载信息
            saveInfo(info);
            // 发送传递
            EventBus.getDefault().post(new DataChangedEvent(17, info.getTrackId()));
        }

        @Override
        public void onStarted() {
            f.a(TAG, "=== call back : onStart %s ===", info.get_id());
            info.setState(1);
            saveInfo(info);
            EventBus.getDefault().post(new DataChangedEvent(18, info.getTrackId()));
        }

        @Override
        public void onWaiting() {
            f.a(TAG, "=== call back : onWaiting %s ===", info.get_id());
            info.setState(0);
            saveInfo(info);
            EventBus.getDefault().post(new DataChangedEvent(18, info.getTrackId()));
        }
    }

    /**
     * 监听网络与SD卡变化
     * 断网或仅WiFi下载时切到移动网络则暂停下载
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {
        private boolean pausedByNetwork = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            try {
                // Any of the four removal-type media events pauses everything. Scanner finished
                // calls resumeAll instead.
                if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
                        || Intent.ACTION_MEDIA_REMOVED.equals(action)
                        || Intent.ACTION_MEDIA_SHARED.equals(action)
                        || Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {
                    pauseAllOnStorageError();

                } else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
                    resumeAll();
                } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo.State wifiState = connectivityManager.getNetworkInfo(
                            ConnectivityManager.TYPE_WIFI).getState();
                    // Mobile info can be absent, for example on a device with no mobile network,
                    // and is then treated as disconnected.
                    NetworkInfo netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo.State mobileState = netInfo != null ? netInfo.getState() : NetworkInfo.State.DISCONNECTED;
                    // Example: with WiFi disconnected and mobile connected, the download_only_wifi
                    // preference (default true) is read. When it is true, active downloads are
                    // paused; when it is false, nothing happens. With neither network connected,
                    // pauseAll runs whether or not anything is active.
                    if (wifiState != null && mobileState != null
                            && NetworkInfo.State.CONNECTED != wifiState
                            && NetworkInfo.State.CONNECTED == mobileState) {
                        boolean downOnlyWifi = PreferenceUtils.getInstance().getBoolean("download_only_wifi", true);
                        if (!downOnlyWifi) return;
                        if (hasActiveDownloads()) {
                            pauseAll();
                            pausedByNetwork = true;
                        }
                    } else if (wifiState != null && mobileState != null
                            && NetworkInfo.State.CONNECTED != wifiState
                            && NetworkInfo.State.CONNECTED != mobileState) {
                        pauseAll();
                        pausedByNetwork = true;
                    } else if (pausedByNetwork && wifiState != null && NetworkInfo.State.CONNECTED == wifiState) {
                        // WiFi 恢复后不自动继续下载
                    }
                }
            } catch (Exception e) {
                f.b(TAG, "=== \u4e0b\u8f7d\u76d1\u542c\u51fa\u9519  ===", e);
            }
        }
    }
}
