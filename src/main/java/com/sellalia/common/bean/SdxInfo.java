package com.sellalia.common.bean;

/**
 * Request of the suitability (适当性) check: the agreement or question set asked for, the risk
 * level the answers give, and the value the user confirms.
 */
public class SdxInfo {
    public String zjzh;// 资金账号
    public String tradePwd;// 交易密码
    public String ProtocalIndex;// 协议编号
    public String accRiskLevel;// 风险等级/答案
    public String mutualValue;// 确认值
}
