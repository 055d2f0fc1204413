/*
 * Reads the signing certificate of the running app package from the PackageManager and returns its
 * MD5 or SHA1 digest as uppercase hex byte pairs joined by colons. Both public methods follow the
 * same path: take the first signature, hash its bytes, then format the digest through toHexString,
 * which calls byte2hex once per byte. Any exception is logged and the empty string is returned
 * instead.
 */
package com.sellalia.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/** 证书签名工具 */
public class SecretkeyUtil {

    private Context mContext;

    public SecretkeyUtil(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Splits a byte into its upper and lower four bits and appends the two matching hex digits;
     * masking with 0xf0 before shifting stops a negative byte from sign-extending, so (byte)0xAB
     * gives high 10 and low 11, appending "AB".
     */
    private void byte2hex(byte b, StringBuffer buf) {
        char[] hexChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        int high = ((b & 0xf0) >> 4);
        int low = (b & 0x0f);
        buf.append(hexChars[high]);
        buf.append(hexChars[low]);
    }

    /**
     * Separators go only between bytes, so {0x01, 0xFF} becomes "01:FF" and an empty array yields
     * "".
     */
    private String toHexString(byte[] block) {
        StringBuffer buf = new StringBuffer();
        int len = block.length;
        for (int i = 0; i < len; i++) {
            byte2hex(block[i], buf);
            if (i < len-1) {
                buf.append(":");
            }
        }
        return buf.toString();
    }

    public String getSecretKey_MD5() {
        String str = "";
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signs = packageInfo.signatures;
            Signature sign = signs[0];

            // 计算 MD5
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(sign.toByteArray());
            str = toHexString(md5.digest());
        } catch (Exception e) {
            L.e(e.toString());
        }
        return str;
    }

    public String getSecretKey_SHA1() {
        String str = "";
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signs = packageInfo.signatures;
            Signature sign = signs[0];

            // 计算 SHA1
            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            sha1.update(sign.toByteArray());
            str = toHexString(sha1.digest());
        } catch (Exception e) {
            L.e(e.toString());
        }
        return str;
    }
}
