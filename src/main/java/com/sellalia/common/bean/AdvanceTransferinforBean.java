/*
 * Transfer data on top of BaseBean: amount, bank ID, withdrawal date and bank account, all held as
 * text.
 */
package com.sellalia.common.bean;

public class AdvanceTransferinforBean extends BaseBean {
    public String money; //预转账金额
    public String bankID;  //银行ID
    public String withDrawalData;  //取款日期
    public String bAccount;  //银行帐号
}
