/*
 * Message object carrying an int type and, when built with the two-argument constructor, a
 * JSONArray; otherwise getArray returns null.
 */
package com.sellalia.event;

import org.json.JSONArray;

public class CordovaSwitchEvent {

    private int type;
    private JSONArray array;

    public CordovaSwitchEvent(int type) {
        this.type = type;
    }

    public JSONArray getArray() {
        return array;
    }

    public int getType() {
        return type;
    }

    public CordovaSwitchEvent(int type, JSONArray array) {
        this.type = type;
        this.array = array;
    }
}
