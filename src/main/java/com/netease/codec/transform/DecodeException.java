/*
 * Checked exception thrown by Decoder.decode, carrying only a message.
 */
package com.netease.codec.transform;

public class DecodeException extends Exception {
	public DecodeException(String message) {
		super(message);
	}

}
