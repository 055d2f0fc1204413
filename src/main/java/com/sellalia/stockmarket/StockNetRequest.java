/*
 * Builds market-list requests for the market screen and sends them on the app's HqNet connection,
 * with replies going to the given handler. Each request method takes the clicked title bean and
 * turns its numeric subtitle into a market/type pair through StockMarketTool. It then picks a
 * quote-config key and sends either a rank request or a board request. Before each send,
 * loadHqConfig with that key refreshes StockMarketTool's static field lists, which are read right
 * away. After the send step, rememberRequest copies the bean, sort type, start index and count
 * onto the activity.
 */
package com.sellalia.stockmarket;

import android.content.Context;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.RankBean;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.utils.L;
import com.sellalia.utils.MainHandler;

public class StockNetRequest {
	public final static String logTag = StockNetRequest.class.getSimpleName();
	public QlMobileApp app;

	public MainHandler handler;
	StockMarketActivity activity;

	public StockNetRequest(Context context, MainHandler handler, StockMarketActivity activity) {
		this.app = QlMobileApp.getInstance();
		this.handler = handler;
		this.activity = activity;
	}

	/**
	 * 请求板块类目
	 */
	public void requestBlock(Object object, int sortType, int index, int requestNum) {
		// object must be an SMTitleBean whose subtitle parses as an int, or the cast or parseInt
		// throws before anything is sent; here the subtitle is used directly as the stock type.
		SMTitleBean bean = (SMTitleBean) object;
		int stockType = Integer.parseInt(bean.getSubtitle());

		RankBean rankBean = new RankBean();
		// The byte and short casts keep only the low bits, so a type above 127 or a start above
		// 32767 wraps.
		rankBean.market = (byte) 9;
		rankBean.stockType = (byte) stockType;
		rankBean.sortType = (byte) sortType;
		rankBean.startPos = (short) index;
		rankBean.num = (short) requestNum;

		// Block lists use section hq_1004 and repeat sendRankRequest's steps inline, with market
		// fixed at 9.
		StockMarketTool.loadHqConfig(1004);
		byte[] pushFileds = StockMarketTool.pushFields;
		byte[] fixFileds = StockMarketTool.fixFields;
		L.d(logTag, "板块requestBK-->二级标题:" + bean.getTitle() + " id:" + bean.getSubtitle());
		// With no app or connection nothing is sent, but rememberRequest below still records the
		// request on the activity.
		if (app != null && app.mHqNet != null) {
			app.mHqNet.setHandler(handler);
			HqNetProcess.requestRankWithFilter(app.mHqNet, rankBean, 17, pushFileds, fixFileds);
		}
		rememberRequest(bean, sortType, index, requestNum);
	}

	/**
	 * 请求港股类目
	 */
	public void requestHK(Object object, int sortType, int index, int requestNum) {
		SMTitleBean bean = (SMTitleBean) object;
		int titleID = Integer.parseInt(bean.getSubtitle());
		int stockType = 0;
		int mType = 0;
		int hqKey = 1001;
		// Id 14 takes its field lists from hq_1006; every other id uses hq_1001.
		if (titleID == 14) {
			hqKey = 1006;
		} else {
			hqKey = 1001;
		}
		int[] array = StockMarketTool.getSortMarketAndType(titleID);
		mType = array[0];
		stockType = array[1];
		L.d(logTag, "港股requestHK-->二级标题:" + bean.getTitle() + " id:" + bean.getSubtitle());
		if (titleID == 19 || titleID == 20) { // 19、20走Request24板块请求
			// Only 19 and 20 have board codes; for example, 20 sends board "505003" through
			// sendBoardRequest.
			String boardID = StockMarketTool.getHkIndexCode(titleID);
			sendBoardRequest(boardID, sortType, index, requestNum);
		} else {
			sendRankRequest(mType, stockType, sortType, index, requestNum, hqKey);
		}
		rememberRequest(bean, sortType, index, requestNum);
	}

	/**
	 * 请求期货类目
	 */
	public void requestFutures(Object object, int sortType, int index, int requestNum) {
		SMTitleBean bean = (SMTitleBean) object;
		int titleID = Integer.parseInt(bean.getSubtitle());
		int stockType = 0;
		int mType = 0;
		int hqKey = 0;
		// Ids outside the three groups leave hqKey at 0, so loadHqConfig reads section hq_0, and
		// getFuturesMarketAndType returns {0, 0} for them.
		if (titleID == 30 || titleID == 43) {
			hqKey = 1007;
		} else if (titleID == 31 || titleID == 32 || titleID == 33) {
			hqKey = 1008;
		} else if (titleID == 34 || titleID == 35
				|| titleID == 36 || titleID == 37
				|| titleID == 38 || titleID == 39
				|| titleID == 40) {
			hqKey = 1011;
		}
		int[] array = StockMarketTool.getFuturesMarketAndType(titleID);
		mType = array[0];
		stockType = array[1];

		L.d(logTag, "期货requestQH-->二级标题:" + bean.getTitle() + " id:" + bean.getSubtitle());
		sendRankRequest(mType, stockType, sortType, index, requestNum, hqKey);
		rememberRequest(bean, sortType, index, requestNum);
	}

