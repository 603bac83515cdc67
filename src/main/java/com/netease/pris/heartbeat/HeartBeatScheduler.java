package com.netease.pris.heartbeat;

/**
 * an interface for the scheduler
 */
public interface HeartBeatScheduler {
	/**
	 * start beating for the task 
	 * @param task the task
	 * @param initialDelay the delay before the first execution
	 */
	void scheduleHeartBeat(HeartBeatTask task, long initialDelay);
	/**
	 * tell if a task is already scheduled
	 * @param task the task
	 * @return true if this task is currently scheduled, false otherwise
	 */
	boolean isScheduled(HeartBeatTask task);
	/**
	 * cancel scheduled task
	 * @param task the task
	 */
	void cancelHeartBeat(HeartBeatTask task);
	/**
	 * start beating or reschedule for the new interval
	 * @param task the task
	 * @param initialDelay the delay before the first execution
	 */
	void rescheduleHeartBeat(HeartBeatTask task, long initialDelay);
}
