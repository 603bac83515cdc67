/*
 * Encoder variant that maps one byte array directly to another.
 */
package com.netease.codec.transform;

public interface BytesEncoder extends Encoder {
	byte[] encodeBytes(byte[] source);
}
