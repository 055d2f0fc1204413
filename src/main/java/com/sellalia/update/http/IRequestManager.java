/*
 * HTTP operations the update flow uses: GET, JSON POST, and cancelling the current request.
 */
package com.sellalia.update.http;

import android.content.Context;

public interface IRequestManager {

    void get(String url, IRequestCallback iRequestCallback, Context context);

    void post(String url, String json, IRequestCallback requestCallback);

    void cancel();

}
