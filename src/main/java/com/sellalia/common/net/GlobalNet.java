/*
 * Maintains one socket connection to a list of market-data servers, queues outgoing request bytes,
 * and turns incoming frames into parsed result objects for the UI. receive() copies request bytes
 * into the send buffer of a NetSendThread, starting the thread if needed, and restarts the
 * heartbeat timer. The thread connects lazily, writes queued bytes, reads replies into a receive
 * buffer and calls decodePacket once per complete frame. decodePacket checks, decrypts and
 * decompresses each frame, then routes it by main and child type to an on...Response handler. Each
 * handler writes the shared pendingResult and dataReady fields, which the thread then delivers
 * through the Handler and EventBus.
 */
package com.sellalia.common.net;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.CacheKey;
import com.sellalia.common.bean.KLineData;
import com.sellalia.common.bean.NoticeInfo;
import com.sellalia.common.bean.QQDetailList;
import com.sellalia.common.bean.QQDetailResponse;
import com.sellalia.common.bean.QuanXiInfo;
import com.sellalia.common.bean.QuanXiList;
import com.sellalia.common.bean.StockDictResp;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TrendData;
import com.sellalia.common.bean.TrendInfo;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.net.netty.hq.IOptHqNetty;
import com.sellalia.utils.L;
import com.sellalia.utils.NetUtils;
import com.sellalia.zhdc.ui.bean.ZhdcBataBean;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.EncodingUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * receive() is synchronized, but decodePacket and every response handler run on the NetSendThread.
 * The handler fields and the app-level caches are therefore only touched from that one thread
 * while it runs.
 */
public class GlobalNet implements IOptHqNetty {

	private static final String logTag = GlobalNet.class.getSimpleName();
	private NetSendThread sendThread;
	/**
	 * Passed into each heartbeat request, and set back to 0 by NetSendThread.closeChannel.
	 */
	public int sequenceNo;
	/**
	 * Only ever reset to 0, in NetSendThread.closeChannel.
	 */
	public int sendCount;

	/**
	 * Each receive() replaces this timer, so heartbeats only fire after a quiet period without
	 * requests.
	 */
	private Timer heartbeatTimer;

	public List<ZhdcBataBean> zhdcBeans;
	/**
	 * In this class it is only checked by sendHeartbeat; ordinary requests sent through receive()
	 * ignore it.
	 */
	public boolean hqEnabled = true;  //是否允许行情发送
	private String[] serverAddrs;
	private int serverCount = 0;
	private QlMobileApp app;
	/**
	 * Holds a multi-package MDBF response between packages. It is set back to null once the last
	 * package has been handed out as pendingResult.
	 */
	private MDBF mdbfBuffer;

	private MLZW8192 decompressor;
	// 行情界面Handler
	private Handler handler;
	/**
	 * Becomes 101 when the frame's extFlag is 2 and 100 otherwise. It is used as Message.what for
	 * every result taken from the current frame.
	 */
	private int messageWhat = 100;
	/**
	 * Gathers the raw bytes of a multi-package [145,53] reply until its last package arrives.
	 */
	private LineStep lineStep = new LineStep();

	private int mainType;// 解码后的消息主类型
	private int childType;// 解码后的消息次类型
	private volatile boolean dataReady; // UI消息队列中的数据已经解析完成
	/**
	 * The run loop reads this, together with mainType and childType, right after decodePacket
	 * returns a positive count and dataReady is true.
	 */
	private Object pendingResult; // 等待发送给UI消息队列的包体
	private List<QQDetailResponse> qqDetailBuffer = new ArrayList<>();//分批获取逐笔数据时，缓存数据

	private List<QuanXiInfo> quanXiBuffer = new ArrayList<>();//分批获取权息数据时，缓存数据

	/**
	 * Buffers the [145,17] packages. It is cleared on package 0 and again after the final list is
	 * copied out.
	 */
	public List<StockInfo> stockBuffer = new ArrayList<>();

	/**
	 * Keyed by market. Holds the dictionary pages gathered so far for [145,5] and [145,105] until
	 * the last package of that market arrives.
	 */
	private SparseArray<StockDictResp> dictByMarket = new SparseArray<>();

	/** 将StockListData进行缓存，合成了大包后进行处理<br>
	 *  以解决每个包都需要将UI和数据进行映射的问题
	 */
	private HashMap<CacheKey, StockListData> pendingStockLists = new HashMap<>();

	public GlobalNet(QlMobileApp app) {
		this.app = app;
		// One decompressor serves every frame that decodePacket unpacks.
		decompressor = new MLZW8192();//解压缩
	}

	/**
	 * 网络状态连接
	 */
	public boolean isConnected() {
		// Returns false before the first receive() and after closeConnection, because sendThread
		// is null in both cases.
		return sendThread != null && sendThread.isChannelConnected();
	}

	@Override
	public void setAddresses(String[] addrs, int size) {
		// Copies only the first size entries. If size is larger than addrs.length, the copy throws
		// ArrayIndexOutOfBoundsException.
		serverCount = size;
		serverAddrs = new String[serverCount];
		for (int i = 0; i < serverCount; i++) {
			serverAddrs[i] = addrs[i];
		}
	}

	@Override
	public synchronized int receive(byte[] buf, int offset, int len) {
		// Returns 0 without queuing anything when the device has no network. Otherwise it returns
		// the total number of bytes now queued, or -1 if the request does not fit.
		if (!NetUtils.isNetWorkConnected(QlMobileApp.getInstance().getContext()))
			return 0;//未连接网络

		// A thread whose loop has ended (running false) cannot be restarted, so a fresh
		// NetSendThread is built. Its new socket is opened by run() only once bytes are queued.
		if (sendThread == null || !sendThread.running) {
			sendThread = new NetSendThread();
			sendThread.running = true;
			sendThread.start();
		}
		// Restarting the timer on every request pushes the next heartbeat 30 s past the latest
		// request.
		startHeartbeat();
		return sendThread.send(buf, offset, len);
	}



	/**
	 * 发送心跳数据包
	 */
	public int sendHeartbeat() {
		if (!hqEnabled)        //不允许发送请求数据
			return 0;

		if (null != sendThread) {
			byte[] buf = new byte[9000];
			int len = MakeHqPackage.packTwoByteRequest(sequenceNo, 0, 1, 0, 0, buf, 0);
			// The request is queued with isIdle true, marking it as a keep-alive rather than a
			// user request. It only reaches the server if the thread is still running.
			return sendThread.enqueueSend(buf, 0, len, true);
		}
		return 0;

	}

