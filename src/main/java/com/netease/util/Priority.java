/*
 * Priority levels for MessageQueue: a flag's low byte holds one of these values, and bit 8 asks
 * for insertion at the front.
 */
package com.netease.util;

public interface Priority {
	
	/**
	 * 立即运行等级
	 */
	public static final int PRIORITY_IMMEDIATE = 0;
	/**
	 * 紧急等级
	 */
	public static final int PRIORITY_URGENT = 1;
	/**
	 * 空闲时间等级
	 */
	public static final int PRIORITY_IDLE = PRIORITY_URGENT + 1;
	/**
	 * 后台执行等级
	 */
	public static final int PRIORITY_BACKGROUND = PRIORITY_IDLE + 1; 
	/**
	 * 延时请求等级
	 */
	public static final int PRIORITY_LOW = PRIORITY_BACKGROUND + 1;

	/**
	 * 向优先队列等级靠前插入
	 */
	public static final int FLAG_INSERT_FIRST = 1<<8;
	
}
