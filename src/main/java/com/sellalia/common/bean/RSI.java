/*
 * One RSI value with a draw flag that starts false.
 */
package com.sellalia.common.bean;

public class RSI {
    public float value;
    public boolean isShow = false;
}
