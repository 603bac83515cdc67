/*
 * Decoder variant that maps one byte array directly to another.
 */
package com.netease.codec.transform;

public interface BytesDecoder extends Decoder {
	byte[] decodeBytes(byte[] source);
}
