/*
 * Forwards a scheduled timer fire to the owning PushLinkService's onHeartbeatTimeout.
 */
package com.netease.pris.push.link;

import com.netease.pris.push.connection.TimerCallback;

class HeartbeatTimeoutTask implements TimerCallback {

	final PushLinkService owner;

	HeartbeatTimeoutTask(PushLinkService owner) {
		this.owner = owner;
	}

	@Override
	public void fire() {
		owner.onHeartbeatTimeout();
	}

}
