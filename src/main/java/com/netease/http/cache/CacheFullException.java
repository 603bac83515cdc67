/*
 * Checked exception raised by CacheManager when storage space runs too low.
 */
package com.netease.http.cache;

/**
 * CacheFullException
 *
 */
public class CacheFullException extends Exception {
	private static final long serialVersionUID = -9107757432167717974L;
}
