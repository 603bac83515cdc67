package com.netease.pris.push.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class LinkFrameTest {

	private static LinkFrame wire(LinkFrame frame) throws Exception {
		byte[] data = frame.getBuffer().getBytes();
		assertEquals(frame.getLength(), data.length);
		byte[] rest = new byte[data.length - 4];
		System.arraycopy(data, 4, rest, 0, rest.length);
		return LinkFrame.parse(rest);
	}

	@Test
	public void hasKeyTellsPresentFromMissing() {
		PacketBody body = new PacketBody();
		body.putInt(1, 0);
		assertTrue(body.hasKey(1));
		assertFalse(body.hasKey(2));
	}

	@Test
	public void linkLoginBodySurvivesTheWire() throws Exception {
		LinkFrame sent = PushPacketFactory.getInstance().buildLinkLoginPacket("alice", "md5",
				"name", "model", "os", "2.0", "androidpad", true);
		sent.setSerial((short) 321);
		LinkFrame got = wire(sent);
		assertEquals(2, got.getHeader().sid);
		assertEquals(2, got.getHeader().cid);
		assertEquals(321, got.getHeader().serial);
		List<PacketBody> bodies = got.getBodies();
		assertEquals(1, bodies.size());
		assertEquals("alice", bodies.get(0).getString(2));
		assertEquals("2.0#anonymous", bodies.get(0).getString(8));
		assertEquals("androidpad", bodies.get(0).getString(9));
	}

	@Test
	public void pushedMessageIsUnwrapped() throws Exception {
		LinkFrame inner = LinkFrame.create();
		inner.setHeader(PacketHeader.create((short) 100, (short) 1, (short) 0));
		inner.writeString("hello");
		byte[] innerBytes = inner.getReader().getBytes();
		LinkFrame outer = LinkFrame.create();
		outer.setHeader(PacketHeader.create((short) 12, (short) 2, (short) 0));
		outer.writeInt(innerBytes.length);
		outer.writeBytes(innerBytes);

		PushPacketFactory factory = PushPacketFactory.getInstance();
		LinkFrame sub = factory.decodeRawPacket(wire(outer));
		assertEquals(100, sub.getHeader().sid);
		assertEquals("hello", factory.parseGenPushMessage(sub));
	}
}