	/**
	 * 启动心跳定时器
	 */
	private void startHeartbeat() {
		if (heartbeatTimer != null) {
			heartbeatTimer.cancel();
		}

		heartbeatTimer = new Timer();
		// The first run comes 30 000 ms after scheduling, then every 60 000 ms until the timer is
		// cancelled.
		heartbeatTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				sendHeartbeat();
			}
		}, 30 * 1000, 60 * 1000);
	}

	/**
	 * 关闭连接
	 */
	public void closeConnection() {
		if (sendThread != null) {
			// closeChannel sets running to false, so the thread's loop stops on its next check.
			// Nulling sendThread makes the next receive() build a new thread.
			sendThread.closeChannel();
			sendThread = null;
		}

		if (heartbeatTimer != null) {
			heartbeatTimer.cancel();
		}
	}

	@Override
	public void setHandler(Handler handler) {

		this.handler = handler;
		if (null == this.handler)
			L.i(logTag, "handler is null!");
	}

	@Override
	public Handler getHandler() {
		return this.handler;
	}


	/**
	 * [145,47] 返回的数据
	 */
	private void onRawResponse(byte[] buf, MC_FrameHead head, int srclen) {
		pendingResult = UnPackHq.parseNextTrade(buf, srclen);
		dataReady = true;
		return;
	}

	/**
	 * 单个合约报表请求后,行情返回的数据
	 */
	private void onStockInfoResponse(byte[] buf, MC_FrameHead head, int bytesCount) {
		StockInfo stockInfo = UnPackHq.parseStockInfo(buf, bytesCount);
		// head.flags travels with the result as its page id, so the UI can tell which page asked
		// for it.
		stockInfo.pageId = head.flags;
		// extFlag 2 marks a pushed update; decodePacket uses the same test to pick message code
		// 101.
		stockInfo.isPush = (head.extFlag == 2);
		pendingResult = stockInfo;
		dataReady = true;
	}

	/**
	 * [13,54] 返回的数据
	 */
	private void onRawStockResponse(byte[] buf, int srclen, MC_FrameHead head) {
		pendingResult = UnPackHq.parseStatistics(buf, srclen);
		dataReady = true;
		return;
	}

	/**
	 * [13,55] 返回的数据
	 */
	private void onNResponse(byte[] buf, int srclen, MC_FrameHead head) {
		pendingResult = UnPackHq.parseStatisticsList(buf, srclen);
		dataReady = true;
		return;
	}

	/**
	 * [145,37] 返回的数据,按分页合包
	 */
	private void onContractResponse(byte[] buf, int srclen, MC_FrameHead head) {
		StockListData data = UnPackHq.parseStockListWithInfo(buf, srclen);
		onStockListPage(head, data);
		return;
	}

	/**
	 * 默认解析方法:合包完成后会通知对应的UI
	 */
	private void onMdbfResponse(byte[] buf, int size, MC_FrameHead head) {
		try {
			// A new MDBF is made whenever no multi-package response is in progress, so
			// single-package replies always start from an empty object.
			if (null == mdbfBuffer) {
				mdbfBuffer = new MDBF();
			}
			// Here head.msgType is used as the package count and head.seqNo as the 0-based package
			// number.
			if (head.msgType > 1) {//报文PackageNum字段>1则处理合包
				if (head.seqNo == 0) {//第一个报文,处理mdbf头
					mdbfBuffer.parseHeader(buf, 0, size);
				} else {//处理mdbf后续数据
					mdbfBuffer.parseBytes(buf, 0, size);
				}

				// For example, with msgType 3 the result is released on seqNo 2, after the header
				// from package 0 and the bodies from packages 1 and 2 have been parsed.
				if (head.seqNo == head.msgType - 1) {//最后一个报文,需要通知UI刷新
					pendingResult = mdbfBuffer;
					dataReady = true;
					mdbfBuffer = null;
				}
			} else {
				//非组装请求,只有一个头的数据
				mdbfBuffer.parseHeader(buf, 0, size);
				// A single package carries only a header, so it is parsed and handed out at once.
				pendingResult = mdbfBuffer;
				dataReady = true;
				mdbfBuffer = null;
			}
		} catch (Exception e) {
			L.e(logTag, "reponse_MDBF--->" + e.toString());
		}
	}

	/**
	 * [145,32] K线数据
	 */
	private void onKLineResponse(byte[] buf, int size, MC_FrameHead head) {
		KLineData klineData = UnPackHq.parseKLineData(buf, size);

		// Packages build up in the app-wide app.mKLineInfo list. startTime and newTime are
		// overwritten on every package, so the last package's values win.
		app.mKLineInfo.addAll(klineData.mKLineInfos);
		app.kLineData.startTime = klineData.startTime;
		app.kLineData.newTime = klineData.newTime;

		// The result is a new KLineData holding copies, so clearing app.mKLineInfo afterwards does
		// not empty what the UI receives.
		if (head.seqNo == head.msgType - 1) {//最后一个报文,需要通知UI刷新
			KLineData data = new KLineData();
			data.pagerId = head.flags;
			data.mKLineInfos.addAll(app.mKLineInfo);
			data.newTime = app.kLineData.newTime;
			data.startTime = app.kLineData.startTime;
			pendingResult = data;
			dataReady = true;

			app.mKLineInfo.clear();
		}
	}

	/**
	 * [145,32] 且PageID为99的K线数据
	 */
	private void onKLinePushResponse(byte[] buf, int size, MC_FrameHead head) {
		KLineData klineData = UnPackHq.parseKLineData(buf, size);

		// Shares app.mKLineInfo with onKLineResponse, so a pushed K-line reply and a normal one
		// must not interleave, or their packages would mix.
		app.mKLineInfo.addAll(klineData.mKLineInfos);
		app.kLineData.startTime = klineData.startTime;
		app.kLineData.newTime = klineData.newTime;

		if (head.seqNo == head.msgType - 1) {//最后一个报文,需要通知UI刷新
			KLineData data = new KLineData();
			data.pagerId = head.flags;
			data.mKLineInfos.addAll(app.mKLineInfo);
			data.newTime = app.kLineData.newTime;
			data.startTime = app.kLineData.startTime;
			pendingResult = data;
			dataReady = true;

			app.mKLineInfo.clear();
		}
	}

	/**
	 * [145,33] 分时数据
	 */
	private void onTrendResponse(byte[] buf, int size, MC_FrameHead head) {
		List<TrendInfo> list = UnPackHq.parseTrendList(buf, size);
		app.mTrendInfos.addAll(list);
		// UnPackHq.resetTotals() is called only after the final package, once the merged trend
		// list has been built.
		if (head.seqNo == head.msgType - 1) {
			TrendData data = new TrendData();
			data.mTrendInfos.addAll(app.mTrendInfos);
			data.pageId = head.flags;

			pendingResult = data;
			dataReady = true;

			UnPackHq.resetTotals();

			app.mTrendInfos.clear();
		}
	}


	/**
	 * [145,71] 返回的数据
	 */
	private void onZhdcListResponse(byte[] buf, int size, MC_FrameHead head) {
		List<ZhdcBataBean> list = UnPackHq.parseZhdcBataList(buf, size);
		if (zhdcBeans == null) {
			zhdcBeans = new ArrayList<>();
		}
		zhdcBeans.addAll(list);
		if (head.seqNo == head.msgType - 1) {//最后一个报文,需要通知UI刷新
			// The freshly parsed list is reused as the result object. It is emptied and refilled
			// with everything gathered in zhdcBeans.
			list.clear();
			list.addAll(zhdcBeans);
			pendingResult = list;
			dataReady = true;
			zhdcBeans.clear();
			zhdcBeans = null;
		}
	}

	/**
	 * [145,16] 权息数据
	 */
	private void onQuanXiResponse(byte[] buf, int size, MC_FrameHead head) {
		List<QuanXiInfo> list = UnPackHq.parseQuanXiList(buf, size);
		// There is no reset on package 0, so the buffer relies on being cleared after the previous
		// complete response.
		quanXiBuffer.addAll(list);
		L.i(logTag, "多包 PackageNo：" + head.seqNo + "PackageNum:" + head.msgType);
		if (head.seqNo == head.msgType - 1) {//最后一个报文,需要通知UI刷新
			QuanXiList data = new QuanXiList();
			data.qxDetails.addAll(quanXiBuffer);
			data.pageId = head.flags;

			pendingResult = data;
			dataReady = true;
			quanXiBuffer.clear();
		}
	}


	/**
	 * [145,14] 逐笔数据
	 */
	private void onQQDetailResponse(byte[] buf, int size, MC_FrameHead head) {
		List<QQDetailResponse> list = UnPackHq.parseQqDetails(buf, size);
		// Packages build up until seqNo equals msgType - 1. For example, with msgType 4, only
		// package 3 sends the merged list.
		qqDetailBuffer.addAll(list);
		L.i(logTag, "多包 PackageNo：" + head.seqNo + "PackageNum:" + head.msgType);
		if (head.seqNo == head.msgType - 1) {//最后一个报文,需要通知UI刷新
			QQDetailList data = new QQDetailList();
			data.qqDetails.addAll(qqDetailBuffer);
			data.pagerId = head.flags;

			pendingResult = data;
			dataReady = true;
			qqDetailBuffer.clear();
		}
	}

	/**
	 * [145,110] 返回的数据
	 */
	private void onMdbfSyncResponse(byte[] buf, int size, MC_FrameHead head) {
		MDBF data;
		data = new MDBF();
		// The whole body is parsed with parseBytes rather than parseHeader. onMdbfResponse then
		// runs on the same bytes.
		data.parseBytes(buf, 0, size);
		pendingResult = data;
		dataReady = true;

		onMdbfResponse(buf, size, head);
	}

	/**
	 * [145,112] 返回的数据
	 */
	private void onMdbfSingleResponse(byte[] buf, int size, MC_FrameHead head) {
		MDBF data;
		data = new MDBF();
		// Unlike onMdbfResponse, no package counting is done: every [145,112] frame produces a
		// result.
		data.parseHeader(buf, 0, size);
		pendingResult = data;
		dataReady = true;
	}

	/**
	 * [145,12] 自选股信息以及多包请求
	 */
	private void onSelfSelectResponse(byte[] buf, int size, MC_FrameHead head) {
		// Package 0 clears app.mStockInfos, dropping anything left from an unfinished earlier
		// response. The [145,11], [145,12], [145,28] and [145,36] handlers all share this list.
		if (head.seqNo == 0) {
			app.mStockInfos.clear();
		}
		List<StockInfo> list = UnPackHq.parseStockInfoList(buf, size);
		app.mStockInfos.addAll(list);
		L.i(logTag, "多包 PackageNo：" + head.seqNo + "PackageNum:" + head.msgType);
		if (head.seqNo == head.msgType - 1) {
			StockListData data = new StockListData();
			data.mStockInfos.addAll(app.mStockInfos);

			pendingResult = data;
			dataReady = true;

			L.i(logTag, "自选num：" + data.mStockInfos.size());

			app.mStockInfos.clear();
		}
	}

	/**
	 * [145,36] 合约列表以及多包请求
	 */
	private void onStockListResponse(byte[] buf, int size, MC_FrameHead head) {
		if (head.seqNo == 0) {
			app.mStockInfos.clear();                    //清除上一次的缓存
		}
		// head.flags is passed to the parser, which receives the page id for each parsed entry.
		List<StockInfo> list = UnPackHq.parseStockInfoListWithPage(buf, size, head.flags);
		app.mStockInfos.addAll(list);
		L.i(logTag, "多包 PackageNo：" + head.seqNo + "PackageNum:" + head.msgType);
		if (head.seqNo == head.msgType - 1) {        //说明已经到最后一个包了
			List<StockInfo> stockInfos = new ArrayList<>();
			stockInfos.addAll(app.mStockInfos);

			// The result is a plain List<StockInfo> rather than a StockListData, so receivers of
			// [145,36] must cast to a list.
			pendingResult = stockInfos;
			dataReady = true;

			L.i(logTag, "[145,36]--->num：" + stockInfos.size());

			app.mStockInfos.clear();            //数据复制完成后再清除缓存
		}
	}

	/**
	 * 获取合约信息以及多包请求
	 * 来自于[145,28]
	 */
	private void onStockInfoListResponse(byte[] buf, int size, MC_FrameHead head) {
		if (head.seqNo == 0) {
			app.mStockInfos.clear();
		}
		List<StockInfo> list = UnPackHq.parseStockInfoPage(buf, size);
		app.mStockInfos.addAll(list);
		L.i(logTag, "多包 PackageNo：" + head.seqNo + "PackageNum:" + head.msgType);
		if (head.seqNo == head.msgType - 1) {
			StockListData data = new StockListData();
			data.mStockInfos.addAll(app.mStockInfos);

			pendingResult = data;
			dataReady = true;

			L.i(logTag, "合约报表num：" + data.mStockInfos.size());

			app.mStockInfos.clear();
		}
	}

	/**
	 * [145,17] 合约列表以及多包请求
	 */
	private void onSelfSelectListResponse(byte[] buf, int size, MC_FrameHead head) {
		// Uses the class's own stockBuffer instead of app.mStockInfos, so [145,17] replies do not
		// mix with the other stock-list handlers.
		if (head.seqNo == 0) {
			stockBuffer.clear();
		}
		List<StockInfo> list = UnPackHq.parseStockList(buf, size);
		stockBuffer.addAll(list);
		L.i(logTag, "多包 PackageNo：" + head.seqNo + "PackageNum:" + head.msgType);
		if (head.seqNo == head.msgType - 1) {
			StockListData data = new StockListData();
			data.mStockInfos.addAll(stockBuffer);
			data.pageID = head.flags;

			pendingResult = data;
			dataReady = true;

			L.i(logTag, "自选num：" + data.mStockInfos.size());
			stockBuffer.clear();
		}
	}

	/**
	 * [145,11] 合约列表以及多包请求
	 */
	private void onMarketListResponse(byte[] buf, int size, MC_FrameHead head) {
		// This handler does not clear app.mStockInfos on package 0. It appends to whatever the
		// list holds at that moment.
		List<StockInfo> list = UnPackHq.parseSearchResults(buf, size);
		app.mStockInfos.addAll(list);
		L.i(logTag, "多包 PackageNo：" + head.seqNo + "PackageNum:" + head.msgType);
		if (head.seqNo == head.msgType - 1) {        //说明已经到最后一个包了
			StockListData data = new StockListData();
			data.mStockInfos.addAll(app.mStockInfos);

			pendingResult = data;
			dataReady = true;

			L.i(logTag, "[145,11]num：" + data.mStockInfos.size());

			app.mStockInfos.clear();            //数据复制完成后再清除缓存
		}
	}

	/**
	 * [145,53] 上传自选股的返回
	 */
	private void onUploadSelfSelectResponse(byte[] buf, int size, MC_FrameHead head) {
		// Package 0 starts a new byte collection; every later package is appended to it.
		if (head.seqNo == 0) {
			lineStep.clear();
			lineStep.appendBytes(buf, size);
		} else {
			lineStep.appendBytes(buf, size);
		}

		// For example, with msgType 2 the fields are only read after seqNo 1 has been appended.
		if (head.seqNo + 1 != head.msgType)
			return;

		// The numeric arguments select fields in the collected bytes; getIntHead and getIntTail
		// read the two halves of field 3.
		int actionType = lineStep.getInt(1);
		String user = lineStep.getString(2); // 用户名
		int nUpdateFlag = lineStep.getInt(5);
		int date = lineStep.getIntHead(3); // 日期
		int time = lineStep.getIntTail(3); // 时间
		String codelist = lineStep.getString(4); // 股票代码
		L.i(logTag, "上传自选股[145,53]返回--->actionType = " + actionType + ", user = " + user
				+ ", date = " + date + " " + time + ", nUpdateFlag = " + nUpdateFlag
				+ ", codelist = " + codelist);

		// Only the update flag reaches the UI; the other fields are just logged.
		pendingResult = nUpdateFlag;
		dataReady = true;
		return;
	}

	/**
	 * [145,27] 返回的数据,按分页合包
	 */
	private void onStockListDataResponse(byte[] buf, int size, MC_FrameHead head) {
		StockListData data = UnPackHq.parseStockListData(buf, size);
		onStockListPage(head, data);
	}

	/**
	 * 处理分页缓存
	 * 未处理乱序和丢包的问题
	 */
	private void onStockListPage(MC_FrameHead head, StockListData data) {
		// Package 0 creates or replaces an empty entry for this contract, market and date. If
		// package 0 never arrives, later packages find no entry and are dropped.
		if (head.seqNo == 0) {//第一个报文
			//开始存储行情大包
			CacheKey key = new CacheKey();
			key.zqdm = data.zqdm;
			key.market = data.market;
			key.hydate = data.hydate;
			pendingStockLists.put(key, new StockListData());
		}

		// A package is appended to every entry whose market, code and date all match its own.
		for (Map.Entry<CacheKey, StockListData> entry : pendingStockLists.entrySet()) {
			CacheKey key = entry.getKey();
			StockListData pendingData = entry.getValue();
			if (data.market != key.market
					|| !TextUtils.equals(key.zqdm, data.zqdm)
					|| data.hydate != key.hydate)
				continue;

			pendingData.mStockInfos.addAll(data.mStockInfos);
			// Packages before the last one only add their rows and keep scanning.
			if (head.seqNo != head.msgType - 1) {
				continue;
			}
			StockListData result = new StockListData();
			result.pageID = head.flags;
			result.market = data.market;
			result.zqdm = data.zqdm;
			result.mStockInfos.addAll(pendingData.mStockInfos);
			// totalNum and the page id come from the final package alone.
			result.totalNum = data.totalNum;

			pendingResult = result;
			dataReady = true;
			pendingData.reset();
			// The entry is removed and the loop is left at once, so the map's iterator is never
			// advanced after the change.
			pendingStockLists.remove(key);
			break;
		}
	}

	/**
	 * [145,5] 合约字典
	 */
	private void onStockDictFinalResponse(byte[] buf, int size, MC_FrameHead head) {
		StockDictResp data = UnPackHq.parseStockDict(buf, size);
		L.i(logTag, "decode_145_5  resp.market=" + data.market
				+ ",head.PackageNo=" + head.seqNo + ",head.PackageNum=" + head.msgType);

		L.i(logTag, "decode_145_5  resp.market=" + data.market
				+ ",head.PackageNo=" + head.seqNo + ",head.PackageNum=" + head.msgType);


		// Package 0 (re)starts the page store for its market.
		if (head.seqNo == 0) {
			dictByMarket.put(data.market, new StockDictResp());
		}
		// A scan over all keys that stops at the packet's own market. Without an entry from
		// package 0, the data is dropped.
		int size1 = dictByMarket.size();
		for (int i = 0; i < size1; i++) {
			int m = dictByMarket.keyAt(i);
			if (m != data.market) {
				continue;
			}
			StockDictResp dict = dictByMarket.get(m);
			dict.mDictList.addAll(data.mDictList);
			// market and md5Flag are taken from the last package only; the merged list holds every
			// package's entries.
			if (head.seqNo == head.msgType - 1) {// 如果合包完成
				dict.market = data.market;
				dict.md5Flag = data.md5Flag;

				pendingResult = dict;
				dataReady = true;
				// Removing during the index loop is followed by break, so keyAt is not called on
				// shifted indexes.
				dictByMarket.remove(m);
				break;
			}
		}
	}

	/**
	 * [145,105] 合约字典,合包完成后记录是否丢页并发给订阅者
	 */
	private void onStockDictResponse(byte[] buf, int size, MC_FrameHead head) {
		StockDictResp data = UnPackHq.parseStockDictPaged(buf, size);
		L.i(logTag, "decode_145_105  resp.market=" + data.market
				+ ",head.PackageNo=" + head.seqNo + ",head.PackageNum=" + head.msgType + ",resp.size=" + data.mDictList.size());

		if (head.seqNo == 0) {
			dictByMarket.put(data.market, new StockDictResp());
		}
		int size1 = dictByMarket.size();
		for (int i = 0; i < size1; i++) {
			int m = dictByMarket.keyAt(i);
			if (m != data.market) {
				continue;
			}
			StockDictResp dict = dictByMarket.get(m);
			dict.mDictList.addAll(data.mDictList);
			// Counts the packages that actually arrived, so a gap can be detected when the last
			// one comes in.
			dict.pageCount = dict.pageCount + 1;
			if (head.seqNo == head.msgType - 1) {

				dict.market = data.market;
				dict.md5Flag = data.md5Flag;

				dict.totalNum = data.totalNum;
				// For example, msgType 5 with package 2 lost gives pageCount 4, so losePage is
				// true.
				dict.losePage = dict.pageCount != head.msgType;

				// This result goes out only through EventBus. dataReady is not set, so the run
				// loop sends no Handler message for [145,105].
				dispatchResponse(dict, head);

				dictByMarket.remove(m);
				break;
			}
		}
	}

	/**
	 * [145,26] 菜单,按合约合并日期后请求各合约的K线
	 */
	private void onTypeMenuResponse(byte[] buf, int size, MC_FrameHead head) {
		// app.mTMenu is rebuilt on every [145,26] reply in this mode.
		app.mTMenu.menuList.clear();
		List<TypeTmenu> list = UnPackHq.parseMenuList(buf, size, head.flags);

		List<StockInfo> stockInfoList = new ArrayList<>();
		List<Integer> dateList = new ArrayList<>();
		String contract = "";
		int i = 0;
		// Merges consecutive entries with the same code into one TypeTmenu, keeping the group's
		// last entry with all of the group's dates. For example, A/d1, A/d2, B/d3 gives A with
		// [d1, d2] and B with [d3]. The same code appearing in runs that are not next to each
		// other forms separate groups.
		for (TypeTmenu tmenu : list) {
			if (!TextUtils.equals(contract, tmenu.code)) {
				StockInfo info = new StockInfo();
				info.market = tmenu.market;
				info.zqdm = tmenu.code;
				stockInfoList.add(info);
				// When a new code starts, the group that just ended is stored under its last
				// entry, list.get(i - 1).
				if (i != 0) {
					int j = i - 1;
					TypeTmenu typeTmenu = list.get(j);
					typeTmenu.dateList.clear();
					typeTmenu.dateList.addAll(dateList);
					app.mTMenu.menuList.add(typeTmenu);
				}
				dateList.clear();
				dateList.add(tmenu.date);

			} else {
				dateList.add(tmenu.date);
			}

			// The last item closes the final group, which no later code change would flush.
			if (i == list.size() - 1) {
				TypeTmenu typeTmenu = list.get(i);
				typeTmenu.dateList.clear();
				typeTmenu.dateList.addAll(dateList);
				app.mTMenu.menuList.add(typeTmenu);
			}
			contract = tmenu.code;
			i++;
		}

		if (QlMobileApp.getInstance().getIsDebug()) {
			for (TypeTmenu typeTmenu : app.mTMenu.menuList) {
				StringBuilder sb = new StringBuilder();
				sb.append("股票代码:").append(typeTmenu.code).append("日期：");
				for (Integer time : typeTmenu.dateList) {
					sb.append(time).append("/");
				}
				L.d(logTag, sb.toString());
			}
		}

		// The fixed type values and one StockInfo per code group are passed on as a follow-up
		// request.
		List<Integer> dayTypes = new ArrayList<>();
		dayTypes.add(10);
		dayTypes.add(9);
		dayTypes.add(30);
		dayTypes.add(1);
		dayTypes.add(19);
		dayTypes.add(5);
		dayTypes.add(11);

		if (app != null && app.mHqNet != null) {
			// The follow-up request is sent through app.mHqNet, and this object's current Handler
			// is handed over first so the replies reach the same UI. No dataReady is set for the
			// menu frame itself.
			app.mHqNet.setHandler(handler);
			HqNetProcess.requestStockList(app.mHqNet, stockInfoList, dayTypes);
		}
	}

	/**
	 * [145,26] 菜单,按合约合并日期后直接通知UI
	 */
	private void onTrendMenuResponse(byte[] buf, int size, MC_FrameHead head) {
		List<TypeTmenu> list = UnPackHq.parseMenuList(buf, size, head.flags);
		TMenu mTMenu = new TMenu();
		List<Integer> dateList = new ArrayList<>();
		String contract = "";
		int i = 0;
		for (TypeTmenu tmenu : list) {
			if (!TextUtils.equals(contract, tmenu.code)) {
				if (i != 0) {
					int j = i - 1;
					TypeTmenu typeTmenu = list.get(j);
					typeTmenu.dateList.clear();
					typeTmenu.dateList.addAll(dateList);
					mTMenu.menuList.add(typeTmenu);
				}
				dateList.clear();
				dateList.add(tmenu.date);
			} else {
				dateList.add(tmenu.date);
			}

			if (i == list.size() - 1) {
				TypeTmenu typeTmenu = list.get(i);
				typeTmenu.dateList.clear();
				typeTmenu.dateList.addAll(dateList);
				mTMenu.menuList.add(typeTmenu);
			}
			contract = tmenu.code;
			i++;
		}

		// Uses the same grouping as onTypeMenuResponse, but into a new TMenu that goes straight to
		// the UI instead of starting further requests.
		pendingResult = mTMenu;
		dataReady = true;
		return;
	}

	/**
	 * [145,111] 保存消息文本并解析为MDBF
	 */
	private void onMessageResponse(byte[] buf, int size, MC_FrameHead head) {
		String str = EncodingUtils.getString(buf, 0, size, "UTF-8");
		// The latest message text is kept in app.spUtils under "MESSAGE", overwriting any earlier
		// one.
		app.spUtils.putString("MESSAGE", str);

		MDBF data;
		data = new MDBF();
		data.parseHeader(buf, 0, size);
		pendingResult = data;
		dataReady = true;
		return;
	}

	/**
	 * 触发handler/eventbus
	 */
	private void notifyError(int type, String msg) {
		if (null != handler) {
			L.d(logTag,"handler 通知 各页面 进行错误处理");
			// Each return here leaves the whole method. With a Handler set, a timeout of type 0 or
			// an empty message is delivered neither to the Handler nor to EventBus. With no
			// Handler, every message goes to EventBus. msg must not be null when a Handler is set,
			// because contains() is called first.
			if (type == 0 && msg.contains("请求数据超时")) {
				return;
			}
			if (TextUtils.isEmpty(msg)) {
				return;
			}
			Message message = handler.obtainMessage(-100, type, 0, msg);
			handler.sendMessage(message);
		}
		postMessage(-100, type, 0, msg);
	}

	/**
	 * 解析包数据
	 */
	public int decodePacket(byte[] pkg, int size) {
		// 16 is the header length that every frame must have before its body.
		if (size < 16) {
			L.e(logTag, "size < MC_FrameHead_LEN!");
			return 0;
		}

		MC_FrameHead head = new MC_FrameHead();
		// A result of 0 is passed back without logging; the run loop takes it as "frame not
		// complete yet" and waits for more bytes.
		int n = CMobileProt.checkData(pkg, size, head);
		if (n <= 0) {
			if (n < 0)
				L.e(logTag, "CheckData Error!!! " + n);
			return n;
		}
		int offset = 16;
		// head.reserved1 holds the body length. It must fit inside the array after the 16-byte
		// header, or -15 is returned and the thread stops.
		int srclen = head.reserved1;
		if (srclen < 0 || srclen > pkg.length - offset) {
			L.e(logTag, "head.len error...");
			return -15;
		}
		// head.pageIndex is used as the child type and head.pageCount as the main type. Both are
		// kept in fields for the message sent after decoding.
		childType = head.pageIndex; //HqType[1]
		mainType = head.pageCount;  //HqType[0]

		L.d(logTag, "MainType: " + head.pageCount + " ChildType: " + head.pageIndex +
				"  ErrorFlag:" + head.compressFlag + "  ErrorCode" + head.dataLength + ";head.PageID=" + head.flags);

		// Frames with compressFlag 1 are rejected with -14; the log line reports this field as an
		// error flag.
		if (head.compressFlag == 1) {
			return -14;
		}
		// 解密
		if (head.encryptFlag == DataEncryptMethod_Simple) {
			// Decrypts in place over the body; a negative result is returned as-is and ends the
			// read loop.
			size = CDataEncrypt.decrypt(pkg, offset, srclen, pkg, offset, srclen, CDataEncrypt.DEFAULT_KEY);
			if (size < 0) {
				L.e(logTag, "Decrypt Error!!! " + size);
				return size;
			}
		} else if (head.encryptFlag != TC_DataEncrypt_None) {
			L.e(logTag, "head.crypt not support...");
			return -11;
		} else {
			size = srclen;
		}
		// 解压缩
		byte[] buffer = new byte[9100];
		// Compressed bodies are copied into a buffer 100 bytes larger and expanded into at most
		// 9000 bytes. A result of 0 or less gives -12.
		if (TC_DataZip_ZIP == head.version) {
			byte[] tempBuffer = new byte[srclen + 100];
			System.arraycopy(pkg, offset, tempBuffer, 0, srclen);
			size = decompressor.decompress(tempBuffer, srclen, buffer, 9000);
			if (size <= 0) {
				L.e(logTag, "ExpandBuf Error!!!");
				return -12;
			}
		} else if (TC_DataZip_None == head.version) {
			// An uncompressed body over 9100 bytes gives -15 instead of an array overflow.
			if (srclen > buffer.length) {
				L.e(logTag, "head.len error...");
				return -15;
			}
			System.arraycopy(pkg, offset, buffer, 0, srclen);
		} else {
			L.e(logTag, "head.zip not support...");
			return -13;
		}

		// The same extFlag test decides onStockInfoResponse's isPush and dispatchResponse's code.
		if (head.extFlag == 2) {
			messageWhat = 101;
		} else {
			messageWhat = 100;
		}
		// Main types 13 and 144 route only the listed child types. Other child types under those
		// mains produce no result but still consume the frame.
		switch (head.pageCount) {
			case 13: {
				if (head.pageIndex == 54) {
					onRawStockResponse(buffer, size, head);
				} else if (head.pageIndex == 55) {
					onNResponse(buffer, size, head);
				}
				break;
			}
			case 144: {
				if (head.pageIndex == 6 || head.pageIndex == 7) {
					onMdbfResponse(buffer, size, head);
				}
				break;
			}
			case 145: {
				switch (head.pageIndex) {
					case 5: {
						onStockDictFinalResponse(buffer, size, head);
						break;
					}
					case 10: {
						onStockInfoResponse(buffer, head, size);
						break;
					}
					case 11: {
						onMarketListResponse(buffer, size, head);
						break;
					}
					case 12: {
						onSelfSelectResponse(buffer, size, head);
						break;
					}
					//逐笔数据
					case 14: {
						onQQDetailResponse(buffer, size, head);
						break;
					}
					//权息数据
					case 16: {
						onQuanXiResponse(buffer, size, head);
						break;
					}
					case 17: {
						onSelfSelectListResponse(buffer, size, head);
						break;
					}
					//菜单
					case 26: {
						if (app.isForTxbj) {
							onTrendMenuResponse(buffer, size, head);
						} else {
							onTypeMenuResponse(buffer, size, head);
						}
						break;
					}
					case 27: {
						onStockListDataResponse(buffer, size, head);
						break;
					}
					case 28: {
						onStockInfoListResponse(buffer, size, head);
						break;
					}
					//公告
					case 29: {
						onNoticeResponse(buffer, size, head);
						break;
					}
					//不处理
					case 31: {
						break;
					}
					//K线数据
					case 32: {
						//PageID为99时按推送K线处理
						if (head.flags == 99) {
							// Overriding childType makes the UI message carry arg1 = 99 instead of
							// 32, so pushed K-lines can be told apart.
							childType = 99;
							onKLinePushResponse(buffer, size, head);
						} else {
							onKLineResponse(buffer, size, head);
						}
						break;
					}
					//分时数据
					case 33: {
						onTrendResponse(buffer, size, head);
						break;
					}
					case 36: {
						onStockListResponse(buffer, size, head);
						break;
					}
					case 37: {
						onContractResponse(buffer, size, head);
						break;
					}
					case 47: {
						onRawResponse(buffer, head, size);
						break;
					}
					case 53: {
						onUploadSelfSelectResponse(buffer, size, head);
						break;
					}
					case 71: {
						onZhdcListResponse(buffer, size, head);
						break;
					}
					case 105: {
						onStockDictResponse(buffer, size, head);
						break;
					}
					case 110: {
						onMdbfSyncResponse(buffer, size, head);
						break;
					}
					case 111: {
						onMessageResponse(buffer, size, head);
						break;
					}
					case 112: {
						onMdbfSingleResponse(buffer, size, head);
						break;
					}
					// Any child type of 145 without its own case goes through the generic MDBF
					// assembly.
					default: {
						onMdbfResponse(buffer, size, head);
						break;
					}
				}
				break;
			}
			default: {
				//所有未单独处理的主类型默认都调用的方法
				onMdbfResponse(buffer, size, head);
				break;
			}
		}
		// The count of bytes used by this frame. For example, a 200-byte body returns 216, and the
		// run loop moves any following bytes to the front.
		return srclen + offset;
	}

	/**
	 * Owns the socket and both byte buffers. It sends queued requests and decodes replies in one
	 * loop until running becomes false or an error breaks the loop.
	 */
	public class NetSendThread extends Thread {
		private boolean running = true;
		/**
		 * Outgoing bytes queued by enqueueSend and not yet written; sendLength marks how much of
		 * it is in use.
		 */
		private byte[] sendBuffer = new byte[9100];
		private int sendLength = 0;

		/**
		 * Received bytes not yet decoded. It may hold a partial frame across reads, up to 18100
		 * bytes.
		 */
		private byte[] recvBuffer = new byte[18100];
		private int recvLength = 0;

		private SocketChannel channel;
		/**
		 * One direct buffer is used for both writing and reading, so each use begins with clear().
		 */
		private ByteBuffer byteBuffer;
		private Message pendingMessage;
		/**
		 * -1 means no reply is awaited. It is set at the first write after a reply and reset by
		 * any successful read, and it drives the timeout check at the bottom of run().
		 */
		private long lastSendTime = -1l;

		public NetSendThread() {
			byteBuffer = ByteBuffer.allocateDirect(9100);
			lastSendTime = System.currentTimeMillis();
			lastSendTime = -1l;
		}

		private synchronized boolean isChannelConnected() {
			return channel != null && channel.isConnected();
		}

		private synchronized void closeChannel() {
			// Also clears the outer class's counters, so a new connection starts with sequenceNo
			// 0.
			running = false;
			sequenceNo = 0;
			sendCount = 0;
			if (channel != null) {
				lastSendTime = System.currentTimeMillis();
				lastSendTime = -1l;
				running = false;
				sendLength = 0;
				recvLength = 0;
				byteBuffer.clear();
				try {
					channel.close();
				} catch (IOException e) {
					L.e(e.toString());
				}
				channel = null;
			}
		}

		public int send(byte[] buf, int offset, int len) {
			return enqueueSend(buf, offset, len, false);
		}

		public int enqueueSend(byte[] buf, int offset, int len, boolean isIdle) {
			synchronized (this) {
				// A request that does not fit is rejected whole. For example, 9000 queued bytes
				// plus a 200-byte request exceeds 9100 and returns -1.
				if (sendLength + len > sendBuffer.length) {
					return -1;
				}
				System.arraycopy(buf, offset, sendBuffer, sendLength, len);
				sendLength += len;

				if (!isIdle)
					System.currentTimeMillis();

				// Returns the total queued length, not just the length of this request.
				return sendLength;
			}
		}

		@Override
		public void run() {
			String errMsg = "";
			boolean doIdle;
			while (running) {
				// Connects only when something is waiting to be sent, so an idle thread keeps no
				// socket open.
				if (sendLength > 0 && !isConnected()) {
					NetConnect connect = new NetConnect();
					connect.setAddresses(serverAddrs, serverCount);
					ConnectInfo info = new ConnectInfo();
					// Tries the configured servers with a 20000 ms limit. The helper is closed
					// afterwards, while any channel it opened is kept in info.channel.
					boolean result = connect.connect(info, 20000);
					L.i("是否成功获取SocketChannel:" + result + ",Label:" + info.index);
					connect.close();

					// Only a label containing "行情" is recorded as the market-data address in
					// app.mConnectAddress.
					if (!TextUtils.isEmpty(info.label) && info.label.contains("行情")) {
						app.mConnectAddress.hqAddress = info.label;
					}

					if (result && info.channel != null) {
						L.d("成功获取SocketChannel:" + result + ",Label:" + info.index + serverAddrs[info.index]);
						channel = info.channel;
					} else {
						// On failure, closeConnection stops the loop when this is the current
						// sendThread. The error text is reported after the loop ends.
						closeConnection();
						errMsg = "连接服务器失败!";
					}
				}

				// Stays true only when the pass neither wrote nor received anything; then the loop
				// sleeps 50 ms.
				doIdle = true;
				if (null != channel) {

					if (sendLength > 0) {
						synchronized (this) {
							// The queued bytes are copied while the lock is held, so enqueueSend
							// cannot change sendBuffer halfway through the copy.
							byteBuffer.clear();
							byteBuffer.put(sendBuffer, 0, sendLength);
							byteBuffer.flip();
						}
						// The timeout clock starts at the first write and is not restarted by
						// further writes until a reply arrives.
						if (lastSendTime == -1l) {
							lastSendTime = System.currentTimeMillis();
						}

						synchronized (this) {
							try {
								// The write and the reset of sendLength happen under the same lock
								// as enqueueSend, and only the bytes copied for this write are
								// dropped, so a request queued after the copy is kept.
								channel.write(byteBuffer);
							} catch (Exception e) {
								L.e(e.toString());
								errMsg = "网络发送数据失败！";
								break;
							}

							// The copied length is taken from the buffer's limit, and only that
							// many bytes are shifted out of sendBuffer.
							int sent = byteBuffer.limit();
							System.arraycopy(sendBuffer, sent, sendBuffer, 0, sendLength - sent);
							sendLength -= sent;
							doIdle = false;
						}
					}

					int readsize;
					synchronized (this) {
						byteBuffer.clear();
						try {
							// Any exception while reading ends the loop with an empty error text,
							// which notifyError does not pass to a Handler.
							readsize = channel.read(byteBuffer);
						} catch (Exception e) {
							L.e(e.toString());
							L.e(logTag, "接收数据异常");
							errMsg = "";
							break;
						}
						byteBuffer.flip();
					}

					// -1 from read means the peer closed the connection, which ends the loop.
					if (readsize < 0) {
						L.e(logTag, "连接断开");
						break;
					} else if (readsize > 0) {
						// Any received data counts as a reply, so the timeout is disarmed.
						lastSendTime = -1l;
						L.i(logTag, "readsize:" + readsize);

						// If decoded frames never free space and the data reaches 18100 bytes, the
						// loop stops with an error.
						if (recvLength + readsize > recvBuffer.length) {
							L.e(logTag, "数据有误...");
							errMsg = "数据有误";
							break;
						}

						byteBuffer.get(recvBuffer, recvLength, readsize);
						recvLength += readsize;

						// 逐个解析缓冲区中的完整包,解析出错时结束线程
						boolean decodeError = false;
						while (running) {
							// Cleared before each frame so that only a handler that finished a
							// whole response causes a message. Middle packages of a multi-package
							// reply send nothing.
							dataReady = false;
							int ret = decodePacket(recvBuffer, recvLength);
							L.i(logTag, "decode size:" + recvLength + "  ret:" + ret);
							if (ret < 0) {
								L.e(logTag, "解析数据错误");
								decodeError = true;
								break;
							} else if (ret > 0) {
								// The same result goes to the Handler (when one is set) and to
								// EventBus.
								if (dataReady && handler != null) {
									pendingMessage = handler.obtainMessage(messageWhat, childType, mainType, pendingResult);
									handler.sendMessage(pendingMessage);
								}

								if (dataReady) {
									postMessage(messageWhat, childType, mainType, pendingResult);
								}

								// For example, recvLength 300 and ret 216 leave 84 bytes, which
								// are moved to the front and decoded on the next pass.
								int nLeftlen = recvLength - ret;
								if (nLeftlen > 0) {
									System.arraycopy(recvBuffer, ret, recvBuffer, 0, nLeftlen);
									recvLength = nLeftlen;
									continue;
								}
								// The buffer was used up exactly, so the inner loop ends via the
								// break below.
								recvLength = 0;
							}
							// Reached when decodePacket returns 0 (incomplete frame) or the buffer
							// is empty; the remaining bytes wait for the next read.
							break;
						}

						if (decodeError)
							break;

						doIdle = false;
					}

				}

				long now = System.currentTimeMillis();
				// Ends the loop once 0x4E20 ms pass after a write with no bytes received.
				if (lastSendTime > 0 && now - lastSendTime >= 0x4E20) {
					L.e(logTag, "请求数据超时");
					errMsg = "请求数据超时!";
					break;
				}

				if (doIdle) {
					try {
						sleep(50);
					} catch (InterruptedException ignored) {
						Thread.currentThread().interrupt();
					}
				}
			}
			// Every exit from the loop closes the socket and then reports errMsg, which may be
			// empty.
			closeChannel();
			String msg = "开始处理错误信息--->" + 0 + errMsg;
			L.i(logTag, msg);
			notifyError(0, errMsg);
		}

	}

	private void postMessage(int what, int childType, int mainType, Object result) {
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = childType;
		msg.arg2 = mainType;
		msg.obj = result;

		// The Message built here is only carried inside the ResponseEvent; it is never sent
		// through a Handler.
		EventBus.getDefault().post(new ResponseEvent(0, what, mainType, childType, result, msg));
	}


	/**
	 * 根据不同消息号,返回数据给订阅者
	 */
	private void dispatchResponse(Object data, MC_FrameHead head) {
		// Uses the same 100/101 rule as decodePacket's messageWhat.
		int actionWhat = 100;
		if (head.extFlag == 2) {
			actionWhat = 101;
		}

		ResponseEvent.Builder builder = new ResponseEvent.Builder();
		builder.type(0);
		builder.result(actionWhat);
		// Unlike the Handler messages, where arg1 is the child type and arg2 the main type, arg1
		// here is the main type and arg2 the child type.
		builder.arg1(head.pageCount);
		builder.arg2(head.pageIndex);
		builder.obj(data);
		postEvent(builder.build());
	}

	private void postEvent(ResponseEvent event) {
		EventBus.getDefault().post(event);
	}


	//[145,29] 公告
	private void onNoticeResponse(byte[] buf, int size, MC_FrameHead head) {
		NoticeInfo info = UnPackHq.parseNotice(buf, size);
		info.pageId = head.flags;
		L.i(logTag, "多包 PackageNo：" + head.seqNo + "PackageNum:" + head.msgType);
		// Only the last package's parsed notice is delivered; earlier packages are parsed and
		// dropped.
		if (head.seqNo == head.msgType - 1) {        //说明已经到最后一个包了
			pendingResult = info;
			dataReady = true;
		}
	}

	/**
	 * Values compared with head.encryptFlag and head.version in decodePacket. Any other value
	 * makes it return -11 or -13.
	 */
	private final static byte DataEncryptMethod_Simple = 1;
	private final static byte TC_DataEncrypt_None = 0;
	private final static byte TC_DataZip_None = 0;
	private final static byte TC_DataZip_ZIP = 1;
}
