/*
 * Writes each log line to android.util.Log and also appends it to a file named for the day, e.g.
 * "20240101.log" in the log directory. write keeps that day's file open in static state and
 * reopens it when the day changes. isLogAvailable zips every .log file there into one archive.
 * Both methods are synchronized on the class, so writes and zipping do not interleave, and the
 * shared date formats are never used by two threads at once.
 */
package com.netease.logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import android.os.Environment;
import android.util.Log;

import com.netease.cache.PrisConfig;

/**
 * The app's log: each line goes to android.util.Log and is appended to a daily file in the log
 * directory; isLogAvailable zips those files for the feedback upload.
 */
public class Logger {
	private static final String DEFAULT_TAG = "PRIS";
	private static final String LOG_SUFFIX = ".log";
	/**
	 * The day string names the file and decides when the writer is reopened.
	 */
	private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyyMMdd", Locale.US);
	private static final SimpleDateFormat TIME = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
	/** The open file of the day (outDay). */
	private static Writer out;
	/**
	 * The day of the open writer. A different day closes it and opens the new day's file.
	 */
	private static String outDay;

	/**
	 * Every one of these forwards to write with its level. The forms without a tag use "PRIS".
	 */
	public static void d(String tag, String msg) { write(Log.DEBUG, tag, msg); }
	public static void debug(String tag, String msg) { write(Log.DEBUG, tag, msg); }
	public static void debug(String msg) { write(Log.DEBUG, DEFAULT_TAG, msg); }
	public static void verbose(String tag, String msg) { write(Log.VERBOSE, tag, msg); }
	public static void i(String tag, String msg) { write(Log.INFO, tag, msg); }
	public static void info(String tag, String msg) { write(Log.INFO, tag, msg); }
	public static void log(String tag, String msg) { write(Log.INFO, tag, msg); }
	public static void log(String msg) { write(Log.INFO, DEFAULT_TAG, msg); }
	public static void warn(String tag, String msg) { write(Log.WARN, tag, msg); }
	public static void e(String tag, String msg) { write(Log.ERROR, tag, msg); }
	public static void error(String tag, String msg) { write(Log.ERROR, tag, msg); }
	public static void logError(String tag, String msg) { write(Log.ERROR, tag, msg); }

	public static String getLogDirectory() {
		return Environment.getExternalStorageDirectory() + "/" + PrisConfig.APP_NAME + "/log/";
	}

	public static File getLogFile(String name) {
		return new File(getLogDirectory(), name);
	}

	/** Zips the log files into name in the log directory; true if there were any. */
	public static synchronized boolean isLogAvailable(String name) {
		// Only names ending in ".log" are taken, one zip entry per file.
		File[] logs = new File(getLogDirectory()).listFiles(new FilenameFilter() {
			public boolean accept(File dir, String file) {
				return file.endsWith(LOG_SUFFIX);
			}
		});
		// Null means the directory is missing or cannot be read, and then no zip is written.
		if (logs == null || logs.length == 0)
			return false;
		byte[] buf = new byte[4096];
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(getLogFile(name)));
			try {
				for (File log : logs) {
					out.putNextEntry(new ZipEntry(log.getName()));
					InputStream in = new FileInputStream(log);
					try {
						// A read of 0 or -1 ends the copy of that file.
						for (int n; (n = in.read(buf)) > 0;)
							out.write(buf, 0, n);
					} finally {
						in.close();
					}
					out.closeEntry();
				}
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			// A failed zip gives false even when log files exist.
			return false;
		}
	}

	private static synchronized void write(int level, String tag, String msg) {
		// valueOf turns a null message into "null" before it reaches the system log.
		Log.println(level, tag, String.valueOf(msg));
		Date now = new Date();
		String day = DAY.format(now);
		try {
			if (out == null || !day.equals(outDay)) {
				if (out != null)
					out.close();
				out = null;
				File dir = new File(getLogDirectory());
				// If the directory cannot be made, the line goes to the system log only, and out
				// stays null so the next call tries again.
				if (!dir.isDirectory() && !dir.mkdirs())
					return;
				// Opened in append mode, so a restart on the same day adds to that day's file.
				out = new FileWriter(new File(dir, day + LOG_SUFFIX), true);
				outDay = day;
			}
			// The level letter comes from Log's constants, e.g. INFO (4) minus VERBOSE (2) gives
			// index 2, 'I'.
			out.write(TIME.format(now) + " " + "VDIWE".charAt(Math.max(0, level - Log.VERBOSE)) + "/" + tag + ": " + msg + "\n");
			// Flushed every line, so the file is whole even if the process dies.
			out.flush();
		} catch (IOException e) {
			// the file copy is best effort; android.util.Log has the line
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
			// A null writer makes the next call reopen the day's file.
			out = null;
		}
	}
}
