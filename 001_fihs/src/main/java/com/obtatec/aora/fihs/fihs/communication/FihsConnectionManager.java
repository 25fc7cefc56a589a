/*
 * A process-wide singleton that holds the binding to the remote AidlService and routes broadcast
 * intents to MessageHandlerService. While bound, dispatchMessage forwards an intent at once. While
 * unbound, it stores the context and intent and binds, and the connection callback delivers that
 * stored intent once the binder arrives. getClientId and getMessage call the remote side with
 * Constants.APPID when bound; otherwise they start a bind and return null. It also keeps a capped
 * list of recent message ids.
 */
package com.obtatec.aora.fihs.fihs.communication;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.aora.base.util.DLog;
import com.obtatec.aora.fihs.controler.Constants;
import com.obtatec.aora.fihs.fihs.FihsUtil;
import com.obtatec.aora.fihs.fihs.MessageHandlerService;

import java.util.LinkedList;
import java.util.List;

public class FihsConnectionManager {

	public static final String AIDL_ADDRESS = "com.jinli.c2u.aidlService";

	private static FihsConnectionManager instance = new FihsConnectionManager();

	/**
	 * Oldest first; addMessageId caps it at 100 entries.
	 */
	private List<Integer> messageIds = new LinkedList<Integer>();

	private AidlService myService;

	private Context context;

	private Intent intent;

	private ServiceConnection serviceConnection;

	private static final String TAG = "PushConnectionManager";

	private FihsConnectionManager() {
	}

	public static FihsConnectionManager getInstance() {
		return instance;
	}

	public void addMessageId(int messageId) {
		// Ids failing checkMsgId are not stored; duplicates are not filtered out.
		if (FihsUtil.checkMsgId(messageId)) {
			messageIds.add(messageId);
		}
		// Adding the 101st id makes the size 101, so the oldest is dropped and the size returns to
		// 100.
		if (messageIds.size() > 100) {
			messageIds.remove(0);
		}
	}

	public void bindAidlService(Context context) {
		DLog.i(TAG, "bindAidlService - do bind aidlService:" + AIDL_ADDRESS);
		try {
			// BIND_AUTO_CREATE starts the remote service if needed; every bind reuses the one
			// connection from getServiceConnection.
			context.bindService(new Intent(AIDL_ADDRESS),
					getServiceConnection(), Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			// Failures are only logged; myService stays null and later calls try to bind again.
			DLog.i(TAG, e.toString());
		}
	}

	public boolean containsMessageId(int messageId) {
		if (messageIds.contains(messageId) && FihsUtil.checkMsgId(messageId)) {
			return true;
		} else {
			return false;
		}
	}

	public void dispatchMessage(Context context, Intent intent) {
		DLog.i(TAG, "dispatchMessage - context=" + context + ", intent="
				+ intent + "isBind()=" + isBind());
		if (isBind()) {
			sendMessage(context, intent);
		} else {
			// Only one pending intent is kept; a second dispatch before the connection arrives
			// replaces the first.
			this.context = context;
			this.intent = intent;
			bindAidlService(context);
		}
	}

	public String getClientId(Context context) throws RemoteException {
		if (isBind()) {
			return myService.getClientId(Constants.APPID);
		} else {
			DLog.i(TAG, "getClientId - myService=null, unbind aidlService");
			bindAidlService(context);
			return null;
		}
	}

	public List<byte[]> getMessage(Context context) throws RemoteException {
		if (isBind()) {
			return myService.getMessageBody(Constants.APPID);
		} else {
			DLog.i(TAG, "getMessage - myService=null, unbind aidlService");
			bindAidlService(context);
			return null;
		}
	}

	/**
	 * True only once the connection callback has delivered the binder, not merely after a bind
	 * request.
	 */
	public boolean isBind() {
		if (myService != null) {
			return true;
		}
		return false;
	}

	public void unbindAidlService(Context context) {
		DLog.i(TAG, "unbindAidlService - do unbind aidlService:" + AIDL_ADDRESS
				+ ", serviceConnection=" + serviceConnection);
		if (serviceConnection != null) {
			try {
				context.unbindService(serviceConnection);
			} catch (Exception e) {
				DLog.i(TAG, e.toString());
			} finally {
				// State is cleared even if unbinding throws, so the next call binds from scratch.
				myService = null;
				serviceConnection = null;
			}
		}
	}

	private ServiceConnection getServiceConnection() {
		// Created lazily once and reset only by unbindAidlService.
		if (serviceConnection == null) {
			serviceConnection = new ServiceConnection() {

				@Override
				public void onServiceConnected(ComponentName name,
						IBinder service) {
					DLog.i(TAG, "onServiceConnected - ComponentName=" + name
							+ ", intent=" + intent);
					myService = AidlService.Stub.asInterface(service);
					// deliver the intent that was held back while binding
					if (context != null && intent != null) {
						sendMessage(context, intent);
					}
					// Cleared so the held intent is delivered at most once.
					context = null;
					intent = null;
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
					DLog.i(TAG, "onServiceDisconnected - ComponentName=" + name
							+ ", intent=" + intent + ", myService=" + myService);
					// isBind now reports false, so the next call binds again.
					myService = null;
				}
			};
		}
		return serviceConnection;
	}

	private void sendMessage(Context context, Intent intent) {
		DLog.i(TAG, "sendMessage - context=" + context + ", intent=" + intent);
		// C2DBaseService reads the action from this extra.
		intent.putExtra("action", intent.getAction());
		// Makes the intent explicit, so it starts MessageHandlerService while keeping its action
		// and extras.
		intent.setClass(context, MessageHandlerService.class);
		context.startService(intent);
	}
}
