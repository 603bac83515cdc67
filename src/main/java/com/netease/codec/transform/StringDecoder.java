/*
 * Decoder variant that also offers a direct string-to-string decode.
 */
package com.netease.codec.transform;

public interface StringDecoder extends Decoder {
	String decodeString(String str);
}
