package com.sellalia.common.bean;

/**
 * EventBus event posted when a broker is picked from the broker list.
 */
public class BrokersEvent {
    private final BrokersInfo brokers;

    public BrokersEvent(BrokersInfo brokers) {
        this.brokers = brokers;
    }

    public BrokersInfo getBrokers() {
        return brokers;
    }
}
