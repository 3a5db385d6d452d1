/*
 * Reads and writes PlayList rows of the playlist table. findAll puts built-in lists first.
 * findAllLocal filters that same result through TrackMgr and drops each list that holds a track
 * that is not free. insert fills the generated _id into the passed object. Errors go to f.b and
 * end in null, an empty list or false.
 */
package com.velvabex.sleepjane.dao;

import android.text.TextUtils;

import com.sum.xlog.core.f;
import com.velvabex.sleepjane.api.TrackMgr;
import com.velvabex.sleepjane.data.PlayList;
import com.velvabex.sleepjane.data.Track;
import com.velvabex.sleepjane.db.DbManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 播放列表 (表 playlist)
 */
public class TrackDao {
    private static final String TAG = TrackDao.class.getSimpleName();

    /**
     * @param id 列表 id 的字符串形式
     */
    public PlayList findById(String id) {
        if (TextUtils.isEmpty(id)) return null;
        // An empty id or name returns null before any query, and only the first row returned is
        // used.
        return findFirst("SELECT * FROM playlist WHERE _id = ? LIMIT 1", id);
    }

    public PlayList findByName(String name) {
        if (TextUtils.isEmpty(name)) return null;
        return findFirst("SELECT * FROM playlist WHERE name = ? LIMIT 1", name);
    }

    /**
     * 全部列表, 内置列表在前
     */
    public List<PlayList> findAll() {
        try {
            // is_inlay DESC puts built-in lists (1) before user lists (0). Within each group,
            // lists follow ascending _id.
            return DbManager.getInstance().query(PlayList.class,
                    "SELECT * FROM playlist ORDER BY is_inlay DESC, _id ASC");
        } catch (Exception e) {
            f.b(TAG, "=== 查询播放列表失败 ===", e);
        }
        return new ArrayList<>();
    }

    /**
     * 不需要购买就能用的列表: 不含付费曲目的列表
     */
    public List<PlayList> findAllLocal() {
        List<PlayList> playLists = findAll();
        Iterator<PlayList> iterator = playLists.iterator();
        while (iterator.hasNext()) {
            // The break leaves the inner loop right after removing, so iterator.remove runs at
            // most once per list, as Iterator requires. One paid track is enough to drop the list.
            for (Track track : TrackMgr.getInstance().getProductsById(iterator.next().getPlayListTrackIds())) {
                if (!track.isFree) {
                    iterator.remove();
                    break;
                }
            }
        }
        return playLists;
    }

    /**
     * 新建列表, 保存后 playList 带上新的 id
     */
    public boolean insert(PlayList playList) {
        try {
            // saveBindingId writes the generated _id back into playList, and its boolean result
            // goes straight to the caller.
            return DbManager.getInstance().getDao().saveBindingId(playList);
        } catch (Exception e) {
            f.b(TAG, "=== 新建播放列表失败 ===", e);
        }
        return false;
    }

    public boolean update(PlayList playList) {
        if (playList == null) return false;
        try {
            // xUtils update matches the row by playList's _id, so the list must already have been
            // loaded or inserted.
            DbManager.getInstance().getDao().update(playList);
            return true;
        } catch (Exception e) {
            f.b(TAG, "=== 保存播放列表失败 ===", e);
        }
        return false;
    }

    /**
     * 删除列表
     *
     * @param ids 列表 id 的字符串形式
     * @return 删除了列表时为 true
     */
    public boolean deleteByIds(List<String> ids) {
        if (ids == null || ids.isEmpty()) return false;
        try {
            // Nothing here checks is_inlay, so built-in lists whose ids are passed are deleted
            // too.
            return DbManager.getInstance().delete(PlayList.class,
                    "_id IN (" + DbManager.placeholders(ids.size()) + ")",
                    ids.toArray(new String[ids.size()])) > 0;
        } catch (Exception e) {
            f.b(TAG, "=== 删除播放列表失败 ===", e);
        }
        return false;
    }

    /**
     * Shared by findById and findByName. It binds one argument and returns the first row or null,
     * and errors go to f.b.
     */
    private PlayList findFirst(String sql, String arg) {
        try {
            List<PlayList> list = DbManager.getInstance().query(PlayList.class, sql, arg);
            return list.isEmpty() ? null : list.get(0);
        } catch (Exception e) {
            f.b(TAG, "=== 查询播放列表失败 ===", e);
        }
        return null;
    }
}
