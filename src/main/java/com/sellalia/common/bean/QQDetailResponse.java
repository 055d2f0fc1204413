/*
 * One trade-detail row (time, price, volume, side) that can be copied.
 */
package com.sellalia.common.bean;

import com.sellalia.utils.L;

public class QQDetailResponse implements Cloneable {

	public int timeHms; // 时分秒 时间是 时有5位最大16
	public int price;  //价格
	public byte xz;//消長
	public long volume_g; //数量
	public long realVol;//真实数量
	public byte flag;//0买1卖
	public int zd;//涨跌
	public int cangcha;
	public boolean isPush = false;//是否push推送


	/**
	 * All fields are primitives, so the field-by-field copy is independent; on failure it logs and
	 * returns a zeroed instance rather than null.
	 */
	@Override
	public QQDetailResponse clone() {
		try {
			return (QQDetailResponse) super.clone();
		} catch (Exception e) {
			L.e(e.getMessage());
		}
		return new QQDetailResponse();
	}
	
}
