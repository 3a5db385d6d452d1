/*
 * Queries and stores Track rows of the product table through DbManager. It works out which tracks
 * a user may use by joining the product table against the download and purchase tables. Failures
 * go to f.b and end in null, an empty list or false. findByUser returns its result sorted by
 * Track.compareTo, while findAll leaves rows in table order.
 */
package com.velvabex.sleepjane.dao;

import android.text.TextUtils;

import com.sum.xlog.core.f;
import com.velvabex.sleepjane.data.DownloadInfo;
import com.velvabex.sleepjane.data.PurchaseOrder;
import com.velvabex.sleepjane.data.Track;
import com.velvabex.sleepjane.db.DbManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 曲目商品 (表 product)
 */
public class ProductDao {
    private static final String TAG = ProductDao.class.getSimpleName();

    public Track findById(String id) {
        if (TextUtils.isEmpty(id)) return null;
        try {
            List<Track> list = DbManager.getInstance().query(Track.class,
                    "SELECT * FROM product WHERE id = ? LIMIT 1", id);
            return list.isEmpty() ? null : list.get(0);
        } catch (Exception e) {
            f.b(TAG, "=== 查询曲目失败 ===", e);
        }
        return null;
    }

    public List<Track> findAll() {
        try {
            return DbManager.getInstance().query(Track.class, "SELECT * FROM product");
        } catch (Exception e) {
            f.b(TAG, "=== 查询曲目失败 ===", e);
        }
        return new ArrayList<>();
    }

    /**
     * 保存 (已有同 id 的曲目则覆盖)
     */
    public boolean insertAll(List<Track> tracks) {
        if (tracks == null || tracks.isEmpty()) return false;
        try {
            DbManager.getInstance().getDao().replace(tracks);
            return true;
        } catch (Exception e) {
            f.b(TAG, "=== 保存曲目失败 ===", e);
        }
        return false;
    }

    /**
     * 用户可用的曲目: 免费的, 以及该用户已购买 (state 200) 的; 未登录 (username 为空) 时只有免费的
     *
     * @param downloaded 为 true 时只要下载完成 (state 5) 的
     */
    public List<Track> findByUser(String username, boolean downloaded) {
        try {
            DbManager db = DbManager.getInstance();
            // Creates the download and purchase tables if they are missing, because the SQL names
            // them in a JOIN or a subquery and would fail on a database that lacks them.
            db.getTable(DownloadInfo.class);
            db.getTable(PurchaseOrder.class);
            StringBuilder sql = new StringBuilder("SELECT p.* FROM product p");
            if (downloaded) {
                // The inner join drops every track without a finished download row (state 5). It
                // filters both the free and the purchased tracks, because the OR is added to the
                // WHERE, after the join.
                sql.append(" JOIN download d ON d._id = p.id AND d.state = 5");
            }
            sql.append(" WHERE p.is_free = 1");
            List<Track> tracks;
            if (TextUtils.isEmpty(username)) {
                tracks = db.query(Track.class, sql.toString());
            } else {
                // Adds purchased ids. For example, user "u1" with a purchase row for product_id
                // "7" in state 200 gets the free tracks plus track 7. The state is bound as the
                // string "200".
                sql.append(" OR p.id IN (SELECT product_id FROM purchase WHERE username = ? AND state = ?)");
                tracks = db.query(Track.class, sql.toString(), username, String.valueOf(PurchaseOrder.STATE_PURCHASED));
            }
            // Sorts in place by sort, then by id, since the SQL has no ORDER BY.
            Collections.sort(tracks);
            return tracks;
        } catch (Exception e) {
            f.b(TAG, "=== 查询用户曲目失败 ===", e);
        }
        return new ArrayList<>();
    }
}
