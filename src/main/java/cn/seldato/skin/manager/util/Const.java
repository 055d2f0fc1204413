/*
 * Holds one global mutable switch, ENABLED, which starts false until some caller sets it.
 */
package cn.seldato.skin.manager.util;

public class Const {
    /**
     * 是否启用改肤
     */
    public static boolean ENABLED;
}
