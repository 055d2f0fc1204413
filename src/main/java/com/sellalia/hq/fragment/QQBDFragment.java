/*
 * Shows a quote board of preset instruments in a grid and menu instruments in a list, both filled
 * from one quote request. Preset codes come from the "exp" section of the ini file, and menu codes
 * come from app.mTMenu. Each time the fragment is resumed or shown, reloadQuotes and initBase send
 * one request covering both sets, with mainHandler as the receiver. Replies reach dispatchMessage
 * either through that handler or through onEvent: a full snapshot replaces listStocks, and a push
 * patches it by code and market. Both then call refreshExpList, which splits listStocks into
 * expStocks for the grid and the sorted displayStocks for the list.
 */
package com.sellalia.hq.fragment;

import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.netty.common.ThreadPoolManager;
import com.sellalia.hq.R;
import com.sellalia.hq.activity.QLTrendKlineActivity;
import com.sellalia.hq.activity.QQBDActivity;
import com.sellalia.hq.activity.TxbjActivity;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.TradeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QQBDFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = QQBDFragment.class.getSimpleName();

	private ListView qqbdList;
	private GridView indexGrid;
	private TextView titleView;//标题
	private ImageView moreIcon;
	private ProgressBar progressBar;

	private QQBDAdapter adapter;
	/**
	 * Cleared by the first snapshot reply, so the hide-progress message 1234 is sent only once per
	 * fragment instance.
	 */
	private boolean firstLoad = true;//首次加载

	/**
	 * Last full quote snapshot from the server; push updates patch it in place, and every refresh
	 * is derived from it.
	 */
	private List<StockInfo> listStocks = new CopyOnWriteArrayList<>(); // 展示的股票信息 自选
	/**
	 * Grid rows: snapshot entries whose code matches a preset in zxStocks.
	 */
	private List<StockInfo> expStocks = new CopyOnWriteArrayList<>(); // 展示的股票信息 交易预设
	/**
	 * List rows: snapshot entries whose code matches a menu entry, in sortStocks order; the list
	 * adapter holds this same list object.
	 */
	private List<StockInfo> displayStocks = new CopyOnWriteArrayList<>(); // 展示的股票信息

	/**
	 * Preset instruments read once in initView; initBase copies this list before appending menu
	 * entries, so the presets never grow across reloads.
	 */
	private List<ZxStockInfo> zxStocks = new ArrayList<>();//自选股
	private List<Integer> txbjFields = new ArrayList<>();
	private int expNum = 0;

	/**
	 * Passed to HqUtil when the back button is pressed.
	 */
	boolean needCloseHq = false;

	@Override
	public int getLayoutId() {
		return R.layout.ql_fragment_qqbd;
	}

	@Override
	public void initView() {
		//热点
		adapter = new QQBDAdapter();

		//交易预设
		iniFile = app.getMIniFile();

		// Reads keys menu1 through menuN, where N is "num" with a default of 0. Each value is
		// comma separated as name, code, market; the name is read but dropped, and empty values
		// are skipped. For example, num=2 reads menu1 and menu2.
		expNum = iniFile.ReadInt("exp", "num", (int)0);
		for (int i = 0; i < expNum; i++) {
			String key = "menu" + (i + 1);
			String ss = iniFile.ReadString("exp", key, "");
			if (ss.length() > 0) {
				STD.getValue(ss, 1, ',');	// 名称
				String code = STD.getValue(ss, 2, ',');	// 代码
				int market = STD.getValueInt(ss, 3, ',');	// 市场
				// 设置默认股票信息  沪深指数
				ZxStockInfo zxStockInfo = new ZxStockInfo();
				zxStockInfo.zqdm = code;
				zxStockInfo.market = (byte) market;
				zxStocks.add(zxStockInfo);
			}
		}
		//搜索
		moreIcon.setImageResource(R.mipmap.qqbd_search);//搜索图标
		// moreIcon, titleView and qqbdList are looked up in initData, so this method relies on
		// initData having run first.
		moreIcon.setVisibility(View.INVISIBLE);
		//标题
		titleView.setText(getResources().getString(R.string.ql_qqbd));
		//自选设置的字段
		txbjFields.clear();
		// The field list is cleared and rebuilt on each call, so field 30 is appended once after
		// the saved fields.
		txbjFields.addAll(app.spUtils.loadTxbjFiledArray());
		txbjFields.add(30);
		qqbdList.setAdapter(adapter);//热点
		qqbdList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// true selects the list branch of openStock, which indexes displayStocks.
				openStock(position, 2, true);
			}
		});
	}

	@Override
	public void initData() {
		TextView backView = rootView.findViewById(R.id.tv_back);//返回
		boolean done = getActivity() instanceof QQBDActivity;
		// The back button appears only in SDK mode or when the host is QQBDActivity; otherwise it
		// is removed from layout.
		if (app.isSdk || done) {
			backView.setVisibility(View.VISIBLE);
			backView.setOnClickListener(v -> {
				HqUtil.judgeIsNeedCloseHq_HuaRong(needCloseHq);
				//行情方式
				if (getActivity() instanceof QLMainActivity && app.isSdk) {
					// 退出
					QLOptionsSDK.getInstance().unInitHq();
				}
				// Runs after the optional quote shutdown, so the host closes even in SDK mode.
				getActivity().finish();
			});
		} else {
			backView.setVisibility(View.GONE);
		}
		qqbdList = rootView.findViewById(R.id.lv_qqbd);//热点
		indexGrid = rootView.findViewById(R.id.grid_zs);//板块
		titleView = rootView.findViewById(R.id.tv_title);//标题
		progressBar = rootView.findViewById(R.id.progressBar);//进度条
		moreIcon = rootView.findViewById(R.id.iv_more);//搜索图标
	}

	/**
	 * 设置返回时是否需要关闭行情
	 *
	 * @param needCloseHq
	 */
	public void setNeedCloseHq(boolean needCloseHq) {
		// Read only by the back button handler.
		this.needCloseHq = needCloseHq;
	}

	/**
	 * 监听点击事件
	 *
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ResponseEvent event) {
		int eventType = event.getType();
		int msgType = event.getResult();
		int FuncNo = event.getArg2();
		Object obj = event.getObj();
		// The mapping crosses over: arg1 carries the function number from event.getArg2(), which
		// dispatchMessage compares with 12, and what carries the result code that selects its
		// case.
		Message message = new Message();
		message.arg1 = FuncNo;
		message.arg2 = event.getArg1();
		message.obj = obj;
		message.what = msgType;
		L.i(TAG, TAG + ">>>onEvent--->type:" + eventType + "--->[" + msgType + "," + FuncNo + "]");
		// Only type-0 events whose getArg1() is 145 are handled.
		if (eventType != 0) {
			return;
		}

		if (event.getArg1() != 145) {
			return;
		}
		if (event.getArg2() == 12) {
			dispatchMessage(message);
		} else if (event.getArg2() == 26) {
			// Function 26 is delivered after a one-second sleep on a pool thread, so
			// dispatchMessage then runs off the main thread.
			ThreadPoolManager.getInstance().execute(() -> {
				SystemClock.sleep(1000);
				dispatchMessage(message);
			});
		}
	}

	/**
	 * 获取指数
	 */
	private void initBase() {
		// A copy, so the menu entries appended below do not leak into zxStocks.
		List<ZxStockInfo> zxStockInfos = new ArrayList<>(zxStocks);
		//行情自选列表
		TradeUtil.setTxbjMenu();
		// 获取板块类型
		if (app.mTMenu == null || app.mTMenu.menuList.isEmpty()) {
			// With no menu entries no request is sent, and the grid and list keep their previous
			// contents.
			return;
		}

		for (TypeTmenu typeTmenu : app.mTMenu.menuList) {
			ZxStockInfo zxStockInfo = new ZxStockInfo();
			zxStockInfo.market = typeTmenu.market;
			zxStockInfo.zqdm = typeTmenu.code;
			zxStockInfo.name = typeTmenu.name;
			zxStockInfos.add(zxStockInfo);
		}

		if (app.mHqNet == null) {
			return;
		}

		if (mainHandler == null) {
			initHandler();
		}
		if (app != null) {
			if (app.mHqNet != null) {
				// The network layer delivers replies to this fragment's handler, which means
				// whichever fragment called setHandler last receives them.
				app.mHqNet.setHandler(mainHandler);
				HqNetProcess.requestZxStockList(app.mHqNet, zxStockInfos, txbjFields);
			}
		}
	}

	/**
	 * On resume.
	 * 恢复
	 */
	@Override
	public void onResume() {
		super.onResume();
		// 初始化指数
		if (!isHidden()) {
			// Skipped while hidden; onHiddenChanged covers the moment the fragment is shown.
			reloadQuotes();
		}
	}

	/**
	 * On hidden changed.
	 *
	 * @param hidden the hidden
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {//显示
			reloadQuotes();
		}
	}

	/**
	 * 加载数据
	 */
	private void reloadQuotes() {
		TradeUtil.setTxbjMenu();
		initBase();
	}

	/**
	 * 按交易品种排序
	 */
	private List<StockInfo> sortStocks(List<StockInfo> stocks) {
		/**
		 * 1. 沪市ETF（159919 排在 510300 之后）
		 * 2. 其它ETF
		 * 3. 沪市其它
		 * 4. 其它
		 */
		List<StockInfo> result = new ArrayList<>();
		List<StockInfo> market_etfs = new ArrayList<>();
		List<StockInfo> market_stocks = new ArrayList<>();
		List<StockInfo> other_etfs = new ArrayList<>();
		List<StockInfo> other_stocks = new ArrayList<>();
		StockInfo hs300 = null, hy159919 = null;
		if (stocks != null && stocks.size() > 0) {
			for (StockInfo stockInfo : stocks) {
				if (stockInfo == null || StringUtils.isEmpty(stockInfo.zqmc)) {
					continue;
				}
				if (stockInfo.zqlb == 5) {
					if (stockInfo.market == 1) {//上海
						market_etfs.add(stockInfo);
						if ("510300".equals(stockInfo.zqdm)) {
							hs300 = stockInfo;
						}
					} else {
						// 159919 is held back from the other ETFs so it can be placed after 510300
						// among the market-1 ETFs.
						if ("159919".equals(stockInfo.zqdm.trim())) {
							hy159919 = stockInfo;
						} else {
							other_etfs.add(stockInfo);
						}
					}
				} else {
					if (stockInfo.market == 1) {
						market_stocks.add(stockInfo);
					} else {
						other_stocks.add(stockInfo);
					}
				}
			}
		}

		//排序
		Collections.sort(market_etfs);
		//159919 排在 510300 之后
		if (hy159919 != null) {
			if (hs300 != null) {
				// If 510300 appears more than once, the last occurrence wins.
				int index = -1;
				for (int i = 0; i < market_etfs.size(); i++) {
					StockInfo stockInfo = market_etfs.get(i);
					if (stockInfo == null || StringUtils.isEmpty(stockInfo.zqdm)) {
						continue;
					}
					if (TextUtils.equals("510300", stockInfo.zqdm)) {
						index = i;
					}
				}
				// Because hs300 was taken from market_etfs, index is found whenever hs300 is set.
				// Example: if the sort gives [510300, 510500], 159919 is inserted at index 1,
				// giving [510300, 159919, 510500].
				if (index != -1) {
					if (index == market_etfs.size() - 1) {
						market_etfs.add(hy159919);
					} else {
						market_etfs.add(index + 1, hy159919);
					}
				}
			} else {
				// Without 510300, 159919 falls back to the other ETFs and is sorted with them
				// below.
				other_etfs.add(hy159919);
			}
		}
		Collections.sort(market_stocks);
		Collections.sort(other_etfs);
		Collections.sort(other_stocks);
		if (market_etfs.size() > 0) {
			result.addAll(market_etfs);
		}
		if (other_etfs.size() > 0) {
			result.addAll(other_etfs);
		}
		if (market_stocks.size() > 0) {
			result.addAll(market_stocks);
		}
		if (other_stocks.size() > 0) {
			result.addAll(other_stocks);
		}
		return result;
	}

	/**
	 * 设置热点数据
	 *
	 * @param stocks
	 */
	private void refreshExpList(List<StockInfo> stocks) {
		if (getActivity() == null) {
			L.i(TAG, TAG + ">>>notifyExp>>>return");
			return;
		}

		// An empty snapshot returns before anything is cleared, so the screen keeps its last data.
		if (stocks == null || expStocks == null || displayStocks == null || stocks.size() < 1) {
			L.i(TAG, TAG + ">>>notifyExp>>>return1");
			return;
		}

		// 刷新时 先清除
		expStocks.clear();
		displayStocks.clear();
		List<StockInfo> displayStockArray = new CopyOnWriteArrayList<>();

		//刷新行情选
		TradeUtil.setTxbjMenu();

		for (StockInfo info : stocks) {
			for (ZxStockInfo info1 : zxStocks) {
				if (TextUtils.equals(info1.zqdm, info.zqdm)) {
					// A preset is compared only with the most recently added row, so only adjacent
					// duplicates are skipped. For example, if the same code is listed twice in
					// zxStocks, the second match for that snapshot entry is not added again.
					if (expStocks.size() == 0) {
						expStocks.add(info);
					} else {
						StockInfo stockInfo = expStocks.get(expStocks.size() - 1);
						if (!info.zqdm.equals(stockInfo.zqdm)) {
							expStocks.add(info);
						}
					}
				}
			}
			//展示数据
			for (TypeTmenu typeTmenu : app.mTMenu.menuList) {
				// Matches by code only; market is ignored here.
				if (TextUtils.equals(typeTmenu.code, info.zqdm)) {
					displayStockArray.add(info);
				}
			}
		}

		L.i(TAG, TAG + ">>>notifyExp>>>mQlApp.mTMenu.menuList:" + app.mTMenu.menuList);

		displayStocks.addAll(sortStocks(displayStockArray));

		// The grid adapter is replaced only when both sets are non-empty. displayStocks has
		// already been refilled by this point.
		if (expStocks.size() < 1 || displayStocks.size() < 1) {
			L.i(TAG, TAG + ">>>notifyExp>>>return2");
			return;
		}

		//热点-数据源
		QuickAdapter<StockInfo> hotHolder = new QuickAdapter<StockInfo>(getActivity(), R.layout.ql_item_qqbd, expStocks) {
			@Override
			public void convert(BaseAdapterHelper helper, StockInfo item) {
				TextView mName = (TextView) helper.getView(R.id.tv_name);
				TextView mNow = (TextView) helper.getView(R.id.tv_now);
				TextView mZf = (TextView) helper.getView(R.id.tv_zdf);

				StockItemData mNowStr = STD.getStockItemByPrice(QQBDFragment.this.context, item.now, item.yesterday, item.priceTimes, item.priceTimes);
				StockItemData change = STD.getStockItemByPrice_QQ(item.zd, item.priceTimes, item.priceTimes, true);
				// The percentage is formatted with a fixed 2 where the price uses priceTimes; its
				// color also sets the color of the combined change text.
				StockItemData changePercent = STD.getStockItemByPrice_QQ(item.zf, 2, 2, true);
				mName.setText(item.zqmc);
				mNow.setText(mNowStr.stockItem);
				mNow.setTextColor(mNowStr.colorId);
				mZf.setText(change.stockItem + "  " + changePercent.stockItem + "%");
				mZf.setTextColor(changePercent.colorId);
			}
		};

		indexGrid.setAdapter(hotHolder);
		indexGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openStock(position, 2, false);
			}
		});

		// 展示切片数据list
		if (adapter != null) {
			// Hands over displayStocks itself rather than a copy, so later clear and addAll calls
			// on it change what the list reads.
			adapter.setData(displayStocks);
		}
	}

	/**
	 * 获取数据
	 *
	 * @param msg
	 */
	@Override
	public void dispatchMessage(Message msg) {
		L.i(TAG, TAG + ">>>handlerRecvMsg>>>what:" + msg.what + " arg1:" + msg.arg1 + ",obj:" + msg.obj);

		switch (msg.what) {
			case 100://初始化板块，交易预设
				// Full snapshot: listStocks is replaced wholesale, then the grid and list are
				// rebuilt.
				if (msg.arg1 == 12) {
					Object obj = msg.obj;
					if (obj instanceof StockListData) {
						StockListData mStockListData = (StockListData) obj;
						listStocks.clear();
						listStocks.addAll(mStockListData.mStockInfos);
						refreshExpList(listStocks);
						if (firstLoad) {
							firstLoad = false;
							// Routed through the handler rather than hiding the progress bar
							// directly.
							mainHandler.sendEmptyMessage(1234);
						}
					}
				}
				break;
			case 101://推送数据
				if (msg.arg1 == 12) {
					if (msg.obj instanceof StockListData) {
						// Pushes that arrive before the first snapshot are dropped, because there
						// is nothing to patch.
						if (listStocks == null || listStocks.size() == 0) {
							return;
						}
						StockListData stockListData = (StockListData) msg.obj;
						for (StockInfo info : stockListData.mStockInfos) {
							int index = 0;
							// Iterating a CopyOnWriteArrayList walks a snapshot, so the remove and
							// add below do not throw. A remove followed by an add at the same
							// index keeps the size unchanged, so index stays aligned with the
							// positions in the snapshot.
							for (StockInfo stockInfo : listStocks) {
								// A pushed entry replaces every snapshot entry with the same code
								// and market; codes not already in the snapshot are ignored.
								if (stockInfo != null && TextUtils.equals(stockInfo.zqdm, info.zqdm) && stockInfo.market == info.market) {
									listStocks.remove(index);
									listStocks.add(index, info);//指数，版块
								}
								index++;
							}
						}
						refreshExpList(listStocks);
					}
				}
				break;
			case 1234://隐藏进度条
				progressBar.setVisibility(View.GONE);
				break;

		}
	}


	class QQBDAdapter extends BaseAdapter {
		private List<StockInfo> stockList = new CopyOnWriteArrayList<>();

		protected void setData(List<StockInfo> stockList) {
			// Stores the caller's list by reference.
			this.stockList = stockList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return stockList == null ? 0 : stockList.size();
		}

		@Override
		public Object getItem(int position) {
			return stockList == null ? null : stockList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, so they change whenever displayStocks is re-sorted.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Standard holder reuse: a view is inflated only when no recycled view is available.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.ql_listview_qqbd, parent, false);
				holder = new ViewHolder();
				holder.titleText = convertView.findViewById(R.id.tv_listtitle);//名称
				holder.nowPriceText = convertView.findViewById(R.id.tv_listXz);//现价
				holder.changeText = convertView.findViewById(R.id.tv_listtvFd);//涨跌
				holder.changePercentText = convertView.findViewById(R.id.tv_listtvBFFd);//涨跌幅
				holder.codeText = convertView.findViewById(R.id.tv_code);//代码
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			StockInfo stockInfo = stockList.get(position);
			holder.titleText.setText(stockInfo.zqmc);
			holder.codeText.setText(stockInfo.zqdm);

			holder.titleText.setPadding((int) (DensityUtils.dp2px(context, 15.0F)), 0, 0, 0);
			holder.codeText.setPadding((int) (DensityUtils.dp2px(context, 15.0F)), 0, 0, 0);

			// 现价
			StockItemData mNowStr = STD.getStockItemByPrice(context, stockInfo.now, stockInfo.yesterday, stockInfo.priceTimes, stockInfo.priceTimes);//昨结算
			holder.nowPriceText.setText(mNowStr.stockItem);
			holder.nowPriceText.setTextColor(mNowStr.colorId);

			// 涨跌，涨跌幅
			StockItemData change = STD.getStockItemByPrice_QQ(stockInfo.zd, stockInfo.priceTimes, stockInfo.priceTimes, true);
			StockItemData changePercent = STD.getStockItemByPrice_QQ(stockInfo.zf, 2, 2, true);
			holder.changeText.setText(change.stockItem);
			holder.changeText.setTextColor(change.colorId);
			holder.changePercentText.setText(changePercent.stockItem + "%");
			// Both the change text and the percentage text take the color from the change item.
			holder.changePercentText.setTextColor(change.colorId);

			return convertView;
		}

		class ViewHolder {
			public TextView titleText;
			public TextView nowPriceText;
			public TextView changeText;
			public TextView changePercentText;
			public TextView codeText;
		}
	}

	/**
	 * 根据类型打开页面
	 *
	 * @param position
	 * @param pagetype
	 */
	private void openStock(int position, int pagetype, boolean bIsdelete) {
		if (bIsdelete) {
			if (displayStocks.get(position) == null)
				return;
			StockInfo stockInfo = displayStocks.get(position);
			TypeTmenu typeTmenu = null;
			// Keeps the last menu entry whose code matches; if none matches, nothing opens.
			for (TypeTmenu tmenu : app.mTMenu.menuList) {
				if (tmenu == null || StringUtils.isEmpty(tmenu.code) || StringUtils.isEmpty(stockInfo.zqdm)) {
					continue;
				}
				if (TextUtils.equals(stockInfo.zqdm, tmenu.code)) {
					typeTmenu = tmenu;
				}
			}
			if (typeTmenu != null) {
				Intent intent = new Intent(context, TxbjActivity.class);
				intent.putExtra("sub_index", typeTmenu);
				context.startActivity(intent);
			}
		} else {
			if (expStocks.get(position) == null) {
				return;
			}
			StockInfo stockInfo = expStocks.get(position);
			{
				// Saves the tapped contract as JSON under "hyinfo" before any navigation,
				// including the login redirect. stockType 0 maps to "C" and any other value to
				// "P".
				ZxStockInfo mStockInfo = new ZxStockInfo();//保存合约信息
				mStockInfo.name = stockInfo.zqmc_qq;
				mStockInfo.market = stockInfo.market;
				mStockInfo.zqdm = stockInfo.zqdm;
				mStockInfo.hytype = stockInfo.stockType == 0 ? "C" : "P";
				mStockInfo.priceTimes = stockInfo.priceTimes;
				mStockInfo.zqlb = 1;
				SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(mStockInfo));
			}

			//根据类型打开
			Intent intent = null;
			if (app.mConfigInfo.isNewHq()) {
				// Trade page type 4 first requires a trade login; otherwise the login route is
				// opened with request code 1 and the method returns.
				if (pagetype == 4) {//交易
					//未登录交易时先登录
					if (!QlMobileApp.getInstance().isTradeLogin) {
						ARouter.getInstance().build("/options/activity/LoginForQQActivity")
								.withInt("from_which_page", 13).navigation(getActivity(), 1);
						return;
					}
					intent = HqUtil.getIntent(new Intent(context, OrderActivity.class));
				} else {
					intent = new Intent(context, QLTrendKlineActivity.class);
				}
			} else {
				// When isNewHq() is false, the page type is passed on as "sub_index" and
				// SubMainActivity chooses the page.
				intent = new Intent(context, SubMainActivity.class);
				intent.putExtra("sub_index", pagetype);
			}
			context.startActivity(intent);
		}
	}

	@Override
	public void onMultiEvent(MultiEvent event) {
		super.onMultiEvent(event);
		// Code 4 re-runs onResume, which reloads quotes if the fragment is not hidden; other codes
		// are left to the base class.
		switch (event.getCode()) {
			case 4: {
				onResume();
				break;
			}
		}
	}
}
