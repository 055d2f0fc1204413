package com.sellalia.common.base;

/**
 * Tick of the CTP request queue: the trade net whose key matches sends its next cached request.
 * mainType and subType name the reply that caused it (-1 for a timer tick).
 */
public class RequestCTPEvent {
    private final int mainType;
    private final int subType;
    private final String key;

    public RequestCTPEvent(int mainType, int subType, String key) {
        this.mainType = mainType;
        this.subType = subType;
        this.key = key;
    }

    public int getMainType() {
        return mainType;
    }

    public int getSubType() {
        return subType;
    }

    public String getKey() {
        return key;
    }
}
