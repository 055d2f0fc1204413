/*
 * Adapts a push service to the MyConsumer callback. accept casts its argument to IJpushService and
 * starts push with the Application kept since construction, and andThen leaves chaining to
 * MyConsumerDefaults.
 */
package com.sellalia.common.app;

import android.app.Application;

import com.sellalia.router.IJpushService;
import com.sellalia.utils.MyConsumer;
import com.sellalia.utils.MyConsumerDefaults;

public final class JpushServiceConsumer implements MyConsumer {
   private final Application application;

   public JpushServiceConsumer(Application application) {
      this.application = application;
   }

   /**
    * The argument must be an IJpushService, or the cast throws ClassCastException.
    */
   @Override
   public final void accept(Object service) {
      ((IJpushService) service).initPush(this.application);
   }

   @Override
   public MyConsumer andThen(MyConsumer consumer) {
      return MyConsumerDefaults.andThen(this, consumer);
   }
}
