/*
 * Holds two string keys and one long constant for the offline package.
 */
package com.netease.pris.offline;

public class OfflineConstants {

	public final static String EXTRA_RESULT = "extra_result";

	public final static String EXTRA_STATUS = "extra_status";

	public final static long CACHE_LIMIT_BYTES = 3145728L;
}
