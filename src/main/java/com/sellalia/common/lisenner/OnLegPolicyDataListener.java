/*
 * Callback that receives a single StockInfo through onLegPolicyData.
 */
package com.sellalia.common.lisenner;

import com.sellalia.common.bean.StockInfo;

public interface OnLegPolicyDataListener {

    void onLegPolicyData(StockInfo mStockInfo);

}
