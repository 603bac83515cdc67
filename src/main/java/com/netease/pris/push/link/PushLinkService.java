/*
 * Runs the client side of the push link as a lazily created singleton task manager. Construction
 * blocks until a background lookup of the link server finishes, then opens an ImSocket to that
 * server or to a fallback host and port. Outgoing work is submitted as transactions whose results
 * return through onSuccess and onFailure; a type 1001 success marks the link established and
 * flushes uid reports queued before then. Incoming frames restart the heartbeat timer and forward
 * push messages to the listener, while network errors, login failures and two missed timer fires
 * lead to resetAndRelogin.
 */
package com.netease.pris.push.link;

import com.netease.framework.task.Task;
import com.netease.framework.task.TaskCallback;
import com.netease.framework.task.TaskListener;
import com.netease.framework.task.TaskManager;
import com.netease.pris.notify.MessageStore;
import com.netease.logging.Logger;
import com.netease.pris.push.PushDeviceInfo;
import com.netease.pris.push.PushManagerService;
import com.netease.pris.push.connection.TimerManager;
import com.netease.pris.push.socket.transaction.CheckIntervalTransaction;
import com.netease.pris.push.socket.transaction.ConnectTransaction;
import com.netease.pris.push.socket.transaction.LoginTransaction;
import com.netease.pris.push.socket.transaction.NameListTransaction;
import com.netease.pris.push.socket.transaction.NetCloseTransaction;
import com.netease.pris.push.socket.transaction.QueryTransaction;
import com.netease.pris.push.socket.transaction.SyncTransaction;
import com.netease.pris.push.socket.transaction.UserInfoTransaction;
import com.netease.pris.util.StringUtils;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *         推送服务类。推送服务的操作应通过该类进行统一调度
 */
