/*
 * Event holding an int code and an optional payload; data stays null with the one-argument
 * constructor.
 */
package com.sellalia.common.app;

public class MultiEvent {

    private int code;
    private Object data;

    public MultiEvent(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public MultiEvent(int code) {
        this.code = code;
    }
}
