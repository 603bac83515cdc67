/*
 * Encrypts and decrypts strings with AES under a key made from the MD5 of the package name plus
 * the Android id, so stored text decrypts only with that same package and device id. Both
 * directions return null for null input, and any exception is printed and also gives null.
 */
package com.netease.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import android.content.Context;
import android.provider.Settings;

/**
 * The reversible cipher of the stored account passwords: AES under a key made from the package
 * name and the device's Android id, Base64 text.
 */
public class PDEEngine {

	public static String encrypt(Context context, String text) {
		if (text == null)
			return null;
		try {
			return new String(Base64.encode(cipher(context, Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8"))));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String decrypt(Context context, String text) {
		if (text == null)
			return null;
		try {
			return new String(cipher(context, Cipher.DECRYPT_MODE).doFinal(Base64.decode(text.getBytes())), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Cipher cipher(Context context, int mode) throws Exception {
		String seed = context.getPackageName() + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// MD5 yields 16 bytes, so the key is AES-128.
		byte[] key = MessageDigest.getInstance("MD5").digest(seed.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher;
	}
}
