/*
 * Checked exception thrown by Encoder.encode, carrying only a message.
 */
package com.netease.codec.transform;

public class EncodeException extends Exception {
	public EncodeException(String message) {
		super(message);
	}

}
