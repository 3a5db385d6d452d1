/*
 * Keeps the user table, where a row's is_login flag marks the logged-in user. saveUserInfo clears
 * every flag before writing its row, so afterwards only that row can be flagged. updateUserInfo
 * writes without touching other rows. Exceptions go to f.b and end in null or false.
 */
package com.velvabex.sleepjane.dao;

import com.sum.xlog.core.f;
import com.velvabex.sleepjane.data.UserInfo;
import com.velvabex.sleepjane.db.DbManager;

import java.util.List;

/**
 * 用户信息 (表 user). 退出登录的用户记录保留 (is_login = 0)
 */
public class UserStore {
    private static final String TAG = UserStore.class.getSimpleName();

    /**
     * @return 已登录的用户, 没有时为 null
     */
    public UserInfo getUserInfo() {
        try {
            // If several rows are flagged, LIMIT 1 returns whichever one SQLite yields first.
            List<UserInfo> list = DbManager.getInstance().query(UserInfo.class,
                    "SELECT * FROM user WHERE is_login = 1 LIMIT 1");
            return list.isEmpty() ? null : list.get(0);
        } catch (Exception e) {
            f.b(TAG, "=== 查询用户信息失败 ===", e);
        }
        return null;
    }

    /**
     * 保存登录的用户, 其他用户置为未登录
     */
    public boolean saveUserInfo(UserInfo userInfo) {
        if (userInfo == null) return false;
        try {
            // Creates the table first so the raw UPDATE does not fail on a fresh database.
            DbManager.getInstance().getTable(UserInfo.class);
            // The UPDATE and the replace are not in one transaction, so if replace throws after
            // this line, no user is left logged in.
            DbManager.getInstance().getDao().executeUpdateDelete("UPDATE user SET is_login = 0");
            DbManager.getInstance().getDao().replace(userInfo);
            return true;
        } catch (Exception e) {
            f.b(TAG, "=== 保存用户信息失败 ===", e);
        }
        return false;
    }

    public boolean updateUserInfo(UserInfo userInfo) {
        if (userInfo == null) return false;
        try {
            // Replaces the row keyed by username and leaves other users' is_login flags as they
            // are.
            DbManager.getInstance().getDao().replace(userInfo);
            return true;
        } catch (Exception e) {
            f.b(TAG, "=== 保存用户信息失败 ===", e);
        }
        return false;
    }
}
