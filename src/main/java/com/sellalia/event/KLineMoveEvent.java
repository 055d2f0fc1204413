/*
 * No fields: the constructor's isLeft and value arguments are not stored.
 */
package com.sellalia.event;

public class KLineMoveEvent {

    public KLineMoveEvent(boolean isLeft, float value) {
    }
}
