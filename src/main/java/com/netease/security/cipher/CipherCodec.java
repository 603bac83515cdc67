package com.netease.security.cipher;

import com.netease.util.Base64;

/**
 * The transfer codec behind pris.util.Codec: Base64, as HTTP Basic auth needs.
 */
public class CipherCodec {

	public static byte[] encode(byte[] data) {
		return Base64.encode(data);
	}

	public static byte[] decode(byte[] data) {
		return Base64.decode(data);
	}
}
