package cn.seldato.skin.manager.util;

public class ObjectUtils {

    /**
     * True when both are null or a equals b.
     */
    public static boolean isEquals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
