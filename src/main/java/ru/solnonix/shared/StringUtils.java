/*
 * Turns a string into the lowercase hexadecimal form of the MD5 digest of its UTF-8 bytes, using
 * bytesToHexString for the encoding.
 */
package ru.solnonix.shared;

import java.security.MessageDigest;

public final class StringUtils {

    /**
     * Возвращает MD5 hash строки в виде токена

     * @param value	- строка, для которой должен быть получен хэш
     */
    public static String getHashFromString(String value) {
    	String s = null;
    	// Null or empty input returns null, and any digest or encoding failure is swallowed, also
    	// leaving null.
    	if (value != null && value.length() != 0) {
	    	try {
	            MessageDigest hashEngine = MessageDigest.getInstance("MD5");
	            byte[] bytes = value.getBytes("UTF-8");
	            hashEngine.update(bytes, 0, bytes.length);
	            s = bytesToHexString(hashEngine.digest());
	        } catch (Exception e) { /* ignore */ }
    	}
        return s;
	}

    public static String bytesToHexString(byte[] data) {
    	String s;
    	// Null or empty input gives null rather than an empty string.
    	if (data == null || data.length == 0) {
    		s = null;
    	} else {	
	        StringBuilder buffer = new StringBuilder();
	        for (byte aData : data) {
	            // Each byte yields two digits, high nibble first; for byte 0xA3 the first pass
	            // gives 10, appended as 'a', and the second gives 3.
	            for (int halfIndex = 0, halfbyte = (aData >>> 4) & 0x0F; ; halfbyte = aData & 0x0F, ++halfIndex) {
	                if (halfbyte >= 0 && halfbyte <= 9) buffer.append((char) ('0' + halfbyte));
	                else buffer.append((char) ('a' + (halfbyte - 10)));
	                if (halfIndex >= 1) break;
	            }
	        }
	        s = buffer.toString();
    	}
        return s;
    }

}
