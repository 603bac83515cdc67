/*
 * Encodes bytes into standard Base64 text (A to Z, a to z, 0 to 9, '+', '/', with '=' padding) and
 * decodes it back. ALPHABET maps a 6-bit value to its character, with '=' at index 64.
 * DECODE_TABLE, filled once in the static block, maps an ASCII character back to its value.
 * Decoding first drops every byte outside the alphabet and '=', then reads groups of four, and any
 * malformed group makes the result empty. The class keeps no state between calls.
 */
package com.netease.util;

import java.io.ByteArrayOutputStream;

public class Base64 {
	
	/**
	 * Not used by decode, which builds its own buffer per call. toByteArray hands back a copy.
	 */
	static ByteArrayOutputStream decodeBuffer = null;
    /**
     * Index 64 is the padding character '=', so ALPHABET[64] both pads encoder output and marks
     * unread group slots in decode.
     */
    private static final byte[] ALPHABET = new byte[] {
        (byte) 'A', (byte) 'B', (byte) 'C', (byte) 'D',
        (byte) 'E', (byte) 'F', (byte) 'G', (byte) 'H',
        (byte) 'I', (byte) 'J', (byte) 'K', (byte) 'L',
        (byte) 'M', (byte) 'N', (byte) 'O', (byte) 'P',
        (byte) 'Q', (byte) 'R', (byte) 'S', (byte) 'T',
        (byte) 'U', (byte) 'V', (byte) 'W', (byte) 'X',
        (byte) 'Y', (byte) 'Z', (byte) 'a', (byte) 'b',
        (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f',
        (byte) 'g', (byte) 'h', (byte) 'i', (byte) 'j',
        (byte) 'k', (byte) 'l', (byte) 'm', (byte) 'n', 
        (byte) 'o', (byte) 'p', (byte) 'q', (byte) 'r',
        (byte) 's', (byte) 't', (byte) 'u', (byte) 'v',
        (byte) 'w', (byte) 'x', (byte) 'y', (byte) 'z',
        (byte) '0', (byte) '1', (byte) '2', (byte) '3',
        (byte) '4', (byte) '5', (byte) '6', (byte) '7',
        (byte) '8', (byte) '9', (byte) '+', (byte) '/', (byte) '='
    };

    /**
     * Indexed by ASCII code: -1 marks bytes that are not Base64, letters and digits get 0 to 61,
     * '+' gets 62, '/' gets 63 and '=' gets 64.
     */
    private static final byte[] DECODE_TABLE = new byte[128];

    static {
        for (int i = 0; i < 128; ++i) {
            DECODE_TABLE[i] = (byte) -1;
        }

        // Example: 'C' maps to 2, 'c' to 2 + 26 = 28, and '5' to 5 + 52 = 57.
        for (int i = 'A'; i <= 'Z'; ++i) {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }

        for (int i = 'a'; i <= 'z'; ++i) {
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }

        for (int i = '0'; i <= '9'; ++i) {
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        }

        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;
        DECODE_TABLE['='] = 64;
    }
    
    /**
     * 仅仅支持基本字符，而不是全部校验。
     * @param c
     * @return true 合法字符
     */
    private static boolean isBase64Char(byte c) {
    	// 61 is the ASCII code of '=', so padding counts as valid. Negative bytes, which come from
    	// non-ASCII text, fail the range test below instead of indexing the table.
    	if (c == 61){
    		return true;
    	}
        else if ((c >= 0) && (c < 128)) {
            return DECODE_TABLE[c] != -1;
        }
        else {
            return false;
        }
    }
    
    public static byte[] decodeString(String encodedData){
    	// Null and empty strings yield an empty array. getBytes uses the platform charset, but
    	// filterValid drops any non-ASCII byte that this produces.
    	if(encodedData == null || encodedData.length() == 0){
    		return new byte[0];
    	}
    	return decode(encodedData.getBytes());
    }
    
    public static byte[] encode(byte[] unencoded) {
        // Output is 4 * ceil(n / 3) bytes. For n = 5, the remainder is 2, so the size is 4 * (1 +
        // 1) = 8 characters, the last of them '='.
        int bytesLeftAfterLoop = unencoded.length % 3;
        byte[] encoded;
        if (bytesLeftAfterLoop == 0) {
        	encoded = new byte[4*unencoded.length / 3];
        }
        else {
        	encoded = new byte[4*(unencoded.length / 3 + 1)];
        }
        int bytesLoopedOver = unencoded.length - bytesLeftAfterLoop;
        
        // Each full 3-byte group becomes four 6-bit indexes. For "Man" (77, 97, 110) they are 19,
        // 22, 5 and 46, giving "TWFu". The & 0xff removes sign extension so that negative bytes
        // shift correctly.
        for (int i = 0, j = 0; i < bytesLoopedOver; i += 3, j += 4) {
            int byte0 = unencoded[i] & 0xff;
            int byte1 = unencoded[i + 1] & 0xff;
            int byte2 = unencoded[i + 2] & 0xff;

            encoded[j] = ALPHABET[(byte0 >>> 2) & 0x3f];
            encoded[j + 1] = ALPHABET[(byte0 << 4 | byte1 >>> 4) & 0x3f];
            encoded[j + 2] = ALPHABET[(byte1 << 2 | byte2 >>> 6) & 0x3f];
            encoded[j + 3] = ALPHABET[byte2 & 0x3f];
        }
        // The tail group fills the last four slots. One leftover byte gives two characters plus
        // "==", and two leftover bytes give three characters plus one '='.
        switch (bytesLeftAfterLoop) {
        case 1: 
        	{
            int byte0 = unencoded[unencoded.length - 1] & 0xff;
            encoded[encoded.length - 4] = ALPHABET[(byte0 >>> 2) & 0x3f];
            encoded[encoded.length - 3] = ALPHABET[(byte0 << 4) & 0x3f];
            encoded[encoded.length - 2] = ALPHABET[64];
            encoded[encoded.length - 1] = ALPHABET[64];
    		}
            break;
        case 2:
        	{
            int byte0 = unencoded[unencoded.length - 2] & 0xff;
            int byte1 = unencoded[unencoded.length - 1] & 0xff;
            encoded[encoded.length - 4] = ALPHABET[(byte0 >>> 2) & 0x3f];
            encoded[encoded.length - 3] = ALPHABET[(byte0 << 4 | byte1 >>> 4) & 0x3f];
            encoded[encoded.length - 2] = ALPHABET[(byte1 << 2) & 0x3f];
            encoded[encoded.length - 1] = ALPHABET[64];
        	}
            break;
        }
        return encoded;
    }
    
    /**
     * Works like encode but treats only the first length bytes of unencoded as input, so length
     * must not exceed the array's length.
     */
    public static byte[] encodeWithLength(byte[] unencoded, int length) {
        int bytesLeftAfterLoop = length % 3;
        byte[] encoded;
        if (bytesLeftAfterLoop == 0) {
        	encoded = new byte[4*length / 3];
        }
        else {
        	encoded = new byte[4*(length / 3 + 1)];
        }
        int bytesLoopedOver = length - bytesLeftAfterLoop;
        
        for (int i = 0, j = 0; i < bytesLoopedOver; i += 3, j += 4) {
            int byte0 = unencoded[i] & 0xff;
            int byte1 = unencoded[i + 1] & 0xff;
            int byte2 = unencoded[i + 2] & 0xff;

            encoded[j] = ALPHABET[(byte0 >>> 2) & 0x3f];
            encoded[j + 1] = ALPHABET[(byte0 << 4 | byte1 >>> 4) & 0x3f];
            encoded[j + 2] = ALPHABET[(byte1 << 2 | byte2 >>> 6) & 0x3f];
            encoded[j + 3] = ALPHABET[byte2 & 0x3f];
        }
        switch (bytesLeftAfterLoop) {
        case 1: 
        	{
            int byte0 = unencoded[length - 1] & 0xff;
            encoded[encoded.length - 4] = ALPHABET[(byte0 >>> 2) & 0x3f];
            encoded[encoded.length - 3] = ALPHABET[(byte0 << 4) & 0x3f];
            encoded[encoded.length - 2] = ALPHABET[64];
            encoded[encoded.length - 1] = ALPHABET[64];
    		}
            break;
        case 2:
        	{
            int byte0 = unencoded[length - 2] & 0xff;
            int byte1 = unencoded[length - 1] & 0xff;
            encoded[encoded.length - 4] = ALPHABET[(byte0 >>> 2) & 0x3f];
            encoded[encoded.length - 3] = ALPHABET[(byte0 << 4 | byte1 >>> 4) & 0x3f];
            encoded[encoded.length - 2] = ALPHABET[(byte1 << 2) & 0x3f];
            encoded[encoded.length - 1] = ALPHABET[64];
        	}
            break;
        }
        return encoded;
    }
    
    public static byte[] decode(byte[] encoded) {
    	
    	ByteArrayOutputStream decodeBuffer = new ByteArrayOutputStream();
        if ((encoded == null) || (encoded.length == 0)) {
            return new byte[0];
        }
        
        int remainder = encoded.length % 4;        
        
        // Stripping invalid bytes first means line breaks or spaces never split a group. '=' is
        // kept, so padding still marks where a group ends.
        encoded = filterValid(encoded);
        byte c1=0, c2=0, c3=0, c4=0;
        int index = 0;
	    while (index < encoded.length) {
	    	// Reset to '=' so that slots past the end of the data read as padding: a final group
	    	// of two characters such as "TQ" decodes like "TQ==".
	    	c1 = c2 = c3 = c4 = ALPHABET[64];
		    if (index < encoded.length){
		    	c1 = encoded[index ++];
		        if (!isBase64Char(c1)){
		        	return new byte[0];
		        }
		    }
	
		    if (index < encoded.length){
		    	c2 = encoded[index ++];
		        if (!isBase64Char(c2)){
		        	return new byte[0];
		        }
		    }
	
		    if (index < encoded.length){
		    	c3 = encoded[index ++];
		        if (!isBase64Char(c3)){
		        	return new byte[0];
		        }
		    }
	
		    if (index < encoded.length){
		        c4 = encoded[index ++];
		        if (!isBase64Char(c4)){
		        	return new byte[0];
		        }
		    }
		    // A group needs at least two real characters, and padding in the third slot must also
		    // fill the fourth. Any other pattern, including a lone trailing character, empties the
		    // whole result.
		    if (c1 == ALPHABET[64] || c2 == ALPHABET[64]){
		    	return new byte[0];
		     }
		    if (c3 == ALPHABET[64] && c4 != ALPHABET[64]){
		        return new byte[0];
		     }

		    // Two characters carry 12 bits, enough for one output byte; the leftover low bits of
		    // the second value are dropped.
		    if (c3 == ALPHABET[64]) {
		        byte b1 = DECODE_TABLE[c1];
		        byte b2 = DECODE_TABLE[c2];
	
		        decodeBuffer.write((byte) (b1 << 2 | b2 >> 4));
	
		    } 
		    else if (c4 == ALPHABET[64]) {
		        byte b1 = DECODE_TABLE[c1];
		        byte b2 = DECODE_TABLE[c2];
		        byte b3 = DECODE_TABLE[c3];
	
		        decodeBuffer.write((byte) (b1 << 2 | b2 >> 4));
		        decodeBuffer.write((byte) (b2 << 4 | b3 >> 2));
		    } 
		    else {
		        byte b1 = DECODE_TABLE[c1];
		        byte b2 = DECODE_TABLE[c2];
		        byte b3 = DECODE_TABLE[c3];
		        byte b4 = DECODE_TABLE[c4];
	
		        decodeBuffer.write((byte) (b1 << 2 | b2 >> 4));
		        decodeBuffer.write((byte) (b2 << 4 | b3 >> 2));
		        decodeBuffer.write((byte) (b3 << 6 | b4));
		    }
		}
	    return decodeBuffer.toByteArray();
    }
    
    /**
     * Copies the bytes that isBase64Char accepts, in order, into an array sized to exactly that
     * count. An all-invalid input gives an empty array, which makes decode return an empty result.
     */
    private static byte[] filterValid(byte[] encoded){
    	int count = 0;
    	byte[] temp = new byte[encoded.length];
    	for(int index = 0; index < encoded.length; index ++){
    		if(isBase64Char(encoded[index])){
    			temp[count] = encoded[index];
    			count ++;
    		}
    	}
		byte[] copy = new byte[count];
		System.arraycopy(temp, 0, copy, 0, count);
    	return copy;
    }
}
