/*
 * Batches statistics events into one gzip buffer, writes it to timestamped .st files in a
 * per-package directory, and uploads data by HTTP POST. Each instance is a PendingTask whose task
 * type picks the doWork branch. An events task appends a batch and uploads only once the
 * compressed buffer passes its limit. A retry task prunes the saved files and submits a file task
 * for the oldest one; when no file is left it submits an events task instead. A file task's
 * success reaches onSuccess, which calls sendSavedFiles again. A locate task posts the payload to
 * a fixed endpoint; the reply's logserver becomes the upload endpoint and starts a retry. The
 * buffer and its stream are static, shared by all instances under LOCK, so finishBuffer takes
 * whatever any caller appended.
 */
package com.netease.stat.storage;

import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.HttpRequest;
import com.netease.framework.task.PendingTask;
import com.netease.framework.task.TaskListener;
import com.netease.stat.StatisticService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class StatTransaction extends PendingTask implements TaskListener {	

	private static final boolean DEBUG4 = false;
	/**
	 * Task-type codes passed to PendingTask and matched by the switches in doWork and in the
	 * onSuccess and onFailure callbacks.
	 */
	protected static final int MODE_RETRY				=	0x10000;
	protected static final int MODE_LOCATE				=	0x10001;
	protected static final int MODE_FILE				=	0x10002;
	protected static final int MODE_EVENTS				= 	0x10003;
	private static final String TAG = "StatTranscation";
	/**
	 * Created on first use by getDateFormat; its fixed-width digit pattern makes file names sort
	 * in time order.
	 */
	static SimpleDateFormat dateFormat = null;
	/**
	 * Formatted with a package name to give the directory that holds saved .st files.
	 */
	private static final String storagePathFormat = "/data/data/%s/stfiles/";
	/**
	 * Written between consecutive payloads inside one gzip stream, never before the first payload.
	 */
	private static byte[] EVENT_SEPARATOR = "-------848c2a30-8ff6-4e4a-8e77-a2e8a99d3ce2-dfc1a2a6-d7f4-41a4-aec5-e7ec4fc37508".getBytes();
	/**
	 * Compared with the compressed bytes already in buffer; once this is exceeded, an events task
	 * finishes the buffer, saves it and uploads it.
	 */
	private static final int MAX_BUFFER_SIZE = 8192;
	/**
	 * Guards buffer and gzipStream, which belong to the class and not to any one instance.
	 */
	private static Object[] LOCK = new Object[]{};
	private static ByteArrayOutputStream buffer = null;
	private static GZIPOutputStream gzipStream = null;	
	/**
	 * Holds the package name for events, retry and locate tasks. For a file task it holds a file
	 * path, and an events task also stores a path here after saving its buffer.
	 */
	String packageName;
	JSONObject payload;
	LinkedList events;
	/**
	 * Set once an events task has written the buffer to a file, so the protected onFailure hook
	 * can delete that file.
	 */
	boolean fileSaved;
	boolean wifiOnly;
	
	private StatTransaction(int type, String pkgName, JSONObject json,
			LinkedList eventList, boolean savedDisk, boolean wifiOnlyMode) {
		super(type);
		packageName = pkgName;
		payload = json;
		events = eventList;
		fileSaved = savedDisk;
		wifiOnly = wifiOnlyMode;
	}
	
	/**
	 * File-task constructor: the path goes into packageName, and payload and events stay null.
	 */
	private StatTransaction(String filePath, boolean wifiOnlyMode) {
		super(MODE_FILE);
		packageName = filePath;
		wifiOnly = wifiOnlyMode;
	}
	
	protected static StatTransaction newEventTask(String pkgName,
			JSONObject payload, LinkedList events, boolean savedDisk, boolean wifiOnlyMode) {
		return new StatTransaction(MODE_EVENTS, pkgName, payload, events, savedDisk, wifiOnlyMode);
	}
	
	public static StatTransaction newLocateTask(String pkgName,
			JSONObject payload, boolean wifiOnlyMode) {
		return new StatTransaction(MODE_LOCATE, pkgName, payload, null, false, wifiOnlyMode);
	}
	
	protected static StatTransaction newFileTask(String pkgName, boolean wifiOnlyMode) {
		return new StatTransaction(pkgName, wifiOnlyMode);
	}
	
	/**
	 * Writes data to a new file named by the current time to the millisecond plus .st, and returns
	 * its path. Returns null if either argument is null or any step throws.
	 */
	private static String saveToFile(String pkgName, final byte[] data) {
		String path = null;
		if (pkgName != null && data != null) {
			File dir = new File(String.format(storagePathFormat, pkgName));
			try {
				if (!dir.exists()) {
					dir.mkdirs();
				}
				String fileName = getDateFormat().format(Calendar.getInstance().getTime()) + ".st";
				File file = new File(dir, fileName);
				file.createNewFile();
				OutputStream os = new FileOutputStream(file);
				os.write(data);
				os.close();
				path = file.getPath();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
		return path;
	}
	
	/**
	 * A missing file is a no-op; exceptions are swallowed.
	 */
	private static void deleteFile(String filePath) {
		File file = new File(filePath);
		try {
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {			
		}
	}
	
	/**
	 * 添加一批事件到输出缓冲区，并将缓冲区保存为文件
	 * @param pkgName 包名，用于确定保存文件的目录
	 * @param payload 统计信息基本字段
	 * @param events 事件列表
	 */
	public static void addEvents(String pkgName, JSONObject payload, LinkedList events) {
		// Runs even for an empty batch when earlier batches are still buffered, so those get
		// flushed to disk. The empty batch still adds its payload with an empty events array.
		if (buffer != null || events.size() > 0) {			
			appendEvents(payload, events);
			byte[] data = finishBuffer();
			saveToFile(pkgName, data);
		}
	}

	/**
	 * Serializes the payload with its events and writes it into the shared gzip stream, creating
	 * the stream on first use. A null payload adds nothing; an I/O error is printed and the buffer
	 * is kept.
	 */
	private static void appendEvents(JSONObject payload, List events) {		
		if (payload != null) {
			String str = buildPayload(payload, events);
			if (str != null) {
				byte[] data = str.getBytes();
				synchronized (LOCK) {
					try {
						// A fresh stream starts with no separator; each later payload in the same
						// stream is preceded by EVENT_SEPARATOR.
						if (buffer == null || gzipStream == null) {
							buffer = new ByteArrayOutputStream();
							gzipStream = new GZIPOutputStream(buffer);
						} else {
							gzipStream.write(EVENT_SEPARATOR);
						}
						gzipStream.write(data);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * XORs the first min(30, length) bytes in place with 0xd2. A 12-byte array has all 12 bytes
	 * changed; a 100-byte array has only bytes 0 to 29 changed. Applying it twice restores the
	 * input.
	 */
	private static void xorBytes(byte[] data) {
		if (data == null) {
			return;
		}
		int k = 30;
		if (data.length <= k) {
			k = data.length;
		}
		for (int i = 0; i < k; i++) {
			data[i] = (byte)(data[i] ^ 0xd2);
		}
	}

	public static StatTransaction newRetryTask(String pkgName,
			JSONObject payload, LinkedList events, boolean savedDisk, boolean wifiOnlyMode) {
		return new StatTransaction(MODE_RETRY, pkgName, payload, events, savedDisk, wifiOnlyMode);
	}

	/**
	 * Splices an events array into the payload's JSON text just before its last closing brace.
	 * Events are inserted as raw text, so each must already be JSON. Example: payload {"a":1} with
	 * events "1" and "2" gives {"a":1,"events":[1,2]}. With null events the payload text is
	 * returned unchanged.
	 */
	private static String buildPayload(JSONObject payload, List events) {
		StringBuilder sb = new StringBuilder();
		String part1 = payload.toString();
		int lastIndex = part1.lastIndexOf('}');
		if (events != null && lastIndex > 0) {
			sb.append(part1.substring(0, lastIndex)).append(',');
			sb.append('"').append("events").append('"');
			sb.append(':');
			sb.append('[');
			for (String event : (List<String>) events) {
				sb.append(event).append(',');
			}
			// Drops the comma after the last event. With no events the last character is '[',
			// which must stay.
			if (events.size() > 0) {
				sb.deleteCharAt(sb.length() - 1);
			}
			sb.append(']').append('}');
			part1 = sb.toString();
		}
		return part1;
	}

	private static SimpleDateFormat getDateFormat() {
		if (dateFormat == null) {
			dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH);
		}
		return dateFormat;
	}
	
	/**
	 * Returns the file's bytes, or null if the file does not exist or reading throws.
	 */
	private static byte[] readFile(String filePath) {
		try {
			File file = new File(filePath);
			if (file.exists()) {				
				FileInputStream is = new FileInputStream(file);
				byte[] data = new byte[is.available()];
				is.read(data);
				is.close();
				return data;
			}
		} catch (FileNotFoundException fe) {
			fe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Closing the gzip stream writes its trailer, so the returned bytes form a complete gzip
	 * stream. Both fields are reset even after an error, so the next append starts a new stream.
	 * Returns null when nothing was buffered. The XOR runs outside the lock on the local copy.
	 */
	private static byte[] finishBuffer() {
		byte[] data = null;
		synchronized (LOCK) {
			try {
				if (buffer != null && gzipStream != null) {
					gzipStream.close();
					data = buffer.toByteArray();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			gzipStream = null;
			buffer = null;
		}	
		if (data != null) {
			xorBytes(data);			
		}		
		return data;
	}
	
	private static boolean isBufferFull() {
		synchronized (LOCK) {
			return buffer != null && buffer.size() > MAX_BUFFER_SIZE;
		}
	}
	
	/**
	 * Keeps only the ten newest .st files. Names sort by timestamp, so deleting all but the last
	 * ten removes the oldest; with 12 files, indices 0 and 1 are deleted. A non-directory at the
	 * path is deleted.
	 */
	private void pruneOldFiles() {
		File dir = new File(String.format(storagePathFormat, packageName));
		try {
			if (dir.exists()) {
				if (dir.isDirectory()) {
					File f = null;
					String[] fileNames = dir.list(new PendingFileFilter(this));
					if (fileNames.length > 0) {
						Arrays.sort(fileNames);
						for (int i = 0; i < fileNames.length - 10; i++) {
							f = new File(dir, fileNames[i]);
							f.delete();
						}
					}
				} else {
					dir.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Prunes to the ten newest files, then submits a file task for the oldest kept file, with this
	 * task as its listener, and returns. If there are no files, the directory is absent or
	 * anything throws, it submits an events task carrying this task's payload and events instead.
	 */
	private void sendSavedFiles() {
		File dir = new File(String.format(storagePathFormat, packageName));
		try {
			if (dir.exists()) {
				if (dir.isDirectory()) {
					File f = null;
					String[] fileNames = dir.list(new StatFileFilter(this));
					if (fileNames.length > 0) {
						Arrays.sort(fileNames);
						int i = 0;
						// With 13 files, indices 0 to 2 are deleted and i stops at 3, the oldest
						// file kept. With 10 or fewer files nothing is deleted and i stays 0.
						for (; i < fileNames.length - 10; i++) {
							f = new File(dir, fileNames[i]);
							f.delete();
						}
						// send the oldest file that is kept
						StatTransaction task = newFileTask(new File(dir, fileNames[i]).getPath(), wifiOnly);
						task.setListener(this);
						getTaskManager().submit(task);
						return;
					}
				} else {
					dir.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		StatTransaction task = newEventTask(packageName, payload, events, fileSaved, wifiOnly);
		task.setListener(this);
		getTaskManager().submit(task);
	}
	
	/**
	 * Chooses data and an endpoint by task type. An upload happens only when both are non-null,
	 * through notifyResult with a POST of the raw bytes. Otherwise the task reports failure and
	 * leaves the manager.
	 */
	@Override
	public void doWork() {
		String endPoint = null;
		byte[] data = null;
		
		switch (getTaskType()) {			
			case MODE_EVENTS : {
				endPoint = StatisticService.getStatId();
				// An empty batch counts as success with nothing sent.
				if (events == null || events.size() <= 0) {
					notifySuccess(0, events);
					removeFromManager();
					return;
				}
				// With no endpoint yet, the batch is not buffered. data stays null, so the task
				// ends in failure below.
				if (endPoint != null) {
					appendEvents(payload, events);
					// Cleared once buffered, so the same list contents are not appended twice.
					events.clear();
					// Below the limit, the batch just stays buffered and counts as success. Above
					// it, the whole buffer is finished and saved, and packageName now holds the
					// saved path, or null if saving failed.
					if (isBufferFull()) {
						data = finishBuffer();
						fileSaved = true;
						packageName = saveToFile(packageName, data);
					} else {
						notifySuccess(0, events);
						removeFromManager();
						return;
					}
					// When upload is not allowed, the saved file stays on disk for a later retry
					// task.
					if (!StatisticService.isUploadAllowed(wifiOnly)) {
						notifyFailure(0, null);
						removeFromManager();
						return;
					}
				}
				break;
			}
		
			case MODE_RETRY: {
				if (!StatisticService.isUploadAllowed(wifiOnly)) {
					notifyFailure(0, null);
					removeFromManager();
					return;
				}
				sendSavedFiles();
				removeFromManager();
				return;
			}
			
			case MODE_FILE: {
				if (!StatisticService.isUploadAllowed(wifiOnly)) {
					notifyFailure(0, null);
					removeFromManager();
					return;
				}
				// packageName holds the file path here; a file that no longer exists counts as
				// success.
				data = readFile(packageName);
				if (data == null) {
					notifySuccess(0, null);				
					removeFromManager();
					return;
				}				
				endPoint = StatisticService.getStatId();
				break;
			}
			
			case MODE_LOCATE: {
				// The payload goes into the shared buffer, so anything already buffered is sent in
				// the same body.
				pruneOldFiles();
				appendEvents(payload, events);
				data = finishBuffer();
				// A fixed locate endpoint, not the one returned by getStatId.
				endPoint = "http://stats.example:8084/locate";
				break;
			}
		}
		
		if (data != null && endPoint != null) {
			HttpRequest req = new HttpRequest(endPoint, HttpMethod.POST);
			req.setEntity(new ByteArrayEntity(data));
			notifyResult(req);
		} else {
			notifyFailure(0, null);
			removeFromManager();
		}
	}

	/**
	 * Listener callback for tasks this one submitted. An events task's success is reported with
	 * this task's events; a file task's success leads to sendSavedFiles, which submits the next
	 * task.
	 */
	@Override
	public void onSuccess(int httpStatus, int type, int priority, Object result) {
		switch (type) {
			case MODE_EVENTS: {
				notifySuccess(httpStatus, events);
				removeFromManager();    			
				break;
			}
			
			case MODE_FILE: {
				sendSavedFiles();
				break;
			}
		}
	}

	@Override
	protected void onSuccess(int status, Object result) {
		notifyFailure(status, result);
	}

	/**
	 * Any failure of a submitted task ends this task with a failure.
	 */
	@Override
	public void onFailure(int httpStatus, int type, int priority,
			Object originalRequest) {
		notifyFailure(httpStatus, null);
		removeFromManager();
	}

	/**
	 * Acts by task type. A locate task reads the reply, a file task deletes its file, and an
	 * events task deletes the file it saved, if any.
	 */
	@Override
	protected void onFailure(int status, Object result) {
		switch (getTaskType()) {
			case MODE_LOCATE : {
				// Only a String reply with code 200 and a non-empty logserver changes anything; a
				// JSON parse error is printed and ignored.
				if (result != null && result instanceof String) {
					try {
						JSONObject json = new JSONObject((String) result);
						if (200 == json.optInt("code")) {
							String logEndpoint = json.optString("logserver");
							if (logEndpoint != null && logEndpoint.length() > 0) {
								if (!logEndpoint.startsWith("http://") && !logEndpoint.startsWith("https://")) {
									logEndpoint = "http://" + logEndpoint;
								}
								if (!logEndpoint.endsWith("/")) {
									logEndpoint = logEndpoint + "/";
								}
								logEndpoint = logEndpoint + "log";
								StatisticService.setStatId(logEndpoint);
								// The retry task then uploads any saved files through the new
								// endpoint.
								StatTransaction task = newRetryTask(packageName,
										payload, null, false, wifiOnly);
								getTaskManager().submit(task);								
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
			case MODE_FILE: {  		
				deleteFile(packageName);
				break;
			}
			case MODE_EVENTS: {				
				if (fileSaved && packageName != null) {
					deleteFile(packageName);
				}
				break;
			}
		}
		notifySuccess(status, events);
	}	
	
}
