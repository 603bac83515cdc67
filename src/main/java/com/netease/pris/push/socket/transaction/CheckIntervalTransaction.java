/*
 * Runs a link-probing sequence over a dedicated ImSocket. Phases 0 and 1 send the login and
 * auth-verify packets, and each later phase arms a CheckTimerTask that sends a check packet after
 * lastCheckTime seconds. Each server answer reaches onFailure, which advances the phase and
 * resubmits this task to the TaskManager. notifyResult is overridden so that every packet goes
 * through this socket.
 */
package com.netease.pris.push.socket.transaction;

import com.netease.framework.task.PendingTask;
import com.netease.logging.Logger;
import com.netease.pris.push.PushDeviceInfo;
import com.netease.pris.push.link.ImSocket;
import com.netease.pris.push.link.LinkFrame;
import com.netease.pris.push.link.PushLinkService;
import com.netease.pris.push.link.PushListener;
import com.netease.pris.push.link.PushPacketFactory;
import com.netease.pris.push.connection.TimerCallback;
import com.netease.pris.push.connection.TimerManager;

/**
 * Logs in over its own socket, then keeps probing the link with a check
 * interval that doubles after each answer.
 */
public class CheckIntervalTransaction extends PendingTask implements PushListener {
	/**
	 * Starting wait in seconds. It doubles after each answered probe: 120, 240, 480, 960.
	 */
	private static final int DEFAULT_INTERVAL = 120;

	private static final int MAX_INTERVAL = 960;

	private static final int PHASE_STEP_ONE = 0;

	private static final int PHASE_STEP_TWO = 1;

	private static final int PHASE_STEP_THREE = 2;

	ImSocket socket;

	PushLinkService service;

	int phase;

	/**
	 * Non-null only while a probe timer is armed, so shutdown can cancel it.
	 */
	TimerCallback timerTask;

	int lastCheckTime;
	
	protected CheckIntervalTransaction(int id, PushLinkService service) {
		super(id);
		this.service = service;
		lastCheckTime = DEFAULT_INTERVAL;
	}

	public static CheckIntervalTransaction create(PushLinkService service) {
		return new CheckIntervalTransaction(1004, service);
	}

	@Override
	protected void onSuccess(int id, Object value) {
		shutdown();
	}

	@Override
	protected void onFailure(int id, Object error) {
		// Each call here is the answer to the packet from the current phase.
		Logger.debug("CheckIntervalTransction", "mLastCheckTime:" + lastCheckTime + "|and phase:" + phase);
		switch (phase) {
		case PHASE_STEP_ONE:
		case PHASE_STEP_TWO:
			phase++;
			getTaskManager().submit(this);
			break;
		default:
			// The interval is reported only after a probe at that interval got an answer. If the
			// link drops while waiting, onNetEvent shuts down first, so the last value reported is
			// the longest answered interval.
			service.sendHeartbeatInterval(lastCheckTime);
			// At 960 the sequence stops after reporting; any smaller value doubles and schedules
			// the next probe.
			if (lastCheckTime >= MAX_INTERVAL) {
				shutdown();
				Logger.debug("CheckIntervalTransction", "onTransactionSuccess and mLastCheckTime:" + lastCheckTime);
			} else {
				lastCheckTime <<= 1;
				phase++;
				getTaskManager().submit(this);
			}
			break;
		}
	}

	private void shutdown() {
		Logger.debug("CheckIntervalTransction", "shutdown and phase:" + phase);
		if (timerTask != null) {
			TimerManager.getInstance().cancel(timerTask);
			timerTask = null;
		}
		if (socket != null) {
			socket.onIdle();
			socket = null;
		}
	}

	final void onTimerFired() {
		timerTask = null;
		notifyResult(PushPacketFactory.getInstance().buildCheckPacket());
	}

	@Override
	public void doWork() {
		Logger.debug("CheckIntervalTransction", "onTransact and phase:" + phase);
		if (socket == null) {
			socket = new ImSocket(service.getPushAddress(),
					service.getPushPort(), getTaskManager());

			socket.setListener(this);
			socket.connect();
		}

		switch (phase) {
		case PHASE_STEP_ONE: {
			PushPacketFactory factory = PushPacketFactory.getInstance();
			LinkFrame frame = factory.buildLoginPacket(PushDeviceInfo.getUserName());
			frame.setSerial((short) 0);
			notifyResult(frame);
			return;
		}
		case PHASE_STEP_TWO:
			notifyResult(PushPacketFactory.getInstance().buildAuthVerifyPacket(
					PushDeviceInfo.getAccountId(), PushDeviceInfo.getVersion(), PushDeviceInfo.isGuest()));
			return;
		default:
			timerTask = new CheckTimerTask(this);
			// The timer delay is in milliseconds, so 120 becomes 120000.
			TimerManager.getInstance().schedule(timerTask, lastCheckTime * 1000);
			return;
		}
	}

	@Override
	public void onNetEvent(int errno, Object msg) {
		switch (errno) {
		case ImSocket.STATUS_CLOSED:
		case ImSocket.STATUS_FAILED:
		case ImSocket.STATUS_ERROR:
			shutdown();
		default:
			return;
		}
	}

	@Override
	public void onNetStateChanged(int state, Object payload) {
	}

	@Override
	protected void notifyResult(Object result) {
		if (socket != null) {
			socket.onResult(result, this);
		}
	}

	@Override
	public void cancel() {
		shutdown();
		super.cancel();
	}
}
