/*
 * Asks the server for the names tied to a user number and reports them as a list of strings.
 */
package com.netease.pris.push.socket.transaction;

import com.netease.framework.task.PendingTask;
import com.netease.pris.push.link.LinkFrame;
import com.netease.pris.push.link.PacketBody;
import com.netease.pris.push.link.PushPacketFactory;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class NameListTransaction extends PendingTask {

	
	protected NameListTransaction(int id) {
		super(id);
	}
	private long userNumber;

	public static NameListTransaction create(long number) {
		NameListTransaction messageTransaction = new NameListTransaction(1008);
		messageTransaction.userNumber = number;
		return messageTransaction;
	}

	@Override
	protected void onSuccess(int id, Object value) {
		
	}

	@Override
	protected void onFailure(int id, Object error) {
		// The reply frame arrives here. The string at index 3 of each body is collected.
		LinkFrame frame = (LinkFrame) error;
		List names = new ArrayList();
		try {
			List bodies = frame.getBodies();
			for(int i = 0;i<bodies.size();i++) {
			PacketBody packetBody = (PacketBody) bodies.get(i);
			String name = null;
			// A body whose string cannot be decoded is skipped and does not end the parse.
			try {
				name = packetBody.getString(3);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if(name !=null)
				names.add(name);
			
		}
		} catch (EOFException e) {
			e.printStackTrace();
		}
		// Success is reported with code 1003, even when the list is empty.
		notifySuccess(1003, names);
	}

	@Override
	public void doWork() {		
		PushPacketFactory factory = PushPacketFactory.getInstance();
		Object result = factory.buildUidPacket(userNumber);
		notifyResult(result);
	}
}
