/*
 * Base encoding contract that maps any source object to a result.
 */
package com.netease.codec.transform;

public interface Encoder {
	Object encode(Object source) throws EncodeException;
}
