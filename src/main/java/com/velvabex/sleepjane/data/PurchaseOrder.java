/*
 * Maps one purchase row, and create builds orders already in state 200, the value
 * ProductDao.findByUser matches.
 */
package com.velvabex.sleepjane.data;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 用户的已购记录, 存于表 purchase. state 200 为已购买
 */
@Table(name = "purchase")
public class PurchaseOrder {
    public static final int STATE_PURCHASED = 200;

    /**
     * Generated by the database; create leaves it at 0.
     */
    @Column(name = "_id", isId = true, autoGen = true)
    public int _id;
    @Column(name = "product_id")
    public String productId;
    @Column(name = "username")
    public String username;
    @Column(name = "name")
    public String name;
    @Column(name = "state")
    public int state;

    public PurchaseOrder() {
    }

    /**
     * 服务器返回的已购商品
     */
    public static PurchaseOrder create(String productId, String username, String name) {
        PurchaseOrder order = new PurchaseOrder();
        order.productId = productId;
        order.username = username;
        order.name = name;
        // Every order built here is marked as purchased.
        order.state = STATE_PURCHASED;
        return order;
    }
}
