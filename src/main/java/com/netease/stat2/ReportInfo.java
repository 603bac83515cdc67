package com.netease.stat2;

import java.util.Map;

/**
 * The fields of a statistics report: who, on what device and client, did what.
 */
public interface ReportInfo {
	String getAccount();

	String getClient();

	String getVersion();

	String getUserId();

	String getMobile();

	String getOs();

	String getOsVersion();

	String getUpdateVer();

	String getAction();

	String getProduct();

	/** The non-empty fields keyed by request parameter name. */
	Map toMap();
}
