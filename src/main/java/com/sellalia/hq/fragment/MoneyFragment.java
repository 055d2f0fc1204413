/*
 * Shows the quote grid for one security. Each stock-change event reads a config section listing
 * each row's label and field index. Each Hq10 push fills those rows from its StockInfo and adds
 * extra rows: KCB/CYB attributes, pledged-repo rows, and matched-trade rows. configList holds only
 * the config rows, whose values are overwritten in place, while dishList is the displayed list,
 * rebuilt from configList on each update before extra rows are appended. Hq37Presenter supplies
 * the related-plate stocks, and Hq48Presenter answers the pledged-repo request, whose reply HqUtil
 * merges into dishList. Bus and presenter registration follow the fragment's visibility: started
 * on resume or show, released on pause or hide.
 */
package com.sellalia.hq.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;

import com.dalsarix.adapter.Adapter;
import com.dalsarix.adapter.AdapterHelper;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.DishGridInfo;
import com.sellalia.common.bean.Hq37Bean;
import com.sellalia.common.bean.Hq48Bean;
import com.sellalia.common.bean.Rep48Bean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.hq.presenter.Hq37Presenter;
import com.sellalia.common.hq.presenter.Hq48Presenter;
import com.sellalia.common.hq.viewipl.IHq37View;
import com.sellalia.common.hq.viewipl.IHq48View;
import com.sellalia.common.kcbcyb.CybSqlManager;
import com.sellalia.common.kcbcyb.KcbCybItem;
import com.sellalia.common.kcbcyb.KcbCybStatusUtil;
import com.sellalia.common.kcbcyb.KcbSqlManager;
import com.sellalia.event.Hq10Event;
import com.sellalia.event.StockChangeEvent;
import com.sellalia.hq.R;
import com.sellalia.hq.views.BelongPlateView;
import com.sellalia.hq.views.ExpandGridView;
import com.sellalia.hq.views.HqPledgedView;
import com.sellalia.hq.views.MoneyFlowsView2;
import com.sellalia.stockmarket.SM_Define;
import com.sellalia.utils.CommonUtils;
import com.sellalia.utils.HqFiledToObject;
import com.sellalia.utils.HqPlateUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.KcbCybUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.STD;
import com.sellalia.utils.rxjava.RxTimer;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoneyFragment extends BaseFragment implements IHq37View, IHq48View {
    private static final String TAG = MoneyFragment.class.getSimpleName();

    /**
     * Renders dishList into gridView; each cell shows info.value.stockItem in info.value.colorId.
     */
    private Adapter<DishGridInfo> adapter = null;
    /**
     * Rows actually displayed: config rows followed by whatever updateDishInfo and onEvent append
     * for the current stock.
     */
    private List<DishGridInfo> dishList = new ArrayList<>();
    /**
     * Config rows holding label and field index; updateDishInfo reuses these objects and
     * overwrites their value on every push.
     */
    private List<DishGridInfo> configList = new ArrayList<>();
    /**
     * Placeholder until initView replaces it with the "stock_type" argument; the type codes tested
     * below gate the money-flow and related-plate views.
     */
    private int stockType = 4;
    private Hq37Presenter hq37Presenter;
    private Hq48Presenter hq48Presenter;
    /**
     * Holds the code last sent for related plates, which handleStockChange compares against to
     * skip repeated change events.
     */
    private Hq37Bean hq37Bean = new Hq37Bean();
    /**
     * Latest stock from an Hq10 event; updateDishInfo does nothing while it is null, so config
     * rows stay "----" until the first push.
     */
    private StockInfo currentStock = null;
    /**
     * Full price of the latest pledged-repo stock, kept so onRep48Bean can pass it to HqUtil when
     * the reply arrives.
     */
    private double fullPrice = 0;
    /**
     * Extra KCB/CYB rows of the last update, or null when the stock is neither.
     */
    private List<DishGridInfo> bottomList;
    /**
     * Quote date of the latest pledged-repo stock, also passed to HqUtil with the Hq48 reply.
     */
    public int hqDate;


    BelongPlateView belongPlateView;
    MoneyFlowsView2 moneyFlowsView;
    ExpandGridView gridView;
    ExpandGridView kcbGridView;
    HqPledgedView pledgedView;


    /**
     * Bound to kcbGridView; unlike adapter it displays info.text, not info.value.
     */
    private Adapter<DishGridInfo> kcbAdapter;

    private void initBase() {
        adapter = new Adapter<DishGridInfo>(getContext(), new int[]{R.layout.ql_item_gridview_dish}) {
            @Override
            protected void convert(AdapterHelper helper, DishGridInfo info) {
                helper.setText(R.id.tv_label, info.label);
                TextView tv = (TextView) helper.findView(R.id.tv_value);
                // A row whose value is null or has empty text shows the "----" placeholder.
                tv.setText(info.value == null || TextUtils.isEmpty(info.value.stockItem) ? "----" : info.value.stockItem);
                // Colour is applied only when a value object exists.
                if (info.value != null) {
                    tv.setTextColor(info.value.colorId);
                }
            }
        };
        kcbAdapter = new Adapter<DishGridInfo>(getContext(), new int[]{R.layout.ql_item_gridview_dish}) {
            @Override
            protected void convert(AdapterHelper helper, DishGridInfo info) {
                helper.setText(R.id.tv_label, info.label);
                TextView tv = (TextView) helper.findView(R.id.tv_value);
                // Empty text shows "----"; rows with an empty label additionally have their value
                // cell made invisible.
                tv.setText(TextUtils.isEmpty(info.text) ? "----" : info.text);
                if (TextUtils.isEmpty(info.label)) {
                    tv.setVisibility(View.INVISIBLE);
                }
            }
        };


        // gridView and kcbGridView must already be found by initData, otherwise these calls throw.
        gridView.setAdapter(adapter);
        kcbGridView.setAdapter(kcbAdapter);
    }

    /**
     * Runs from onResume and whenever the fragment is shown; attaches this fragment to the bus and
     * to both presenters so pushes and replies reach it.
     */
    private void startRefresh() {
        registerEventBus();
        hq37Presenter.registerBus();
        hq48Presenter.registerBus();
        hq37Presenter.setView(this);
        hq48Presenter.setView(this);
    }

    /**
     * Undoes startRefresh on pause or hide; the null checks cover calls before initView has
     * created the presenters.
     */
    private void stopRefresh() {
        unregisterEventBus();
        if (hq37Presenter != null) {
            hq37Presenter.release();
        }
        if (hq48Presenter != null) {
            hq48Presenter.release();
        }
    }


    /**
     * Builds configList from the section named by the plate title plus "盘口": key "num" gives the
     * row count, and keys "c1".."cN" each hold a comma-separated entry whose position 1 is the
     * label and position 2 the field index. With num=2, only c1 and c2 are read; a missing num
     * yields zero rows. Values are left null, so rows show "----" until updateDishInfo fills them.
     */
    private void loadPlateConfig(int stockType, int mmType, String stockCode) {
        MIniFile hqCfg = app.getHqCfg();
        configList.clear();
        dishList.clear();
        String pzName = HqPlateUtils.getHqPlateConfigTitle(stockType, mmType, stockCode) + "盘口";
        // A pledged-repo section switches the grid to two columns and shows pledgedView; any other
        // section uses three columns and hides it.
        boolean bPledged = pzName.contains("质押式回购");
        int countNum = hqCfg.ReadInt(pzName, "num", 0);
        for (int i = 0; i < countNum; i++) {
            DishGridInfo info = new DishGridInfo();
            String keyValue = hqCfg.ReadString(pzName, "c" + (i + 1), "");
            info.label = STD.getValue(keyValue, 1, ',');
            info.index = STD.getValueInt(keyValue, 2, ',');
            configList.add(info);
        }
        dishList.addAll(configList);

        if (gridView != null) gridView.setNumColumns(bPledged ? 2 : 3);
        if (pledgedView != null) pledgedView.setVisibility(bPledged ? View.VISIBLE : View.GONE);
        if (adapter != null) adapter.replaceAll(dishList);
    }

    /**
     * The fragment must be created here, because initView reads "stock_type" from the arguments
     * set here.
     */
    public static MoneyFragment newInstance(int stockType) {
        MoneyFragment fragment = new MoneyFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("stock_type", stockType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @SuppressLint("CheckResult")
    private void onEvent(Hq10Event event) {
        // Drops the event while the views are not yet found.
        if (event == null || event.stockInfo == null || moneyFlowsView == null || pledgedView == null)
            return;
        // Set before updateDishInfo, which returns early while currentStock is null.
        currentStock = event.stockInfo;
        L.i(TAG, "stock dish----------------hq10----ispush:" + event.flag);
        // Only these type codes bind the main money-flow view.
        if (stockType == 4 || stockType == 11 || stockType == 13
                || stockType == 1 || stockType == 5) {
            //显示主力资金流向
            moneyFlowsView.bindStockInfo(event.stockInfo);
        }
        // pledgedView is visible only when loadPlateConfig picked a pledged-repo section.
        if (pledgedView.getVisibility() == View.VISIBLE) {
            pledgedView.loadStock(event.stockInfo.zqdm);
            pledgedView.updateData(event.stockInfo);
        }

        //更新盘口
        updateDishInfo(event.stockInfo);

        //质押式部分
        if (QlMobileApp.getInstance().mConfigInfo.isSupportZqfl()) {
            // Pledged and matched-trade rows are added only when the app config supports them; a
            // stock counts as pledged when either SM_Define rule allows its market and category.
            boolean isT0Pledge = SM_Define.isSzTypeAllowed(event.stockInfo.market, event.stockInfo.zqlb) ||
                    SM_Define.isSpecialAllowed(event.stockInfo.market, event.stockInfo.zqlb);
            if (isT0Pledge) {
                hqDate = event.stockInfo.hqdate; //获取行情日期
                fullPrice = HqUtil.getQuanJia(event.stockInfo);
                // Flowable.range without a scheduler emits 0, 1 and 2 synchronously, adding the
                // 全价, 收益率 and 利率 rows. The request in the completion callback is sent once, after
                // all three rows exist, so onRep48Bean can fill them.
                Flowable.range(0, 3).subscribe(index -> {
                            DishGridInfo info = new DishGridInfo();
                            StockItemData data = new StockItemData();
                            data.stockItem = "- - - -";
                            data.colorId = SkinManager.getInstance().getColor(com.sellalia.R.color.qlColorTextmain);
                            info.value = data;
                            if (index == 0) {
                                info.label = "全价";
                                // A zero full price keeps the placeholder; otherwise it is rounded
                                // half-up to three decimals, so 100.12345 shows "100.123".
                                if (fullPrice == 0) data.stockItem = "- - - -";
                                else {
                                    data.stockItem = NumConverter.getRoundingModeHALF_UP(fullPrice, 3);
                                }
                            } else if (index == 1) {
                                info.label = "收益率";
                            } else if (index == 2) {
                                info.label = "利率";
                            }
                            dishList.add(info);
                        },
                        e -> L.e(e.getMessage()),
                        () -> {
                            hq48Presenter.sendHq48Request(new Hq48Bean(event.stockInfo.market, event.stockInfo.zqdm));
                        });
            }

            //匹配撮合部分
            if (event.stockInfo.market == 45) {
                // For market code 45, four rows are built from field indices 126, 127, 128 and
                // 125. Delisted stocks skip the first three, and the 125 row is always appended
                // last.
                boolean isDelisted = SM_Define.isDelisted(event.stockInfo.market, event.stockInfo.zqlb);
                DishGridInfo info = new DishGridInfo();
                info.label = "匹配最新价";
                info.index = 126;
                info.value = HqFiledToObject.byKeyGetValue(context, event.stockInfo, info.index);

                DishGridInfo info1 = new DishGridInfo();
                info1.label = "匹配成交量";
                info1.index = 127;
                info1.value = HqFiledToObject.byKeyGetValue(context, event.stockInfo, info1.index);

                DishGridInfo info2 = new DishGridInfo();
                info2.label = "匹配成交额";
                info2.index = 128;
                info2.value = HqFiledToObject.byKeyGetValue(context, event.stockInfo, info2.index);

                //盘口最后显示
                DishGridInfo info3 = new DishGridInfo();
                info3.label = "最新成交方式";
                info3.index = 125;
                info3.value = HqFiledToObject.byKeyGetValue(context, event.stockInfo, info3.index);

                //退市代办股票不显示
                if (!isDelisted) {
                    dishList.add(info);
                    dishList.add(info1);
                    dishList.add(info2);
                }
                dishList.add(info3);
            }
        }
        // One refresh after all appends; pledged and matched rows end up after the KCB/CYB rows
        // that updateDishInfo added.
        adapter.replaceAll(dishList);
    }

    /**
     * Hq37 reply: for these type codes an empty list hides the related-plate view and a non-empty
     * one shows it with the stocks.
     */
    @Override
    public void onStockInfos(List<StockInfo> list) {
        L.i(TAG, "showHq37Info--->size:" + list.size());
        if (stockType == 4 || stockType == 11
                || stockType == 13 || stockType == 5) {
            if (list.isEmpty()) {
                belongPlateView.setVisibility(View.GONE);
            } else {
                belongPlateView.setVisibility(View.VISIBLE);
                belongPlateView.setStocks(list);
            }
        }
    }

    /**
     * Sticky delivery on the main thread. The event is passed to onEvent through RxTimer with 300,
     * then removed from the sticky store so a later registration does not replay it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventNew(Hq10Event event) {
        RxTimer.timer(300, () -> {
            onEvent(event);
        });
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Visibility changes drive registration: shown starts refreshing, hidden stops it.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            startRefresh();
        } else {
            stopRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        startRefresh();
    }

    /**
     * No messages are handled here.
     */
    @Override
    public void dispatchMessage(Message msg) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_money;
    }

    /**
     * Presenters are created here, before startRefresh uses them. getArguments is non-null only
     * when created through newInstance. The related-plate view starts visible only for types 4, 13
     * and 5.
     */
    @Override
    public void initView() {
        hq37Presenter = new Hq37Presenter(this, null);
        hq48Presenter = new Hq48Presenter(this, null);
        stockType = getArguments().getInt("stock_type");
        belongPlateView.setVisibility((stockType == 4 ||
                stockType == 13 ||
                stockType == 5) ? View.VISIBLE : View.GONE);
        moneyFlowsView.setVisibility(View.GONE);

        initBase();
    }

    /**
     * Finds the views that initView, initBase and the event handlers rely on.
     */
    @Override
    public void initData() {
        ScrollView scrollView = rootView.findViewById(R.id.id_stickynavlayout_innerscrollview);

        belongPlateView = rootView.findViewById(R.id.belongPlateView);
        moneyFlowsView = rootView.findViewById(R.id.moneyFlowsView);
        gridView = rootView.findViewById(R.id.gridView);
        kcbGridView = rootView.findViewById(R.id.kcbGridView);
        pledgedView = rootView.findViewById(R.id.hpv_pledged_view);
    }

    /**
     * The currentStock gate applies even though values come from the stockInfo argument.
     */
    @SuppressLint("CheckResult")
    private void updateDishInfo(StockInfo stockInfo) {
        if (currentStock == null || adapter == null)
            return;

        L.i("updateDishInfo:" + stockInfo.zqdm);
        // fromIterable runs synchronously: each config row gets its value by field index. The
        // completion callback then rebuilds dishList as configList plus any KCB/CYB rows and
        // refreshes the grid. On an error it only logs, and the displayed list is not rebuilt.
        Flowable.fromIterable(configList)
                .subscribe((Consumer<DishGridInfo>) info -> info.value = HqFiledToObject.byKeyGetValue(requireContext(), stockInfo, info.index),
                        e -> L.e(e.getMessage()), () -> {
                            dishList.clear();
                            dishList.addAll(configList);
                            buildBottomInfo(KcbCybUtil.isKCB(stockInfo.market, stockInfo.zqlb), KcbCybUtil.isCYB(stockInfo.market, stockInfo.zqlb), stockInfo);
                            adapter.replaceAll(dishList);
                        });
    }

    /**
     * Acts only when the code differs from the last requested one: reloads the config section
     * (market as type, changeType as mode) and refills it from currentStock, which is still the
     * last Hq10 stock.
     */
    private void handleStockChange(StockChangeEvent isUpdate) {
        if (isUpdate == null) return;

        if (!TextUtils.equals(hq37Bean.zqdm, isUpdate.stockCode)) {
            loadPlateConfig(isUpdate.market, isUpdate.changeType, isUpdate.stockCode);
            updateDishInfo(currentStock);
            // hq37Bean is updated and plates requested only while the related-plate view is
            // visible, so while it is hidden every change event reloads the config.
            if (belongPlateView != null && belongPlateView.getVisibility() == View.VISIBLE) {
                hq37Bean.zqdm = isUpdate.stockCode;
                hq37Bean.market = isUpdate.market;
                hq37Presenter.requestStocks(hq37Bean);
            }
        }
    }

    /**
     * Sticky, main-thread delivery; handling waits 200 ms via Observable.timer and then runs on
     * the main thread. Unlike Hq10 events, this one is not removed from the sticky store.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    @SuppressLint("CheckResult")
    public void onEvent(StockChangeEvent isUpdate) {
        //延迟执行加载数据
        Observable.timer(200, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Long>) aLong -> {
                    handleStockChange(isUpdate);
                });
    }

    /**
     * 添加科创板、创业板字段到list
     */
    private void buildBottomInfo(boolean isKcb, boolean isCyb, StockInfo stockInfo) {
        // Neither KCB nor CYB clears bottomList and adds nothing, so dishList keeps only the
        // config rows.
        StockItemData fx = null;//发行
        if (!isKcb && !isCyb) {
            bottomList = null;
            return;
        }
        bottomList = new ArrayList<>();
        //1.组装可变数据数据 (是否盈利、投票权)
        String yl = "已盈利";
        String tp = "无差异";
        String status = "- - - -";
        StockItemData pe = null;//盘后额
        StockItemData pb = null;//状态
        StockItemData zc = null;//注册
        StockItemData xy = null;//协议架构
        StockItemData jg = null;//盘后量

        // KCB defaults are "已盈利" and "无差异" when the database has no row; noProfit "U" and
        // weightedVotingRights "W" switch them.
        if (isKcb) {
            KcbCybItem kcbCybItem = KcbSqlManager.getInstance().queryByStockCode(stockInfo.zqdm);
            if (kcbCybItem != null) {
                yl = TextUtils.equals(kcbCybItem.noProfit, "U") ? "未盈利" : "已盈利";//是否盈利
                tp = TextUtils.equals(kcbCybItem.weightedVotingRights, "W") ? "存在差异" : "无差异";
            }

            fx = new StockItemData(CommonUtils.limitStringWidth(stockInfo.kcbFX, 1, stockInfo.market),
                    getResources().getColor(R.color.ql_text_main));//发行
            status = KcbCybStatusUtil.getStatusText(stockInfo.kcbStatus);
            String zzcgbTemp = CommonUtils.limitStringWidth(stockInfo.zzcgb, 1);
            // A registered value of "0" is displayed as "----".
            String zzcgbShow = TextUtils.equals(zzcgbTemp, "0") ? "----" : zzcgbTemp;
            zc = new StockItemData(zzcgbShow, getResources().getColor(R.color.ql_text_main));//注册
        } else if (isCyb) {
            // CYB registration and VIE flags "Y" show "是", anything else "否". With no database
            // row, zc and xy stay null and those cells show "----".
            KcbCybItem kcbCybItem = CybSqlManager.getInstance().queryCybItem(stockInfo.zqdm);
            if (kcbCybItem != null) {
                yl = TextUtils.equals(kcbCybItem.noProfit, "U") ? "未盈利" : "已盈利";//是否盈利
                tp = TextUtils.equals(kcbCybItem.weightedVotingRights, "W") ? "存在差异" : "无差异";
                String m = TextUtils.equals(kcbCybItem.isRegistration, "Y") ? "是" : "否";
                String l = TextUtils.equals(kcbCybItem.isVIE, "Y") ? "是" : "否";
                zc = new StockItemData(m,
                        getResources().getColor(R.color.ql_text_main));
                xy = new StockItemData(l,
                        getResources().getColor(R.color.ql_text_main));

            }
        }
        String phl = CommonUtils.limitStringWidthNew(String.valueOf(stockInfo.phl), stockInfo.VOLUNIT, false);//盘后量
        String phe = CommonUtils.limitStringWidth((long) stockInfo.phe, 1);//盘后额
        jg = new StockItemData(phl,
                getResources().getColor(R.color.ql_text_main));
        pe = new StockItemData(phe,
                getResources().getColor(R.color.ql_text_main));
        StockItemData ylInfo = new StockItemData(yl,
                getResources().getColor(R.color.ql_text_main));//是否盈利


        StockItemData tpInfo = new StockItemData(tp,
                getResources().getColor(R.color.ql_text_main));//投票权
        // status keeps the placeholder for CYB, because only the KCB branch looks it up.
        pb = new StockItemData(status,
                getResources().getColor(R.color.ql_text_main));

        // Row order: 发行 (KCB only), 是否盈利, 投票权, then 注册 for KCB or 注册制 for CYB, and 协议架构 for CYB
        // when a row exists. KCB therefore adds four rows, CYB three or four.
        if (isKcb) {
            bottomList.add(new DishGridInfo("发行", fx));//向后追加
        }
        bottomList.add(new DishGridInfo("是否盈利", ylInfo));//向后追加
        bottomList.add(new DishGridInfo("投票权", tpInfo));//向后追加
        bottomList.add(new DishGridInfo(isKcb ? "注册" : "注册制", zc));//向后追加
        if (isCyb) {
            if (!TextUtils.isEmpty("协议架构") && xy != null)
                bottomList.add(new DishGridInfo("协议架构", xy));//向后追加
        }
        // Appended after the config rows, which updateDishInfo put back into dishList just before
        // this call.
        dishList.addAll(bottomList);
    }


    /**
     * The Hq48 reply is merged into dishList and the grid by HqUtil, using the fullPrice and
     * hqDate saved by the latest pledged event.
     */
    @Override
    public void onRep48Bean(Rep48Bean rep48Bean) {
        HqUtil.showHq48Info(rep48Bean, fullPrice, hqDate, dishList, adapter);
    }
}
