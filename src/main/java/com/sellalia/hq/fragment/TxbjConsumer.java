/*
 * Forwards each accepted object, cast to Hq26Event, to handleHq26Event of the QLMTxbjFragment
 * given at construction, and delegates chaining to MyConsumerDefaults.andThen.
 */
package com.sellalia.hq.fragment;

import com.sellalia.event.Hq26Event;
import com.sellalia.utils.MyConsumer;
import com.sellalia.utils.MyConsumerDefaults;

public final class TxbjConsumer implements MyConsumer {
    private final QLMTxbjFragment fragment;

    public TxbjConsumer(QLMTxbjFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object o) {
        // An argument that is not an Hq26Event fails here with ClassCastException.
        fragment.handleHq26Event((Hq26Event) o);
    }

    @Override
    public MyConsumer andThen(MyConsumer consumer) {
        return MyConsumerDefaults.andThen(this, consumer);
    }
}
