/*
 * Scans a byte array element by element and reports whether any element equals the given byte; an
 * empty array gives false.
 */
package cn.seldato.skin.manager.util;

public class ArrayUtils {
    public static boolean contains(byte[] bytes, byte bt) {
        for (byte b : bytes) {
            if (b == bt) {
                return true;
            }
        }
        return false;
    }
}
