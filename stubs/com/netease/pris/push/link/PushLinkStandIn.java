/*
 * Stand-in for the push link server (a TCP server on 127.0.0.1), speaking the protocol that
 * ImSocket, PushPacketFactory and the push transactions speak: length-prefixed LinkFrames, the
 * handshake (its reply carries a blob whose RSA public operation gives the RC4 key of both
 * directions), login (1/1, 2/1 carrying the password hash, 2/2), the heartbeat interval (1/3), the probe (1/4; a logged-in
 * link also gets the session frame 1/2, as after login), the message list (100/6) and pushed
 * messages (12/2 holding a 100/1 frame). queryAnswer() is what the push
 * service's queryLinkServer call answers, pointing the app at this server.
 */
package com.netease.pris.push.link;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.crypto.engines.RC4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

public class PushLinkStandIn implements Runnable {
	private final ServerSocket server;

	private final List<Link> links = new ArrayList<Link>();

	private final List<String> stored = new ArrayList<String>();

	private int logins;

	private int probes;

	private int intervalReports;

	private String verifiedPassword;

	public PushLinkStandIn() throws IOException {
		server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this, "push-link-stand-in");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** The queryLinkServer reply. */
	public String queryAnswer() {
		return "{\"resCode\":200,\"url\":\"127.0.0.1#" + getPort() + "\"}";
	}

	/** A message the next message list (100/6) returns. */
	public synchronized void store(String message) {
		stored.add(message);
	}

	/** Pushes a message to every logged-in link; returns how many got it. */
	public synchronized int push(String message) throws IOException {
		LinkFrame inner = frame((short) 100, (short) 1, (short) 0);
		inner.writeString(message);
		byte[] innerBytes = inner.getReader().getBytes();
		LinkFrame outer = frame((short) 12, (short) 2, (short) 0);
		outer.writeInt(innerBytes.length);
		outer.writeBytes(innerBytes);
		int count = 0;
		for (Link link : links) {
			if (link.loggedIn) {
				link.send(outer);
				count++;
			}
		}
		return count;
	}

	public synchronized int getLogins() {
		return logins;
	}

	public synchronized int getProbes() {
		return probes;
	}

	public synchronized int getIntervalReports() {
		return intervalReports;
	}

	/** The password hash of the last auth verify (2/1), null when it carried none. */
	public synchronized String getVerifiedPassword() {
		return verifiedPassword;
	}

	public void close() throws IOException {
		server.close();
		synchronized (this) {
			for (Link link : links) {
				link.socket.close();
			}
		}
	}

	@Override
	public void run() {
		try {
			while (true) {
				Link link = new Link(server.accept());
				synchronized (this) {
					links.add(link);
				}
				Thread t = new Thread(link, "push-link-stand-in-client");
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException closed) {
			// the server was closed
		}
	}

	private static LinkFrame frame(short sid, short cid, short serial) {
		LinkFrame f = LinkFrame.create();
		f.setHeader(PacketHeader.create(sid, cid, serial));
		return f;
	}

	private synchronized void handle(Link link, LinkFrame in) throws IOException {
		PacketHeader h = in.getHeader();
		LinkFrame reply = frame(h.sid, h.cid, h.serial);
		if (h.sid == 1 && h.cid == 1) {
			// handshake: the RC4 key is blob^e mod n without its leading zero bytes
			byte[] blob = new byte[100];
			new SecureRandom().nextBytes(blob);
			blob[0] = 0x11;
			reply.writeBytes(blob);
			link.send(reply);
			byte[] key = new BigInteger(1, blob).modPow(new BigInteger(ImSocket.RSA_EXPONENT, 16),
					new BigInteger(ImSocket.RSA_MODULUS, 16)).toByteArray();
			int skip = 0;
			while (key[skip] == 0) {
				skip++;
			}
			byte[] stripped = new byte[key.length - skip];
			System.arraycopy(key, skip, stripped, 0, stripped.length);
			link.startCipher(stripped);
			return;
		}
		if (h.sid == 2 && h.cid == 3) {
			link.socket.close();
			return;
		}
		if (h.sid == 1 && h.cid == 3) {
			intervalReports++;
			reply.writeInt(in.readInt());
		} else if (h.sid == 2 && h.cid == 1) {
			verifiedPassword = in.getPayload().length > 0 ? in.readString() : null;
		} else if (h.sid == 1 && h.cid == 4) {
			probes++;
		} else if (h.sid == 100 && h.cid == 6) {
			for (String message : stored) {
				PacketBody body = new PacketBody();
				body.putString(3, message);
				reply.writeBody(body);
			}
			stored.clear();
		}
		link.send(reply);
		if (h.sid == 2 && h.cid == 2) {
			logins++;
			link.loggedIn = true;
		}
		if (link.loggedIn && (h.sid == 2 && h.cid == 2 || h.sid == 1 && h.cid == 4)) {
			// the session frame starts the client's heartbeat, and after a probe tells it the link lives
			link.send(frame((short) 1, (short) 2, (short) 0));
		}
	}

	private class Link implements Runnable {
		final Socket socket;

		boolean loggedIn;

		private RC4Engine in;

		private RC4Engine out;

		Link(Socket socket) {
			this.socket = socket;
		}

		void startCipher(byte[] key) {
			in = new RC4Engine();
			in.init(false, new KeyParameter(key));
			out = new RC4Engine();
			out.init(true, new KeyParameter(key));
		}

		synchronized void send(LinkFrame frame) throws IOException {
			byte[] data = frame.getBuffer().getBytes();
			int length = data.length;
			data[0] = (byte) length;
			data[1] = (byte) (length >>> 8);
			data[2] = (byte) (length >>> 16);
			data[3] = (byte) (length >>> 24);
			if (out != null) {
				out.processBytes(data, 0, length, data, 0);
			}
			OutputStream os = socket.getOutputStream();
			os.write(data);
			os.flush();
		}

		private byte[] read(InputStream is, int count) throws IOException {
			byte[] data = new byte[count];
			int done = 0;
			while (done < count) {
				int n = is.read(data, done, count - done);
				if (n < 0) {
					throw new IOException("closed");
				}
				done += n;
			}
			if (in != null) {
				in.processBytes(data, 0, count, data, 0);
			}
			return data;
		}

		@Override
		public void run() {
			try {
				InputStream is = socket.getInputStream();
				while (true) {
					byte[] len = read(is, 4);
					int length = (len[0] & 0xFF) | ((len[1] & 0xFF) << 8) | ((len[2] & 0xFF) << 16)
							| ((len[3] & 0xFF) << 24);
					handle(this, LinkFrame.parse(read(is, length - 4)));
				}
			} catch (IOException closed) {
				// the link was closed
			}
			synchronized (PushLinkStandIn.this) {
				links.remove(this);
			}
		}
	}
}