	/**
	 * 请求全球市场
	 */
	public void requestGlobalSC(Object object, int sortType, int index, int requestNum) {
		SMTitleBean bean = (SMTitleBean) object;
		int titleID = Integer.parseInt(bean.getSubtitle());
		int stockType = 0;
		int mType = 0;
		int hqKey = 1010;
		// 41 uses hq_1009; any other id, mapped or not, uses hq_1010.
		if (titleID == 41) {
			hqKey = 1009;
		} else {
			hqKey = 1010;

		}
		int[] array = StockMarketTool.getGlobalMarketAndType(titleID);
		mType = array[0];
		stockType = array[1];

		L.d(logTag, "全球市场requestQQSC-->二级标题:" + bean.getTitle() + " id:" + bean.getSubtitle());
		sendRankRequest(mType, stockType, sortType, index, requestNum, hqKey);
		rememberRequest(bean, sortType, index, requestNum);
	}

	/**
	 * 请求沪深行情
	 */
	public void requestStockInfo(Object object, int sortType, int index, int requestNum) {
		SMTitleBean bean = (SMTitleBean) object;
		int titleID = Integer.parseInt(bean.getSubtitle());
		// Uses the same lookup as the Hong Kong path, always with config 1001.
		int[] array = StockMarketTool.getSortMarketAndType(titleID);
		int mSortMarket = array[0];
		int mStockType = array[1];

		L.d(logTag, "沪深RequestStockInfo-->二级标题:" + bean.getTitle() + " id:" + bean.getSubtitle());
		sendRankRequest(mSortMarket, mStockType, sortType, index, requestNum, 1001);
		rememberRequest(bean, sortType, index, requestNum);
	}

	/**
	 * 请求美股信息
	 */
	public void requestUS(Object object, int sortType, int index, int requestNum) {
		SMTitleBean bean = (SMTitleBean) object;
		int titleID = Integer.parseInt(bean.getSubtitle());
		int[] array = StockMarketTool.getSortMarketAndType(titleID);
		int mSortMarket = array[0];
		int mStockType = array[1];

		L.d(logTag, "美股requestUS-->二级标题:" + bean.getTitle() + " id:" + bean.getSubtitle());
		sendRankRequest(mSortMarket, mStockType, sortType, index, requestNum, 1001);
		rememberRequest(bean, sortType, index, requestNum);
	}

	public void requestIndex(Object object, int sortType, int index, int requestNum) {
		SMTitleBean bean = (SMTitleBean) object;
		L.d(logTag, "指数RequestZS-->二级标题:无");

		// There is no lookup here: the index list uses fixed market 101, type 2 and config 1006,
		// and the bean is only remembered.
		sendRankRequest(101, 2, sortType, index, requestNum, 1006);
		rememberRequest(bean, sortType, index, requestNum);
	}

	private void rememberRequest(SMTitleBean currentBean, int sortType, int pageIndex, int loadedCount) {
		// Writes straight into the activity's fields; loadedCount receives the requested count,
		// not the number of rows that come back.
		activity.currentBean = currentBean;
		activity.sortType = sortType;
		activity.pageIndex = pageIndex;
		activity.loadedCount = loadedCount;
	}

	public void sendRankRequest(int mSortMarket, int mStockType, int mSortType, int mStartItemIndex, int mRequestNum, int hqKey) {
		L.d(logTag, "Request17--->market" + mSortMarket + ",stocktype = " + mStockType + ", sorttype = "
				+ mSortType + ", start = " + mStartItemIndex + ", num = " + mRequestNum);
		RankBean rankBean = new RankBean();
		rankBean.market = (byte) mSortMarket;
		rankBean.stockType = (byte) mStockType;
		rankBean.sortType = (byte) mSortType;
		rankBean.startPos = (short) mStartItemIndex;
		rankBean.num = (short) mRequestNum;

		// Must run before the two arrays are read, because they are static and filled by this
		// load. A section without field_push or field_fix leaves the previous array in place, and
		// that array is what gets sent.
		StockMarketTool.loadHqConfig(hqKey);
		byte[] pushFileds = StockMarketTool.pushFields;
		byte[] fixFileds = StockMarketTool.fixFields;

		if (app != null && app.mHqNet != null) {
			app.mHqNet.setHandler(handler);
			HqNetProcess.requestRankWithFilter(app.mHqNet, rankBean, 17, pushFileds, fixFileds);
		}
	}

	/**
	 * 创建请求二级类目的结构
	 */
	public void sendBoardRequest(String mBoardID, int mSortType, int mStartItemIndex, int mRequestNum) {
		L.d(logTag, "Request24---> mBoardID" + mBoardID + "sorttype = " + mSortType + ", start = "
				+ mStartItemIndex + ", num = " + mRequestNum);
		// Board requests take fixed fields from hq_1005 and pass no push list.
		StockMarketTool.loadHqConfig(1005);
		byte[] fixFileds = StockMarketTool.fixFields;
		if (app != null && app.mHqNet != null) {
			app.mHqNet.setHandler(handler);
			HqNetProcess.requestBoard(app.mHqNet, mBoardID, mSortType, 1, mStartItemIndex, mRequestNum, fixFileds);
		}
	}
}
