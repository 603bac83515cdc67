package com.netease.pris.notify;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.netease.activity.util.NotifyUtils;
import com.netease.pris.atom.PRISNotification;
import com.netease.pris.hd.app.PrisHDApp;
import com.netease.pris.push.PushCallBack;
import com.netease.pris.push.PushCallBackStub;
import com.netease.pris.push.PushService;
import com.netease.pris.push.PushServiceStub;

import java.util.List;

/**
 * The app's side of push: starts the push service and files the messages it or the server's
 * notification feed delivers into the message centre.
 */
public class PushManager {

	private static PushManager instance;

	/** receives the push service's messages once it is bound */
	private final PushCallBack callBack = new PushCallBackStub() {
		@Override
		public void onMessage(int account, int folderId, int messageId, String msg) {
			handlePushMessage(msg);
		}

		@Override
		public void onError(int account, int folderId, int flag, String errorDesc) {
		}
	};

	/** registers callBack with the push service when it is bound */
	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			PushService service = PushServiceStub.asInterface(binder);
			if (service != null) {
				try {
					service.register(callBack);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	/**
	 * Starts the push service through its action and category; the service reads the notification
	 * setting and connects or shuts its link down.
	 */
	public void startPush() {
		Context context = PrisHDApp.getContext();
		String packageName = context.getPackageName();
		Intent service = new Intent();
		service.setAction(packageName + ".ACTION");
		service.addCategory(packageName + ".CATEGORY");
		service.setPackage(packageName);
		context.startService(service);
		context.bindService(service, connection, Context.BIND_AUTO_CREATE);
	}

	public void connect() {
		startPush();
	}

	public void disconnect() {
		startPush();
	}

	/** Stores a message the push service delivers (a PushMessage as JSON) and tells the user of it. */
	void handlePushMessage(String json) {
		Context context = PrisHDApp.getContext();
		PushMessage msg = PushMessage.fromJson(json);
		MessageStore.insert(context, msg.pushId, msg);
		NotifyUtils.notifyMessageCenter(context, msg, 1);
	}

	/** Stores the messages (PRISNotification.PrisMessage) and tells the user of them. */
	public void handleMessages(List messages) {
		if (messages == null || messages.size() == 0) {
			return;
		}
		Context context = PrisHDApp.getContext();
		PushMessage last = null;
		int stored = 0;
		for (Object o : messages) {
			PRISNotification.PrisMessage m = (PRISNotification.PrisMessage) o;
			// a message flagged popup opens on its own screen; the others wait in the message centre
			if (m.getPopupFlag() == 1) {
				NotifyUtils.notifyPushMessage(m);
				continue;
			}
			PushMessage msg = new PushMessage();
			msg.pushId = m.getId();
			msg.pushTitle = m.getTitle();
			msg.message = m.getSummary();
			MessageStore.insert(context, m.getId(), msg);
			last = msg;
			stored++;
		}
		if (stored > 0) {
			NotifyUtils.notifyMessageCenter(context, last, stored);
		}
	}
}