public class PushLinkService extends TaskManager implements TaskListener,
		PushListener {
	private static PushLinkService instance;

	public static final int ERROR_NET_INVALID = -1000;
	/**
	 * Default interval in seconds; startHeartbeat adds 20 s, so the timer fires every 140000 ms
	 * until the server sends another interval.
	 */
	protected final static int HEARTBEAT_INTERVAL = 2 * 60;
	protected final static int MAX_HEARTBEAT_INTERVAL = 16 * 60;
	/**
	 * 最后一次心跳包返回时间
	 */
	long lastHeartbeatTime;
	/**
	 * 是否运行
	 */
	boolean running;
	/**
	 * Set by the first timer fire, which sends a link probe; a second fire while it is still set
	 * restarts the session, and startHeartbeat clears it.
	 */
	boolean reconnectAttempted;
	HeartbeatTimeoutTask heartbeatTimer;
	TaskListener transactionListener;
	/**
	 * User name of the current login; null until checkAccountChange first logs in, and null again
	 * after resetSession.
	 */
	String account;
	/**
	 * True from a type 1001 success until resetSession or resetAndRelogin; while it is false,
	 * sendUidPacket queues instead of submitting.
	 */
	boolean linkEstablished;
	private final String LINK_SERVER_QUERY_URL = "http://push.reader.example/pns/service/queryLinkServer";
	private final String[] DEFAULT_PUSH_SERVERS = new String[] {
			"pushclient1.reader.example", "pushclient2.reader.example" };
	private final int DEFAULT_PORT = 1495;

	private List pendingTasks = new LinkedList();

	private void dispatchPushMessage(String aMsg) {
		notifyListener(0, aMsg);
		Logger.log(aMsg);
	}

	private String pushServer = null;
	private int pushPort = DEFAULT_PORT;

	// Guards queryPending and querySucceeded, which QueryLinkServerTask sets.
	final Object queryLock = new Object();
	boolean queryPending = true;
	// 是否取得长链接的地址成功
	boolean querySucceeded = false;

	/**
	 * Succeeds only for a JSON object with resCode 200 and a url that splits on '#' into exactly
	 * two parts; for example, "host#2000" sets pushServer to "host" and pushPort to 2000. A JSON
	 * parse error or any other shape returns false.
	 */
	private boolean parseLinkServerResponse(String aRes) {
		if (aRes == null) {
			return false;
		}
		boolean isSuccess = false;
		Logger.debug("PushService", "res = " + aRes);
		JSONObject resJson;
		try {
			resJson = new JSONObject(aRes);
			if (resJson.optInt("resCode") == 200) {
				String url = resJson.optString("url");
				if (url != null) {
					String addr[] = url.split("#");
					if (addr != null && addr.length == 2) {
						pushServer = addr[0];
						pushPort = Integer.valueOf(addr[1]);
						isSuccess = true;
					}
				}
			}
		} catch (JSONException e) {
		}
		return isSuccess;
	}

	private void queueTask(Task aTask) {
		pendingTasks.add(aTask);
	}

	private PushLinkService() {
		super(5, 1);
		// The lookup must finish before the socket is created, because getPushAddress and
		// getPushPort read the fields it fills; on failure, pushServer is cleared so the fallback
		// host and port are used.
		if (!waitForInitialization()) {
			pushServer = null;
		}
		linkConnection = new ImSocket(getPushAddress(), getPushPort(), this);
		linkConnection.setListener(this);
		setListener((TaskCallback) linkConnection);
	}

	public static synchronized PushLinkService getInstance() {
		if (instance == null) {
			instance = new PushLinkService();
		}
		return instance;
	}

	/**
	 * 刷新未处理任务
	 */
	private void flushPendingTasks() {
		Task t;

		for (int i = 0; i < pendingTasks.size(); i++) {
			t = (Task) pendingTasks.get(i);
			if (t != null)
				submit(t);
		}

		pendingTasks.clear();
	}

	/**
	 * 上报最大消息id
	 */
	private void reportMaxMessageId() {
		String storedMaxMsgId = MessageStore
				.getMaxMsgId(PushManagerService.getInstance());
		// Sends the largest stored message id, or -1 when none is stored or the stored text is not
		// a valid long.
		long maxMsgId = -1;
		if (!StringUtils.isEmpty(storedMaxMsgId)) {
			try {
				maxMsgId = Long.parseLong(storedMaxMsgId);
			} catch (Exception e) {
			}
		}
		sendUidPacket(maxMsgId);
	}

	/**
	 * Starts QueryLinkServerTask on a new thread, then checks queryPending under queryLock every
	 * 500 ms until it becomes false, and returns querySucceeded; the loop sets no time limit of
	 * its own.
	 */
	private boolean waitForInitialization() {
		new Thread(new QueryLinkServerTask(this)).start();
		while (true) {
			synchronized (queryLock) {
				if (!queryPending) {
					break;
				}
			}
			TimerManager.getInstance().sleep(500);
		}
		return querySucceeded;
	}

	/**
	 * Reads only the first line of an HTTP 200 response and passes it to parseLinkServerResponse.
	 * A bad URL, a non-200 status, any exception or an unparsable line returns false, and an
	 * opened connection is disconnected in finally.
	 */
	final boolean queryLinkServer() {
		URL linkServerUrl = null;
		try {
			linkServerUrl = new URL(LINK_SERVER_QUERY_URL);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		}
		HttpURLConnection urlConn = null;
		try {
			urlConn = (HttpURLConnection) linkServerUrl.openConnection();
			urlConn.setUseCaches(false);
			urlConn.setRequestMethod("GET");
			urlConn.setConnectTimeout(30000);
			urlConn.setReadTimeout(30000);
			if (urlConn.getResponseCode() == 200) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(urlConn.getInputStream()));
				String line = reader.readLine();
				reader.close();
				if (parseLinkServerResponse(line)) {
					return true;
				}
			}
		} catch (Exception e) {
		} finally {
			if (urlConn != null)
				urlConn.disconnect();
		}
		return false;
	}

	@Override
	public void onNetEvent(int type, Object data) {
		// Types -1, -2 and -3 are treated as network errors and restart the session; other types
		// are ignored.
		switch (type) {
		case -3:
		case -2:
		case -1:
			Logger.log("net error");
			resetAndRelogin();
			break;
		default:
			break;
		}
	}

	public void sendUidPacket(long uid) {
		NameListTransaction task = NameListTransaction.create(uid);
		// Before the link is established, the transaction is queued; flushPendingTasks submits it
		// after the next type 1001 success.
		if (linkEstablished) {
			submit(task);
		} else {
			queueTask(task);
		}
	}

	public void setListener(TaskListener aListener) {
		this.transactionListener = aListener;
	}

	ImSocket linkConnection;

	@Override
	public void submit(Task task) {
		// Every task passes through here, so this service becomes its listener before the
		// inherited submit runs.
		task.setListener(this);
		super.submit(task);
	}

	/**
	 * 处理收到的数据包
	 */
	public boolean onIncomingPacket(LinkFrame prim) {
		Logger.log("---------------onIncomingPrimitive----------------");
		PacketHeader frameHeader = prim.getHeader();
		boolean consumed = false;
		// For SID_LOGIN frames, CID_SESSION restarts the timer and is consumed. CID_HEARTBEAT
		// stores the interval from the payload and restarts the timer, but is reported as not
		// consumed. Any other command is not consumed.
		if (frameHeader.sid == PushPacketFactory.SID_LOGIN) {
			consumed = true;
			switch (frameHeader.cid) {
			case PushPacketFactory.CID_SESSION:
				startHeartbeat();
				break;
			case PushPacketFactory.CID_HEARTBEAT:
				try {
					int interval = PushPacketFactory.getInstance()
							.parseHeartbeatInterval(prim);
					// A non-OK result makes the parsed interval -1, and the timer period then
					// becomes -1000 + 20000 = 19000 ms.
					heartbeatIntervalSeconds = interval;
				} catch (EOFException e) {
					Logger.debug("Interval EOF", e.getMessage());
				}
				startHeartbeat();
				consumed = false;
				break;
			default:
				consumed = false;
				break;
			}
		} else if (frameHeader.sid == PushPacketFactory.SID_PUSH
				&& frameHeader.cid == PushPacketFactory.CID_SESSION) {
			// SID_PUSH with CID_SESSION wraps a nested frame. Its inner header must carry sid 100
			// (CID_PUSH_DATA) and cid 1 (CID_LOGIN) to be read as a push message; otherwise the
			// frame is reported as not consumed.
			LinkFrame subPacket = PushPacketFactory.getInstance()
					.decodeRawPacket(prim);
			if (subPacket == null) {
				return false;
			}
			PacketHeader header = subPacket.getHeader();
			if (header.sid == PushPacketFactory.CID_PUSH_DATA
					&& header.cid == PushPacketFactory.CID_LOGIN) {
				consumed = true;
				try {
					String msg = PushPacketFactory.getInstance().parseGenPushMessage(
							subPacket);
					// A null message, a short payload or an encoding error returns false; only a
					// dispatched message leaves consumed true.
					if (msg != null) {
						dispatchPushMessage(msg);
					} else {
						return false;
					}
				} catch (EOFException e) {
					Logger.error("Parse Push", e.toString());
					return false;
				} catch (UnsupportedEncodingException e) {
					Logger.error("Parse Push", e.toString());
					return false;
				}
			}
		}

		return consumed;
	}

	@Override
	public void onSuccess(int type, int successCode, int requestId, Object data) {
		Logger.log("PushService", "code = " + type);
		// Type 1001 marks the link up, then sends the handshake, submits queued tasks and reports
		// the max message id, in that order; type 1003 carries a list of strings, and each one is
		// forwarded to the listener as type 0.
		switch (type) {
		case 1001:
			linkEstablished = true;
			sendHandshake();
			flushPendingTasks();
			reportMaxMessageId();
			break;
		case 1003:
			List<String> mixList = (List<String>) data;
			for (String s : mixList) {
				notifyListener(0, s);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onNetStateChanged(int i, Object data) {
	}

	@Override
	public void onFailure(int type, int errCode, int requestId, Object data) {
		// Type -1004 is passed on as ERROR_NET_INVALID; type -1001, a failed login, restarts the
		// session; other failures are ignored.
		switch (type) {
		case -1004:
			Logger.log("net invalid");
			notifyListenerError(ERROR_NET_INVALID, null);
			break;
		case -1001:
			Logger.log("login fail");
			resetAndRelogin();
			break;
		default:
			break;
		}
	}

	public void notifyListener(int msgType, Object obj) {
		if (transactionListener != null) {
			transactionListener.onSuccess(msgType, 0, 0, obj);
		}
	}

	public void sendHeartbeatInterval(int interval) {
		UserInfoTransaction userInfoTrans = UserInfoTransaction.create(interval);
		submit(userInfoTrans);
	}

	public void notifyListenerError(int msgType, Object anObj) {
		if (transactionListener != null) {
			transactionListener.onFailure(msgType, 0, 0, anObj);
		}
	}

	public String getPushAddress() {
		String pAdrress;
		if (pushServer != null) {
			Logger.debug("PushService", "mPushServer = " + pushServer);
			pAdrress = pushServer;
		} else {
			// Picks a fallback host by the clock: an even millisecond value selects the first
			// entry, an odd one the second.
			int row = (int) (System.currentTimeMillis() % DEFAULT_PUSH_SERVERS.length);
			pAdrress = DEFAULT_PUSH_SERVERS[row];
			Logger.debug("PushService", "getPushAddress = " + pAdrress);
		}
		return pAdrress;
	}

	public int getPushPort() {
		int port;
		if (pushServer != null) {
			port = pushPort;
		} else {
			port = DEFAULT_PORT;
		}
		return port;
	}

	/**
	 * Acts only when both the user name and the account id are known. The first time, it connects
	 * and logs in. When the name has changed, it cancels submitted work, sends keep-alive and
	 * close packets, then connects and logs in again. The same name does nothing.
	 */
	public void checkAccountChange() {
		if (PushDeviceInfo.getUserName() != null
				&& PushDeviceInfo.getAccountId() != null) {
			if (account == null) {
				account = PushDeviceInfo.getUserName();
				sendConnectPacket();
				sendLogin();
			} else if (!account.equals(PushDeviceInfo.getUserName())) {
				account = PushDeviceInfo.getUserName();
				cancelAll();
				sendKeepAlive();
				sendSessionPacket();
				sendConnectPacket();
				sendLogin();
			}
		}
	}

	public void resetSession() {
		stopHeartbeat();
		cancelAll();
		sendKeepAlive();
		sendSessionPacket();
		// Clearing the account makes the next checkAccountChange do a fresh connect and login.
		account = null;
		linkEstablished = false;
	}

	public void sendConnectPacket() {
		ConnectTransaction transaction = ConnectTransaction
				.create(this.linkConnection);
		submit(transaction);
	}

	public void sendSessionPacket() {
		NetCloseTransaction transaction = NetCloseTransaction
				.create(this.linkConnection);
		submit(transaction);
	}

	public void sendLogin() {
		Logger.log("---------------do Login----------------");
		LoginTransaction transaction = LoginTransaction.create(
				PushDeviceInfo.getUserName(), PushDeviceInfo.getAccountId(),
				PushDeviceInfo.getPlatformType(),
				PushDeviceInfo.getOsVersion(), PushDeviceInfo.getUniqueId(),
				PushDeviceInfo.getAppVersion(), PushDeviceInfo.getModel(),
				PushDeviceInfo.getVersion(), PushDeviceInfo.getDeviceUuid(),
				PushDeviceInfo.isGuest());
		submit(transaction);
	}

	public void sendKeepAlive() {
		SyncTransaction transaction = SyncTransaction.create();
		submit(transaction);
	}

	public void sendHandshake() {
		CheckIntervalTransaction transaction = CheckIntervalTransaction
				.create(this);
		submit(transaction);
	}

	public void sendLinkProbe() {
		QueryTransaction transaction = QueryTransaction.create();
		submit(transaction);
	}

	int heartbeatIntervalSeconds = HEARTBEAT_INTERVAL;

	/**
	 * Replaces any running timer with one whose first delay and period are both interval + 20 s
	 * (120 s gives 140000 ms), and clears reconnectAttempted so the probe cycle starts over.
	 */
	protected void startHeartbeat() {
		if (heartbeatTimer != null) {
			TimerManager.getInstance().cancel(heartbeatTimer);
			heartbeatTimer = null;
		}
		heartbeatTimer = new HeartbeatTimeoutTask(this);
		reconnectAttempted = false;
		TimerManager.getInstance().schedule(heartbeatTimer,
				heartbeatIntervalSeconds * 1000 + 20 * 1000,
				heartbeatIntervalSeconds * 1000 + 20 * 1000);
		lastHeartbeatTime = System.currentTimeMillis();
	}

	protected void stopHeartbeat() {
		if (heartbeatTimer != null) {
			TimerManager.getInstance().cancel(heartbeatTimer);
			heartbeatTimer = null;
		}
	}

	/**
	 * The first fire since the last restart sends a link probe; a second consecutive fire stops
	 * the timer and restarts the session.
	 */
	protected void onHeartbeatTimeout() {
		if (reconnectAttempted) {
			stopHeartbeat();
			Logger.log("time up");
			reconnectAttempted = false;
			resetAndRelogin();
		} else {
			sendLinkProbe();
			reconnectAttempted = true;
		}
	}

	public void resetAndRelogin() {
		// Clears linkEstablished first so that uid reports queue, cancels submitted work, then
		// sends close, connect and login packets in that order.
		this.linkEstablished = false;

		cancelAll();

		sendSessionPacket();
		sendConnectPacket();
		sendLogin();
	}
}
