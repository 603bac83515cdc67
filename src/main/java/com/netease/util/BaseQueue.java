package com.netease.util;

/**
 * A blocking queue of work items; MessageQueue orders them by priority.
 */
public abstract class BaseQueue {

	public abstract void add(Object object);

	public abstract Object removeAt(int index);

	public abstract boolean removeItem(Object object);

	public abstract void clear();

	/** The next item, waiting for one if the queue is empty. */
	public abstract Object take();

	/** The next item, or null if the queue is empty. */
	public abstract Object poll();
}
