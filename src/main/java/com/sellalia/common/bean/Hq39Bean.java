package com.sellalia.common.bean;

/**
 * [145,39] request: market, list type, session, start position and the Base64 SHA-1 of the list
 * the app already holds.
 */
public class Hq39Bean {
    public byte market;
    public byte type;
    public short sessionId;
    public short startPos;
    public String sha1;
}
