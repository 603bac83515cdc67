package com.netease.pris.hd.app;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.netease.activity.settings.AppSettings;
import com.netease.activity.settings.SettingsKeys;
import com.netease.cache.PrisConfig;
import com.netease.http.cache.CacheManager;
import com.netease.pris.SubscribeManager;
import com.netease.pris.stat.StatTracker;
import com.netease.pris.transaction.RequestManager;
import com.netease.stat.StatisticService;
import com.netease.storage.ResolverStore;
import com.netease.storage.SharedPrefsStore;

/**
 * The application: the shared context, the settings store, and the set-up done once per process.
 */
public class PrisHDApp extends Application {

	private static PrisHDApp instance;

	private SettingsKeys settings;

	/** the offline items being shown; the last may be null */
	private LinkedList showingEntries = new LinkedList();

	/** the comments just posted, shown before the server lists them */
	private List pendingList;

	/** stops the offline download service; set by OfflineEventDispatcher once it binds it */
	Runnable offlineStopper;

	public static PrisHDApp getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	public static Context c() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		settings = new AppSettings(this);
		ResolverStore.setContext(this);
		new SharedPrefsStore(this);
		RequestManager.getInstance().initContext(this);
		RequestManager.setListener(settings);
		CacheManager.initCaches();
		StatTracker.init(this);
		// PrisCallbackManager makes its Handler on the thread that builds it: build it here, on
		// the main thread.
		SubscribeManager.getInstance();
	}

	public SettingsKeys getConfigCache() {
		return settings;
	}

	/** Stops the background work; the screens are finished by the caller. */
	public void exitApp() {
		stopOfflineService();
		// the session's statistics are saved (stfiles); the exit report's flush sends them
		StatisticService.flushRecords();
		StatisticService.reportExit(false);
	}

	public boolean hasNetwork() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void stopOfflineService() {
		if (offlineStopper != null) {
			offlineStopper.run();
		}
	}

	/** a directory on the SD card, ending with "/" */
	public String getImageDir() {
		String dir = Environment.getExternalStorageDirectory() + "/" + PrisConfig.APP_NAME + "/images/";
		new File(dir).mkdirs();
		return dir;
	}

	/** the subscriptions the offline download runs on (those marked offline), else the empty list */
	public LinkedList getShowingEntries() {
		LinkedList offline = com.netease.pris.storage.SubscribeDao.queryOfflineSubscribes(this,
				RequestManager.getInstance().getUserAccountOrDefault());
		return offline != null ? offline : showingEntries;
	}

	public void setPendingList(LinkedList list) {
		pendingList = list;
	}

	public List getPendingList() {
		return pendingList;
	}
}
