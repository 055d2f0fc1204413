/*
 * Message object without fields; only its type carries meaning to receivers.
 */
package com.sellalia.event;

/**
 * 刷新资金账号
 */
public class RefreshZijinEvent {
    public RefreshZijinEvent() {
    }
}
