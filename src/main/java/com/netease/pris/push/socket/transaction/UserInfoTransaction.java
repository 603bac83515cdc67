/*
 * Sends a seq packet carrying an interval value and reports whether the server accepted it.
 */
package com.netease.pris.push.socket.transaction;

import com.netease.framework.task.PendingTask;
import com.netease.logging.Logger;
import com.netease.pris.push.link.LinkFrame;
import com.netease.pris.push.link.PacketHeader;
import com.netease.pris.push.link.PushPacketFactory;

public class UserInfoTransaction extends PendingTask {
	protected UserInfoTransaction(int id) {
		super(id);
	}

    private int interval;

	public static UserInfoTransaction create(int interval) {
		UserInfoTransaction transaction = new UserInfoTransaction(1002);
        transaction.interval = interval;
		return transaction;
	}

	@Override
	protected void onSuccess(int id, Object value) {

	}

	@Override
	protected void onFailure(int id, Object error) {
		// The reply frame arrives here. A non-OK header result gives -1002, and any other gives
		// 1002.
		LinkFrame frame = (LinkFrame) error;
		PacketHeader header = frame.getHeader();
		int res = header.result;
		if (res != PushPacketFactory.RES_OK) {
			Logger.debug("LoginTransaction", "response fail");
			sendFailure(-1002, -1, -1, null);
			return;
		} 
		sendSuccess(1002, -1, -1, null);
	}

    /**
     * This overload is not an override and is not called in the code shown.
     */
    public void onResult(int id, Object value) {

    }

	@Override
    public void doWork() {
		PushPacketFactory factory = PushPacketFactory.getInstance();
		Object result = factory.buildSeqPacket(interval);
		notifyResult(result);
	}
}
