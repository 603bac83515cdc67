/*
 * Closes a shared ImSocket from the task manager.
 */
package com.netease.pris.push.socket.transaction;

import com.netease.framework.task.PendingTask;
import com.netease.logging.Logger;
import com.netease.pris.push.link.ImSocket;

public class NetCloseTransaction extends PendingTask {

	ImSocket socket;
	
	
	protected NetCloseTransaction(int id) {
		super(id);
	}
	
	public static NetCloseTransaction create(ImSocket socket){
		NetCloseTransaction transaction = new NetCloseTransaction(1007);
		transaction.socket = socket;
		return transaction;
	}

	@Override
	protected void onSuccess(int id, Object value) {

	}

	@Override
	protected void onFailure(int id, Object error) {
	}

	@Override
	public void doWork() {
		Logger.debug("NetCloseTransaction", "onTransact");
		// If the socket's read thread is still running, this only marks the socket closed, and the
		// thread closes the streams itself on exit.
		socket.onIdle();
	}
}
