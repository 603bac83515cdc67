/*
 * Builds and parses LinkFrame packets for the push link as a singleton. Each builder makes a
 * header from a service id and a command id plus the current sequence value, then writes the
 * payload as raw values or as a PacketBody. Each parser first checks the header result through
 * parseResultCode, which records non-OK codes in lastErrorCode, and reads the payload only on
 * RES_OK.
 */
package com.netease.pris.push.link;

import com.netease.logging.Logger;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;

public class PushPacketFactory {

	/**
	 * Service ids. The command constants below reuse values: CID_LOGIN and CID_CHECK are both 1,
	 * CID_LOGOUT and CID_SESSION both 2, and CID_HEARTBEAT and CID_KICK both 3, so a command only
	 * has meaning together with its service id.
	 */
	public static final short SID_LOGIN = 1;
	public static final short SID_AUTH = 2;
	public static final short SID_PUSH = 12;

	public static final short CID_PUSH_DATA = 100;
	public static final short CID_LOGIN = 1;
	public static final short CID_LOGOUT = 2;
	public static final short CID_HEARTBEAT = 3;
	public static final short CID_QUERY = 4;
	public static final short CID_ACK = 5;
	public static final short CID_CHECK = 1;
	public static final short CID_SESSION = 2;
	public static final short CID_KICK = 3;
	public static final short CID_PUSH_GEN = 101;

	public static final short SER_DEFAULT = 1;
	public static final short SER_ALT = 2;

	public static final short RES_FLAG = 1;
	public static final short SER_TIMER = 6;

	public static final int VERSION = 1;
	/**
	 * Result codes carried in PacketHeader.result; RES_OK is also the default for a new header.
	 */
	public static final short RES_OK = 200;
	public static final short RES_CREATED = 201;
	public static final short RES_ACCEPTED = 202;
	public static final short RES_EXPIRED = 216;
	public static final short RES_BANNED = 217;
	public static final short RES_UNAVAILABLE = 204;
	public static final short RES_RESET = 205;
	public static final short RES_CONFLICT = 208;
	public static final short RES_KICKED = 214;
	public static final short RES_TIMEOUT = 215;
	public static final short RES_BLOCKED = 219;
	public static final short RES_LIMIT = 220;
	public static final short RES_DENIED = 299;
	public static final int MODE_NONE = 0;
	public static final int MODE_SINGLE = 1;
	public static final int MODE_MULTI = 2;

	/**
	 * Appended after a '#' to the client version or the salt when logging in as a guest.
	 */
	public static String DEFAULT_USER_SUFFIX = "anonymous";

	private static short sequenceNumber = 0;
	private static PushPacketFactory instance;
	private int lastErrorCode = -1;
	private final static int PROTOCOL_V1 = 1;
	private final static int PROTOCOL_V2 = 2;
	private final static int PROTOCOL_V3 = 3;
	private final static int PROTOCOL_V4 = 4;
	private final static int PROTOCOL_V5 = 5;
	private final static int PROTOCOL_V6 = 6;
	private final static int PROTOCOL_V7 = 7;
	private final static int PROTOCOL_V8 = 8;
	private final static int PROTOCOL_V9 = 9;

	private PushPacketFactory() {
	}

	public static synchronized PushPacketFactory getInstance() {
		if (instance == null) {
			instance = new PushPacketFactory();
		}
		return instance;
	}

	private LinkFrame createPacket(short sid, short cid) {
		PacketHeader hdr = null;
		hdr = PacketHeader.create(sid, cid, getSequence());

		LinkFrame prim = LinkFrame.create();

		prim.setHeader(hdr);

		return prim;
	}

	/**
	 * Returns -1 for a null frame, otherwise the header result; any non-OK value, including the -1
	 * for a null frame, is also stored in lastErrorCode.
	 */
	private int parseResultCode(LinkFrame prim) {
		if (prim == null) {
			lastErrorCode = -1;
			return -1;
		}
		short resultCode = prim.getHeader().result;
		if (resultCode != RES_OK) {
			lastErrorCode = prim.getHeader().result;
			return prim.getHeader().result;
		} else {
			return RES_OK;
		}
	}

	/**
	 * Reads one int after the header only when the result is RES_OK; otherwise it logs and returns
	 * -1 without reading.
	 */
	public int parseHeartbeatInterval(LinkFrame packet) throws EOFException {
		int intervalTime = -1;

		int resultCode = parseResultCode(packet);

		if (resultCode == RES_OK) {
			intervalTime = packet.readInt();
		} else {
			Logger.log(
					"[parseLinkHeartBeatInterval] PacketRev error!");
		}
		return intervalTime;
	}

	public LinkFrame buildSeqPacket(int aStatus) {
		LinkFrame prim = createPacket(SID_LOGIN, CID_HEARTBEAT);
		prim.writeInt(aStatus);
		return prim;
	}

	public LinkFrame buildUidPacket(long uid) {
		// Uses CID_PUSH_DATA (100) as the service id and SER_TIMER (6) as the command id, then
		// writes the id as a long.
		LinkFrame prim = createPacket(CID_PUSH_DATA, SER_TIMER);
		prim.writeLong(uid);
		return prim;
	}

