package com.sellalia.common.bean;

/**
 * Request for the amount that can be locked (可锁数量查询).
 */
public class QuEnableLockAmountBean {
    public String zjzh;// 资金账号
    public String tradePwd;// 交易密码
}
