/*
 * Contract for items that MessageQueue stores, matches and moves between levels.
 */
package com.netease.util;

public interface QueueItem {
	
	boolean matches(Object item);
	
	void setLevel(int level);
	
	boolean isActive();
	
	int getPriority();
	
	int getType();

}
