/*
 * Checked exception type with no state beyond its serial version.
 */
package com.netease.http.cache;

/**
 * CacheException
 *
 */
public class CacheException extends Exception {
	private static final long serialVersionUID = 1846902134432778797L;
}
