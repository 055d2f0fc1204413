/*
 * Callback through which HoldingStockCacheManager delivers an asynchronous Realm query result, or
 * reports failure.
 */
package com.sellalia.common.dict;

public interface IRealmHoldCallback<T> {
    void onSuccess(T items);

    void onFailure();
}
