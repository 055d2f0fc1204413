/*
 * Callback that receives two StockInfo objects together through onPolicyData.
 */
package com.sellalia.common.lisenner;

import com.sellalia.common.bean.StockInfo;

public interface OnPolicyDataListener {

    void onPolicyData(StockInfo mStockInfo1,StockInfo mStockInfo2);

}
