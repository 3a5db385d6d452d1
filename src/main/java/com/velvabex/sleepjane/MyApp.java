package com.velvabex.sleepjane;

import android.app.Application;
import android.content.Context;

import org.xutils.x;

/**
 * 应用入口: 保存全局实例与 Context, 并启动 xUtils (网络, 下载, 数据库)
 */
public class MyApp extends Application {
    /**
     * 全局 Context, onCreate 之后可用
     */
    public static Context context;
    private static MyApp instance;

    /**
     * Both return null until onCreate has run; DbManager, ApiRequests and StoragePaths read them.
     */
    public static MyApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        // Runs after instance and context are set, so nothing started here sees them as null.
        x.Ext.init(this);
    }
}
