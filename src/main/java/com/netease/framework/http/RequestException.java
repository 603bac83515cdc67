/*
 * Checked exception with no fields or message of its own.
 */
package com.netease.framework.http;

public class RequestException extends Exception {
	private static final long serialVersionUID = -7532701838287654753L;
}
