package com.sellalia.common.bean;

/**
 * Quote server login request ([144,7]).
 */
public class HqLoginInfo {
    public String version;
    public String osType;
    public String product;
    public int qsdm;           //券商代码
    public String yybdm;       //营业部代码
    public String passport;
    public String pmd_type;
    public String pmd_version;
    public String ext;
    public String phone;
    public String password;
    public String deviceToken;
}
