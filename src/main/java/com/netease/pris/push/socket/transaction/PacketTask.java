/*
 * Carries a received frame to the pending task whose serial matched, and first offers the frame to
 * PushLinkService.
 */
package com.netease.pris.push.socket.transaction;

import com.netease.framework.task.PendingTask;
import com.netease.framework.task.RequestTask;
import com.netease.pris.push.link.LinkFrame;
import com.netease.pris.push.link.PushLinkService;

public class PacketTask extends RequestTask {

	public PacketTask(PendingTask pendingTask, Object packet, int expirationTime, int errno) {
		super(pendingTask,packet,expirationTime,errno);
	}

	@Override
	public void doWork() {
		Object packet = getData();
		if (packet != null && packet instanceof LinkFrame) {
			LinkFrame frame = (LinkFrame) packet;
			PushLinkService service = PushLinkService.getInstance();
			// If the service takes the frame, the owning task is removed from the manager, and the
			// usual delivery in super.doWork is skipped.
			if (service.onIncomingPacket(frame)) {
				// owner can be null when no pending task had this serial.
				if (this.owner != null) {
					owner.removeFromManager();
				}
				return;
			}
		}
		super.doWork();
	}

}
