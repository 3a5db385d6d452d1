/*
 * Turns a request to download a track into a task for the shared DownloadManager. startDownload
 * always asks for a toast when the network is down. startDownloadTask drops null tracks, skips a
 * task in state 5 unless a redownload is asked for, and stops when there is no network. Otherwise
 * it resumes the track's task or queues one built from the track.
 */
package com.velvabex.sleepjane.service.download;

import android.widget.Toast;

import com.sum.xlog.core.f;
import com.velvabex.sleepjane.MyApp;
import com.velvabex.sleepjane.R;
import com.velvabex.sleepjane.data.DownloadInfo;
import com.velvabex.sleepjane.data.Track;
import com.velvabex.sleepjane.utils.CommonUtils;

public class DownloadHelper {

    /**
     * Queues the track's own DownloadInfo as it is. Only when the track has none is a new one
     * built: both ids are the track id, both names are the track's file name, the break point is 0
     * and the error code is 0.
     */
    private static void saveDownloadInfo(Track track) {
        DownloadInfo downloadInfo = track.getDownloadInfo();
        if (downloadInfo == null) {
            downloadInfo = new DownloadInfo();
            downloadInfo.setTrackId(track.id);
            downloadInfo.set_id(track.id);
            downloadInfo.setFileName(track.file_name);
            downloadInfo.setName(track.file_name);
            downloadInfo.setBreakPoint(0L);
            downloadInfo.setErrorCode(0);
            downloadInfo.setLevel(1);
            downloadInfo.setState(4);
            downloadInfo.setUrl(track.getDownLoadPath());
            downloadInfo.createFilePathFormId();
        }
        DownloadManager.getInstance().addTask(downloadInfo);
    }

    /**
     * Public entry point; it passes true for isShowToast, so a missing network is reported to the
     * user.
     */
    public static void startDownload(boolean isRedownload, Track track) {
        startDownloadTask(isRedownload, track, true);
    }


    private static void startDownloadTask(boolean isRedownload, Track track, boolean isShowToast) {
        if (track == null) {
            f.e("DownLoadManager", "=== 严重错误 添加下载曲目为空 ===");
            return;
        }
        f.a("DownLoadManager", "==========start DownLoad :" + track.id);
        DownloadInfo downloadInfo = track.getDownloadInfo();
        // A task in state 5 is not queued again unless isRedownload is true, which resumes it
        // through the manager instead.
        if (!isRedownload && downloadInfo != null
                && downloadInfo.getState() == 5) {
            f.b("DownLoadManager",
                    "=== 下载任务已完成, 不做下载处理===");
            return;
        }
        // Checked after the completed-task test, so a finished task returns without a network
        // check or toast.
        boolean isNetworkOk = CommonUtils.isNetworkConnected(MyApp.getContext());
        if (!isNetworkOk) {
            if (isShowToast) {
                Toast.makeText(MyApp.getContext(),
                        R.string.net_error_download, Toast.LENGTH_LONG).show();
            }
            return;
        }
        // A redownload hands the Track itself to resumeTask rather than its DownloadInfo; a first
        // download goes through saveDownloadInfo.
        if (isRedownload) {
            f.a("DownLoadManager", "==========ReDownLoad :" + track.id);
            DownloadManager.getInstance().resumeTask(track);
        } else {
            saveDownloadInfo(track);
        }

        // Reached only when a task was resumed or queued; every early return above skips this log.
        f.b("DownLoadManager",
                "=== 添加下载任务成功,  通知刷新下载界面 ===");
    }
}
