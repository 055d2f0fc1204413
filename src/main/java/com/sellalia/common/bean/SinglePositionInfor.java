/*
 * Pairs a ZxStockInfo with a GroupPositionInfo; the constructor stores both references as given,
 * nulls included.
 */
package com.sellalia.common.bean;

public class SinglePositionInfor {
    public ZxStockInfo mZxStockInfo;

    public GroupPositionInfo mGroupPositionInfo;


    public SinglePositionInfor(ZxStockInfo mZxStockInfo, GroupPositionInfo mGroupPositionInfo) {
        this.mZxStockInfo = mZxStockInfo;
        this.mGroupPositionInfo = mGroupPositionInfo;
    }
}
