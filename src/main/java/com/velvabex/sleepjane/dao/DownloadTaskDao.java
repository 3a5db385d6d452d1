/*
 * Reads and writes rows of the download table through DbManager, one object or one id list per
 * call. Each method catches any exception, passes it to f.b with TAG, and returns null, an empty
 * list or false. A failed query therefore looks the same to the caller as a missing row. Lookups
 * and deletes bind ids as ? parameters, and the IN lists get one placeholder per id from
 * DbManager.placeholders.
 */
package com.velvabex.sleepjane.dao;

import android.text.TextUtils;

import com.sum.xlog.core.f;
import com.velvabex.sleepjane.data.DownloadInfo;
import com.velvabex.sleepjane.db.DbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载记录 (表 download)
 */
public class DownloadTaskDao {
    private static final String TAG = DownloadTaskDao.class.getSimpleName();

    public DownloadInfo findById(String id) {
        // A null or empty id returns null without touching the database.
        if (TextUtils.isEmpty(id)) return null;
        try {
            List<DownloadInfo> list = DbManager.getInstance().query(DownloadInfo.class,
                    "SELECT * FROM download WHERE _id = ? LIMIT 1", id);
            return list.isEmpty() ? null : list.get(0);
        } catch (Exception e) {
            f.b(TAG, "=== 查询下载记录失败 ===", e);
        }
        return null;
    }

    public List<DownloadInfo> findByIds(List<String> ids) {
        if (ids == null || ids.isEmpty()) return new ArrayList<>();
        try {
            // Builds an IN clause with exactly ids.size() placeholders, so three ids give "_id IN
            // (?,?,?)". Rows come back in SQLite's order, not the order of ids, and ids with no
            // row are simply absent.
            return DbManager.getInstance().query(DownloadInfo.class,
                    "SELECT * FROM download WHERE _id IN (" + DbManager.placeholders(ids.size()) + ")",
                    ids.toArray(new String[ids.size()]));
        } catch (Exception e) {
            f.b(TAG, "=== 查询下载记录失败 ===", e);
        }
        return new ArrayList<>();
    }

    /**
     * 保存 (已有同 id 的记录则覆盖)
     */
    public boolean save(DownloadInfo info) {
        try {
            // replace keeps one row per _id, so saving an info whose id already exists overwrites
            // that row instead of failing.
            DbManager.getInstance().getDao().replace(info);
            return true;
        } catch (Exception e) {
            f.b(TAG, "=== 保存下载记录失败 ===", e);
        }
        return false;
    }

    /**
     * 全部保存 (已有同 id 的记录则覆盖)
     */
    public boolean insertAll(List<DownloadInfo> list) {
        // A null or empty list returns false, the same value a failed write gives.
        if (list == null || list.isEmpty()) return false;
        try {
            DbManager.getInstance().getDao().replace(list);
            return true;
        } catch (Exception e) {
            f.b(TAG, "=== 保存下载记录失败 ===", e);
        }
        return false;
    }

    /**
     * @return 删除了记录时为 true
     */
    public boolean deleteByIds(List<String> ids) {
        if (ids == null || ids.isEmpty()) return false;
        try {
            // True only when at least one row was deleted; ids with no matching row are ignored.
            return DbManager.getInstance().delete(DownloadInfo.class,
                    "_id IN (" + DbManager.placeholders(ids.size()) + ")",
                    ids.toArray(new String[ids.size()])) > 0;
        } catch (Exception e) {
            f.b(TAG, "=== 删除下载记录失败 ===", e);
        }
        return false;
    }
}
