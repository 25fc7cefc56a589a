/*
 * An abstract IntentService that turns forwarded intents into callbacks for a subclass. It
 * compares each intent's "action" extra with action names built from the package name.
 * Registration intents lead to onError, onUnRegistered or onRegistered with a client id fetched
 * through FihsConnectionManager. Message intents fetch the pending bodies the same way and pass
 * each one to onMessage. A partial wake lock is held from onCreate to onDestroy.
 */
package com.obtatec.aora.fihs.fihs.communication;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.RemoteException;

import com.aora.base.util.DLog;
import com.obtatec.aora.fihs.controler.Constants;

import java.util.Iterator;
import java.util.List;

public abstract class C2DBaseService extends IntentService {

	private static final String TAG = "C2DBaseService";

	/**
	 * Set in onCreate; for package a.b they become a.b.REGISTRATION and a.b.MESSAGE.
	 */
	private String ACTION_REGISTRATION;
	private String ACTION_MESSAGE;

	private static final String FLAG_UNREGISTERED = "1";

	private WakeLock wakeLock;

	@Override
	public void onCreate() {
		super.onCreate();

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running, not the screen, while queued intents are
		// handled.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		wakeLock.acquire();

		ACTION_REGISTRATION = getPackageName() + ".REGISTRATION";
		ACTION_MESSAGE = getPackageName() + ".MESSAGE";
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the single acquire made in onCreate.
		wakeLock.release();
		wakeLock = null;
	}

	public C2DBaseService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			// The extra is put there by FihsConnectionManager.sendMessage, which copies the
			// broadcast's action into it.
			String action = intent.getExtras().getString("action");
			if (ACTION_REGISTRATION.equals(action)) {
				handleRegistration(intent);
			} else if (ACTION_MESSAGE.equals(action)) {
				handlerMessage(intent);
			} else {
				// do nothing.
			}
		} catch (Exception e) {
			// Any failure, including a RemoteException or a missing extras bundle, is logged and
			// the intent is dropped.
			DLog.e(TAG, e.toString(), e);
			return;
		}
	}

	private void handleRegistration(Intent intent) throws RemoteException {
		// "error" takes priority, then an "unregistered" value of "1"; anything else counts as a
		// successful registration.
		String registration = intent.getStringExtra("error");
		String unregistered = intent.getStringExtra("unregistered");
		if (registration != null) {
			onError(registration);
		} else if (FLAG_UNREGISTERED.equals(unregistered)) {
			onUnRegistered();
		} else {
			// Returns null and starts a bind when not yet connected, so in that case onRegistered
			// is not called for this intent.
			String clientId = FihsConnectionManager.getInstance().getClientId(
					this);
			if (clientId != null) {
				onRegistered(clientId);
			}
		}
	}

	private void handlerMessage(Intent intent) throws RemoteException {
		DLog.i(TAG, "handlerMessage - APPID=" + Constants.APPID + ", intent="
				+ intent.toString());
		List messageBodys = FihsConnectionManager.getInstance().getMessage(
				this);
		if (messageBodys != null) {
			Iterator it = messageBodys.iterator();
			while (it.hasNext()) {
				// Each element is cast to byte[]; any other type throws, and onHandleIntent
				// catches it.
				byte[] body = (byte[]) it.next();
				onMessage(body);
			}
		} else {
			DLog.i(TAG, "handlerMessage - not message");
		}
	}

	/**
	 * The callbacks run on the IntentService worker thread, one intent at a time.
	 */
	public abstract void onRegistered(String clientId);

	public abstract void onUnRegistered();

	public abstract void onError(String error);

	protected abstract void onMessage(byte[] resp);

}
