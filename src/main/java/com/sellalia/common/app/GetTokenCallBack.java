package com.sellalia.common.app;

/**
 * Hands the trade-login token from the host app (QLOptionsSDKGetTokenListener) back to the SDK.
 */
public interface GetTokenCallBack {
    void tokenCallBack(String token);
}
