/*
 * Checks MessageQueue ordering and blocking. Items are taken by level, FLAG_INSERT_FIRST puts an
 * item ahead of others at its level, and moveLevel regroups items by type. A blocked take must
 * return only an item of its own queue.
 */
package com.netease.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;

import org.junit.Test;

public class MessageQueueTest {

	/**
	 * A minimal item: it never matches another, is always active, reports as priority whatever
	 * level the queue gave it, and groups by its fixed type.
	 */
	static class Item implements QueueItem {
		final String name;
		final int type;
		int level;

		Item(String name, int type) {
			this.name = name;
			this.type = type;
		}

		public boolean matches(Object item) {
			return false;
		}

		public void setLevel(int level) {
			this.level = level;
		}

		public boolean isActive() {
			return true;
		}

		public int getPriority() {
			return level;
		}

		public int getType() {
			return type;
		}
	}

	/**
	 * Polls until the queue returns null and joins the item names, so the result shows the order
	 * in which items were taken.
	 */
	private static String drain(MessageQueue queue) {
		StringBuilder sb = new StringBuilder();
		for (Object item; (item = queue.poll()) != null;)
			sb.append(((Item) item).name);
		return sb.toString();
	}

	/** Higher levels are taken first; FLAG_INSERT_FIRST jumps its level's line. */
	@Test
	public void higherLevelsRunFirst() {
		MessageQueue queue = new MessageQueue();
		queue.insert(new Item("0", 0), Priority.PRIORITY_IMMEDIATE);
		queue.insert(new Item("1", 0), Priority.PRIORITY_URGENT);
		queue.insert(new Item("2", 0), Priority.PRIORITY_IDLE);
		queue.insert(new Item("3", 0), Priority.PRIORITY_BACKGROUND);
		queue.insert(new Item("4", 0), Priority.PRIORITY_LOW);
		queue.insert(new Item("F", 0), Priority.PRIORITY_LOW | Priority.FLAG_INSERT_FIRST);
		// The expected order shows LOW ahead of BACKGROUND, IDLE, URGENT and IMMEDIATE. F shares
		// item 4's level but was inserted with the flag, so it comes first.
		assertEquals("F43210", drain(queue));
		assertNull(queue.poll());
	}

	/** moveLevel moves one group (by type) to another level, ahead of the items already there. */
	@Test
	public void moveLevelRegroups() {
		MessageQueue queue = new MessageQueue();
		queue.insert(new Item("a", 7), Priority.PRIORITY_IMMEDIATE);
		queue.insert(new Item("b", 5), Priority.PRIORITY_URGENT);
		queue.insert(new Item("c", 7), Priority.PRIORITY_URGENT);
		queue.insert(new Item("d", 5), Priority.PRIORITY_LOW);
		// Items a and c, both of type 7, move to LOW ahead of d in their original order. b stays
		// at URGENT and comes last: acdb.
		queue.moveLevel(7, Priority.PRIORITY_LOW);
		assertEquals("acdb", drain(queue));
	}

	/**
	 * Returns how many times the thread has waited, or -1 when the JVM has no information on it.
	 */
	private static long waits(Thread thread) {
		ThreadInfo info = ManagementFactory.getThreadMXBean().getThreadInfo(thread.getId());
		return info == null ? -1 : info.getWaitedCount();
	}

	/** A taker woken by an insert into another queue waits on, and gets its own queue's item. */
	@Test
	public void takeWaitsForItsOwnQueue() throws Exception {
		final MessageQueue queue = new MessageQueue();
		final Object[] taken = new Object[1];
		Thread taker = new Thread() {
			public void run() {
				taken[0] = queue.take();
			}
		};
		taker.start();
		// Spins until the taker has waited once, meaning it is blocked inside take on the empty
		// queue.
		while (waits(taker) < 1)
			Thread.yield();
		// This item goes into a different, new queue, so it must not satisfy the taker.
		new MessageQueue().add(new Item("other", 0));
		// Either it waits a second time or take has returned.
		while (taker.isAlive() && waits(taker) < 2)
			Thread.yield();
		Item item = new Item("own", 0);
		queue.add(item);
		// The join is bounded at 5 s. If take returned early or returned the wrong item, the
		// assertSame fails.
		taker.join(5000);
		assertSame(item, taken[0]);
	}
}
