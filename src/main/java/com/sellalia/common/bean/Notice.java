/*
 * Stores one notice record through LitePal: extending DataSupport lets an instance be saved and
 * queried as a table row, with the private fields as its columns. The class only carries values;
 * each getter and setter reads or writes one field with no checks.
 */
package com.sellalia.common.bean;

import org.litepal.crud.DataSupport;

public class Notice extends DataSupport {

	private String Data;
	private String Code;
	private String Name;
	private String cqData;
	private int cq; //0暂无 1:有
	private int xq;
	private int tp;
	private int dq;
	private int xg;

	private double noterday; //除权价格
	private double yesterday; //除权日价格
	private String bdCode;

	public String getBdCode() {
		return bdCode;
	}

	public String getCode() {
		return Code;
	}

	public int getCq() {
		return cq;
	}

	public String getCqData() {
		return cqData;
	}

	public String getData() {
		return Data;
	}

	public int getDq() {
		return dq;
	}

	public String getName() {
		return Name;
	}

	public double getNoterday() {
		return noterday;
	}

	public int getTp() {
		return tp;
	}

	public int getXg() {
		return xg;
	}

	public int getXq() {
		return xq;
	}

	public double getYesterday() {
		return yesterday;
	}

	public void setBdCode(String bdCode) {
		this.bdCode = bdCode;
	}

	/**
	 * Java is case-sensitive, so the parameter code and the field Code are distinct and no this.
	 * is needed; the same holds for setData and setName.
	 */
	public void setCode(String code) {
		Code = code;
	}

	public void setCq(int cq) {
		this.cq = cq;
	}

	public void setCqData(String cqData) {
		this.cqData = cqData;
	}

	public void setData(String data) {
		Data = data;
	}

	public void setDq(int dq) {
		this.dq = dq;
	}

	public void setName(String name) {
		Name = name;
	}

	public void setNoterday(double noterday) {
		this.noterday = noterday;
	}

	public void setTp(int tp) {
		this.tp = tp;
	}

	public void setXg(int xg) {
		this.xg = xg;
	}

	public void setXq(int xq) {
		this.xq = xq;
	}

	public void setYesterday(double yesterday) {
		this.yesterday = yesterday;
	}
}
