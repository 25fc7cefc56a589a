/*
 * Adds doExecutor, which runs the task on the shared thread pool on API 11 and later, and
 * otherwise through execute.
 */
package com.obtatec.aora.integral.util;

import android.os.AsyncTask;
import android.os.Build;

/**
 * 异步线程
 */
public abstract class MarketAsyncTask<T, V, B> extends AsyncTask<T, V, B> {

	/**
	 * SDK2.3与3.2的执行方式不一样
	 */
	public void doExecutor(T... params){
		if(Integer.parseInt(Build.VERSION.SDK)>=11){
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		}else{
			this.execute(params);
		}
	}
	
}
