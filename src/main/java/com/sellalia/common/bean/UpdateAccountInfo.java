package com.sellalia.common.bean;

/**
 * The customer details sent to update an account (更新用户资料).
 */
public class UpdateAccountInfo {
    public String faccount;// 资金账号
    public String tradePwd;// 交易密码
    public String mobile;
    public String email;
    public String address;
    public String zip;
    public String edu;
    public String vocation;
    public String duty;
    public String investor;
    public String beneficiary;
    public String honestyType;
    public String honestyScore;
    public String commonCode;
}
