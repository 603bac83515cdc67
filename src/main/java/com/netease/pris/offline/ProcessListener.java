/*
 * Declares the status and mode codes and the status-change callback that OfflineDownloader and
 * SubscribeOfflineTask call through notifyProgress, passing their ProcessResult.
 */
package com.netease.pris.offline;

public interface ProcessListener {
	/**
	 * Statuses 2 to 5 all end in the same error notice in OfflineNotifier, while 6 shows the
	 * file-count notice.
	 */
	public final static int STATUS_STARTED = 0;
	public final static int STATUS_PROGRESS = 1;
	public final static int STATUS_ERROR = 2;
	public final static int STATUS_CANCELLED = 3;
	public final static int STATUS_TIMEOUT = 4;
	public final static int STATUS_FAILED = 5;
	public final static int STATUS_PAUSED = 6;
	public final static int STATUS_SUCCESS = 7;
	public final static int STATUS_WAITING = 8;
	public final static int STATUS_DONE = 9;

	public final static int MODE_NONE = 0;
	public final static int MODE_SINGLE = 1;
	public final static int MODE_MULTI = 2;
	public final static int MODE_ALL = 3;

	/**
	 * 数据处理状态变化.
	 * 
	 * @param status
	 *            状态码
	 * @param obj
	 *            处理结果
	 */
	int onStatusChanged(int status, Object obj);

}
