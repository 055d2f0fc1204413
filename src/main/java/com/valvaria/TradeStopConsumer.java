/*
 * A stateless singleton callback that clears the cache of the options trade service passed to it.
 */
package com.valvaria;

import com.sellalia.router.OptionsTradeService;
import com.sellalia.utils.MyConsumer;

public final class TradeStopConsumer implements MyConsumer {
    public static final TradeStopConsumer instance = new TradeStopConsumer();

    /**
     * The private constructor keeps the static instance the only one.
     */
    private TradeStopConsumer() {
    }

    @Override
    public final void accept(Object object) {
        // An argument that is not an OptionsTradeService makes the cast throw.
        final OptionsTradeService tradeService = (OptionsTradeService) object;
        tradeService.clearTradeCache();
    }
}
