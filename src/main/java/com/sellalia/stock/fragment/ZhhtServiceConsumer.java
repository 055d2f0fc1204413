/*
 * Stateless singleton consumer that casts its argument to QqZhhtService and calls logoutZhht;
 * andThen chains a further consumer through MyConsumerDefaults.
 */
package com.sellalia.stock.fragment;

import com.sellalia.router.QqZhhtService;
import com.sellalia.utils.MyConsumer;
import com.sellalia.utils.MyConsumerDefaults;

public final class ZhhtServiceConsumer implements MyConsumer {

    public static final ZhhtServiceConsumer INSTANCE = new ZhhtServiceConsumer();

    private ZhhtServiceConsumer() {}

    public final void accept(Object obj) {
        ((QqZhhtService) obj).logoutZhht();
    }

    public MyConsumer andThen(MyConsumer consumer) {
        return MyConsumerDefaults.andThen(this, consumer);
    }
}
