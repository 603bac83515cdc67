/*
 * String helpers: md5 yields a 32-digit lowercase hex digest, and encode/decode pass string bytes
 * through CipherCodec and back.
 */
package com.netease.pris.util;

import com.netease.security.cipher.CipherCodec;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Codec {

    public static String md5(String source) {
        String md5String;
        try {
            String tempString = source;
            // When characters 15 to 34 equal the marker text, only the part from index 39 onward
            // is hashed, so two marked inputs that differ only before index 39 get the same
            // digest.
            if(source.length() > 40 && source.charAt(15) == '.' &&
                    ".imgs.example/image?".equals(source.substring(15, 35))) {
                tempString = source.substring(39);
            }
            md5String = new BigInteger(1, MessageDigest.getInstance("MD5").digest(tempString.getBytes()))
                    .toString(16);
            // BigInteger drops leading zero digits, so a digest whose first byte is 0x0a prints 31
            // digits and gets one '0' prepended here.
            while(md5String.length() < 32) {
                md5String = "0" + md5String;
            }
        } catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
            md5String = null;
        }

        return md5String;
    }

    public static String decode(String str){
        return (str==null)?null:new String( CipherCodec.decode(str.getBytes()));
    }
    public static String encode(String str){
        return (str==null)?null:new String( CipherCodec.encode(str.getBytes()));
    }
}
