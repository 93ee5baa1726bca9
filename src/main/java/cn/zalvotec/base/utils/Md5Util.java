/*
 * Hashes UTF-8 text with MD5 and returns 32 lower-case hex characters.
 */
package cn.zalvotec.base.utils;

import java.security.MessageDigest;

public class Md5Util {
    /**
     * The lower-case hex MD5 of the UTF-8 text; "" for null.
     */
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                // Masking with 0xff keeps negative bytes from sign-extending: byte -1 prints as
                // "ff" instead of "ffffffff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
