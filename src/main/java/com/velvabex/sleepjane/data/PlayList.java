/*
 * Maps a playlist row and turns its stored id string into lists of ids and tracks. Track ids are
 * kept as one string joined by '|'. getPlayListTrack resolves them through TrackMgr, and
 * isNoDownLoadAll then checks the download row of each resolved track.
 */
package com.velvabex.sleepjane.data;

import android.text.TextUtils;

import com.velvabex.sleepjane.api.TrackMgr;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 播放列表, 存于表 playlist. 曲目 id 以 "3|7|" 的形式保存
 */
@Table(name = "playlist")
public class PlayList implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * autoGen: the value stays 0 until TrackDao.insert fills it in.
     */
    @Column(name = "_id", isId = true, autoGen = true)
    private int _id;
    @Column(name = "name")
    private String name;
    @Column(name = "current_index")
    private int currentPlayIndex;
    @Column(name = "track_ids")
    private String playListTrackId;
    /**
     * 1: 内置列表, 不可删除
     */
    @Column(name = "is_inlay")
    private int inlay;

    public PlayList() {
    }

    public int get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCurrentPlayIndex() {
        return currentPlayIndex;
    }

    public void setCurrentPlayIndex(int currentPlayIndex) {
        this.currentPlayIndex = currentPlayIndex;
    }

    public void setPlayListTrackId(String playListTrackId) {
        this.playListTrackId = playListTrackId;
    }

    public int isInlay() {
        return inlay;
    }

    /**
     * 列表中曲目的 id, 按保存的顺序; 返回新的可修改列表
     */
    public List<String> getPlayListTrackIds() {
        List<String> ids = new ArrayList<>();
        if (!TextUtils.isEmpty(playListTrackId)) {
            // Splitting "3|7|" yields "3" and "7". Empty pieces from a leading or doubled bar are
            // skipped, so "|3||7" gives the same two ids. Duplicate ids are kept.
            for (String id : playListTrackId.split("\\|")) {
                if (!TextUtils.isEmpty(id)) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    /**
     * 列表中的曲目 (商品表中找不到的 id 略过)
     */
    public List<Track> getPlayListTrack() {
        return TrackMgr.getInstance().getProductsById(getPlayListTrackIds());
    }

    /**
     * 列表中没有一首已下载完成的曲目
     */
    public boolean isNoDownLoadAll() {
        // Each track costs one download query through getDownloadInfo, and a list with no tracks
        // returns true.
        for (Track track : getPlayListTrack()) {
            DownloadInfo downloadInfo = track.getDownloadInfo();
            // Only state 5 counts, so a paused or partial download (state 4 or 2) still leaves the
            // list counted as not downloaded.
            if (downloadInfo != null && downloadInfo.getState() == 5) {
                return false;
            }
        }
        return true;
    }
}
