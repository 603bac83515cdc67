/*
 * Carries the fields of one packet header. A header can only be built through create, which sets
 * the service id, command id and serial; result defaults to RES_OK and the other fields are left
 * for callers to fill.
 */
package com.netease.pris.push.link;

public class PacketHeader {
	public short sid;
	public short cid;
	public short serial;
	public short result = PushPacketFactory.RES_OK;
	public byte tag = 0;
	public String key = null;
	public int length = 0;
	public byte forward;
	public String destination = null;

	private PacketHeader() {
	}

	public static PacketHeader create(short sid, short cid, short serial) {
		PacketHeader h = new PacketHeader();
		h.sid = sid;
		h.cid = cid;
		h.serial = serial;
		return h;
	}

	public void markAsTagged() {
		// A tagged header carries tag 2; an untagged one keeps 0.
		this.tag = 2;
	}

	@Override
	public String toString() {
		return "[SID " + this.sid + " , CID " + this.cid + " , SER "
				+ this.serial + " , RES " + this.result + " , TAG " + this.tag
				+ " , KEY " + this.key + " , LEN " + this.length + " , FWD "
				+ this.forward + " DST " + this.destination + "]";
	}
}
