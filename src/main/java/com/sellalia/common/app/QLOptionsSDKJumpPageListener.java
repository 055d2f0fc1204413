/*
 * Receives the reason a requested page jump was refused by the SDK.
 */
package com.sellalia.common.app;

public interface QLOptionsSDKJumpPageListener {
    void jumpFailed(String desc);
}
