/*
 * Keeps one TCP link to a push server. connect opens the streams and starts a read thread, which
 * runs readPacket in a loop: it reads a four-byte length prefix and the frame body, then
 * dispatchFrame routes each frame by its serial number to the matching pending task as a
 * PacketTask. Outgoing frames come in through onResult, which writes the task id and the length
 * into the frame and sends it. After a login reply with RES_OK, handshake derives an RC4 session
 * key, so both directions are encrypted from then on. The read thread and onIdle share the closed,
 * connected and threadRunning flags to decide which of them closes the streams.
 */
package com.netease.pris.push.link;

import com.netease.framework.task.PendingTask;
import com.netease.framework.task.Task;
import com.netease.framework.task.TaskCallback;
import com.netease.framework.task.TaskManager;
import com.netease.logging.Logger;
import com.netease.pris.push.connection.Connection;
import com.netease.pris.push.connection.SocketConnection;
import com.netease.pris.push.connection.TimerManager;
import com.netease.pris.push.socket.transaction.PacketTask;
import java.math.BigInteger;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.engines.RC4Engine;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.params.RSAKeyParameters;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImSocket extends TaskCallback implements Runnable {

	/**
	 * STATUS_IDLE and STATUS_OK are both 0, so run keeps looping after a poll that found no data.
	 */
	public final static int STATUS_IDLE = 0;

	public final static int STATUS_OK = 0;

	/**
	 * The negative statuses end the read loop in run and are passed on to the listener.
	 */
	public final static int STATUS_CLOSED = -1;

	public final static int STATUS_FAILED = -2;

	public final static int STATUS_ERROR = -3;

	String host;

	int port;

	private Connection conn;

	private InputStream inputStream;

	private OutputStream outputStream;

	/**
	 * Decrypts incoming bytes. It must see every byte in stream order, the length prefix first and
	 * then the body, or the keystream falls out of step.
	 */
	private RC4Engine rc4Input;

	/**
	 * A separate engine for outgoing data keeps its own keystream position, apart from the
	 * reader's.
	 */
	private RC4Engine rc4Output;

	/**
	 * Set by setSessionKey and cleared only when onIdle closes the socket. It switches both
	 * directions to RC4.
	 */
	private boolean handshakeDone = false;

	/**
	 * The volatile flags are written by the read thread and read by callers on other threads, and
	 * the other way round.
	 */
	private volatile boolean connected = false;

	private volatile boolean closed = false;

	private volatile boolean threadRunning = false;

	private PushListener listener;

	String debugTag;

	String debugName;

	Thread readThread;

	static final String RSA_MODULUS = "83c9b08dcd4f0821f0b1e38c4b5d95e762eb2ff8b98d7ffd68d0e337a2343988194da3313178b7fb261a2a66d5ea2f226868fbdf62a29d6f61bd9f1f3d77257af03b4c92ca0ca47a3b2503d37b146e9f8099bb6d14131b2da1ed9fa57974ac282050349138da5fc51beacfc8b891eb1d14fd3384c492427b250ef910f443ec2d";

	static final String RSA_EXPONENT = "308d91175d299dd46b4a0e8c7483c123a36504a27d322d925e187f6dd2bbacea8070030cafae4b1223628676a69f05c886710f42a8a3429f738219eab7897aebf78a305e5abb293796907315c776fb8c504110eb4254b794f9f35cb4e9540ed3c2efea836715490c25485b6b975fed76bbdcf7912bbbcf0056845bfdea875d61";

	static final int DEFAULT_BUFFER_SIZE = 2048;

	/**
	 * Reused for every frame. It grows to the largest length seen and never shrinks.
	 */
	byte[] mRevBytes = new byte[DEFAULT_BUFFER_SIZE];

	public ImSocket(String host, int port, TaskManager manager) {
		super(manager);
		this.host = host;
		this.port = port;
	}

	/**
	 * Copies or decrypts exactly len bytes into a fresh array and returns null when no header can
	 * be parsed from them.
	 */
	private LinkFrame parseFrame(byte[] data, int len) throws Exception {
		byte[] buffer = new byte[len];
		if (handshakeDone) {
			rc4Input.processBytes(data, 0, len, buffer, 0);
		} else {
			System.arraycopy(data, 0, buffer, 0, len);
		}
		LinkFrame frame = LinkFrame.parse(buffer);
		return frame.getHeader() == null ? null : frame;
	}

	private void notifyListener(int errno, String errStr) {
		if (this.listener != null) {
			this.listener.onNetEvent(errno, errStr);
		}
	}

	/**
	 * Does nothing while the socket is not connected, so a write after close is dropped and does
	 * not throw.
	 */
	private void writeBytes(byte[] buffer, int offset, int length)
			throws IOException {
		if (!connected || buffer == null) {
			return;
		}

		outputStream.write(buffer, offset, length);
		outputStream.flush();
	}

	private int readPacket() {
		int ret = STATUS_CLOSED;

		try {
			// available() is polled instead of blocking. With no data the thread sleeps 1 s and
			// returns STATUS_IDLE.
			if (inputStream.available() > 0) {
				Logger.debug("IMSocket rev data:" + inputStream.available());
				int lengthField = readLength();
				// A length below 0 (including the -1 from readLength when the stream ends) or
				// above 131072 gives STATUS_ERROR, which ends the read loop.
				if (lengthField < 0 || lengthField > 131072) {
					Logger.debug("** error packet data***");
					ret = STATUS_ERROR;
				} else {
					if (lengthField > mRevBytes.length) {
						mRevBytes = new byte[lengthField];
					}
					// the length field counts its own 4 bytes
					int dataLenght = lengthField - 4;
					int receivedCount = 0;
					// For example, a length field of 20 reads 16 body bytes. Short reads are
					// completed in 10 ms steps.
					receivedCount = inputStream.read(mRevBytes, 0, dataLenght);
					while (receivedCount < dataLenght) {
						TimerManager.getInstance().sleep(10);
						int rlen = inputStream.read(mRevBytes, receivedCount,
								dataLenght - receivedCount);
						// End of stream in the middle of a body marks the socket closed and
						// returns STATUS_CLOSED.
						if (rlen == -1) {
							Logger.debug("*** Data stream closed!");
							closed = true;
							return ret;
						}
						receivedCount += rlen;
					}
					LinkFrame frame = parseFrame(mRevBytes, dataLenght);

					// An unparseable frame is dropped but still returns STATUS_OK, so reading goes
					// on.
					if (null == frame) {
						Logger.debug("*** error packet data !");
						ret = STATUS_OK;
					} else {
						Logger.debug("Receive LinkFrame:"
								+ frame.getHeader().toString());
						dispatchFrame(frame);
						ret = STATUS_OK;
					}
				}
			} else {
				ret = STATUS_IDLE;
				TimerManager.getInstance().sleep(1000);
			}
		} catch (IOException e) {
			e.printStackTrace();
			Logger.debug("[ERROR]IMSocket run:" + e.toString());
			ret = STATUS_CLOSED;
			this.closed = true;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.debug("[ERROR]IMSocket run:" + e.toString());
			ret = STATUS_ERROR;
			this.closed = true;
		}
		return ret;
	}

	/**
	 * Reads until four bytes have arrived, and returns -1 if the stream ends first.
	 */
	private int readLength() throws IOException {
		byte[] header = new byte[4];
		int resultLength = -1;
		int readCount = 0;
		while (readCount < 4) {
			int rlen = inputStream.read(header, readCount, 4 - readCount);
			if (rlen < 0) {
				return resultLength;
			}
			readCount += rlen;
		}
		// The prefix is decrypted before the body is read, which keeps the input keystream in step
		// with the sender.
		if (handshakeDone) {
			try {
				rc4Input.processBytes(header, 0, 4, header, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// little-endian length prefix
		resultLength = ((header[0] & 0xFF) << 0) + ((header[1] & 0xFF) << 8)
				+ ((header[2] & 0xFF) << 16) + ((header[3] & 0xFF) << 24);
		// For example, bytes 2C 01 00 00 give 0x2C + (0x01 << 8) = 300.
		return resultLength;
	}

	private void onKeepAlive() {
	}

	/**
	 * A request to close. If the read thread is still running, it only sets closed; the thread
	 * then calls onIdle again on its way out, and that call closes the streams.
	 */
	@Override
	public void onIdle() {
		closed = true;
		if (!threadRunning) {
			closeSocket();
			handshakeDone = false;
			Logger.debug("step close");
		}
	}

	@Override
	public void onGroupPriorityChanged(int arg0, int arg1) {

	}

	@Override
	public void onTaskCancelled(PendingTask task) {

	}

	public void onEvent(Task arg0) {

	}

	public void setListener(PushListener listener) {
		this.listener = listener;
	}

	/**
	 * Runs on the read thread.
	 */
	public void dispatchFrame(LinkFrame frame) throws EOFException {
		if (frame == null || frame.getHeader() == null) {
			Logger.debug("bad PacketRev LinkFrame:");
			return;
		}
		PacketHeader header = frame.getHeader();
		int sid = header.sid;
		int cid = header.cid;
		if (PushPacketFactory.SID_LOGIN == sid && PushPacketFactory.CID_LOGIN == cid) {

			// The handshake runs before the reply is routed, so the session key is in place before
			// the next frame is read.
			if (header.result == PushPacketFactory.RES_OK) {
				handshake(frame.getPayload());
			}
			short sequence = header.serial;
			PendingTask pendingTask = (PendingTask) taskManager
					.getTask(Integer.valueOf(sequence));
			PacketTask packetTask = new PacketTask(pendingTask, frame, 0,
					200);
			taskManager.submit(packetTask);

		} else if (2 == sid && 101 == cid) {
			onKeepAlive();

		} else {
			short sequence = header.serial;
			PendingTask pendingTask = (PendingTask) taskManager
					.getTask(Integer.valueOf(sequence));
			PacketTask packetTask = new PacketTask(pendingTask, frame, 0,
					200);
			taskManager.submit(packetTask);
		}

	}

	@Override
	public void onCancelRequests(Class arg0) {

	}

	/**
	 * Sends a frame produced by a pending task. The task's id becomes the frame serial, which is
	 * how dispatchFrame later finds that task for the reply.
	 */
	@Override
	public void onResult(Object result, PendingTask task) {
		if (result instanceof LinkFrame) {
			LinkFrame frame = (LinkFrame) result;
			frame.setSerial((short) (task.getId()));

			// The length is written little-endian into the first four bytes of the frame buffer,
			// as readLength expects. A length of 300 gives 2C 01 00 00.
			byte[] data = frame.getBuffer().getBytes();

			int length = frame.getLength();
			data[0] = (byte) ((length >>> 0) & 0xFF);
			data[1] = (byte) ((length >>> 8) & 0xFF);
			data[2] = (byte) ((length >>> 16) & 0xFF);
			data[3] = (byte) ((length >>> 24) & 0xFF);

			Logger.debug("Send LinkFrame:" + frame.getHeader().toString());
			// After the handshake, the whole frame, prefix included, is encrypted, matching a
			// reader that decrypts the prefix first.
			if (handshakeDone) {
				Logger.debug("isShakeHand");
				byte[] encoded = new byte[length];
				try {
					rc4Output.processBytes(data, 0, length, encoded, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				data = encoded;
			}
			try {
				writeBytes(data, 0, length);
			} catch (IOException e) {
				Logger.debug("send packet fail");
				e.printStackTrace();
				task.notifyFailure(-1, null);
				PacketHeader header = frame.getHeader();
				int sid = header.sid;
				int cid = header.cid;
				// A send failure fails the task. The listener also gets a network-interruption
				// message, except when the packet was the auth-service kick.
				if (PushPacketFactory.SID_AUTH != sid || PushPacketFactory.CID_KICK != cid) {
					notifyListener(-1, "网络中断");
				}
			}
		}
	}

	/**
	 * Runs the RSA engine over the login reply payload with the built-in modulus and exponent, and
	 * hands the resulting block to setSessionKey. It returns false on any exception, and
	 * dispatchFrame ignores the result.
	 */
	public boolean handshake(byte[] data) {
		boolean success = true;
		try {
			long time = System.currentTimeMillis();
			Logger.debug("RSA", "======== start rsa =============");
			BigInteger modulus = new BigInteger(RSA_MODULUS, 16);
			BigInteger exp = new BigInteger(RSA_EXPONENT, 16);
			RSAKeyParameters rsaPubk = new RSAKeyParameters(false, modulus, exp);

			RSAEngine engine = new RSAEngine();
			engine.init(true, rsaPubk);
			Logger.debug("RSA", "========RSAEngine processBlock  =============");
			byte[] shareKey = engine.processBlock(data, 0, data.length);
			Logger.debug("RSA", "========end RSAEngine processBlock  =============");
			setSessionKey(shareKey);
			Logger.error(
					"RSA",
					"========end rsa : "
							+ (System.currentTimeMillis() - time)
							+ "=============");
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("[ERROR]onShakeHand", e.toString());
			success = false;
		}

		return success;
	}

	public void closeSocket() {
		// connected is cleared first so that writeBytes stops sending.
		connected = false;
		try {
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
			if (outputStream != null) {
				outputStream.close();
				outputStream = null;
			}
            if (conn != null) {
                conn.close();
                conn = null;
            }
        } catch (IOException e) {
			e.printStackTrace();
			Logger.debug("[ERROR]IMSocket:" + e.toString());
		}
	}

	/**
	 * Leading zero bytes are stripped, so 00 00 5A 3C becomes the key 5A 3C. Both engines take the
	 * same key but keep separate keystreams. If every byte is zero, encryption is not turned on.
	 */
	public void setSessionKey(byte[] b) {
		byte[] keyConstchar = null;

		// leading zero bytes are not part of the key
		for (int i = 0; i < b.length; i++) {
			if (b[i] != 0) {
				keyConstchar = new byte[b.length - i];
				System.arraycopy(b, i, keyConstchar, 0, b.length - i);
				break;
			}
		}

		if (keyConstchar == null) {
			Logger.debug("setRC4Key key error");
			return;
		}

		KeyParameter skeKeyParameter = new KeyParameter(keyConstchar);
		if (rc4Input == null)
			rc4Input = new RC4Engine();
		rc4Input.init(true, skeKeyParameter);
		if (rc4Output == null)
			rc4Output = new RC4Engine();
		rc4Output.init(true, skeKeyParameter);
		handshakeDone = true;
	}

	/**
	 * Returns true at once when the link is already up and not closing.
	 */
	public boolean connect() {
		if (connected && !closed) {
			Logger.debug("IMSocket", "connectSocket: already connected");
			return true;
		}
		// Waits for a read thread that is still exiting, so that two threads never read the same
		// link.
		while (closed && threadRunning) {
			Logger.debug("IMSocket", "connectSocket");
			TimerManager.getInstance().sleep(500);
		}
		try {
			conn = SocketConnection.create();
			conn.connect(host, port);
			inputStream = conn.getInputStream();
			outputStream = conn.getOutputStream();
			Logger.debug("connect end");
		} catch (IOException e) {
			e.printStackTrace();
			conn = null;
			inputStream = null;
			outputStream = null;
			Logger.debug("[ERROR]" + e.toString());
			Logger.debug("连接IO 异常");
			return false;
		} catch (Exception e) {
			Logger.debug("[ERROR]" + e.toString());
			return false;
		}
		connected = true;
		// Only one read thread is started; closed is reset here, before it runs.
		if (!threadRunning) {
			readThread = new Thread(this);
			threadRunning = true;
			closed = false;
			readThread.start();
		}
		return connected;
	}

	/**
	 * Read-thread body. It loops until closed is set or readPacket returns something other than 0.
	 */
	@Override
	public void run() {
		Logger.debug("IMSocket Run");
		int ret = STATUS_OK;
		while (!closed) {
			ret = readPacket();
			if (ret != STATUS_OK) {
				break;
			}
		}
		threadRunning = false;
		connected = false;
		readThread = null;
		Logger.debug("thread will end");
		// Only abnormal exits are reported to the listener.
		if (ret != STATUS_OK) {
			notifyListener(ret, null);
		}
		// threadRunning is already false at this point, so this onIdle closes the streams.
		onIdle();
	}
}
