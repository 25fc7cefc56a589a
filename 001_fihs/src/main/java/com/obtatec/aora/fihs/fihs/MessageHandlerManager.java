package com.obtatec.aora.fihs.fihs;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.aora.base.util.DLog;

/**
 * Acts on push messages by their type.
 */
public class MessageHandlerManager {
	private static final String TAG = "MessageHandlerManager";
	private static MessageHandlerManager instance = new MessageHandlerManager();
	private MessageHandler messageHandler;

	private MessageHandlerManager() {
	}

	public static MessageHandlerManager getInstance() {
		return instance;
	}

	public void init(Context context) {
		messageHandler = new MessageHandler(context.getApplicationContext());
	}

	public MessageHandler getMessageHandler() {
		return messageHandler;
	}

	public static class MessageHandler {
		private Context context;

		MessageHandler(Context context) {
			this.context = context;
		}

		public void dispatchMessage(FihsMessage msg) {
			DLog.i(TAG, "dispatchMessage - " + msg);
			switch (msg.type) {
			case FihsMessage.TYPE_NOTIFY:
				Intent target;
				if (msg.url != null && !"".equals(msg.url)) {
					target = new Intent(Intent.ACTION_VIEW, Uri.parse(msg.url));
				} else {
					target = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
				}
				showNotification(msg, target);
				break;
			case FihsMessage.TYPE_DOWNLOAD:
				FihsDownloadService.startPushDownloadService(context, msg.url);
				break;
			case FihsMessage.TYPE_SILENT_INSTALL:
				context.startService(new Intent(context, FihsDownloadService.class).putExtra("url", msg.url)
						.putExtra("silent", true));
				break;
			case FihsMessage.TYPE_ACTIVITY:
				Intent intent = new Intent().setClassName(context, msg.activity);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				break;
			default:
				DLog.w(TAG, "dispatchMessage - unknown type:" + msg.type);
			}
		}

		private void showNotification(FihsMessage msg, Intent target) {
			target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pi = PendingIntent.getActivity(context, msg.msgId, target, 0);
			Notification n = new NotificationCompat.Builder(context).setSmallIcon(android.R.drawable.stat_notify_chat)
					.setContentTitle(msg.title).setContentText(msg.content).setTicker(msg.title)
					.setContentIntent(pi).setAutoCancel(true).build();
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(TAG, msg.msgId, n);
		}
	}
}
