package com.netease.pris.push.link;

/**
 * Asks the push service for the link server's address, off the caller's thread; PushLinkService
 * waits until queryPending turns false and then reads querySucceeded.
 */
class QueryLinkServerTask implements Runnable {
	final PushLinkService owner;

	QueryLinkServerTask(PushLinkService owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		boolean succeeded = owner.queryLinkServer();
		synchronized (owner.queryLock) {
			owner.querySucceeded = succeeded;
			owner.queryPending = false;
		}
	}
}
