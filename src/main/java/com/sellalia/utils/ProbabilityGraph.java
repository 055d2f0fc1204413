/*
 * Models the future price as a normal curve centred on the current price and measures how much of
 * it lies beyond one or two break-even points. inputGroupValue stores price, sigma and type,
 * derives the break-even points and a price window, fixes a 150×100 pixel rect and computes the
 * price-per-pixel scale. calcProbability then samples the curve across that window and inserts
 * nodes at the current price and at each break-even point. It maps every node to pixels and
 * integrates the area up to each break-even point by the trapezoid rule. getProbabilityValue reads
 * those areas, so both earlier calls must run first, in that order.
 */
package com.sellalia.utils;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;

public final class ProbabilityGraph {
	/**
	 * Drawing area in pixels; inputGroupValue replaces it with a fixed rect, its width caps the
	 * node count and its height sets the vertical scale.
	 */
	private Rect mRect = new Rect(0, 0, 0, 0);
	private double mSigma;
	private double mStockPrice;
	
	private double mXMin;//曲线最小值
	private double mXMax;//曲线最大值
	private double mXScale;//曲线X刻度
	/**
	 * Price step between neighbouring grid nodes: window width divided by node count.
	 */
	private double mValueXScan;
	/**
	 * Density represented by one vertical pixel.
	 */
	private double mValueYScan;
	private double mScaledSigma;//按数量级放大后的标准偏差
	private ProbabilityInfo mProbabilityMax;//当前概率最大值
	
	// 节点列表
	private final ArrayList<ProbabilityInfo> m_vctPbInfoPt = new ArrayList<ProbabilityInfo>();
	// 所有的零点
	private final ArrayList<tagZero> mTagZeroList = new ArrayList<tagZero>();
	// 各个标签的零点的信息
	private final ArrayList<ProbabilityInfo> mVctZeroPbInfoPt = new ArrayList<ProbabilityInfo>();
	// 0=>未设(没盈亏平衡点)，1=>买权(一个盈亏平衡点)，2=>卖权(一个盈亏平衡点)，3=>合成(两个盈亏点)
	private int mNType;
	// 单组种盈亏平衡点
	private double mBalancePoint1;
	// 卖权组合种一个盈亏平衡点
	private double mBalancePoint2;	
	
