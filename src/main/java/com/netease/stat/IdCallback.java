package com.netease.stat;

/**
 * Keeps the statistics id (the log server address) across runs.
 */
public interface IdCallback {
	String getId();

	void setId(String id);
}
