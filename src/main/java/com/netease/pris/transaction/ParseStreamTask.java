/*
 * Parses an error reply body with OpdsContentHandler and a CallbackAdapter bound to this task,
 * then replaces the data with the result field. Parsing runs only in failure mode or for code 400;
 * any other reply keeps its stream, though a byte[] reply is still wrapped. On an IOException or
 * XmlException in failure mode, the task is switched to mode 1, code 10012.
 */
package com.netease.pris.transaction;

import com.netease.framework.task.PendingTask;
import com.netease.framework.task.RequestTask;
import com.netease.pris.protocol.OpdsContentHandler;
import com.netease.xml.XmlException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

class ParseStreamTask extends RequestTask {

	/**
	 * Starts null and becomes the data after every parse attempt, even one that threw, so the data
	 * ends as null unless this field was set during parsing.
	 */
	Object result = null;

	public ParseStreamTask(PendingTask owner, Object data, int mode, int code) {
		super(owner, data, mode, code);
	}

	@Override
	public void convertDataToString() {
		// A reply read whole arrives as bytes; it is parsed like a stream (as StreamResponseTask does).
		if (getData() instanceof byte[]) {
			setData(new ByteArrayInputStream((byte[]) getData()));
		}
		if (getData() != null && getData() instanceof InputStream) {
			// Example: a code 400 outside failure mode is parsed too, but a parse error there only
			// clears the data and leaves mode and code as they were.
			if (isFailureMode() || getCode() == 400) {
				try {
					OpdsContentHandler contentHandler = new OpdsContentHandler(
							new CallbackAdapter(this));
					contentHandler.parse((InputStream) getData());
				} catch (IOException ioException) {
					ioException.printStackTrace();
					setData(null);
					if (isFailureMode()) {
						setModeAndCode(1, 10012);
					}
				} catch (XmlException xmlException) {
					xmlException.printStackTrace();
					setData(null);
					if (isFailureMode()) {
						setModeAndCode(1, 10012);
					}
				}
				setData(result);
			}
		}
	}

}
