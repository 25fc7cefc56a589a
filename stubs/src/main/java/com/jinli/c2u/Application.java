// Stand-in for the push client SDK's Application base (com.jinli.c2u): the push process continues its PushService.
package com.jinli.c2u;

import android.content.Intent;

public class Application extends android.app.Application {
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/** Starts the push service again; it resumes whatever the apps registered before. */
	public void resumePushService() {
		startService(new Intent(this, PushService.class));
	}
}