	/**
	 * Normal density at x with mean s; returns 0 when sigma is within 1e-6 of zero, and an
	 * exponent above 700 makes the exponential term 0 rather than evaluating it.
	 */
	private double calaProbabilityYByX(double x, double sigma, double s) {
		double nValue = 0.0;
		if (isSmallFloat(sigma)) {
			return 0.0;
		}

		// 经典算法
		nValue = (1.0 / Math.sqrt(6.2831853)) / sigma;

		double xEcho = 2 * Math.pow(sigma, 2);
		double xTop = Math.pow((x - s), 2);
		double xTempX = xTop / xEcho;

		if (xTempX > 700.0) {
			xTempX = 0.00000;
		} else {
			xTempX = Math.exp(-xTempX);
		}

		nValue *= xTempX;

		return nValue;
	}
	/**
	 * Approximates the share of the curve below x: the peak at the current price counts as 0.5,
	 * and trapezoids between nodes are added or subtracted from there. Needs the nodes and peak
	 * from calcProbability; results are clamped into 0 to 1.
	 */
	public double calcArea(double x){
		double sigma = mScaledSigma;
		double s = getS();
		
		if (x == mProbabilityMax.price)
		{
			return 0.5;
		}
		
		double dbTemp;

		// Mean left of the window: one trapezoid from the peak to x, e.g. width 2 with densities
		// 0.1 and 0.05 gives 0.5 + 2*0.5*0.15 = 0.65, capped at 0.9999.
		if (s < mXMin)
		{
			dbTemp = calaProbabilityYByX(x, sigma, s);
			dbTemp = 0.5 + (x-mProbabilityMax.price)*0.5*(mProbabilityMax.probability+dbTemp);
			if (dbTemp > 1){
				return 0.9999;
			}
			else{
				return dbTemp;
			}
		}
		else if (s > mXMax)
		{
			// Mean right of the window: the mirror case, subtracting from 0.5 and floored at
			// 0.0001.
			dbTemp = calaProbabilityYByX(x, sigma, s);
			dbTemp = 0.5 - (mProbabilityMax.price-x)*0.5*(mProbabilityMax.probability+dbTemp);
			if (dbTemp < 0){
				return 0.0001;
			}
			else{
				return dbTemp;
			}
		}
		else
		{
			dbTemp = 0.0;
			
			int nPos = -1;
			int i=0;
			
			// Finds the node holding the current price; the last match wins, and an index below 1
			// makes the result 0.
			for(i=0; i<m_vctPbInfoPt.size(); i++){
				if (isSmallFloat(m_vctPbInfoPt.get(i).price-mProbabilityMax.price)){
					nPos = i;
				}
			}
			
			if (nPos < 1) return 0;
			
			dbTemp = calaProbabilityYByX(x, sigma, s);
			
			// Walks left from the peak, summing whole trapezoids until a node reaches or passes x,
			// e.g. nodes 10 and 11 with densities 0.3 and 0.2 give 1*0.5*0.5 = 0.25; when x falls
			// between nodes the density at x closes the last piece.
			if (x < mProbabilityMax.price){
				double sub = 0.0;
				i=nPos;
				while (i > 0){
					if (isSmallFloat(m_vctPbInfoPt.get(i-1).price-x)){
						sub+=((m_vctPbInfoPt.get(i).price-m_vctPbInfoPt.get(i-1).price)*0.5*(m_vctPbInfoPt.get(i).probability+m_vctPbInfoPt.get(i-1).probability));
						break;
					}
					else if (m_vctPbInfoPt.get(i-1).price < x){
						sub+=((m_vctPbInfoPt.get(i).price-x)*0.5*(m_vctPbInfoPt.get(i).probability+dbTemp));
						break;
					}
					else{
						sub+=((m_vctPbInfoPt.get(i).price-m_vctPbInfoPt.get(i-1).price)*0.5*(m_vctPbInfoPt.get(i).probability+m_vctPbInfoPt.get(i-1).probability));
						i--;
					}	
				}
				
				dbTemp = 0.5 - sub;
				if (dbTemp < 0){
					return 0;
				}
				else{
					return dbTemp;
				}				
			}
			else{
				// Mirror walk to the right, adding to 0.5 and capping at 1.
				double addup = 0.0;
				i=nPos;
				while (i < m_vctPbInfoPt.size()-1){
					if (isSmallFloat(m_vctPbInfoPt.get(i+1).price-x)){
						addup+=((m_vctPbInfoPt.get(i+1).price-m_vctPbInfoPt.get(i).price)*0.5*(m_vctPbInfoPt.get(i+1).probability+m_vctPbInfoPt.get(i).probability));
						break;
					}
					else if (m_vctPbInfoPt.get(i+1).price > x){
						addup+=((x-m_vctPbInfoPt.get(i).price)*0.5*(dbTemp+m_vctPbInfoPt.get(i).probability));
						break;
					}
					else{
						addup+=((m_vctPbInfoPt.get(i+1).price-m_vctPbInfoPt.get(i).price)*0.5*(m_vctPbInfoPt.get(i+1).probability+m_vctPbInfoPt.get(i).probability));
						i++;
					}	
				}
				addup += 0.5;
				if (addup > 1){
					return 1.0;
				}
				return addup;
			}
		}
	}
	
