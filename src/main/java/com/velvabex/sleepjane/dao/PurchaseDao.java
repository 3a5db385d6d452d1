/*
 * Stores and reads the purchase table, the local record of what each user has bought. Each method
 * catches exceptions, passes them to f.b, and returns null, false or nothing.
 */
package com.velvabex.sleepjane.dao;

import android.text.TextUtils;

import com.sum.xlog.core.f;
import com.velvabex.sleepjane.data.PurchaseOrder;
import com.velvabex.sleepjane.db.DbManager;

import java.util.List;

/**
 * 已购记录 (表 purchase)
 */
public class PurchaseDao {
    private static final String TAG = PurchaseDao.class.getSimpleName();

    public PurchaseOrder findOrder(String username, String productId) {
        // Both username and productId must be non-empty; otherwise it returns null without a
        // query.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(productId)) return null;
        try {
            List<PurchaseOrder> list = DbManager.getInstance().query(PurchaseOrder.class,
                    "SELECT * FROM purchase WHERE username = ? AND product_id = ? LIMIT 1",
                    username, productId);
            return list.isEmpty() ? null : list.get(0);
        } catch (Exception e) {
            f.b(TAG, "=== 查询购买记录失败 ===", e);
        }
        return null;
    }

    /**
     * @return 全部已购记录, 没有时为 null
     */
    public List<PurchaseOrder> findAll() {
        try {
            List<PurchaseOrder> list = DbManager.getInstance().query(PurchaseOrder.class, "SELECT * FROM purchase");
            // An empty table gives null, not an empty list, so callers must check for null.
            return list.isEmpty() ? null : list;
        } catch (Exception e) {
            f.b(TAG, "=== 查询购买记录失败 ===", e);
        }
        return null;
    }

    public boolean insertAll(List<PurchaseOrder> orders) {
        if (orders == null || orders.isEmpty()) return false;
        try {
            DbManager.getInstance().getDao().save(orders);
            return true;
        } catch (Exception e) {
            f.b(TAG, "=== 保存购买记录失败 ===", e);
        }
        return false;
    }

    /**
     * 清空全部已购记录
     */
    public void clear() {
        try {
            // A null where clause deletes every row of purchase, for all users.
            DbManager.getInstance().delete(PurchaseOrder.class, null);
        } catch (Exception e) {
            f.b(TAG, "=== 清空购买记录失败 ===", e);
        }
    }
}
