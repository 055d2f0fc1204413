/*
 * Decrypts Base64 RSA ciphertext with OAEP (SHA-256, MGF1) padding, and can generate and hold a
 * 2048-bit key pair. The static decryptByPrivateKey takes a Base64 PKCS#8 key string. decrypt,
 * getPublicKey and getPrivateKey work on the lazily created singleton, whose keys genKeyPair
 * fills. Decryption and key-parsing failures are logged and turned into "" or null instead of
 * being thrown.
 */
package com.sellalia.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

public final class RSAEncrypt {

    /**
     * This is an instance field, so the static decryptByPrivateKey reads it through getInstance().
     * The encrypting side must use the same OAEP SHA-256 padding, or doFinal fails.
     */
    private final String TRANSFORMATION = "RSA/ECB/OAEPWithSHA256AndMGF1Padding";
    public static final Charset CHARSET_UTF8 = StandardCharsets.UTF_8;
    private static final String TAG = RSAEncrypt.class.getSimpleName();
    /**
     * Each chunk passed to doFinal must be one whole RSA ciphertext block; 128 bytes is the block
     * size of a 1024-bit key.
     */
    private static final int MAX_DECRYPT_BLOCK = 128;
    /**
     * Returns the UTF-8 plaintext, or "" on empty input or any exception; because bizcontent is
     * set only after the loop, one bad chunk discards all output. Example: 384 decoded bytes are
     * decrypted as chunks at offsets 0, 128 and 256, and their plaintexts are joined in order.
     */
    public static String decryptByPrivateKey(String data, String key) {
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(key)) {
            return "";
        }
        String bizcontent = "";
        try {
            byte[] datas = Base64.decode(data.getBytes(), Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance(RSAEncrypt.getInstance().TRANSFORMATION);
            PrivateKey k = getPrivateKey(key);
            cipher.init(Cipher.DECRYPT_MODE, k);
            int inputLen = datas.length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            int i = 0;
            // 对数据分段解密
            while (inputLen - offSet > 0) {
                if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
                    cache = cipher.doFinal(datas, offSet, MAX_DECRYPT_BLOCK);
                } else {
                    cache = cipher.doFinal(datas, offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                // The offset is recomputed from the chunk count, so it always lands on a multiple
                // of 128.
                offSet = i * MAX_DECRYPT_BLOCK;
            }
            byte[] decryptedData = out.toByteArray();
            out.close();
            bizcontent = new String(decryptedData, CHARSET_UTF8);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        L.d("请求数据", "length:"+ bizcontent.length());

        return bizcontent;
    }

    private static RSAEncrypt instance;

    private RSAPublicKey publicKey;
    private RSAPrivateKey privateKey;

    private RSAEncrypt() {
    }

    /**
     * Parses a Base64 DER PKCS#8 RSA private key. Returns null for empty input, or when decoding
     * or parsing fails.
     */
    public static PrivateKey getPrivateKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        PrivateKey privateK = null;
        try {
            byte[] buffer = Base64.decode(key.getBytes(), Base64.DEFAULT);
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(buffer);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            privateK = keyFactory.generatePrivate(keySpec);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        return privateK;
    }

    /**
     * 得到Base64编码的公钥字符串
     */
    public String getPublicKey() {
        // Gives the X.509-encoded key as single-line Base64. Throws a NullPointerException if
        // genKeyPair has not yet set publicKey.
        String publicKeyStr = encryptBASE64(publicKey.getEncoded());
        L.i(TAG, "publickey--->" + publicKeyStr);
        return publicKeyStr;
    }

    /**
     * 得到私钥
     */
    public RSAPrivateKey getPrivateKey() {
        return privateKey;
    }



    /**
     * Base64编码
     */
    private String encryptBASE64(byte[] encoded) {
        return Base64.encodeToString(encoded, Base64.NO_WRAP);
    }

    public static synchronized RSAEncrypt getInstance() {
        if (instance == null) {
            instance = new RSAEncrypt();
        }
        return instance;
    }

    /**
     * Decrypts with a single doFinal, so enStr must decode to exactly one ciphertext block (256
     * bytes for a key from genKeyPair). The result uses the platform default charset, not
     * CHARSET_UTF8.
     */
    public String decrypt(RSAPrivateKey privateKey, String enStr) {
        if (privateKey == null || TextUtils.isEmpty(enStr)) {
            return "";
        }
        L.i(TAG, "start decrypt");
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] res = Base64.decode(enStr.getBytes(), Base64.DEFAULT);
            res = cipher.doFinal(res);
            String originalString = new String(res);
            return originalString;
        } catch (Exception e) {
            L.e(TAG, e.toString());
        }
        return "";
    }

    public void genKeyPair() {
        KeyPairGenerator keyPairGenerator = null;
        try {
            keyPairGenerator = KeyPairGenerator.getInstance("RSA");
        } catch (NoSuchAlgorithmException e) {
            L.e(e.getMessage());
        }
        if (keyPairGenerator != null){
            // Keys are 2048-bit. If RSA is unavailable, both fields keep their previous values.
            keyPairGenerator.initialize(2048);
            KeyPair keyPair = keyPairGenerator.generateKeyPair();
            privateKey = (RSAPrivateKey) keyPair.getPrivate();
            publicKey = (RSAPublicKey) keyPair.getPublic();
        }
    }
}
