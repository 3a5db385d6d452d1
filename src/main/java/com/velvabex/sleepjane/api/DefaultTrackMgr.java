/*
 * Builds and stores the download-task record for the bundled default track, and exposes the
 * DownloadTaskDao that holds it. TrackMgr.initDatabase calls initDefaultTasks when it can't find a
 * valid default record, and TrackMgr.removeTracks refuses to delete the first track id.
 */
package com.velvabex.sleepjane.api;

import com.velvabex.sleepjane.Constants;
import com.velvabex.sleepjane.dao.DownloadTaskDao;
import com.velvabex.sleepjane.data.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

public class DefaultTrackMgr {
    public static DefaultTrackMgr instance;
    private DownloadTaskDao downloadTaskDao = new DownloadTaskDao();

    private DefaultTrackMgr() {
    }

    public static DefaultTrackMgr getInstance() {
        if (instance == null) {
            // double lock
            synchronized (DefaultTrackMgr.class) {
                if (instance == null)
                    instance = new DefaultTrackMgr();
            }
        }
        return instance;
    }

    public DownloadTaskDao getDownloadTaskDao() {
        return downloadTaskDao;
    }

    public void initDefaultTasks() {
        List<DownloadInfo> downloadInfoList = new ArrayList<>();
        // Only index 0 of Constants.TRACK_IDS and TRACK_NAMES is used, which matches the
        // single-record size check in TrackMgr.initDatabase.
        for (int i = 0; i < 1; i++) {
            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.setTrackId(Constants.TRACK_IDS[i]);
            downloadInfo.set_id(Constants.TRACK_IDS[i]);
            downloadInfo.setFileName(Constants.TRACK_NAMES[i]);
            downloadInfo.setName(Constants.TRACK_NAMES[i]);
            downloadInfo.setBreakPoint(0L);
            downloadInfo.setErrorCode(0);
            downloadInfo.setLevel(1);
            // initDatabase reads state 5 back as the sign of a ready default task, so the two
            // values must stay equal.
            downloadInfo.setState(5);
            downloadInfo.setUrl(Constants.TRACK_NAMES[i]);
            downloadInfo.createFilePathFormId();
            downloadInfoList.add(downloadInfo);
        }
        downloadTaskDao.insertAll(downloadInfoList);
    }
}
