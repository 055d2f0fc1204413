package com.sellalia.utils;

import android.util.Base64;

/**
 * Description: base64加密工具类
 */

public class Base64Util {

    private Base64Util() {
    }


    /**
     * base64解密
     *
     * @param string 目标字符串
     * @return 解密后的字符串
     */
    public static String decode(String string) {
        // Bytes become text in the platform default charset. Input that is not valid Base64
        // throws, and AccountTool catches that.
        byte[] decodedBytes = Base64.decode(string.getBytes(), Base64.DEFAULT);
        return new String(decodedBytes);
    }


    /**
     * base64加密
     *
     * @param string 目标字符串
     * @return 加密后的字符串
     */
    public static String encode(String string) {
        // DEFAULT appends line breaks, including a trailing newline, which callers trim before
        // comparing.
        return Base64.encodeToString(string.getBytes(), Base64.DEFAULT);
    }

}
