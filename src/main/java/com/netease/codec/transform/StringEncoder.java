/*
 * Encoder variant that also offers a direct string-to-string encode.
 */
package com.netease.codec.transform;

public interface StringEncoder extends Encoder {
	String encodeString(String str);
}
