/*
 * RequestTask whose convertDataToString, in failure mode, parses the data as OPDS through
 * ParseCallback and replaces it with the file path taken from the r node.
 */
package com.netease.pris.transaction;

import com.netease.framework.task.PendingTask;
import com.netease.framework.task.RequestTask;
import com.netease.pris.protocol.OpdsContentHandler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

public class StreamParseTransaction2 extends RequestTask {
	/**
	 * Written by ParseCallback during parsing; it stays null when no r node is found.
	 */
	String filePath;
	final UserTransaction host;

	public StreamParseTransaction2(UserTransaction host, PendingTask parent, Object input, int successTarget,
			int failureTarget) {
		super(parent, input, successTarget, failureTarget);
		this.host = host;
	}

	public StreamParseTransaction2(UserTransaction host, Vector inputs, Object input, int successTarget,
			int failureTarget) {
		super(inputs, input, successTarget, failureTarget);
		this.host = host;
	}

	@Override
	public void convertDataToString() {
		Object fileData = getData();
		if (isFailureMode() && fileData != null) {
			InputStream iStream = null;
			// Data of any other type is left unchanged.
			if (fileData instanceof InputStream)
				iStream = (InputStream)fileData;
			else if (fileData instanceof byte[])
				iStream = new ByteArrayInputStream((byte[])fileData);
			try {
				if (iStream != null) {
					ParseCallback callback = new ParseCallback(this);
					new OpdsContentHandler(callback).parseStream(iStream);
					setData(filePath);
				}
			} catch (Exception e) {
				e.printStackTrace();
				setData(null);
				// A parse error clears the data and sets mode and code to 1 and 0.
				setModeAndCode(1, 0);
			}
		}
	}
}
