package com.sellalia.common.bean;

public class ConnectAddress {
    /**
     * All addresses default to "" rather than null, so callers can test or concatenate before a
     * connection is made.
     */
    public String rzConnectedAddress = ""; //登录服务器的地址
    public String hqAddress = ""; //行情地址
    public String hqAddress1 = ""; //行情地址
    public String hqAddress2 = ""; //行情地址
    public String hqConnectedAddress = ""; //行情服务器真实IP
    public String hqConnectedAddress1 = ""; //行情服务器真实IP
    public String hqConnectedAddress2 = ""; //行情服务器真实IP
    public String qqAddress = ""; //期权的地址
    public String gpAddress = ""; //股票的地址
    public String qqserverVersion = ""; //期权版本
    public String gpserverVersion = ""; //股票版本

    public String qqConnectedAddress = ""; //期权服务器的真实IP
    public String gpConnectedAddress = ""; //股票服务器的真实IP
}
