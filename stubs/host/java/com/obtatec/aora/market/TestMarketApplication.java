package com.obtatec.aora.market;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.TestLifecycleApplication;

/**
 * The host's part (the phone between two tests): Robolectric creates this subclass of the manifest's Application for the
 * tests. After each test it lets the background work the app started (start-up sync, update check...) finish and
 * delivers its results to the main thread, so none of it lands in the next test.
 */
public class TestMarketApplication extends MarketApplication implements TestLifecycleApplication {

	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 10000;
		try {
			do {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			} while (System.currentTimeMillis() < end && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()));
		} catch (Exception e) {
			// what is left of a finished test is not that test's result
		}
	}
}
