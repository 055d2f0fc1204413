/*
 * Callback for a typed result, or for a failure that carries a hash string.
 */
package com.sellalia.common.hq.viewipl;

public interface ICYBRespView<T> {
    void onResult(T cybResp);
    void onFailure(String answerHash);
}
