/*
 * Static indicator math over price series. MA_DAY builds a new list of moving-average entries from
 * K-line closes. SMA, both EMA variants and MACD instead smooth an array in place, overwriting
 * each element with the running smoothed value.
 */
package com.sellalia.utils;

import com.sellalia.common.bean.KLineInfo;
import com.sellalia.common.bean.KLineMA;

import java.util.ArrayList;
import java.util.List;

/**
 * 分析函数
 */
public final class AnalyFunc {
	private AnalyFunc() {
	}

	/**
	 * 日均线
	 * @param allKLineInfos
	 * @param days
	 * @param startPostion
	 * @param SIZE
	 */
	public static List<KLineMA> MA_DAY(List<KLineInfo> allKLineInfos,
			int days, int startPostion, int SIZE) {
		List<KLineMA> müItemInfos = new ArrayList<>() ;
		if (allKLineInfos == null) return müItemInfos;
		// When there are fewer K-lines than days, each entry is added with isShow and MA left
		// unset.
		boolean ma24Days = allKLineInfos.size() < days;
		int totalClosePrice = 0;
		KLineMA müItemInfo;
		for (int i = startPostion; i < (startPostion + SIZE); i++) {
			if (i >= allKLineInfos.size()) {
				break;
			}
			müItemInfo = new KLineMA();
			if (!ma24Days) {
				müItemInfo.isShow = true;
				// Before position days-1, only closes 0..i are summed, but the sum is still
				// divided by days. After that the window holds the last days closes, e.g. days=5
				// and i=6 sums closes 2..6 and divides by 5 using integer division.
				if (i < days - 1) {
					for (int j = 0; j < i+1; j++) {
						totalClosePrice += allKLineInfos.get(j).close;
					}
				}else {
					for (int j = i - (days - 1); j < i + 1; j++) {
						totalClosePrice += allKLineInfos.get(j).close;
					}
				}
				müItemInfo.MA = totalClosePrice/days;
			}
			müItemInfos.add(müItemInfo);
			totalClosePrice = 0;
		}
		L.i("MAList size:"+müItemInfos.size());
		return müItemInfos;
	}
	
	/**
	 * 简单平均线平滑
	 * 
	 * @param a
	 *            待平滑数据
	 * @param len
	 *            数据长度
	 * @param n
	 *            平滑系数
	 * @param m
	 *            核心系数 m<n
	 */
	public static void SMA(long[] a, int len, int n, int m) {
		if(m >= n) return;
		long value = a[0];

		for (int i = 1; i < len; i++) {
			// Rounded integer weighted average, e.g. n=3, m=1, value=10 and a[i]=13 gives
			// (20+13+1)/3 = 11; a[0] is read first, so a needs at least one element.
			value = ((value * (n - m) + a[i] * m) + n / 2) / n;
			a[i] = value;
		}
	}

	/**
	 * 简单平均线平滑
	 * 
	 * @param a
	 *            待平滑数据
	 * @param len
	 *            数据长度
	 * @param n
	 *            平滑系数
	 */
	public static void SMA(long[] a, int len, int n) {
		if(1 >= n) return;
		long value = a[0];

		for (int i = 1; i < len; i++) {
			value = ((value * (n - 1) + a[i]) + n / 2) / n;
			a[i] = value;
		}
	}

	/**
	 * 指数平均线平滑
	 * 
	 * @param p
	 *            待平滑数据
	 * @param n
	 *            数据长度
	 * @param m
	 *            计算周期
	 */
	public static void EMA(int[] p, int n, int m) {
	    if(m < 1) return;

	    
	    long x, y;
	    x = p[0];
	    
	    // In the warm-up, the first min(m,n) entries become rounded running means, e.g. 10,20,30
	    // with m=3 become 10,15,20, and x ends as the sum of those inputs.
	    for (int i = 1, j = Math.min(m, n); i < j; i++) {
	        x = x + p[i];
	        y = i + 1;
	        
	        p[i] = (int) ((x + y/2) / y);
	    }

	    long factor = (long)m * 2000l;
	    y = (long)m * 1000l;
	    x = x * 1000l;

	    // x continues from the running sum of the first loop, scaled by y/m
	    for (int i = m; i < n; i++) {
	        // An EMA with weight 2/(m+1) kept in fixed point: x/y is the current average, and
	        // factor = 2y scales p[i] to match.
	        x = ((x*(m-1) + p[i] * factor) / (m + 1));
	        
	        p[i] = (int) (x / y);
	    }
	}
	
	public static void EMA(float[] p, int n, int m, int digits) {
		
	    double x = 0;
	    double dMultiple = Math.pow(10, digits);
	    
	    for (int i = 0; i < n; i++) {
	    	if (i>0) {
	    		// Inputs are scaled down by 10^digits, e.g. digits=2, m=3, previous x=10 and
	    		// p[i]=1200 give 2400/400 + 20/4 = 11.
	    		x = ((p[i]*2F)/(dMultiple*(m+1))) + (x*(m-1))/(m+1);
	    	}else {
	    		x = p[i]/dMultiple;
	    	}
	    	
	    	p[i] = (float) x;
	    }

	}

	public static void MACD(float[] p, int n, int m) {
		float x = 0;
		for (int i = 0; i < n; i++) {
			if (i>0) {
				x = 2F*p[i]/(m+1) + (x*(m-1))/(m+1);
			}else {
				x = p[i];
			}
			p[i] = x;
		}
	}
}
