/*
 * Deprecated callback for load success, coded failure with a message, and sign failure.
 */
package com.sellalia.common.app;

@Deprecated
public interface OnDataLoadFinishListener {
    void onLoadFinish();

    void onLoadFail(int errorCode, String msg);

    void onSignFail();
}
