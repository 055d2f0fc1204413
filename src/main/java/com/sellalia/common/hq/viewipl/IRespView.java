/*
 * Generic single-result callback; unlike ICYBRespView, it has no failure method.
 */
package com.sellalia.common.hq.viewipl;

public interface IRespView<T>{
    void onResult(T resp);
}
