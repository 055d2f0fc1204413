/*
 * Runs an order screen for the instrument stored as JSON under the "hyinfo" preference, which
 * getCurrentStock re-reads on every call. The instrument's stock type picks the body fragment: a
 * subject fragment for type 4 and an options order fragment for type 10. A right-side drawer menu
 * is also shown. Watchlist membership lives in inZxList and app.mZxStockInfos, and
 * refreshZxButton, refreshMenuState and toggleZxStock keep the star icon, the menu item and the
 * saved "zx_data" JSON in step. While resumed, type-4 positions are re-queried every 15 seconds;
 * replies reach onReceiveMessage and are parsed, saved and announced. The left and right arrows
 * cycle through ContractListInfo's list, rewrite "hyinfo" and post change events.
 */
package com.sellalia.main.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.nineoldandroids.view.ViewHelper;
import com.sellalia.R;
import com.sellalia.common.app.ContractListInfo;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.NotSupportFragment;
import com.sellalia.common.bean.StockBaseBean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.MDBF;
import com.sellalia.event.RefreshZijinEvent;
import com.sellalia.event.StockChangeEvent;
import com.sellalia.main.fragment.MenuRightFragment;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.StockType;
import com.sellalia.utils.TextSizeUtils;
import com.sellalia.utils.TradeUtilGP;
import com.sellalia.utils.rxjava.RxViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 下单界面
 */
