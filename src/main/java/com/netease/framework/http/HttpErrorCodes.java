package com.netease.framework.http;

/**
 * Error codes 6000–6004 and status codes 7000–7002 sit below the RANGE_ values 8000, 9000 and
 * 10000.
 */
public class HttpErrorCodes {
	public static final int ERROR_NETWORK = 6000;
	public static final int ERROR_FILE = 6001;
	public static final int ERROR_TIMEOUT = 6002;
	public static final int ERROR_SERVER = 6003;
	public static final int ERROR_CANCEL = 6004;
	public static final int STATUS_START = 7000;
	public static final int STATUS_PROGRESS = 7001;
	public static final int STATUS_DONE = 7002;
	public static final int RANGE_HTTP = 8000;
	public static final int RANGE_LOCAL = 9000;
	public static final int RANGE_CLIENT = 10000;
}