	//计算概率
	public void calcProbability(){
		m_vctPbInfoPt.clear();
		mVctZeroPbInfoPt.clear();
		
		// 初始化节点个数
		int nPointCount = 100;
		// Node count is the rect width when that is 100 or fewer, otherwise 100.
		int nRealWidth = mRect.width();
		
		// 保证点的个数不大于100
		if (nRealWidth > nPointCount)
			nPointCount = nPointCount;
		else
			nPointCount = nRealWidth;
		
		//最大最小范围
		mValueXScan = (mXMax - mXMin) / (nPointCount);
		
		double sigma = getSigma();// 标准偏差
		double dbMulValue = 1; 		
		double s = getS();
		
		// A current price near zero returns with both lists empty and the peak and scaled sigma
		// left as they were.
		if (isSmallFloat(s)) return;
		
		// 按现价的数量级放大标准偏差
		if (s < 10.0){
			dbMulValue = 1;
		}
		else if (s > 10.0 || isSmallFloat(s-10.0)){
			if (s < 100.0){
				dbMulValue = 10;
			}
			else if (s > 100.0 || isSmallFloat(s-100.0)){
				if (s < 1000.0){
					dbMulValue = 100;
				}
				else if (s > 1000.0 || isSmallFloat(s-1000.0)){
					if (s < 10000.0){
						dbMulValue = 1000;
					}
					else if (s > 10000.0 || isSmallFloat(s-10000.0)){
						if (s < 100000.0){
							dbMulValue = 10000;
						}
						else{
							dbMulValue = Math.pow(10, Math.floor(Math.log10(s)));
						}
					}
					
				}
				
			}
			
		}
		
		dbMulValue *= sigma;	
		mScaledSigma = dbMulValue;
		
		//创建坐标
		//先创建备用点
		
		for (int i=0; i<nPointCount;i++){
			ProbabilityInfo plPbInfo = new ProbabilityInfo();
			plPbInfo.price = (double)(mXMin + i * mValueXScan);
			plPbInfo.coord.x = getMem_X(plPbInfo.price);
			m_vctPbInfoPt.add(plPbInfo);
		}
		
		ProbabilityInfo plPbInfo = new ProbabilityInfo();
		plPbInfo.price = mXMax;
		plPbInfo.coord.x = getMem_X(plPbInfo.price);
		m_vctPbInfoPt.add(plPbInfo);
		
		//处理特殊节点
		//增加现价点，这样最高点准确
		if (s > mXMin && s < mXMax){
			for (int i=0; i<m_vctPbInfoPt.size() && i!=m_vctPbInfoPt.size()-1;i++){
				if (s > m_vctPbInfoPt.get(i).price && 
					(s < m_vctPbInfoPt.get(i+1).price || isSmallFloat(s-m_vctPbInfoPt.get(i+1).price))){
					if (!isSmallFloat(s-m_vctPbInfoPt.get(i+1).price)){
						plPbInfo = new ProbabilityInfo();
						plPbInfo.price = s;
						plPbInfo.coord.x = getMem_X(plPbInfo.price);
						m_vctPbInfoPt.add(i+1, plPbInfo);
						
						break;
					}
					else{
						break;
					}
					
				}
			}
		}
		
		//增加所有零点价格点
		for (int j=0; j<mTagZeroList.size(); j++){
			if (mTagZeroList.get(j).balancePoint > mXMin && mTagZeroList.get(j).balancePoint < mXMax){
				for (int i=0; i<m_vctPbInfoPt.size() && i!=m_vctPbInfoPt.size()-1;i++){
					if (mTagZeroList.get(j).balancePoint > m_vctPbInfoPt.get(i).price && 
						(mTagZeroList.get(j).balancePoint < m_vctPbInfoPt.get(i+1).price || isSmallFloat(mTagZeroList.get(j).balancePoint-m_vctPbInfoPt.get(i+1).price))){
						if (!isSmallFloat(mTagZeroList.get(j).balancePoint-m_vctPbInfoPt.get(i+1).price)){
							plPbInfo = new ProbabilityInfo();
							plPbInfo.price = mTagZeroList.get(j).balancePoint;
							plPbInfo.coord.x = getMem_X(plPbInfo.price);
							m_vctPbInfoPt.add(i+1, plPbInfo);
							break;
						}
						else{
							break;
						}	
					}
				}
			}
		}		
		
		//计算点的概率
		for (int i=0; i<m_vctPbInfoPt.size(); i++){
			plPbInfo = m_vctPbInfoPt.get(i);
			plPbInfo.probability = 
				calaProbabilityYByX(plPbInfo.price, dbMulValue, s);
			// The peak record is a separate object storing s itself, not the node's price.
			if (isSmallFloat(plPbInfo.price-s)){
				//用以存储高点数据
				mProbabilityMax = new ProbabilityInfo();
				//注意是保存的现价点X，而不是遍历到的X
				mProbabilityMax.price = s;
				mProbabilityMax.probability = plPbInfo.probability;
				mProbabilityMax.coord.x = getMem_X(s);
			}
		}		
		
		//现价不在曲线范围内时，设置高点
		if (s < mXMin || s > mXMax){
			int nCompMin = 0;
			int nCompMax = 0;
			
			if (s < mXMin) nCompMin = -1;
			else if (s == mXMin) nCompMin = 0;
			else nCompMin = 1;
			
			if (s > mXMax) nCompMax = 1;
			else if (s == mXMax) nCompMax = 0;
			else nCompMax = -1;
			
			//需要新建点，因为现价为全局最高点
			mProbabilityMax = new ProbabilityInfo();
			mProbabilityMax.price = s;
			mProbabilityMax.probability = 
				calaProbabilityYByX(mProbabilityMax.price, dbMulValue, s);
			mProbabilityMax.coord.x = getMem_X(s);
		}
		
		//Y坐标转换
		//真实胜率增量为最大概率除以纵向窗口的高度 
		mValueYScan = (mProbabilityMax.probability - 0.0)/(mRect.height()-1);
		for (int i=0; i<m_vctPbInfoPt.size(); i++){
			plPbInfo = m_vctPbInfoPt.get(i);
			plPbInfo.coord.y = getProbabilityCoord_Y(plPbInfo.probability);
		}
		mProbabilityMax.coord.y = getProbabilityCoord_Y(mProbabilityMax.probability);		

		//存储零点数据
		for (int i=0; i<mTagZeroList.size(); i++){
			// Built in mTagZeroList's ascending order, so getProbabilityValue reads the lower
			// point first.
			plPbInfo = new ProbabilityInfo();
			plPbInfo.price = mTagZeroList.get(i).balancePoint;
			plPbInfo.probability = 
				calaProbabilityYByX(plPbInfo.price, dbMulValue, s);
			plPbInfo.coord.x = getMem_X(plPbInfo.price);
			plPbInfo.coord.y = getProbabilityCoord_Y(plPbInfo.probability);
			mVctZeroPbInfoPt.add(plPbInfo);
		}
		
		//所有节点计算后，开始计算面积
		mProbabilityMax.area = 0.5;//面积
		// Areas need the finished node list and peak, so they come last.
		for (int i=0; i<mVctZeroPbInfoPt.size(); i++){
			plPbInfo = mVctZeroPbInfoPt.get(i);
			plPbInfo.area = calcArea(plPbInfo.price);
		}			
	}
	
