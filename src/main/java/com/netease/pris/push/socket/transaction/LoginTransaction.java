/*
 * Runs a three-step login on the shared link: the account packet, the auth-verify packet with the
 * password, then the full link-login packet. doWork builds the packet for the current phase and
 * sends it. Each server reply arrives in onFailure, which stops with failure code -1001 on a
 * non-OK result. Otherwise it reports success after the last step, or advances the phase and
 * resubmits the task so doWork sends the next packet.
 */
package com.netease.pris.push.socket.transaction;

import com.netease.framework.task.PendingTask;
import com.netease.logging.Logger;
import com.netease.pris.push.link.LinkFrame;
import com.netease.pris.push.link.PacketHeader;
import com.netease.pris.push.link.PushPacketFactory;

/**
 * 用户登录凭证验证
 */
public class LoginTransaction extends PendingTask {

	private static final int STEP_USERNAME = 0;

	private static final int STEP_PASSWORD = 1;

	private static final int STEP_FULL = 2;

	private String account;

	private String password;

	private String platformType;

	private String osVersion;

	private String uniqueId;

	private String appVersion;

	private String model;

	private String clientVersion;

	private String deviceUuid;

    private boolean guestLogin;

	/**
	 * Advanced only by onFailure after an OK reply, so the steps always run in order.
	 */
	private int phase = STEP_USERNAME;

	protected LoginTransaction(int id) {
		super(id);
	}

	public static LoginTransaction create(String account, String password, String platformType,
			String osVersion, String uniqueId, String appVersion, String model,
			String clientVersion, String deviceUuid, boolean guestLogin) {

		LoginTransaction loginTransaction = new LoginTransaction(1001);
		
		loginTransaction.account = account;
		loginTransaction.password = password;
		loginTransaction.platformType = platformType;
		loginTransaction.osVersion = osVersion;
		loginTransaction.uniqueId = uniqueId;
		loginTransaction.appVersion = appVersion;
		loginTransaction.model = model;
		loginTransaction.clientVersion = clientVersion;
		loginTransaction.deviceUuid = deviceUuid;
        loginTransaction.guestLogin = guestLogin;
		return loginTransaction;
	}

	@Override
	protected void onSuccess(int id, Object value) {

	}

	@Override
	protected void onFailure(int id, Object error) {
		// The reply frame arrives as the error argument. Its header result decides between
		// stopping and going on.
		LinkFrame frame = (LinkFrame) error;
		PacketHeader header = frame.getHeader();
		int res = header.result;
		if (res != PushPacketFactory.RES_OK) {
			Logger.debug("LoginTransaction", phase + " response fail");
			sendFailure(-1001, -1, -1, null);
			return;
		} 
		if (phase == STEP_FULL) {
			Logger.debug("LoginTransaction", "CODE_LOGIN_SUCCESS");
			sendSuccess(1001, -1, -1, null);
			return;
		}
		// After an OK reply to step 0 or 1, the task is resubmitted so that doWork sends the next
		// packet.
		phase++;
		getTaskManager().submit(this);
	}

	@Override
	public void doWork() {
		Logger.debug("LoginTransaction", "onTransact and phase:" + phase);
		Object result = null;
		switch (phase) {
		case STEP_USERNAME: {
			PushPacketFactory factory = PushPacketFactory.getInstance();
			result = factory.buildLoginPacket(account);
			break;
		}

		case STEP_PASSWORD:
			result = PushPacketFactory.getInstance().buildAuthVerifyPacket(password, clientVersion, guestLogin);
			break;

		case STEP_FULL:
			result = PushPacketFactory.getInstance().buildLinkLoginPacket(
                    account, uniqueId, deviceUuid, model, osVersion, appVersion, platformType, guestLogin);
			break;
		default:
			// A phase past STEP_FULL sends nothing.
			return;
		}
		notifyResult(result);
	}
}
