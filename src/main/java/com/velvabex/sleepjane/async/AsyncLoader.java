/*
 * Runs a LoadCallback's loadData on a background AsyncTask and hands the result to its onLoaded on
 * the UI thread. Both constructors start the load at once, so each new AsyncLoader performs one
 * load, and each further start() call performs another.
 */
package com.velvabex.sleepjane.async;

import android.os.AsyncTask;

/**
 * description: 异步加载
 */
public class AsyncLoader<T> {
    private LoadCallback<T> callback;
    private static Void[] EMPTY_PARAMS = new Void[0];
    /** 执行方式: 1 线程池并行, 3 串行 */
    private int mode;


    public AsyncLoader(LoadCallback<T> callback) {
        this(callback, 1);
    }

    public AsyncLoader(LoadCallback<T> callback, int mode) {
        this.callback = callback;
        this.mode = mode;
        start();
    }

    public void start() {
        AsyncTask<Void, Void, T> task = new AsyncTask<Void, Void, T>() {
            @Override
            protected T doInBackground(Void... params) {
                return callback != null ? callback.loadData() : null;
            }

            @Override
            protected void onPostExecute(T t) {
                if (callback != null) {
                    callback.onLoaded(t);
                }
            }
        };

        // Mode 3 uses plain execute, which runs tasks one after another, and mode 1 uses the
        // shared thread pool so loads run in parallel; any other mode builds the task but never
        // runs it.
        if (mode == 3) {
            task.execute(EMPTY_PARAMS);
        } else if (mode == 1) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, EMPTY_PARAMS);
        }
    }
}
