/*
 * Encrypts strings with AES/CBC/PKCS5Padding into uppercase hex and decrypts them back. The static
 * initializer chooses the key and IV once from the app's config: formal values when
 * environmentName is 0, sim values otherwise. It also keeps the random key and IV as fallbacks.
 * encryptDefault and decryptDefault copy a fallback in whenever the chosen key or IV is empty, and
 * because the fields are static the change holds for every later call.
 */
package com.sellalia.utils;

import android.text.TextUtils;

import com.sellalia.common.app.QlMobileApp;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密工具类
 */
public class AesUtil {

    private final static String TAG = "AesUtil";

    private final static String aesKeyDefault;
    private final static String ivDefault;
    private static String aesKey;
    private static String iv;

    static {
        // The app instance and its mConfigInfo are read when this class is first used, so that use
        // must come after the app instance exists.
        QlMobileApp instance = QlMobileApp.getInstance();
        aesKeyDefault = instance.mConfigInfo.getRandomKey();
        ivDefault = instance.mConfigInfo.getRandomIv();
        if (!(instance.environmentName == 0)) {
            aesKey = instance.mConfigInfo.getSimEncryptKey();
            iv = instance.mConfigInfo.getSimEncryptOffset();
        } else {
            aesKey = instance.mConfigInfo.getFormalEncryptKey();
            iv = instance.mConfigInfo.getFormalEncryptOffset();
        }
    }

    /**
     * 加密算法AES
     */
    public static String encrypt(String content) {
        if (aesKey == null) {
            L.d(TAG, "encrypt: Key为空null");
            L.d(TAG, "encrypt: ");
            return null;
        }
        // 判断Key是否为16位
        if (aesKey.length() != 16) {
            L.d(TAG, "encrypt: Key长度不是16位");
            return null;
        }
        // The key length is checked in chars, not bytes; here getBytes uses the platform default
        // charset, while decrypt uses ASCII.
        byte[] raw = aesKey.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");// "算法/模式/补码方式"
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv.getBytes()));
            byte[] encrypted = cipher.doFinal(content.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < encrypted.length; i++) {
                // Each byte becomes two hex digits, e.g. byte 0x0A gives "a", padded to "0a" and
                // appended as "0A", so the output is twice the ciphertext length.
                String hex = Integer.toHexString(encrypted[i] & 0xFF);
                if (hex.length() == 1) {
                    hex = '0' + hex;
                }
                sb.append(hex.toUpperCase());
            }
            return sb.toString();
        } catch (Exception e) {
            L.d(TAG, "encrypt: " + e.getLocalizedMessage());
            // Any failure inside the try, including a null iv or content, ends in a null result.
            return null;
        }
    }
    public static String encryptDefault(String content){
        if (TextUtils.isEmpty(aesKey)){
            aesKey = aesKeyDefault;
        }
        if (TextUtils.isEmpty(iv)){
           iv = ivDefault;
        }
        return encrypt(content);
    }

    /**
     * 解密
     */
    public static String decrypt(String content) {
        try {
            if (aesKey == null) {
                L.d(TAG, "decrypt: Key为空null");
                return null;
            }
            // 判断Key是否为16位
            if (aesKey.length() != 16) {
                L.d(TAG, "decrypt: Key长度不是16位");
                return null;
            }
            byte[] raw = aesKey.getBytes("ASCII");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv.getBytes()));

            // Each pair of hex chars becomes one byte, e.g. "1F" gives high 1 and low 15, so
            // 1*16+15 = 31. A trailing odd char is ignored, and a non-hex char throws, which the
            // outer catch turns into null.
            byte[] encrypted1 = new byte[content.length() / 2];
            for (int i = 0; i < content.length() / 2; i++) {
                byte high = (byte) Integer.parseInt(content.substring(i * 2, i * 2 + 1), 16);
                byte low = (byte) Integer.parseInt(content.substring(i * 2 + 1, i * 2 + 2), 16);
                encrypted1[i] = (byte) (high * 16 + low);
            }

            byte[] original;
            try {
                // A padding failure from a wrong key, a wrong IV or altered data returns null
                // here.
                original = cipher.doFinal(encrypted1);
            } catch (Exception e) {
                L.d(TAG, "decrypt: " + e.getLocalizedMessage());
                return null;
            }
            // The plaintext bytes become a String in the platform default charset.
            String originalString = new String(original);
            return originalString;
        } catch (Exception e) {
            L.d(TAG, "decrypt: " + e.getLocalizedMessage());
            return null;
        }
    }

    public static String decryptDefault(String content){
        if (TextUtils.isEmpty(aesKey)){
            aesKey = aesKeyDefault;
        }
        if (TextUtils.isEmpty(iv)){
            iv = ivDefault;
        }
        return decrypt(content);
    }

}
