package com.sellalia.common.bean;

import java.io.Serializable;

/**
 * One bound bank (from the bank info reply) and the bank transfer request built from it. The
 * password flags tell which passwords each transfer direction asks for. Serializable because the
 * bank list goes to BankNameActivity in a Bundle.
 */
public class BankDataInfo implements Serializable {
    public String zjzh;    //资金账号
    public String Pwd;     //交易密码
    public String zjpwd;   //资金密码
    public String yhbm;    //银行编码
    public String yhname;  //银行名称
    public String yhzh;    //银行账号
    public String yhpwd;   //银行密码
    public int bz;         //币种
    public String fsje;    //发生金额
    public int direction;  //转账方向
    public int yhsize;     //银行密码长度
    public int yeyhbz;     //余额查询 银行密码标志
    public int yeqsbz;     //余额查询 券商密码标志
    public int qzzjbz;     //券转银 资金密码标志
    public int qzyhbz;     //券转银 银行密码标志
    public int yzqzjbz;    //银转券 资金密码标志
    public int yzqyhbz;    //银转券 银行密码标志
}
