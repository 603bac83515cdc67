package com.netease.pris.notify;

import android.content.Context;
import android.content.Intent;

import com.netease.activity.util.NotifyUtils;
import com.netease.pris.atom.PRISNotification;
import com.netease.pris.hd.app.PrisHDApp;

import java.util.List;

/**
 * The app's side of push: starts the push service and files the messages it or the server's
 * notification feed delivers into the message centre.
 */
public class PushManager {

	private static PushManager instance;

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
	public void startPush2() {
		Context context = PrisHDApp.getContext();
		String packageName = context.getPackageName();
		Intent service = new Intent();
		service.setAction(packageName + ".ACTION");
		service.addCategory(packageName + ".CATEGORY");
		service.setPackage(packageName);
		context.startService(service);
	}

	public void connect() {
		startPush2();
	}

	public void disconnect() {
		startPush2();
	}

	/** Stores the messages (PRISNotification.PrisMessage) and tells the user of them. */
	public void handleMessages(List messages) {
		if (messages == null || messages.size() == 0) {
			return;
		}
		Context context = PrisHDApp.getContext();
		PushMessage last = null;
		for (Object o : messages) {
			PRISNotification.PrisMessage m = (PRISNotification.PrisMessage) o;
			PushMessage msg = new PushMessage();
			msg.pushId = m.getId();
			msg.pushTitle = m.getTitle();
			msg.message = m.getSummary();
			MessageStore.insert(context, m.getId(), msg);
			last = msg;
		}
		NotifyUtils.notifyMessageCenter(context, last, messages.size());
	}
}
