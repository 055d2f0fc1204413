/*
 * A serializable watch-list entry: name, market, code and status flags.
 */
package com.sellalia.common.bean;

import java.io.Serializable;

// 对外使用的自选
public class SelfStockInfo implements Serializable {

	/**
	 * The int market is cast to byte, so values above 127 wrap, e.g. 200 becomes -56.
	 */
	public SelfStockInfo(String name, int market, String zqdm) {
		this.name = name;
		this.market = (byte) market;
		this.zqdm = zqdm;
	}

	public SelfStockInfo(){}

	public String name;
	public byte market;
	public String zqdm;
	public String hytype;
	public boolean isDel = false;//是否需要删除
	public int openType = -1;
	public int bdFlag = -1;
	public boolean isReSelect = false;

	@Override
	public String toString() {
		return "[name:" + name + " market:" + market + " zqdm:" + zqdm + "]";
	}
}
