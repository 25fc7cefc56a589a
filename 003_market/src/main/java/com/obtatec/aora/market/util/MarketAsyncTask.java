/*
 * AsyncTask base whose doExecutor runs the task on the shared thread pool from API 11 up, and with
 * plain execute on older platforms.
 */
package com.obtatec.aora.market.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

public abstract class MarketAsyncTask<T, E, B> extends AsyncTask<T, E, B> {



    /**
     * @Description: 兼容高版本，采用线程池
     */
    @SuppressLint("NewApi")
    public void doExecutor(T... params) {
        // Build.VERSION.SDK is the API level as a string, so it is parsed before comparing it with
        // 11.
        if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            execute(params);
        }
    }



}
