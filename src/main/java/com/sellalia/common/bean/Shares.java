package com.sellalia.common.bean;

/**
 * One shareholder account (股东账号) of a saved login account.
 */
public class Shares {
    public String shaName;
}
