package com.velvabex.sleepjane.async;

/**
 * description: 加载数据接口
 */
public interface LoadCallback<T> {
    /** 加载数据，运行在新线程里,不能更新UI*/
    T loadData();

    /** 数据加载完执行，运行在UI线程里  方便更新UI*/
    void onLoaded(T data);
}
