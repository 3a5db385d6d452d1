/*
 * Maps one product row and parses it from an item of the server's product JSON. compareTo defines
 * the order ProductDao.findByUser sorts by. getDownloadInfo queries the download table on each
 * call and keeps nothing.
 */
package com.velvabex.sleepjane.data;

import com.velvabex.sleepjane.api.TrackMgr;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 曲目 (商品), 来自服务器的商品列表, 存于表 product
 */
@Table(name = "product")
public class Track implements Comparable<Track> {
    @Column(name = "id", isId = true)
    public String id;
    @Column(name = "name")
    public String name;
    @Column(name = "detail")
    public String detail;
    @Column(name = "description")
    public String description;
    @Column(name = "file_name")
    public String file_name;
    /**
     * 曲目文件的下载地址
     */
    @Column(name = "url")
    public String url;
    @Column(name = "is_free")
    public boolean isFree;
    /**
     * 曲库中的排列顺序, 小的在前
     */
    @Column(name = "sort")
    public int sort;
    /**
     * 列表中是否勾选, 不存库
     */
    public boolean isChecked;

    public Track() {
    }

    /**
     * 由商品列表中的一项创建:
     * {"id", "name", "detail", "description", "file_name", "url", "is_free", "sort"}
     */
    public static Track create(JSONObject jsonObject) throws JSONException {
        Track track = new Track();
        // id is required: getString throws JSONException when it is missing. The other fields fall
        // back to "", false or 0.
        track.id = jsonObject.getString("id");
        track.name = jsonObject.optString("name");
        track.detail = jsonObject.optString("detail");
        track.description = jsonObject.optString("description");
        track.file_name = jsonObject.optString("file_name");
        track.url = jsonObject.optString("url");
        track.isFree = jsonObject.optBoolean("is_free", false);
        track.sort = jsonObject.optInt("sort", 0);
        return track;
    }

    /**
     * 本曲目的下载记录, 没有下载过为 null
     */
    public DownloadInfo getDownloadInfo() {
        // Hits the database on every call, looking up the download row that shares this track's
        // id.
        return TrackMgr.getInstance().getDownloadTaskDao().findById(id);
    }

    public String getDownLoadPath() {
        return url;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * 按 sort 排序, 相同时按 id (都是数字时按数值)
     */
    @Override
    public int compareTo(Track other) {
        if (sort != other.sort) {
            // Compares explicitly rather than subtracting, so extreme sort values cannot overflow.
            return sort < other.sort ? -1 : 1;
        }
        String thisId = id == null ? "" : id;
        String otherId = other.id == null ? "" : other.id;
        // Ids of 1 to 18 digits fit in a long and compare by value, so "9" sorts before "10". If
        // either id is not such a number, both fall back to string order, where "10" precedes "9".
        // A null id counts as "", which sorts first.
        if (thisId.matches("\\d{1,18}") && otherId.matches("\\d{1,18}")) {
            return Long.compare(Long.parseLong(thisId), Long.parseLong(otherId));
        }
        return thisId.compareTo(otherId);
    }
}
