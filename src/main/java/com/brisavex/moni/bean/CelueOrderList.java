/*
 * One order leg as parsed from the strategy JSON, held in public fields that Gson fills and other
 * code may read or change directly. Each string getter returns "" instead of null, so callers can
 * build labels and test emptiness without null checks. The setters replace quantity, price and
 * order type after parsing.
 */
package com.brisavex.moni.bean;

import android.text.TextUtils;

public class CelueOrderList {
    public String contractCode; //合约代码
    public String contractName; //合约名称
    public String wtNum;  //委托数量
    public String bdFlag;
    public String wtPrice; //委托价格
    public String openCloseType; //开平类型
    public String bsType;  //买卖方向
    public String  jglb;
    public String market; //交易所
    public String margin; //保证金
    public int fokFlag; //0 限价, 1 市价


    public String getBsType() {
        return bsType == null?"":bsType;
    }

    public String getContractCode() {
        return contractCode == null?"":contractCode;
    }

    public String getBdFlag() {
        return bdFlag == null?"":bdFlag;
    }

    public String getOpenCloseType() {
        return openCloseType == null?"":openCloseType;
    }

    public String getMargin() {
        return margin == null?"":margin;
    }

    public String getContractName() {
        return contractName == null?"":contractName;
    }

    public String getJglb() {
        return jglb == null?"":jglb;
    }

    /**
     * Cuts at the first dot instead of rounding: "12.7" gives "12", "3.0" gives "3", and ".5"
     * gives "", which callers treat as zero. This keeps later Integer.parseInt calls from failing
     * on decimal text.
     */
    public String getWtNum() {
        String num = "";
        if (TextUtils.isEmpty(wtNum)) {
            return "";
        }
        if (wtNum.indexOf(".") != -1) {
            num = wtNum.substring(0, wtNum.indexOf("."));
        } else {
            num = wtNum;
        }
        return num;
    }

    public String getMarket() {
        return market == null?"":market;
    }

    public String getWtPrice() {
        return wtPrice == null?"":wtPrice;
    }

    public void setWtNum(String wtNum) {
        this.wtNum = wtNum;
    }

    public void setWtPrice(String wtPrice) {
        this.wtPrice = wtPrice;
    }

    public void setFokFlag(int fokFlag) {
        this.fokFlag = fokFlag;
    }
}
