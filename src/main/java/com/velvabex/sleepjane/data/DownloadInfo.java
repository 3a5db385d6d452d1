/*
 * Maps one row of the download table, holding a track's download progress and where its file
 * lives. createFilePathFormId sets filePath from the id, so _id, and for bundled tracks fileName,
 * must be set before calling it. getProgreed and getDisplayFileSize derive display values from
 * breakPoint and fileSize.
 */
package com.velvabex.sleepjane.data;

import com.velvabex.sleepjane.Constants;
import com.velvabex.sleepjane.storage.StoragePaths;

import java.util.Arrays;
import java.util.Locale;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 曲目的下载记录, 存于表 download, id 与曲目 id 相同.
 * 状态: 0 等待, 1 开始, 2 下载中, 3 出错, 4 暂停, 5 完成
 */
@Table(name = "download")
public class DownloadInfo {
    /**
     * The value equals the track id, so each track has at most one download row.
     */
    @Column(name = "_id", isId = true)
    private String _id;
    @Column(name = "track_id")
    private String trackId;
    @Column(name = "name")
    private String name;
    @Column(name = "file_name")
    private String fileName;
    @Column(name = "url")
    private String url;
    /**
     * 曲目文件的路径; 随包曲目为 assets 中的文件名 (不含 '/')
     */
    @Column(name = "file_path")
    private String filePath;
    @Column(name = "state")
    private int state;
    /**
     * 已下载的字节数
     */
    @Column(name = "break_point")
    private long breakPoint;
    /**
     * 文件总字节数
     */
    @Column(name = "file_size")
    private long fileSize;
    @Column(name = "error_code")
    private int errorCode;
    @Column(name = "level")
    private int level;

    public DownloadInfo() {
    }

    /**
     * 由 id 得出文件路径: 随包曲目 (Constants.TRACK_IDS) 直接用其 assets 文件名,
     * 其余下载到 StoragePaths.getBasePath() 下
     */
    public void createFilePathFormId() {
        // Membership is tested with equals, so a null _id matches nothing and falls through to the
        // download path, giving "…track_null".
        if (Arrays.asList(Constants.TRACK_IDS).contains(_id)) {
            // Bundled tracks keep only their asset name, copied from fileName. If fileName is
            // still null, filePath becomes null.
            filePath = fileName;
        } else {
            // For example, id "7" with external storage mounted gives <external
            // root>/sleepjane/track_7. The root depends on the storage state at the moment of the
            // call.
            filePath = StoragePaths.getBasePath() + "track_" + _id;
        }
    }

    /**
     * 下载进度百分比 (0-100)
     */
    public int getProgreed() {
        // Avoids dividing by zero while the size is still unknown.
        if (fileSize <= 0) {
            return 0;
        }
        // Multiplies before dividing, in long arithmetic, so fractions are not lost early. For
        // example, 512 of 2048 bytes gives 51200 / 2048 = 25. A breakPoint larger than fileSize
        // yields more than 100.
        return (int) (breakPoint * 100 / fileSize);
    }

    /**
     * 文件大小, 如 "3.5MB"
     */
    public String getDisplayFileSize() {
        // Locale.US keeps the decimal separator a period. For example, 3670016 bytes gives 3.5MB.
        return String.format(Locale.US, "%.1fMB", fileSize / 1024f / 1024f);
    }

    public void setStateSuccess() {
        // 5 is the finished state that PlayList.isNoDownLoadAll and ProductDao.findByUser test
        // for.
        state = 5;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setBreakPoint(long breakPoint) {
        this.breakPoint = breakPoint;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public String toString() {
        return "DownloadInfo{" + _id + ", state=" + state + ", " + breakPoint + "/" + fileSize + ", " + filePath + "}";
    }
}
