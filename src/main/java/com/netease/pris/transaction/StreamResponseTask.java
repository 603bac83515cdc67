/*
 * A request task that parses a stream response and forwards the parse events. convertDataToString
 * wraps InputStream or byte[] data in a stream. It parses that stream with OpdsContentHandler over
 * an AtomTreeBuilder that reports back to this task. The callbacks store results or errors as the
 * task's data and relay each event to listener2 when it is set. A parse exception deletes the
 * cache entry for connection and clears the data.
 */
package com.netease.pris.transaction;

import com.netease.framework.task.PendingTask;
import com.netease.framework.task.RequestTask;
import com.netease.http.cache.CacheEntry;
import com.netease.http.cache.CacheManager;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.AtomError;
import com.netease.pris.protocol.AtomListener;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.protocol.AtomTreeBuilder;
import com.netease.pris.protocol.OpdsContentHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class StreamResponseTask extends RequestTask implements AtomListener {
	AtomListener listener2;
	/**
	 * The cache entry deleted when parsing fails. It has to be set through setConnection before
	 * conversion for that deletion to reach it.
	 */
	CacheEntry connection;

	public StreamResponseTask(PendingTask transaction, Object javaData,
			int startTime, int endTime) {
		super(transaction, javaData, startTime, endTime);
	}

	public StreamResponseTask(Vector optionalTransactions, Object javaData,
			int startTime, int endTime) {
		super(optionalTransactions, javaData, startTime, endTime);
	}

	public void setConnection(CacheEntry connection) {
		this.connection = connection;
	}

	@Override
	public void onEntry(AtomEntry entry) {
		if (listener2 != null) {
			listener2.onEntry(entry);
		}
	}

	@Override
	public void onError(AtomError osMessageError) {
		// The error replaces the data, and mode 1 is set while the current code is kept.
		setData(osMessageError, false);
		if (listener2 != null) {
			listener2.onError(osMessageError);
		}
		setModeAndCode(1, getCode());
	}

	public void setListener(AtomListener listener) {
		listener2 = listener;
	}

	@Override
	public void setTaskManager(AtomResult manager) {
		// Stores the result as the task's data.
		setData(manager, false);
		if (listener2 != null) {
			listener2.setTaskManager(manager);
		}
	}

	@Override
	public void convertDataToString() {
		if (getData() != null) {

			InputStream inputStream = null;
			if (getData() instanceof InputStream) {
				inputStream = (InputStream) getData();
			} else if (getData() instanceof byte[]) {
				inputStream = new ByteArrayInputStream((byte[]) getData());
			}

			// Parsing happens only in failure mode or for code 400. In every other case the data
			// stays as given.
			if (inputStream != null
					&& (isFailureMode() || getCode() == 400)) {
				try {
					OpdsContentHandler parser = new OpdsContentHandler(
							new AtomTreeBuilder(this));
					parser.parse(inputStream);
				} catch (IOException e) {
					e.printStackTrace();
					CacheManager.deleteEntry(connection);
					setData(null);
					if (isFailureMode()) {
						// Only a task in failure mode gets code 10012. A task with code 400 just
						// loses its data.
						setModeAndCode(1, 10012);
					}
				} catch (Exception e) {
					e.printStackTrace();
					CacheManager.deleteEntry(connection);
					setData(null);
					if (isFailureMode()) {
						setModeAndCode(1, 10012);
					}
				}
			}
		}
	}

	@Override
	public void onResultUpdated(AtomResult result) {
		if (listener2 != null) {
			listener2.onResultUpdated(result);
		}
	}

}
