package com.sellalia.common.net;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * 包体加解密：以16字节密钥生成RC4密钥流逐字节异或，加密与解密相同，长度不变。
 * 行情包使用固定的DEFAULT_KEY；交易握手[146,0]使用sessionKey，之后双方以makeKey
 * 用各自发出的随机串依次派生会话密钥。
 */
public final class CDataEncrypt {

    /** 行情包的密钥 */
    public static final byte[] DEFAULT_KEY = {
            0x51, 0x4C, 0x2D, 0x48, 0x51, 0x2D, 0x4B, 0x45, 0x59, 0x2D, 0x30, 0x31, 0x7A, 0x33, 0x6E, 0x19};

    /** 交易握手包的密钥 */
    public static final byte[] sessionKey = {
            0x54, 0x52, 0x41, 0x44, 0x45, 0x2D, 0x48, 0x53, 0x2D, 0x4B, 0x45, 0x59, 0x21, 0x5A, 0x2C, 0x07};

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String USER_STR_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private CDataEncrypt() {
    }

    /**
     * 加密src中的len字节写入dst，返回写入的字节数；dst容量不足返回-1
     */
    public static int encrypt(byte[] src, int srcOffset, int len, byte[] dst, int dstOffset, long dstSize, byte[] key) {
        if (len < 0 || len > dstSize) {
            return -1;
        }
        byte[] s = schedule(key);
        int i = 0;
        int j = 0;
        for (int n = 0; n < len; n++) {
            i = (i + 1) & 0xFF;
            j = (j + (s[i] & 0xFF)) & 0xFF;
            byte t = s[i];
            s[i] = s[j];
            s[j] = t;
            dst[dstOffset + n] = (byte) (src[srcOffset + n] ^ s[((s[i] & 0xFF) + (s[j] & 0xFF)) & 0xFF]);
        }
        return len;
    }

    public static int decrypt(byte[] src, int srcOffset, int len, byte[] dst, int dstOffset, long dstSize, byte[] key) {
        return encrypt(src, srcOffset, len, dst, dstOffset, dstSize, key);
    }

    private static byte[] schedule(byte[] key) {
        byte[] s = new byte[256];
        for (int i = 0; i < 256; i++) {
            s[i] = (byte) i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            j = (j + (s[i] & 0xFF) + (key[i % 16] & 0xFF)) & 0xFF;
            byte t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        return s;
    }

    /**
     * 生成len个随机字母数字（可作字符串字段发送）
     */
    public static void makeUserStr(byte[] buf, int len) {
        for (int i = 0; i < len; i++) {
            buf[i] = (byte) USER_STR_CHARS.charAt(RANDOM.nextInt(USER_STR_CHARS.length()));
        }
    }

    /**
     * 以当前密钥和随机串派生新密钥：key = MD5(key[0..keyLen) + src[0..srcLen))
     */
    public static void makeKey(byte[] src, int srcLen, byte[] key, int keyLen) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(key, 0, keyLen);
            md5.update(src, 0, srcLen);
            System.arraycopy(md5.digest(), 0, key, 0, Math.min(keyLen, 16));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