	public LinkFrame buildLoginPacket(String mlToken) {
		LinkFrame prim = createPacket(SID_LOGIN, CID_LOGIN);
		prim.writeString(mlToken);
		// The raw bytes of this fixed text are appended after the token, encoded with the platform
		// default charset.
		String token = "83c9b08dcd4f0821f0b1e38c4b5d95e762eb2ff8b98d7ffd68d0e337a2343988194da3313178b7fb261a2a66d5ea2f226868fbdf62a29d6f61bd9f1f3d77257af03b4c92ca0ca47a3b2503d37b146e9f8099bb6d14131b2da1ed9fa57974ac282050349138da5fc51beacfc8b891eb1d14fd3384c492427b250ef910f443ec2d";
		prim.writeBytes(token.getBytes());
		return prim;
	}

	static final String KEY_BLOB = "83c9b08dcd4f0821f0b1e38c4b5d95e762eb2ff8b98d7ffd68d0e337a2343988194da3313178b7fb261a2a66d5ea2f226868fbdf62a29d6f61bd9f1f3d77257af03b4c92ca0ca47a3b2503d37b146e9f8099bb6d14131b2da1ed9fa57974ac282050349138da5fc51beacfc8b891eb1d14fd3384c492427b250ef910f443ec2d";

	public LinkFrame buildLinkLoginPacket(String username, String deviceid_md5,
			String deviceName, String deviceModelName, String deviceOS,
			String clientVersion, String platform_type, boolean guestLogin) {
		// The body uses keys 1 to 9 in this order; for a guest with client version "3.0", key 8
		// holds "3.0#anonymous".
		LinkFrame prim = createPacket(SID_AUTH, CID_SESSION);
		PacketBody pb = new PacketBody();
		pb.putInt(1, PROTOCOL_V1);
		pb.putString(2, username);
		pb.putString(3, deviceid_md5);
		pb.putString(4, deviceName);
		pb.putInt(5, NARADA_ID);
		pb.putString(6, deviceModelName);
		pb.putString(7, deviceOS);
		pb.putString(
				8,
				guestLogin ? clientVersion + "#" + DEFAULT_USER_SUFFIX
						: clientVersion);
		pb.putString(9, platform_type);
		prim.writeBody(pb);
		return prim;
	}

	private static final int NARADA_ID = 1010;

	public LinkFrame buildAuthVerifyPacket(String passkeyMD5, String salt,
			boolean guestLogin) {
		// A null passkey yields null instead of a frame, so callers must check the result.
		if (passkeyMD5 == null) {
			Logger.log(
					"[getAuthVerifyPass] String::aPassMD5 should not be null!");
			return null;
		}

		PacketHeader hdr = PacketHeader.create(SID_AUTH, CID_CHECK,
				getSequence());
		// The salt travels in the header key, not the body; for a guest, salt "s1" becomes
		// "s1#anonymous".
		hdr.key = salt;
		if (guestLogin) {
			hdr.key = salt + "#" + DEFAULT_USER_SUFFIX;
		}
		LinkFrame prim = LinkFrame.create();

		prim.setHeader(hdr);
		prim.writeString(passkeyMD5);

		return prim;
	}

	public int parseLoginResult(LinkFrame packet) {
		return parseResultCode(packet);
	}

	public LinkFrame buildSyncPacket() {
		return createPacket(SID_LOGIN, CID_SESSION);
	}

	public LinkFrame buildAckPacket(int aSeqNo) {
		LinkFrame prim = createPacket(SID_LOGIN, CID_ACK);
		PacketBody pb = new PacketBody();
		pb.putInt(1, aSeqNo);
		prim.writeBody(pb);

		return prim;
	}

	public int parseAckResult(LinkFrame packet) {
		return parseResultCode(packet);
	}

	public LinkFrame buildCheckPacket() {
		return createPacket(SID_LOGIN, CID_QUERY);
	}

	public int parseSubscribeResult(LinkFrame packet) {
		return parseResultCode(packet);
	}

	public LinkFrame buildCloseLinkPacket() {
		return createPacket(SID_AUTH, CID_KICK);
	}

	/**
	 * Returns sequenceNumber as stored; createPacket and buildAuthVerifyPacket write this value
	 * into the serial field.
	 */
	public synchronized short getSequence() {
		return sequenceNumber;
	}

	public int parseKickoutCode(LinkFrame packet) throws EOFException {
		int code = -1;
		int resultCode = parseResultCode(packet);
		if (resultCode == RES_OK) {
			code = packet.readInt();
		} else {
			Logger.log("[parseAuthKickout] Packet::rev error!");
		}
		return code;
	}

	/**
	 * Skips the outer header and one int, then parses the remaining bytes, from the reader's
	 * position to its size, as a nested frame; returns null if the outer frame ends early or
	 * decoding fails.
	 */
	public LinkFrame decodeRawPacket(LinkFrame packet) {
		LinkFrame result = null;
		PacketReader iter = packet.getReader();
		try {
			iter.readHeader();
			iter.readInt();
			result = LinkFrame.parse(iter.copyBytes(
					iter.position(), iter.size() - iter.position()));
		} catch (EOFException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads one string from the payload only when the result is RES_OK; otherwise it logs and
	 * returns null.
	 */
	public String parseGenPushMessage(LinkFrame packet)
			throws EOFException, UnsupportedEncodingException {
		String inMsg = null;
		int resultCode = parseResultCode(packet);
		if (resultCode == RES_OK) {
			inMsg = packet.readString();
		} else {
			Logger.log("[parseGenPush] Packet::rev error!");
		}
		return inMsg;
	}
}
