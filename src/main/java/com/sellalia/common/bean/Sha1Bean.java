package com.sellalia.common.bean;

/**
 * The two digests a quote reply carries, Base64 encoded: the previous one and the current one.
 */
public class Sha1Bean {
    public String preSha1;
    public String sha1;
}
