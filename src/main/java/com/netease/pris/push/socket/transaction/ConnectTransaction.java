/*
 * Connects a shared ImSocket, with up to three attempts and a long wait after each failed one.
 */
package com.netease.pris.push.socket.transaction;

import com.netease.framework.task.PendingTask;
import com.netease.pris.push.link.ImSocket;
import com.netease.pris.push.connection.TimerManager;

public class ConnectTransaction extends PendingTask {

	private static final long RETRY_DELAY_MS = 5000;

	private static final int MAX_WAIT_COUNT = 120;

	private static final long MAX_ATTEMPTS = 3;

	ImSocket socket;

	private int attempts = 0;

	private int waitCount = 0;

	protected ConnectTransaction(int id) {
		super(id);
	}

	public static ConnectTransaction create(ImSocket socket) {
		ConnectTransaction connectTransaction = new ConnectTransaction(1006);
		connectTransaction.socket = socket;
		return connectTransaction;
	}

	@Override
	protected void onSuccess(int id, Object value) {

	}

	@Override
	protected void onFailure(int id, Object error) {
	}

	@Override
	public void doWork() {
		// After each failure it sleeps 120 × 5 s = 600 s in 5 s steps, so a cancel is noticed
		// within one step. The wait also follows the third failure.
		while (!isCancelled() && attempts < MAX_ATTEMPTS) {
			if (socket.connect()) {
				return;
			}
			attempts++;

			while (!isCancelled() && waitCount < MAX_WAIT_COUNT) {
				TimerManager.getInstance().sleep(RETRY_DELAY_MS);
				waitCount++;
			}
			waitCount = 0;
		}

		// The failure is reported only when all three attempts failed; a cancelled run reports
		// nothing.
		if (attempts == MAX_ATTEMPTS) {
			sendFailure(-1004, 0, 0, null);
		}

	}

}
