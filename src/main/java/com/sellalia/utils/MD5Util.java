/*
 * Hashes strings with MD5 into lowercase hex and checks a stored hash against the hash of a
 * password.
 */
package com.sellalia.utils;

import java.security.MessageDigest;

/**
 * MD5加密
 */
public class MD5Util {
    private static final String TAG = "MD5Util";

    /**
     *
     * 函数功能说明 : 对字符串进行MD5加密
     *
     */
    public static String toMD5(String plainText) {
        MessageDigest mdm = null;
        try {
            mdm = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            L.d(TAG, "toMD5: ");
            return "";
        }
        char c[] = plainText.toCharArray();
        byte b[] = new byte[c.length];

        for (int i = 0; i < c.length; i++) {
            // Keeps only the low 8 bits of each char, so characters above U+00FF are hashed as
            // truncated bytes.
            b[i] = (byte) c[i];
        }
        b = mdm.digest(b);

        int i;
        StringBuffer buf = new StringBuffer();
        for (int offset = 0; offset < b.length; offset++) {
            i = b[offset];
            // Maps each signed byte into 0..255 and pads it to two digits, e.g. -1 becomes 255 and
            // then "ff", and 10 becomes "0a", giving 32 hex characters in all.
            if (i < 0)
                i += 256;
            if (i < 16)
                buf.append("0");
            buf.append(Integer.toHexString(i));
        }
        return buf.toString();
    }

    /**
     *
     * 函数功能说明 : 验证密码
     *
     */
    public static boolean validatePassword(String md5Password, String password) {
        // Lowercasing the stored hash makes the comparison case-insensitive, since toMD5 emits
        // lowercase.
        if (md5Password.toLowerCase().equals(toMD5(password))) {
            return true;
        } else {
            return false;
        }
    }

}
