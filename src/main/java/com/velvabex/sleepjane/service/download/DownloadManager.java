/*
 * Process-wide entry point to DownLoadService. getInstance builds one manager on the application
 * context, and bindDownloadService binds with auto-create. The service field is set only when the
 * connection callback arrives; until then every call does nothing, and getTask answers null.
 * enqueue and addTask check free space before adding, resumeTask reloads a record and restarts it,
 * and release unbinds, pauses, stops the service and forgets the instance.
 */
package com.velvabex.sleepjane.service.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.sum.xlog.core.f;
import com.velvabex.sleepjane.MyApp;
import com.velvabex.sleepjane.data.DownloadInfo;
import com.velvabex.sleepjane.data.Track;
import com.velvabex.sleepjane.api.TrackMgr;
import com.velvabex.sleepjane.utils.CommonUtils;
import com.velvabex.sleepjane.widget.DataChangedEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 下载管理
 * 封装了下载服务
 */
public class DownloadManager {
    public static final String TAG = DownloadManager.class.getSimpleName();
    private static DownloadManager instance;
    private Context context;
    // 绑定下载服务
    private ServiceConnection connection;
    private DownLoadService service;
    /**
     * Result of bindService; release unbinds only when it is true and then resets it.
     */
    boolean bound = false;

    private DownloadManager(Context context) {
        this.context = context;
        this.connection = new ServiceConnection() {

            // 传回IBinder，通过它可直接与Service进行通信
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                f.b(TAG, "=== \u6210\u529f\u7ed1\u5b9a\u4e0b\u8f7d\u670d\u52a1 ===");
                // The binder is DownLoadService's LocalBinder, which works only because the
                // service runs in this process.
                service = ((DownLoadService.LocalBinder) binder).getService();

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
    }

    /**
     * Double-checked creation on MyApp's context. After release sets instance to null, the next
     * call builds a new manager, and that manager must be bound again.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(MyApp.getContext());
                }
            }
        }
        return instance;
    }

    /**
     * 根据下载Key获取下载信息
     *
     * @param id
     * @return
     */
    public DownloadInfo getTask(String id) {
        if (service != null && !TextUtils.isEmpty(id))
            return service.getTask(id);
        else
            return null;
    }

    public void pauseTask(DownloadInfo downloadInfo) {
        if (service != null) {
            service.pauseTask(downloadInfo);
        }
    }

    /**
     * 下载入队
     *
     * @param info
     * @param checkSpace 是否检查剩余空间
     */
    public void enqueue(DownloadInfo info, boolean checkSpace) {
        if (service != null) {
            // Example: with checkSpace true and getAvailableSize at or below 50,000,000, event 16
            // carrying the info is posted and nothing is added. Above that value, or with
            // checkSpace false, the service adds the download.
            if (checkSpace && CommonUtils.getAvailableSize() <= 50 * 1000 * 1000) {
                EventBus.getDefault().post(new DataChangedEvent(16, info));
            } else {
                service.addDownload(info);
            }
        } else {
            f.e(TAG, "=== \u6dfb\u52a0\u4e0b\u8f7d\u5931\u8d25,\u4e0b\u8f7d\u670d\u52a1\u4e3a\u7a7a ===");
        }
    }

    /**
     * 重新下载曲目
     *
     * @param track
     */
    public void resumeTask(Track track) {
        if (service != null && track != null) {
            // The record is read from the DAO by track id; if none exists, redownload gets null
            // and returns without doing anything.
            DownloadInfo info = TrackMgr.getInstance().getDownloadTaskDao().findById(track.id);
            service.redownload(info);
        } else {
            f.e(TAG, "=== \u65e0\u6cd5\u7ee7\u7eed\u4e0b\u8f7d ,DownLoadService\u4e3anull ===");
        }
    }

    /**
     * 绑定下载服务
     */
    public void bindDownloadService() {
        Intent intent = new Intent(context, DownLoadService.class);
        bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void addTask(DownloadInfo info) {
        enqueue(info, true);
    }

    public void removeTask(String id) {
        if (service != null) {
            service.removeTask(id);
        }
    }

    /**
     * 销毁,移除下载服务
     */
    public void release() {
        f.b(TAG, "=== \u9500\u6bc1\u4e0b\u8f7d\u4e2d\u5fc3 ===");

        try {
            // Unbinding comes before pauseAll, which still reaches the service through the kept
            // reference. stopService then lets the service be destroyed, and its onDestroy pauses
            // again.
            if (bound) {
                context.unbindService(connection);// Service一定要取消绑定
                bound = false;
            }
            if (service != null) {
                service.pauseAll();
                Intent intent = new Intent(context, DownLoadService.class);
                context.stopService(intent);
            }
            instance = null;
        } catch (Exception e) {
            f.b(TAG, "=== \u9500\u6bc1\u4e0b\u8f7d\u670d\u52a1\u51fa\u9519 ===", e);
        }

    }
}
