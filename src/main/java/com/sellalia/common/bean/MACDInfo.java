/*
 * A MACD series with its value range and a start index, all zero initially.
 */
package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

public class MACDInfo {
	
	public List<MACD> MACDList = new ArrayList<>();
	public float maxValue = 0;
	public float minValue = 0;
	public int startPos = 0;
}
