/*
 * Always supplies the shared OkHttp singleton as the request manager.
 */
package com.sellalia.update.http;

public class RequestFactory {

    public static IRequestManager getRequestManager() {
        return OkHttpRequestManager.getInstance();
    }

}
