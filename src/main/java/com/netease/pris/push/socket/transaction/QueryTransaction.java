/*
 * Sends a check packet on the shared link; any reply is ignored.
 */
package com.netease.pris.push.socket.transaction;

import com.netease.framework.task.PendingTask;
import com.netease.pris.push.link.PushPacketFactory;

public class QueryTransaction extends PendingTask {
	protected QueryTransaction(int id) {
		super(id);
	}

	public static QueryTransaction create() {
		return new QueryTransaction(1003);
	}

	@Override
	protected void onSuccess(int id, Object value) {

	}

	@Override
	protected void onFailure(int id, Object error) {

	}

	@Override
	public void doWork() {
		PushPacketFactory factory = PushPacketFactory.getInstance();
		Object result = factory.buildCheckPacket();
		notifyResult(result);
	}
}
