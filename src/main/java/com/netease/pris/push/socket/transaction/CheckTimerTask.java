/*
 * Timer callback that sends the next probe for a CheckIntervalTransaction.
 */
package com.netease.pris.push.socket.transaction;

import com.netease.logging.Logger;
import com.netease.pris.push.connection.TimerCallback;

class CheckTimerTask implements TimerCallback {
	final CheckIntervalTransaction owner;

	CheckTimerTask(CheckIntervalTransaction owner) {
		this.owner = owner;
	}

	@Override
	public void fire() {
		Logger.debug(
				"CheckIntervalTransction",
				"RunTimerTask doSendEcho:"
						+ owner.lastCheckTime + "|and phase:"
						+ owner.phase);
		// Clears the owner's timer handle and sends the check packet.
		owner.onTimerFired();
	}
}
