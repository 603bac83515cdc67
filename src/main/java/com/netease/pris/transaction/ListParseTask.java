/*
 * Replaces a byte[] or InputStream reply with a LinkedList of the values ListCollector gathers
 * while OpdsContentHandler parses it. When the data is null or of another type, or the parse
 * throws, the data is left as it was and setModeAndCode(1, 0) runs instead.
 */
package com.netease.pris.transaction;

import com.netease.framework.task.PendingTask;
import com.netease.framework.task.RequestTask;
import com.netease.pris.protocol.OpdsContentHandler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.LinkedList;

class ListParseTask extends RequestTask {

	public ListParseTask(PendingTask owner, Object data, int mode, int code) {
		super(owner, data, mode, code);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void convertDataToString() {
		if (getData() != null) {
			InputStream is = null;
			if (getData() instanceof byte[]) {
				byte[] bytes = (byte[]) getData();
				is = new ByteArrayInputStream(bytes);
			} else if (getData() instanceof InputStream) {
				is = (InputStream) getData();
			}
			if (is != null) {
				LinkedList results = new LinkedList();
				try {
					OpdsContentHandler contentHandler = new OpdsContentHandler(
							new ListCollector(this, results));
					contentHandler.parse(is);
					// The early return skips the mode change below; input with no matching nodes
					// still yields an empty list here.
					setData(results);
					return;
				} catch (Exception e) {
				}
			}
		}
		// Reached for null data, any type other than byte[] or InputStream, or a parse exception,
		// which the empty catch swallows.
		setModeAndCode(1, 0);
	}
}
