/*
 * IOException carrying a retryable flag, false unless the boolean constructor sets it.
 */
package com.netease.cache2;

import java.io.IOException;

public class StoreException extends IOException {
	public StoreException() {
		super();
	}
	public StoreException(boolean r) {
		retryable = r;
	}
	private static final long serialVersionUID = 226859461189549805L; 
	boolean retryable; 
	public boolean isRetryable() {
		return retryable;
	}
}
