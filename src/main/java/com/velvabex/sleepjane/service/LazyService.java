/*
 * Refreshes cached data in the background. As an IntentService, each start runs onHandleIntent on
 * a worker thread: it fetches the remote config and reloads the product list, and only when a user
 * is logged in does it also reload that user's granted products, passing no callback to either
 * load.
 */
package com.velvabex.sleepjane.service;

import android.app.IntentService;
import android.content.Intent;

import com.sum.xlog.core.f;
import com.velvabex.sleepjane.api.ConfigMgr;
import com.velvabex.sleepjane.api.TrackMgr;
import com.velvabex.sleepjane.api.UserMgr;

/**
 * description: 懒任务
 */
public class LazyService extends IntentService {

    public LazyService() {
        this("LazyService");
    }

    public LazyService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        f.b("LazyService","LazyService \u542f\u52a8\u540e\u53f0\u52a0\u8f7d\u4efb\u52a1");
        ConfigMgr.getInstance().fetchConfig();
        // 刷新专辑
        TrackMgr.getInstance().loadProductList(null);
        // 初始化购买记录
        if (UserMgr.getInstance().isLoggedIn()) {
            TrackMgr.getInstance().loadAuthorisedProducts(null);
        }
    }
}
