/*
 * Reads the signing certificate of the running package, hashes its encoded form with SHA-1 and
 * formats the digest as colon-separated uppercase hex pairs. It then compares that text with a
 * value the caller supplies. The constructor computes the actual value once and stores it, so
 * isSignatureMatched only trims and compares the stored strings. Each failure during computation
 * is logged and yields null.
 */
package com.sellalia.common.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.sellalia.utils.L;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * @description 应用签名验证类
 */
public class SignCheck {

    private final Context context;

    private String actualSignature = null;
    private String expectedSignature = null;


    /**
     * @param context           上下文引用
     * @param expectedSignature 预计的签名 SHA-1 值
     */
    public SignCheck(Context context, String expectedSignature) {
        this.context = context;
        this.expectedSignature = expectedSignature;
        // Computed only here, and isSignatureMatched reuses this stored value.
        this.actualSignature = computeSignatureSha1();
    }

    /**
     * @description 字节转换16进制
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // A negative byte widens to a negative int and prints as eight hex digits. For
            // example, -102 gives ffffff9a, and keeping the last two digits yields 9A. A value of
            // 5 gives 5, which is padded to 05.
            String sTemp = Integer.toHexString(bytes[i]);
            int k = sTemp.length();
            if (k == 1) {
                sTemp = "0" + sTemp;
            }
            if (k > 2) {
                sTemp = sTemp.substring(k - 2, k);
            }
            sb.append(sTemp.toUpperCase());
            // Colons go only between pairs, so the 20 SHA-1 bytes give 59 characters.
            if (i < bytes.length - 1) {
                sb.append(':');
            }
        }
        return sb.toString();
    }

    /**
     * @description 计算签名 SHA-1 值
     */
    @SuppressLint("PackageManagerGetSignatures")
    public String computeSignatureSha1() {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        int flags = PackageManager.GET_SIGNATURES;
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            L.e(e.getMessage());
            return null;
        }
        // Only the first entry of the signatures array is hashed.
        Signature signature = packageInfo.signatures[0];
        byte[] signatureBytes = signature.toByteArray();
        ByteArrayInputStream is = new ByteArrayInputStream(signatureBytes);
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X509");
        } catch (Exception e) {
            L.e(e.getMessage());
            return null;
        }
        X509Certificate cert = null;
        try {
            cert = (X509Certificate) cf.generateCertificate(is);
        } catch (Exception e) {
            L.e(e.getMessage());
            return null;
        }
        String sha1 = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            // The digest covers the whole encoded certificate, not only its key.
            byte[] publicKey = md.digest(cert.getEncoded());
            sha1 = bytesToHex(publicKey);
        } catch (NoSuchAlgorithmException | CertificateEncodingException e) {
            L.e(e.getMessage());
        }
        return sha1;
    }

    /**
     * @description 检测签名是否匹配
     */
    public boolean isSignatureMatched() {
        // A null expected value is logged and counted as a mismatch. Trimming both strings, and
        // saving them back to the fields, ignores any leading or trailing whitespace.
        if (expectedSignature != null) {
            actualSignature = actualSignature.trim();
            expectedSignature = expectedSignature.trim();
            return actualSignature.equals(expectedSignature);
        }
        L.e("SignCheck", "未给定真实的签名 SHA-1 值");
        return false;
    }

}
