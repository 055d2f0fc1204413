package com.sellalia.common.bean;

/**
 * The trade login request: the account, the password and the terminal details the broker asks
 * for. Saved as JSON (with the password blanked) so a lost connection can log in again.
 */
public class TradeLoginBean {
    public String code_yyb;// 营业部代码
    public int type;// 帐号类别
    public int att;// 效验类型
    public int market;// 交易市场
    public String account;// 股东代码/资金账号
    public String version;// 系统版本
    public String tradePwd;// 交易密码
    public String fileVersion;// 识别文件版本
    public int safeType;// 密码加密类型
    public String safePwd;// 安全密码
    public String phone;// 客户移动电话
    public String ip;// 用户终端IP
    public String mac;// Mac地址
    public String imei;// 用户 IMEI
    public String lineNumber;// 本机号码
    public String imsi;// IMSI
    public String iccid;// ICCID
    public String phoneOs;// 机型与系统版本
    public String batteryPercentage;// 电量
    public String app_sys_info;
    public String tfi_1_pid;
    public String tfi_1_thread_id;
}
