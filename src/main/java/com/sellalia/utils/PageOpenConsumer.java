/*
 * A MyConsumer that opens a stock page. accept casts its argument to QqZhhtService, so any other
 * type throws ClassCastException, and passes the context, code, type and HK flag fixed at
 * construction. andThen chains a further consumer.
 */
package com.sellalia.utils;

import android.content.Context;

import com.sellalia.router.QqZhhtService;

public final class PageOpenConsumer implements MyConsumer {

    private final Context context;
    private final String code;
    private final String stockType;
    private final boolean isStockHK;

    public PageOpenConsumer(Context context, String code, String stockType, boolean isStockHK) {
        this.context = context;
        this.code = code;
        this.stockType = stockType;
        this.isStockHK = isStockHK;
    }

    @Override
    public final void accept(final Object o) {
        ((QqZhhtService) o).openStockPage(context, code, stockType, isStockHK);
    }

    @Override
    public MyConsumer andThen(final MyConsumer myConsumer) {
        return MyConsumerDefaults.andThen(this, myConsumer);
    }
}
