package com.netease.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MessageQueueTest {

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
		queue.moveLevel(7, Priority.PRIORITY_LOW);
		assertEquals("acdb", drain(queue));
	}
}
