/*
 * Base decoding contract that maps any source object to a result.
 */
package com.netease.codec.transform;

public interface Decoder {
	Object decode(Object source) throws DecodeException;
}