public final class OrderActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = OrderActivity.class.getSimpleName();

	private TextView titleView, backView, cancelAllView;
	private ImageView refreshView, moreView, zxView, leftView, rightView;
	private DrawerLayout drawerLayout;

	public MenuRightFragment rightMenuFragment;
	private RefreshListener refreshListener;

	private Fragment subjectFragment;
	private MIniFile iniFile;
	private StockPosition stockPosition;
	private boolean inZxList = false;// 在自选列表中
	private boolean drawerOpen = false;
	/**
	 * Read from the "second_sub_index" extra, defaulting to 0, and passed as "lastIndex" only to
	 * the new-style subject fragment.
	 */
	private int secondSubIndex = 0;
	/**
	 * Column ids loaded from the trade config; parseStockPositions reads the first six in the
	 * order zzc, zyk, zsz, kqzj, kyzj, fdyk. The list is rebuilt before every parse.
	 */
	private final List<Integer> columnKeys = new ArrayList<>();
	private final List<StockPosition> stockPositions = new ArrayList<>();

	/** 标题条 刷新图标 自选图标 更多图标 是否显示 */
	public void updateTitleBar(String title, int market,
							   boolean refreshPageShow, boolean zxPageShow, boolean morePageShow) {
		updateTitleIfChanged(title, market);
		refreshView.setVisibility(refreshPageShow ? View.VISIBLE : View.GONE);
		// This runs after updateTitleIfChanged, so it overrides any star visibility that
		// refreshZxButton may have just set.
		zxView.setVisibility(zxPageShow ? View.VISIBLE : View.GONE);
		moreView.setVisibility(morePageShow ? View.VISIBLE : View.GONE);
	}

	public void updateTitleIfChanged(String title, int market) {
		// Empty titles are ignored, and both sides are trimmed, so "ABC " and "ABC" count as equal
		// and nothing is refreshed.
		if (!TextUtils.isEmpty(title) && !titleView.getText().toString().trim().equals(title.trim())) {
			applyTitle(title, market);
		}
	}

	/** 标题条 标题 自选图片 */
	private void applyTitle(String title, int market) {
		// This runs even for an empty title, so the star always follows the stored instrument.
		refreshZxButton();

		if (!StringUtils.isEmpty(title)) {
			titleView.setText(title);
			TextSizeUtils.setTextSize(titleView, this, R.dimen.page_top_title_size);
			// Titles containing "股票" get market -1, the same as an empty title, instead of the
			// passed market.
			if (title.contains("股票")) {
				HqUtil.showBDMarketDrawableLeft(context, titleView, -1);
			} else {
				HqUtil.showBDMarketDrawableLeft(context, titleView, market);
			}
		} else {
			HqUtil.showBDMarketDrawableLeft(context, titleView, -1);
		}
	}

	/**
	 * Recomputes inZxList by matching the stored instrument's zqdm against app.mZxStockInfos. It
	 * then picks the remove or add star icon and mirrors the result into the drawer menu.
	 */
	private void refreshZxButton() {
		ZxStockInfo zxStockInfo = getCurrentStock();

		inZxList = false;
		// An empty code hides the star with INVISIBLE, so the icon keeps its space in the title
		// bar. This happens, for example, when nothing is stored under "hyinfo".
		if (zxStockInfo == null || StringUtils.isEmpty(zxStockInfo.zqdm)) {// 右上角 五角星处
			zxView.setVisibility(View.INVISIBLE);
		} else {
			zxView.setVisibility(View.VISIBLE);
			for (ZxStockInfo stockInfo : app.mZxStockInfos) {
				if (TextUtils.equals(stockInfo.zqdm, zxStockInfo.zqdm)) {
					inZxList = true;
					break;
				}
			}
			if (inZxList) {
				zxView.setImageResource(R.mipmap.btn_del_zx);
			} else {
				zxView.setImageResource(R.mipmap.btn_add_zx);
			}
		}

		// The menu fragment is created in initView, so calls made before that only update the
		// star.
		if (rightMenuFragment != null) {
			rightMenuFragment.updateAddZxItem(inZxList);
		}

	}

	@Override
	protected void setContentLayout(Bundle savedInstanceState) {
		setContentView(R.layout.ql_order_activity);
	}

	@Override
	protected void initParams() {
		secondSubIndex = getIntent().getIntExtra("second_sub_index",0);
	}

	@Override
	protected void initView() {
		FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
		// For type 4, the new page comes from ARouter when configured, and a NotSupportFragment is
		// used if navigation yields null. Any type other than 4 or 10 leaves fl_container
		// untouched.
		if (StockType.getStockTypeByStock(getCurrentStock()) == 4) {
			if (app.mConfigInfo.isShowGuPiaoNewPage()) {
				Postcard postcard = ARouter.getInstance().build("/hsstock/fragment/SubjectFragmentNew");
				postcard.withInt("lastIndex", secondSubIndex);
				Object fragment = postcard.navigation();
				subjectFragment = (Fragment) fragment;
				tx.replace(R.id.fl_container, subjectFragment!=null?subjectFragment:new NotSupportFragment());
			} else {
				subjectFragment = ARouterUtils.getFragment("/hsstock/fragment/SubjectFragment");
				tx.replace(R.id.fl_container, subjectFragment);
			}
		} else if (StockType.getStockTypeByStock(getCurrentStock()) == 10) {
			subjectFragment = ARouterUtils.getFragment("/options/fragment/OrderOptionsFragment");
			tx.replace(R.id.fl_container, subjectFragment);
		}
		// commit only schedules the transaction, so the fragment is not yet attached when the
		// views below are looked up.
		tx.commit();

		titleView = (TextView) findViewById(R.id.tv_title);
		backView = (TextView) findViewById(R.id.tv_back);
		zxView = (ImageView) findViewById(R.id.iv_zx);
		moreView = (ImageView) findViewById(R.id.iv_more);
		refreshView = (ImageView) findViewById(R.id.iv_refresh);
		cancelAllView = (TextView) findViewById(R.id.tv_cancel_all);
		leftView = (ImageView) findViewById(R.id.iv_left);
		rightView = (ImageView) findViewById(R.id.iv_right);

		// 抽屉菜单
		drawerLayout = (DrawerLayout) findViewById(R.id.id_drawerLayout);
		// The end drawer is locked closed so it cannot be swiped open; it opens only through
		// openDrawer from the more icon.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
		initDrawerListener();
		rightMenuFragment = new MenuRightFragment();
		// The menu reports watchlist clicks back through addZxListener, which drives
		// toggleZxStock.
		rightMenuFragment.setAddZxListener(addZxListener);
		tx = getSupportFragmentManager().beginTransaction();
		tx.add(R.id.id_right_menu, rightMenuFragment);
		tx.commit();

		// The arrows appear only when quick up/down switching is configured and the instrument is
		// type 10.
		leftView.setVisibility(app.mConfigInfo.isQuickSwitchUpDown() && StockType.getStockTypeByStock(getCurrentStock()) == 10 ? View.VISIBLE : View.GONE);
		rightView.setVisibility(app.mConfigInfo.isQuickSwitchUpDown() && StockType.getStockTypeByStock(getCurrentStock()) == 10 ? View.VISIBLE : View.GONE);
		refreshView.setVisibility(View.VISIBLE);
		refreshView.setImageResource(R.mipmap.tbt_refresh);
		moreView.setVisibility(View.VISIBLE);
		zxView.setVisibility(View.VISIBLE);
		cancelAllView.setVisibility(View.GONE);

		// 设置图标的ColorStateList跟随皮肤
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && clientId == 9) {
			ColorStateList colorStateList = SkinManager.getInstance().getColorStateList(R.color.color_tint);
			leftView.setImageTintList(colorStateList);
			rightView.setImageTintList(colorStateList);
		}
	}

	@Override
	protected void initListener() {
		// 左前一只
		RxViewUtil.clicks(1000, view -> switchContract(view), leftView,rightView);
		backView.setOnClickListener(this);
		zxView.setOnClickListener(zxClickListener);
		moreView.setOnClickListener(this);
		refreshView.setOnClickListener(this);

	}

	@Override
	protected void initData() {
		updateTitle();
	}

	/**
	 * Unlike updateTitleIfChanged, this always reapplies the title. It uses an empty name and
	 * market 0 when no instrument is available.
	 */
	public void updateTitle() {
		ZxStockInfo zxStockInfo = getCurrentStock();
		applyTitle(zxStockInfo == null ? "" : zxStockInfo.name, zxStockInfo == null ? 0 : (int) zxStockInfo.market);
	}

	/**
	 * This does nothing unless quick switching is enabled, so the arrows keep their initView state
	 * otherwise.
	 */
	private void setNavButtonsVisibility(int available) {
		if (app.mConfigInfo.isQuickSwitchUpDown()) {
			leftView.setVisibility(available);
			rightView.setVisibility(available);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_back) {// 返回键
			finish();
		} else if (v.getId() == R.id.iv_more) {// 更多图标 打开右侧菜单
			// The more icon calls closeRightMenu, which opens the end drawer.
			closeRightMenu();
		} else if (v.getId() == R.id.iv_refresh) {// 刷新图标 回调刷新
			if (refreshListener != null) {
				refreshListener.onRefresh();
			}
		}
	}

	private final MenuRightFragment.OnAddZxListener addZxListener = new MenuRightFragment.OnAddZxListener() {
		@Override
		public void onAddZxClicked(boolean navToFragment) {
			// The menu's flag overwrites inZxList before the toggle: true makes toggleZxStock
			// remove the instrument, and false makes it add it.
			inZxList = navToFragment;
			rightMenuFragment.setLoading(true);
			toggleZxStock();
		}
	};

	public View.OnClickListener zxClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			toggleZxStock();
		}
	};

	/** 添加到自选(自选或者移出) */
	private void toggleZxStock() {
		L.d(TAG, "是否已加入自选:" + inZxList);
		ZxStockInfo zxStockInfo = getCurrentStock();
		if (zxStockInfo == null) return;
		if (inZxList) {//加入自选菜单 -> 再点击 为移出自选状态 移出自选保存
			inZxList = false;
			for (ZxStockInfo stockInfo : app.mZxStockInfos) {
				if (TextUtils.equals(stockInfo.zqdm, zxStockInfo.zqdm)) {
					// Breaking right after the removal keeps the for-each from advancing its
					// iterator past the modification, which would throw
					// ConcurrentModificationException.
					app.mZxStockInfos.remove(stockInfo);
					break;
				}
			}
			zxView.setImageResource(R.mipmap.btn_add_zx);
		} else {
			inZxList = true;
			app.mZxStockInfos.add(zxStockInfo);
			zxView.setImageResource(R.mipmap.btn_del_zx);
		}
		rightMenuFragment.setLoading(false);
		rightMenuFragment.updateAddZxItem(inZxList);//更新菜单添加自选项
		app.spUtils.putString("zx_data", new Gson().toJson(app.mZxStockInfos));// 保存数据
		EventBus.getDefault().post(new MultiEvent(4));// 刷新自选
	}


	private void initDrawerListener() {//抽屉状态改变 monitor
		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				View contentView = drawerLayout.getChildAt(0);
				// Moves the content left by drawer width × offset, so it slides with the drawer.
				// For example, a 300px drawer at offset 0.5 moves the content -150px.
				ViewHelper.setTranslationX(contentView, -drawerView.getMeasuredWidth() * slideOffset);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				L.d(TAG, "抽屉菜单 打开");
				// onBackPressed uses this flag to decide between closing the drawer and finishing.
				drawerOpen = true;
				// Each time the drawer opens, the option and stock capital account ids are copied
				// into the app fields.
				app.QQZJZH = app.qqAccountInfo.mBasicInfo.ZJZH;
				app.GPZJZH = app.gpAccountInfo.mBasicInfo.ZJZH;
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				L.d(TAG, "抽屉菜单 关闭");
				drawerOpen = false;
			}

			@Override
			public void onDrawerStateChanged(int newState) {

			}
		});
	}

	@Override
	public void onBackPressed() {
		if (drawerOpen) {
			closeDrawer();
		} else {
			finish();
		}
	}

	public void closeDrawer() {
		drawerLayout.closeDrawer(Gravity.END);
	}

	private void closeRightMenu() {
		drawerLayout.openDrawer(Gravity.END);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the menu first, then queries positions once right away for type 4. It then
		// schedules the 15-second runnable, which onPause cancels, so polling stops while the
		// screen is hidden.
		refreshMenuState();
		if (StockType.getStockTypeByStock(getCurrentStock()) == 4) {
			queryStockPositions();
		}
		mainHandler.postDelayed(refreshRunnable, 15 * 1000);
	}

	/**
	 * Option markets get updateMenuItems(true, true) and all others get (false, true). inZxList is
	 * recomputed as in refreshZxButton, but the star icon is left unchanged.
	 */
	private void refreshMenuState() {//刷新菜单状态
		ZxStockInfo zxStockInfo = getCurrentStock();
		if (zxStockInfo == null)
			return;
		if (HqUtil.isgp(zxStockInfo.market)) {
			rightMenuFragment.updateMenuItems(false,true);
		} else if (HqUtil.isQq(zxStockInfo.market)) {
			rightMenuFragment.updateMenuItems(true,true);
		} else {
			rightMenuFragment.updateMenuItems(false, true);
		}
		//刷新加入自选按钮的状态
		inZxList = false;
		for (ZxStockInfo stockInfo : app.mZxStockInfos) {
			if (TextUtils.equals(stockInfo.zqdm, zxStockInfo.zqdm)) {
				inZxList = true;
				break;
			}
		}
		rightMenuFragment.updateAddZxItem(inZxList);//更新菜单添加自选项
	}

	/**
	 * Parses a fresh instance on each call, so callers always see the latest value written by
	 * switchContract. An empty preference yields a blank ZxStockInfo rather than null.
	 */
	public ZxStockInfo getCurrentStock() {
		String hyinfoStr = app.spUtils.getString("hyinfo");
		if (TextUtils.isEmpty(hyinfoStr)) {
			return new ZxStockInfo();
		} else {
			return new Gson().fromJson(hyinfoStr, ZxStockInfo.class);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mainHandler.removeCallbacks(refreshRunnable);
	}

	/**
	 * The runnable reposts itself after each run, giving a fixed 15-second cycle until onPause
	 * removes it.
	 */
	Runnable refreshRunnable = new Runnable() {//15 s 刷新
		@Override
		public void run() {
			if (StockType.getStockTypeByStock(getCurrentStock()) == 4) {
				queryStockPositions();
			}
			mainHandler.postDelayed(this, 15 * 1000);
		}
	};

	/**
	 * Sends a request with the stock account's capital account and password. The net object's
	 * handler is pointed at mainHandler so the reply arrives in onReceiveMessage. Nothing is sent
	 * when app.mTradegpNet is null.
	 */
	public void queryStockPositions() {
		StockBaseBean sendQueryCashBean = new StockBaseBean();
		sendQueryCashBean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
		sendQueryCashBean.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
		L.d(TAG, "send_146_2bean.zjzh:" + sendQueryCashBean.zjzh);
		if (app.mTradegpNet != null) {
			app.mTradegpNet.setHandler(mainHandler);
			app.mTradegpNet.sendStockBase(sendQueryCashBean, 0);
		}
	}

	@Override
	public void onReceiveMessage(Message msg) {
		L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
		// Only messages with what 100, arg1 2 and arg2 146 are handled. The MDBF payload is parsed
		// unless the config says to skip parsing.
		if (msg.what == 100 && msg.arg1 == 2 && msg.arg2 == 146) {
			dismissProgressDialog();
			if (msg.obj instanceof MDBF) {
				MDBF mdbf = (MDBF) msg.obj;
				if (!app.mConfigInfo.isSkipStockMoneyParse()) {
					parseStockPositions(mdbf);
				}
			}
		}
	}

	private void parseStockPositions(MDBF mdbf) {
		loadColumnKeys();
		stockPositions.clear();
		int recordCount = mdbf.getRecordCount();
		// Returns when there are no records and no columns, or when records exist but fewer than
		// six column ids are configured, since each row reads six. With zero records and some
		// columns, an empty list is still saved.
		if ((recordCount == 0 && columnKeys.isEmpty()) || (recordCount > 0 && columnKeys.size() < 6)) {
			return;
		}
		for (int i = 0; i < recordCount; i++) {
			// seek selects row i before the getString calls read its columns.
			mdbf.seek(i);
			// The field is reassigned for each row, so after the loop it holds the last row.
			stockPosition = new StockPosition();
			stockPosition.zzc = mdbf.getString(columnKeys.get(0));
			stockPosition.zyk = mdbf.getString(columnKeys.get(1));
			stockPosition.zsz = mdbf.getString(columnKeys.get(2));
			stockPosition.kqzj = mdbf.getString(columnKeys.get(3));
			stockPosition.kyzj = mdbf.getString(columnKeys.get(4));
			stockPosition.fdyk = mdbf.getString(columnKeys.get(5));
			stockPositions.add(stockPosition);
		}
		saveStockMoney();
	}

	/**
	 * Reads the count "cn" from section "tra_股票持仓资金" of the trade config, which is loaded once and
	 * cached. Each key c1..cn is split with STD (index 3 on ',', then index 1 on ':') into an int
	 * column id.
	 */
	private void loadColumnKeys() {
		columnKeys.clear();

		if (iniFile == null) {
			iniFile = app.getTradeCfg();
		}
		int count = iniFile.ReadInt("tra_股票持仓资金", "cn", 0);
		for (int i = 0; i < count; i++) {
			String filedKey = "c" + (i + 1);
			String columnInfo = iniFile.ReadString("tra_股票持仓资金", filedKey, "");
			String columnId = STD.getValue(columnInfo, 3, ',');
			int filed = STD.getValueInt(columnId, 1, ':');
			L.i(TAG, "filedKey:" + filed);
			columnKeys.add(filed);
		}
	}

	private void saveStockMoney() {
		TradeUtilGP.saveStockMoneyInfo(this.stockPositions);
		// The event is sticky, so subscribers that register later still receive the refresh.
		EventBus.getDefault().postSticky(new RefreshZijinEvent());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		L.d(TAG, "onActivityResult:" + resultCode);
		// Only result code 990 for a type-4 instrument is forwarded to subjectFragment by hand.
		if (resultCode ==  990) {
			if (StockType.getStockTypeByStock(getCurrentStock()) == 4) {
				if (subjectFragment!=null) {
					subjectFragment.onActivityResult(requestCode,resultCode,data);
				}
			}
		}
	}

	/**
	 * Steps ContractListInfo.currentIndex back or forward with wraparound and saves the chosen
	 * contract as the new "hyinfo". It then posts change events and refreshes the star.
	 */
	private void switchContract(View view) {
		ContractListInfo instance = ContractListInfo.getInstance();
		List<StockInfo> stockList = instance.stockList;
		ZxStockInfo info = getCurrentStock();
		if (info == null) {
			return;
		}
		if (HqUtil.isQq(info.market)) {//期权
			// Arrow visibility is updated before the view and list checks, so it changes even when
			// no switch happens.
			setNavButtonsVisibility(View.VISIBLE);
		} else if (HqUtil.isgp(info.market)) {
			setNavButtonsVisibility(View.GONE);
		}
		StockInfo hyinfo = null;
		int nextIndex = instance.currentIndex;
		if (view == null) return;
		if (stockList == null || stockList.size() == 0) return;
		if (view.getId() == R.id.iv_left) {
			// Both directions wrap around. With 5 contracts, left from index 0 gives 4 and right
			// from index 4 gives 0.
			nextIndex -= 1;
			if (nextIndex < 0) {
				nextIndex = stockList.size() - 1;
			}
			hyinfo = stockList.get(nextIndex);
			instance.currentIndex = nextIndex;
		} else if (view.getId() == R.id.iv_right) {
			nextIndex += 1;
			if (nextIndex > (stockList.size() - 1)) {
				nextIndex = 0;
			}
			hyinfo = stockList.get(nextIndex);
			instance.currentIndex = nextIndex;
		}
		if (hyinfo != null) {
			updateTitleIfChanged(hyinfo.zqmc, hyinfo.market);

			ZxStockInfo zxStockInfo = new ZxStockInfo();
			zxStockInfo.name = hyinfo.zqmc;
			zxStockInfo.market = hyinfo.market;
			zxStockInfo.zqdm = hyinfo.zqdm;
			// stockType 0 maps to "C"; every other value maps to "P".
			zxStockInfo.hytype = hyinfo.stockType == 0 ? "C" : "P";
			zxStockInfo.priceTimes = hyinfo.priceTimes;
			zxStockInfo.zqlb = hyinfo.zqlb;
			// After this write, getCurrentStock returns the new contract, which is what
			// refreshZxButton below relies on.
			SPUtils.getInstance(this).putString("hyinfo", new Gson().toJson(zxStockInfo));
		}
		if (hyinfo != null) {
			EventBus.getDefault().postSticky(new StockChangeEvent(hyinfo.zqdm, hyinfo.market, hyinfo.zqmc_qq));
		}
		// These two events are posted even when no contract was chosen.
		EventBus.getDefault().postSticky(new MultiEvent(6));
		EventBus.getDefault().postSticky(new MultiEvent(4, 6));
		//刷新自选状态
		refreshZxButton();
	}

	/**
	 * Holds a single listener, replaced on each call, which the refresh icon invokes.
	 */
	public void setRefreshListener(RefreshListener onRefreshListener) {
		this.refreshListener = onRefreshListener;
	}

	public interface RefreshListener {
		void onRefresh();
	}

}
