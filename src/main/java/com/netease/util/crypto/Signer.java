package com.netease.util.crypto;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.netease.util.Base64;

/**
 * The OAuth HMAC-SHA1 signer: sign(text) is the Base64 of the HMAC-SHA1 of the text's UTF-8
 * bytes under the key.
 */
public class Signer {
	private byte[] key;

	public void setKey(byte[] key) {
		this.key = key;
	}

	public String sign(String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key, "HmacSHA1"));
			return new String(Base64.encode(mac.doFinal(text.getBytes("UTF-8"))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
