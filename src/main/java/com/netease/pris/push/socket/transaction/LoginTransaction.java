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

	private String deviceId;

	private String deviceModel;

	private String deviceOs;

	private String appVersion;

	private String channel;

	private String clientVersion;

	private String extraInfo;

    private boolean autoLogin;

	private int phase = STEP_USERNAME;

	protected LoginTransaction(int id) {
		super(id);
	}

	public static LoginTransaction create(String account, String password, String deviceId,
			String deviceModel, String deviceOs, String appVersion, String channel,
			String clientVersion, String extraInfo, boolean autoLogin) {

		LoginTransaction loginTransaction = new LoginTransaction(1001);
		
		loginTransaction.account = account;
		loginTransaction.password = password;
		loginTransaction.deviceId = deviceId;
		loginTransaction.deviceModel = deviceModel;
		loginTransaction.deviceOs = deviceOs;
		loginTransaction.appVersion = appVersion;
		loginTransaction.channel = channel;
		loginTransaction.clientVersion = clientVersion;
		loginTransaction.extraInfo = extraInfo;
        loginTransaction.autoLogin = autoLogin;
		return loginTransaction;
	}

	@Override
	protected void onSuccess(int id, Object value) {

	}

	@Override
	protected void onFailure(int id, Object error) {
		LinkFrame frame = (LinkFrame) error;
		PacketHeader header = frame.getHeader();
		int res = header.result;
		if (res != 200) {
			Logger.debug("LoginTransaction", phase + " response fail");
			sendFailure(-1001, -1, -1, null);
			return;
		} 
		if (phase == STEP_FULL) {
			Logger.debug("LoginTransaction", "CODE_LOGIN_SUCCESS");
			sendSuccess(1001, -1, -1, null);
			return;
		}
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
			result = PushPacketFactory.getInstance().buildAuthVerifyPacket(password, clientVersion, autoLogin);
			break;

		case STEP_FULL:
			// PushLinkService.sendLogin fills the fields with: deviceId the platform type,
			// deviceModel the OS version, deviceOs the device's unique id, appVersion the app
			// version, channel the model and extraInfo the device uuid.
			result = PushPacketFactory.getInstance().buildLinkLoginPacket(
                    account, deviceOs, extraInfo, channel, deviceModel, appVersion, deviceId, autoLogin);
			break;
		default:
			return;
		}
		notifyResult(result);
	}
}