	/**
	 * The peak maps to mRect.top and lower densities to proportionally smaller y, near top minus
	 * (height - 1) at zero.
	 */
	private int getProbabilityCoord_Y(double dbProbability){
		int nReturnCoord;
		double dbValue;

		//注意segment定义的方向
		dbValue = (dbProbability -mProbabilityMax.probability) / mValueYScan;
		nReturnCoord = (int)(dbValue+0.5) + mRect.top;
		return nReturnCoord;	
	}

	/**
	 * Window 10 to 13 over 150 pixels gives scale 0.02, so price 11 lands at 50 + 50 = 100; prices
	 * matching mXMax snap to mRect.right.
	 */
	private int getMem_X(double ndValue){
		int nReturnCoord;

		if (isSmallFloat(ndValue-mXMax)){
			nReturnCoord = mRect.right;
		}
		else{
			double dbValue = (ndValue - mXMin) / mXScale;
			nReturnCoord = mRect.left + (int)(dbValue +0.5);
		}

		return nReturnCoord;
	}
	
	/**
	 * Type 1 gives the share above its point, type 2 the share below, type 3 the share outside the
	 * band between the lower and upper points; any other type returns 0.
	 */
	public double getProbabilityValue(){
		double[] data = new double[8];

		switch(mNType){
		case 0:
			return 0;

		case 1:
			if (mVctZeroPbInfoPt.size() > 0) data[0] = mVctZeroPbInfoPt.get(0).area;
			return 1 - data[0];

		case 2:
			if (mVctZeroPbInfoPt.size() > 0) data[0] = mVctZeroPbInfoPt.get(0).area;
			return data[0];

		case 3:
			for (int i=0; i<mVctZeroPbInfoPt.size(); i++){
				data[i] = mVctZeroPbInfoPt.get(i).area;
			}
			
			//合成期权的面积
			return 1 - (data[1] - data[0]);

		default:
			break;
		}

		return 0.0;
	}
	
