/*
 * Message object without fields; receivers learn only that it was sent.
 */
package com.sellalia.event;

public class Hq26Event {


    public Hq26Event() {

    }
}
