/*
 * Holds an index and an offset and passes them to the task manager's setGroupPriority when run. It
 * sends no request and reports no result.
 */
package com.netease.pris.transaction;

import com.netease.framework.task.Task;

public class ScrollPositionTransaction extends Task {
	int index;
	int offset;
	private ScrollPositionTransaction(int index, int offset) {
		super(-1);
		this.index = index;
		this.offset = offset;
	}
	
	public static ScrollPositionTransaction create(int index, int offset) {
		return new ScrollPositionTransaction(index, offset);
	}

	@Override
	public void doWork() {
		getTaskManager().setGroupPriority(index, offset);
	}

}
