package com.netease.pris.heartbeat;

/**
 * an interface for scheduled task
 */
public interface HeartBeatTask {
	/**
	 * tell scheduler for the next schedule interval
	 * @return milliseconds for next interval
	 */
	long getInterval();
}
