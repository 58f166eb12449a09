/*
 * Hashes a string with MD5 and builds the hex text of the 16-byte digest one byte at a time.
 */
package com.evrovan.kan.util;

import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /**
     * Returns 32 lowercase hex characters, with each byte zero-padded (0x0a becomes "0a"). Returns
     * null if MD5 is unavailable. Bytes come from the platform default charset.
     */
    public static String md5(String string) {
        String md5 = null;
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            md.update(string.getBytes());
            byte[] bytes = md.digest();
            StringBuffer buffer = new StringBuffer("");
            int i;
            // Walks the digest in order, so each byte becomes the next two characters; a digest
            // that starts with 0xff, 0x0a begins "ff0a".
            for (int offset = 0; offset < bytes.length; offset++) {
                // Java bytes are signed, so adding 256 maps -1 to 255 before hex formatting.
                i = bytes[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buffer.append("0");
                buffer.append(Integer.toHexString(i));
            }
            md5 = buffer.toString();
        } catch (NoSuchAlgorithmException e) {
        }

        return md5;
    }
}