	/**
	 * Curve node: price, density, area below it (set for break-even records and the peak) and
	 * pixel position.
	 */
	static class ProbabilityInfo{
		//价格
		private double price;
		//概率值
		private double probability;
		private double area;
		//坐标
		private final Point coord = new Point(0, 0);
	}
	
	/**
	 * Tolerance used for every price comparison: true when |x| is below 1e-6.
	 */
	private static boolean isSmallFloat(double x){
        if (-0.000001 < x && x < 0.000001)
          return true;
        else
          return false;
	}
	
	static class tagZero{
		//盈亏平衡点
		public double balancePoint;
	}
	
	/**
	 * Price, sigma and type are stored before the switch, so an unknown type returns with them
	 * updated but the window, break-even list and rect untouched.
	 */
	public void inputGroupValue(int nType, double dbPrice, double dbBuyPrice, double dbBuyNum, 
			   				    double dbBuyMulti, double dbSigma, double dbSellPrice, double dbSellNum, 
			   				    double dbSellSellMulti){
		//价格
		mSigma = dbSigma;
		mStockPrice = dbPrice;
		//新的零点列表
		ArrayList<tagZero> mNewTagZeroList = new ArrayList<tagZero>();
		
		mNType = nType;
		tagZero tzItem = null;
		
		switch(nType)
		{
		case 1:
			//买权给出一个盈亏平衡点
			tzItem = new tagZero();
			mBalancePoint1 = dbBuyPrice + dbBuyNum;
			//将盈亏平衡点赋给零点水平线
			
			double dbSj;
			// Half-width is half the break-even when dbBuyNum exceeds dbBuyPrice, otherwise
			// dbBuyNum, floored at 0.002; e.g. 10 and 0.5 give break-even 10.5 and window 9.5 to
			// 11.5.
			if (dbBuyNum > dbBuyPrice)
			{
				dbSj = mBalancePoint1/2;
			}
			else dbSj = mBalancePoint1-dbBuyPrice;
			
			if (dbBuyNum < 0.002){
				dbSj = 0.002;
			}
			
			tzItem.balancePoint = mBalancePoint1;
			mNewTagZeroList.add(tzItem);
			
			mXMin = mBalancePoint1 - 2*dbSj;//最小值
			mXMax = mXMin + 4*dbSj;//最大值
			break;
			
		case 2:
			//卖权给出一个盈亏平衡点
			//卖权在最低价进行盈亏平衡计算
			mBalancePoint1 = dbSellPrice - dbSellNum;
			double dbSjn = dbSellPrice - mBalancePoint1;
			tzItem = new tagZero();
			tzItem.balancePoint = mBalancePoint1;
			mNewTagZeroList.add(tzItem);
			
			// Window spans two half-widths of dbSellNum either side of the break-even.
			if (dbSellNum < 0.002){
				dbSjn = 0.002;
			}
			
			mXMin = mBalancePoint1-2*dbSjn;//最小值
			mXMax = mXMin + 4*dbSjn;//最大值
			break;
			
		case 3:
			//组合时给出两个盈亏平衡点
			//计算买权的盈亏平衡点
			//先放买权的盈亏平衡点
			mBalancePoint1 = (dbSellNum*dbSellSellMulti + 
					         dbBuyPrice*dbBuyMulti + dbBuyNum*dbBuyMulti)/dbBuyMulti;
			//计算卖权的盈亏平衡点
			mBalancePoint2 = (dbSellPrice*dbSellSellMulti - dbSellNum*dbSellSellMulti -
						 	dbBuyNum*dbBuyMulti)/dbSellSellMulti;
			//排序
			if (mBalancePoint1 >= 0 && mBalancePoint2 >= 0){
				// Centred on the midpoint, two half-distances each side; if both points lie
				// strictly between the two prices those prices set it, e.g. points 10.5 and 11.5
				// with prices 10 and 12 give 9 to 13.
				double dbTempValue_xs = (Math.max(mBalancePoint1, mBalancePoint2) - 
					   		   		    Math.min(mBalancePoint1, mBalancePoint2))/2;
				double dbTempValue_sjb = (mBalancePoint1+mBalancePoint2)/2;
				
				if (Math.max(mBalancePoint1, mBalancePoint2) < Math.max(dbBuyPrice, dbSellPrice) &&
					Math.min(mBalancePoint1, mBalancePoint2) > Math.min(dbBuyPrice, dbSellPrice)){
					dbTempValue_xs = (Math.max(dbBuyPrice, dbSellPrice) - Math.min(dbBuyPrice, dbSellPrice))/2;
					dbTempValue_sjb = (Math.max(dbBuyPrice, dbSellPrice) + Math.min(dbBuyPrice, dbSellPrice))/2;
				}
				
				mXMin = dbTempValue_sjb - 2*dbTempValue_xs;
				mXMax = mXMin + dbTempValue_xs*4;
			}
			else if (mBalancePoint2 < 0){//买权高的情况
				mXMin = 0;
				mXMax = mXMin + 4*(mBalancePoint1/2);
				mBalancePoint2 = 0;
			}
			else{//卖权高的情况
				mXMin = 0;
				mXMax = mXMin + 4*(mBalancePoint2/2);
				mBalancePoint1 = 0;
			}
			
			//存放两个盈亏平衡点
			tzItem = new tagZero();
			tzItem.balancePoint = mBalancePoint1;
			tagZero tzItem2 = new tagZero();
			tzItem2.balancePoint = mBalancePoint2;
			
			if (mBalancePoint1 > mBalancePoint2){
				mNewTagZeroList.add(tzItem2);
				mNewTagZeroList.add(tzItem);
			}
			else{
				mNewTagZeroList.add(tzItem);
				mNewTagZeroList.add(tzItem2);
			}
			
			break;
		default:
			return;
		}
		
		//清空零点列表
		mTagZeroList.clear();
		mTagZeroList.addAll(mNewTagZeroList);
		
		// Fixed rect 150 wide and 100 high at (50, 100), then the horizontal scale for the new
		// window.
		mRect = new Rect(50, 100, 200, 200);
		calcScale();
	}
	
	/**
	 * Price per pixel; left unchanged when the width is zero.
	 */
	private void calcScale(){
		//计算曲线的横向比例
		if (mRect.width() == 0)return;
		mXScale = (mXMax- mXMin)/mRect.width();	
	}
	
	private double getS(){
		return mStockPrice;
	}
	
	private double getSigma(){
		return mSigma;		
	}
}
