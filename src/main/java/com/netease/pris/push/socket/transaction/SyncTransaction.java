/*
 * Sends a close-link packet on the shared link; any reply is ignored.
 */
package com.netease.pris.push.socket.transaction;

import com.netease.framework.task.PendingTask;
import com.netease.pris.push.link.PushPacketFactory;

public class SyncTransaction extends PendingTask {

	protected SyncTransaction(int id) {
		super(id);
	}

	public static SyncTransaction create() {
		return new SyncTransaction(1005);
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
		Object result = factory.buildCloseLinkPacket();
		notifyResult(result);
	}
}
