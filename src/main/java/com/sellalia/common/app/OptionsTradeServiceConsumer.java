/*
 * Adapts a trade service to the MyConsumer callback: accept casts its argument and clears that
 * service's trade cache, and andThen delegates chaining to MyConsumerDefaults.
 */
package com.sellalia.common.app;

import com.sellalia.router.OptionsTradeService;
import com.sellalia.utils.MyConsumer;
import com.sellalia.utils.MyConsumerDefaults;

public final class OptionsTradeServiceConsumer implements MyConsumer {
   /**
    * A single shared instance with no state; the private constructor stops other classes creating
    * more.
    */
   public static final OptionsTradeServiceConsumer INSTANCE = new OptionsTradeServiceConsumer();

   private OptionsTradeServiceConsumer() {}

   @Override
   public final void accept(Object service) {
      ((OptionsTradeService)service).clearTradeCache();
   }

   @Override
   public MyConsumer andThen(MyConsumer consumer) {
      return MyConsumerDefaults.andThen(this, consumer);
   }
}
