/*
 * Shows the chart and quote panel for the contract stored as JSON under "hyinfo": a header with
 * price, change and percent, six label/value rows, and a K-line view with period and indicator
 * choices. Lifecycle and visibility hooks read that contract through initBase and send quote and
 * bar requests tagged with pageId; replies and pushes come back through onEvent, are repacked as a
 * Message and routed by dispatchMessage. Only objects whose page id equals pageId are used. The
 * period, its tab position, the selected indicator, the bars and the rights data are shared
 * fields, and every reload of the view reserialises kLineData together with quanXiList.
 */
package com.sellalia.hq.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;

import com.google.gson.Gson;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.KLineBean;
import com.sellalia.common.bean.KLineData;
import com.sellalia.common.bean.KLineInfo;
import com.sellalia.common.bean.KLineSettingInfo;
import com.sellalia.common.bean.QuanXiBean;
import com.sellalia.common.bean.QuanXiList;
import com.sellalia.common.bean.SetTargetIdEvent;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.netty.hq.IOptHqNetty;
import com.sellalia.hq.R;
import com.sellalia.hq.activity.LandscapeActivity;
import com.sellalia.hq.manager.KLineDataManager;
import com.sellalia.hq.views.KLineFrameLayout;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.CommonUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.StockUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description : 期权行情页面 -- k线详情
 */

public class KLineFragment extends BaseFragment {
    private static final String TAG = KLineFragment.class.getSimpleName();
    private TextView tvNowPrice;
    private TextView tvZd;
    private TextView tvZf;
    private TextView tvName1;
    private TextView tvValue1;
    private TextView tvName2;
    private TextView tvValue2;
    private TextView tvName3;
    private TextView tvValue3;
    private TextView tvName4;
    private TextView tvValue4;
    private TextView tvName5;
    private TextView tvValue5;
    private TextView tvName6;
    private TextView tvValue6;
    private KLineFrameLayout klineView;
    /**
     * Request period type sent to the server, as produced by mapPeriodToId or read from the saved
     * settings.
     */
    private int period;
    /**
     * Tab position of the period inside klineView; it is also passed to the landscape screen as
     * "periodId".
     */
    private int periodPosition;
    private StockInfo stockInfo;
    /**
     * Starts as an empty object so a push can be merged before any reply has arrived.
     */
    private KLineData kLineData = new KLineData();
    private TextView landscapeButton;//横屏按钮

    private int targetId = 0;//选中的指标

    /**
     * Stays null until a rights-data reply or push with a matching page id is stored; it is passed
     * to loadData as it is.
     */
    private QuanXiList quanXiList;
    private KLineSettingInfo settingInfo;

    private void requestQuanXi() {
        if (app.mHqNet != null && mainHandler != null) {
            // initBase builds an empty ZxStockInfo when nothing is saved, so code and market may
            // hold defaults here.
            ZxStockInfo zxStockInfo = initBase();
            if (zxStockInfo == null) {
                return;
            }
            QuanXiBean quanXiBean = new QuanXiBean();
            quanXiBean.code = zxStockInfo.zqdm;
            quanXiBean.market = zxStockInfo.market;
            quanXiBean.type = 1;
            quanXiBean.isReturnLastDate = 1;
            app.mHqNet.setHandler(mainHandler);
        }
    }

    /**
     * Reads the current contract from shared preferences on every call rather than caching it, so
     * a contract saved elsewhere is picked up by the next request; an empty or missing string
     * gives a default-constructed object.
     */
    public ZxStockInfo initBase() {
        ZxStockInfo mStockInfo = null;
        String stockJson = app.spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(stockJson)) {
            mStockInfo = new ZxStockInfo();
        } else {
            mStockInfo = new Gson().fromJson(stockJson, ZxStockInfo.class);
        }
        return mStockInfo;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(ResponseEvent msgEvent) {
        msgEvent.getType();
        // The result code becomes Message.what, which dispatchMessage reads as 100 for a reply and
        // 101 for a push.
        int msgId = msgEvent.getResult();
        int arg2 = msgEvent.getArg2();

        int arg1 = msgEvent.getArg1();
        // Types 10 and 16 fall through to 32, so quote, rights and bar events are all repacked the
        // same way; other types are dropped.
        switch (arg2) {
            case 10: //行情数据
            case 16:
                //获取权息数据
            case 32://获取K线数据
                Message message = new Message();
                // The data type goes into arg1 and the event's arg1 into arg2, because
                // dispatchMessage switches on arg1 for the type.
                message.arg1 = arg2;
                message.arg2 = arg1;
                message.obj = msgEvent.getObj();
                message.what = msgId;
                dispatchMessage(message);
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only when the fragment is shown again; rights data is not re-requested on this path,
        // unlike onResume.
        if (hidden != true) {
            ZxStockInfo zxStockInfo = initBase();
            requestStockData(zxStockInfo.zqdm, zxStockInfo.market);
            requestKLineData(zxStockInfo);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Settings are re-read on each resume so a period saved elsewhere, for example in the
        // landscape screen, is applied to both the tab and the request type.
        settingInfo = new Gson().fromJson(SPUtils.getInstance(context).getString("k_setingdata"), KLineSettingInfo.class);
        klineView.setPeriodId(settingInfo.periodPositon);
        period = settingInfo.period;
        periodPosition = settingInfo.periodPositon;

        ZxStockInfo zxStockInfo = initBase();
        SubMainActivity activity = (SubMainActivity) getActivity();
        L.d(TAG, "checkId:" + activity.checkedId);
        // Requests go out only when the activity's checked tab is 3, its drawer is closed and this
        // fragment is not hidden, so a resume behind another tab sends nothing.
        if (activity.checkedId == 3 && !activity.drawerOpen && !isHidden()) {
            L.i(TAG, "期权合约代码：" + zxStockInfo.zqdm + "市场：" + zxStockInfo.market);
            requestStockData(zxStockInfo.zqdm, zxStockInfo.market);
            requestQuanXi();
            requestKLineData(zxStockInfo);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_kline;
    }

    @Override
    public void initView() {
        // landscapeButton and klineView are looked up in initData, so this method relies on
        // initData having run first.
        settingInfo = new Gson().fromJson(SPUtils.getInstance(context)
                .getString("k_setingdata"), KLineSettingInfo.class);
        period = settingInfo.period;
        periodPosition = settingInfo.periodPositon;

        landscapeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The landscape screen gets the contract, the period tab and the indicator in a
                // Bundle stored under the extra key "bundle".
                Intent intent = new Intent(context, LandscapeActivity.class);
                Bundle bundle = new Bundle();
                ZxStockInfo zxStockInfo = initBase();
                bundle.putByte("market", zxStockInfo.market);
                bundle.putString("zqdm", zxStockInfo.zqdm);
                bundle.putInt("periodId", periodPosition);
                bundle.putInt("targetId", targetId);

                intent.putExtra("bundle", bundle);
                context.startActivity(intent);
            }
        });
        requestQuanXi();
        klineView.setOnPeriodClickListener(new KLineFrameLayout.PeriodClickListener() {

            @Override
            public void onTargetSelected(int targetId) {
                KLineFragment.this.targetId = targetId;
            }

            @Override
            public void onPeriodSelected(int periodId) {
                // The tab position is converted to a request type; for example tab 5 gives type 2,
                // which requestKLineData fetches as type-1 bars.
                period = mapPeriodToId(periodId);
                periodPosition = periodId;
                ZxStockInfo stockInfo = initBase();
                requestKLineData(stockInfo);
            }
        });
    }

    @Override
    public void initData() {
        // Looks up every view that the other methods write to; klineView is null until this runs,
        // which onEvent(SetTargetIdEvent) checks for.
        tvNowPrice = (TextView) rootView.findViewById(R.id.tv_nowPrice);
        tvZd = (TextView) rootView.findViewById(R.id.tv_zd);
        tvZf = (TextView) rootView.findViewById(R.id.tv_zf);

        tvName1 = (TextView) rootView.findViewById(R.id.tv_name1);
        tvValue1 = (TextView) rootView.findViewById(R.id.tv_value1);
        tvName2 = (TextView) rootView.findViewById(R.id.tv_name2);
        tvValue2 = (TextView) rootView.findViewById(R.id.tv_value2);
        tvName3 = (TextView) rootView.findViewById(R.id.tv_name3);
        tvValue3 = (TextView) rootView.findViewById(R.id.tv_value3);

        tvName4 = (TextView) rootView.findViewById(R.id.tv_name4);
        tvValue4 = (TextView) rootView.findViewById(R.id.tv_value4);
        tvName5 = (TextView) rootView.findViewById(R.id.tv_name5);
        tvValue5 = (TextView) rootView.findViewById(R.id.tv_value5);
        tvName6 = (TextView) rootView.findViewById(R.id.tv_name6);
        tvValue6 = (TextView) rootView.findViewById(R.id.tv_value6);

        klineView = (KLineFrameLayout) rootView.findViewById(R.id.klineView);
        klineView.setPeriodVisible(true);
        landscapeButton = (TextView) rootView.findViewById(R.id.tv_Landscape);

        // Cached skin colour used as the neutral text colour in the option rows of updateQuote.
        textMainColor = SkinManager.getInstance().getColor(R.color.ql_text_main);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // The hint can arrive before the fragment is attached, when there is no activity to
            // cast.
            if (getActivity() == null) return;
            SubMainActivity activity = (SubMainActivity) getActivity();
            L.d(TAG, "checkId:" + activity.checkedId);
            // Same tab, drawer and hidden checks as onResume, so becoming visible on another tab
            // sends nothing.
            if (activity.checkedId == 3 && !activity.drawerOpen && !isHidden()) {
                ZxStockInfo stockInfo = initBase();
                L.i(TAG, "期权合约代码：" + stockInfo.zqdm + "市场：" + stockInfo.market);
                requestStockData(stockInfo.zqdm, stockInfo.market);
                requestKLineData(stockInfo);
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private int textMainColor;

    private void updateQuote(StockInfo stockInfo) {
        // Keeps the latest quote in stockInfo; the push path compares incoming codes against it.
        if (getActivity() == null || stockInfo == null) return;
        this.stockInfo = stockInfo;

        ZxStockInfo baseStockInfo = initBase();
        // Market 1 is the fallback when no base contract is available, which selects the first row
        // layout below.
        byte market = 1;
        if (baseStockInfo != null) {
            market = baseStockInfo.market;
        }
        int preClose = 0;
        // For option markets an index-type contract compares against the previous close, others
        // against ZRJSJ; non-option markets always use the previous close.
        if (HqUtil.isQq(stockInfo.market)) {
            if (HqUtil.isQqZsType(stockInfo.zqlb)) {
                preClose = stockInfo.yesterday;
            } else {
                preClose = stockInfo.ZRJSJ;
            }
        } else {
            preClose = stockInfo.yesterday;//昨收
        }

        StockItemData stockItemData = STD.getStockItemByPrice(context, stockInfo.now, preClose,
                stockInfo.priceTimes, stockInfo.priceTimes);
        tvNowPrice.setText(stockItemData.stockItem);
        tvNowPrice.setTextColor(stockItemData.colorId);
        // Flag 0 adds an up arrow and -2 a down arrow; -1 or any other value leaves the current
        // drawable as it is.
        switch (stockItemData.compareFlag) {
            case 0:
                tvNowPrice.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.up, 0, 0, 0);
                break;
            case -2:
                tvNowPrice.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.down, 0, 0, 0);
                break;
            case -1:
                break;
        }

        stockItemData = STD.getStockItemByPrice_QQ(stockInfo.zd, stockInfo.priceTimes, stockInfo.priceTimes, true);
        tvZd.setText(stockItemData.stockItem);
        tvZd.setTextColor(stockItemData.colorId);
        // The percent change is formatted with two decimals, independent of priceTimes, and a "%"
        // suffix is added.
        stockItemData = STD.getStockItemByPrice_QQ(stockInfo.zf, (byte) 2, (byte) 2, true);
        tvZf.setText(stockItemData.stockItem + "%");
        tvZf.setTextColor(stockItemData.colorId);

        // Markets 1 and 2 show volume, volume ratio, high, amount, turnover and low; other markets
        // use the option layouts below.
        if (market == 1 || market == 2) {
            tvName1.setText("总量");

            String stockItem = CommonUtils.limitStringWidth(stockInfo.volume, stockInfo.VOLUNIT);
            tvValue1.setText(stockItem);
            tvValue1.setTextColor(getResources().getColor(R.color.ql_yellow));

            tvName2.setText("量比");
            tvValue2.setText(NumConverter.Int2Decimal(stockInfo.lb, (byte) 4, (byte) 4));

            tvName3.setText("最高");
            tvValue3.setText(NumConverter.Int2Decimal(stockInfo.high, stockInfo.priceTimes, stockInfo.priceTimes));
            stockItemData = STD.getStockItemByPrice(context, stockInfo.high, preClose,
                    stockInfo.priceTimes, stockInfo.priceTimes);
            tvValue3.setText(stockItemData.stockItem);
            tvValue3.setTextColor(stockItemData.colorId);

            tvName4.setText("金额");
            stockItem = CommonUtils.limitStringWidth(stockInfo.amount, (short) 100);
            tvValue4.setText(stockItem);

            //现在换手存的数，如果是0那么就去算个，非0就直接用这个吧
            tvName5.setText("换手");
            // A stored turnover of 0 means none was supplied, so it is computed from volume and
            // ltgb instead.
            if (stockInfo.hsl == 0) {
                tvValue5.setText(StockUtils.getHSL(stockInfo.volume, stockInfo.ltgb));
            } else {
                tvValue5.setText(NumConverter.Int2Decimal(stockInfo.hsl, stockInfo.priceTimes, stockInfo.priceTimes) + "%");
            }

            tvName6.setText("最低");
            stockItemData = STD.getStockItemByPrice(context, stockInfo.low, preClose,
                    stockInfo.priceTimes, stockInfo.priceTimes);
            tvValue6.setText(stockItemData.stockItem);
            tvValue6.setTextColor(stockItemData.colorId);
        } else {
            // Option index contracts show amount, open interest, high, open-interest change,
            // volume and low.
            if (HqUtil.isQqZsType(stockInfo.zqlb)) {
                tvName1.setText("金额");

                String stockItem = CommonUtils.limitStringWidth(stockInfo.amount, (short) 100);
                tvValue1.setText(stockItem);
                tvName2.setText("持仓");

                // Open interest is shown in volume units with integer division, for example cc
                // 1500 and VOLUNIT 100 give "15".
                tvValue2.setText(String.valueOf(stockInfo.cc / stockInfo.VOLUNIT));
                tvValue2.setTextColor(getResources().getColor(R.color.ql_yellow));

                tvName3.setText("最高");
                tvValue3.setText(NumConverter.Int2Decimal(stockInfo.high, stockInfo.priceTimes, stockInfo.priceTimes));

                tvName4.setText("仓差");
                // Open-interest change is today's cc minus zrcc, shown unscaled; for example 1500
                // and 1420 give "80".
                tvValue4.setText(String.valueOf(stockInfo.cc - stockInfo.zrcc));
                tvValue4.setTextColor(getResources().getColor(R.color.ql_text_main));

                tvName5.setText("总量");
                stockItem = CommonUtils.limitStringWidth(stockInfo.volume, stockInfo.VOLUNIT);
                tvValue5.setText(stockItem);
                tvValue5.setTextColor(getResources().getColor(R.color.ql_yellow));

                tvName6.setText("最低");
                stockItemData = STD.getStockItemByPrice(context, stockInfo.low, preClose,
                        stockInfo.priceTimes, stockInfo.priceTimes);
                tvValue6.setText(stockItemData.stockItem);
                tvValue6.setTextColor(getResources().getColor(R.color.ql_text_main));
            } else {
                // For other option contracts only the values are set; the name labels keep
                // whatever text they already hold.
                tvValue1.setText(NumConverter.Int2Decimal(stockInfo.yb, (byte) 2, (byte) 2));
                tvValue1.setTextColor(textMainColor);

                tvValue2.setText(String.valueOf(stockInfo.cc / stockInfo.VOLUNIT));
                tvValue2.setTextColor(getResources().getColor(R.color.ql_yellow));
                tvValue3.setText(NumConverter.Int2Decimal(stockInfo.llPrice, stockInfo.priceTimes, stockInfo.priceTimes));
                tvValue3.setTextColor(textMainColor);
                tvValue4.setText(NumConverter.Int2Decimal(stockInfo.yjl, (byte) 2, (byte) 2));
                // A positive yjl is coloured as a rise, a negative one as a fall and zero in the
                // main text colour; xsd below follows the same rule.
                if (stockInfo.yjl > 0) {
                    tvValue4.setTextColor(getResources().getColor(R.color.ql_price_up));
                } else if (stockInfo.yjl < 0) {
                    tvValue4.setTextColor(getResources().getColor(R.color.ql_price_down));
                } else {
                    tvValue4.setTextColor(textMainColor);
                }
                tvValue5.setText(String.valueOf(stockInfo.volume / stockInfo.VOLUNIT));
                tvValue5.setTextColor(getResources().getColor(R.color.ql_yellow));
                tvValue6.setText(NumConverter.Int2Decimal(stockInfo.xsd, (byte) 2, (byte) 2) + "%");
                if (stockInfo.xsd > 0) {
                    tvValue6.setTextColor(getResources().getColor(R.color.ql_price_up));
                } else if (stockInfo.xsd < 0) {
                    tvValue6.setTextColor(getResources().getColor(R.color.ql_price_down));
                } else {
                    tvValue6.setTextColor(textMainColor);
                }
            }
        }
    }

    @Override
    public void dispatchMessage(Message message) {
        L.i(TAG, "what:" + message.what + " arg1:" + message.arg1);
        // what 100 is a request reply and 101 a server push; arg1 carries the data type: 10 quote,
        // 16 rights data, 32 bars.
        switch (message.what) {
            case 100://请求应答
                switch (message.arg1) {
                    case 32:
                        if (message.obj instanceof KLineData) {
                            KLineData replyKLineData = (KLineData) message.obj;
                            // Replies for another page sharing the network client are ignored by
                            // comparing pagerId with pageId.
                            if (replyKLineData.pagerId == pageId) {
                                kLineData = replyKLineData;
                                klineView.loadData(new Gson().toJson(kLineData), quanXiList);
                            }
                        }
                        break;
                    case 16://获取权息
                        if (message.obj instanceof QuanXiList) {
                            QuanXiList replyQuanXiList = (QuanXiList) message.obj;
                            if (replyQuanXiList.pageId == pageId) {
                                quanXiList = replyQuanXiList;
                                // When a bar list is stored under "k_linedata", its bars replace
                                // those in memory before the chart is redrawn with the new rights
                                // data.
                                if (SPUtils.getInstance(getContext()).contains("k_linedata")) {
                                    String klineStr = SPUtils.getInstance(getContext()).getString("k_linedata");
                                    kLineData.mKLineInfos = new Gson().fromJson(klineStr, KLineData.class).mKLineInfos;
                                }
                                klineView.loadData(new Gson().toJson(kLineData), quanXiList);
                            }
                        }
                        break;
                    case 10:
                        if (message.obj instanceof StockInfo) {
                            StockInfo stock = (StockInfo) message.obj;
                            // A quote reply refreshes both the header rows and the quote held by
                            // the chart view.
                            if (stock.pageId == pageId) {
                                updateQuote(stock);
                                klineView.setStockInfo(stock);
                            }
                        }
                        break;
                }
                break;
            case 101://推送
                switch (message.arg1) {
                    case 10:
                        if (message.obj instanceof StockInfo) {
                            StockInfo resultInfo = (StockInfo) message.obj;
                            // A pushed quote is applied only when its code matches the last quote
                            // shown, so pushes for other contracts on the same page id are
                            // skipped.
                            if (resultInfo.pageId == pageId && TextUtils.equals(stockInfo.zqdm, resultInfo.zqdm)) {
                                updateQuote(resultInfo);
                            }
                        }
                        break;
                    case 32:
                        if (message.obj instanceof KLineData) {
                            KLineData resultKLineData = (KLineData) message.obj;
                            if (resultKLineData.pagerId == pageId) {
                                // A push overwrites the bars in memory with the copy stored under
                                // "k_linedata", when there is one, before it merges anything.
                                String klineStr = SPUtils.getInstance(getContext()).getString("k_linedata");
                                KLineData lastKline = new Gson().fromJson(klineStr, KLineData.class);
                                if (lastKline != null) {
                                    kLineData.mKLineInfos = lastKline.mKLineInfos;
                                }
                                L.i(TAG, "推送获取K线的最后一条数据并更新K线数据" + ",size:" + resultKLineData.mKLineInfos.size());
                                // Only a push carrying exactly one bar is merged, and only when at
                                // least one bar is held; pushes with more bars change nothing on
                                // screen.
                                if (resultKLineData.mKLineInfos.size() == 1 && kLineData != null && kLineData.mKLineInfos.size() > 0) {
                                    // The pushed bar replaces the last bar but inherits its
                                    // yesterday value; for example if the held last bar has
                                    // yesterday 3200, the pushed bar gets 3200 before the swap.
                                    int fyesterday = kLineData.mKLineInfos.get(kLineData.mKLineInfos.size() - 1).yesterday;
                                    KLineInfo fbean = resultKLineData.mKLineInfos.get(0);
                                    fbean.yesterday = fyesterday;
                                    kLineData.mKLineInfos.remove(kLineData.mKLineInfos.size() - 1);
                                    kLineData.mKLineInfos.add(fbean);
                                    klineView.loadData(new Gson().toJson(kLineData), quanXiList);
                                }
                            }
                        }
                        break;
                    case 16:
                        //获取权息数据
                        if (message.obj instanceof QuanXiList && ((QuanXiList) message.obj).pageId == pageId) {
                            quanXiList = (QuanXiList) message.obj;
                        }
                        break;
                }
                break;
        }
    }

    //同步选中的指标
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SetTargetIdEvent event) {
        // Keeps the indicator in step with other screens; the view is updated only once initData
        // has created it.
        if (event != null) {
            targetId = event.targetId;
            if (klineView != null) klineView.setTargetId(targetId);
        }
    }

    private void requestStockData(String zqdm, byte market) {
        IOptHqNetty mHqNet = app.mHqNet;
        if (mHqNet != null && mainHandler != null) {
            // The handler is set before each request so replies reach this fragment's mainHandler.
            mHqNet.setHandler(mainHandler);
            HqNetProcess.requestStockPage(app.mHqNet, market, zqdm, pageId);
        }
    }

    /**
     * Tag sent with every request and compared with each reply and push in dispatchMessage.
     */
    int pageId = 102;

    //周期为2、3、12时按周期1请求，条数按屏幕显示条数换算且至少240条；其它周期直接取240条；再与打开的指标所需条数比较取大值
    private void requestKLineData(ZxStockInfo quoteInfo) {
        if (app.mHqNet != null && mainHandler != null) {
            KLineBean bean = new KLineBean();
            bean.code = quoteInfo.zqdm;
            bean.market = quoteInfo.market;

            boolean isDayOrMonthPeriod = (period == 2
                    || period == 3
                    || period == 12) ? true : false;
            if (isDayOrMonthPeriod) {
                bean.period = 1;
                // For example, with 60 bars on screen and a type code of 5 this asks for 300
                // type-1 bars; with 30 bars it gives 150, which is raised to 240.
                bean.num = (short) (klineView.getShowKlineNum() * KLineDataManager.getInstance().getKLineTypeCode((byte) period));
                if (bean.num < 240) {
                    bean.num = 240;
                }
            } else {
                bean.period = (byte) period;
                bean.num = 240;
            }

            // The count is raised again if an open indicator needs more bars than the period alone
            // asks for.
            int num = HqUtil.getKlineMaxNum(klineView.getKLineView().getOpenItemList());
            if (num > bean.num) {
                bean.num = (short) num;
            }
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestKLine(app.mHqNet, bean, pageId);
        }
    }

    @Override
    public void onMultiEvent(MultiEvent multiEvent) {
        super.onMultiEvent(multiEvent);
        // Events are ignored while hidden; code 4 reruns onResume, which re-reads settings and
        // re-requests data.
        if (isHidden()) {
            return;
        }
        switch (multiEvent.getCode()) {
            case 4:
                onResume();
                break;
        }
    }

    /**
     * The caller passes the request type directly; unlike onPeriodSelected, no mapping is done and
     * klineView's selected tab is not changed here.
     */
    public void setPeriodAndRefresh(int period, int periodId) {
        this.period = period;
        this.periodPosition = periodId;
        ZxStockInfo zxStockInfo = initBase();
        SubMainActivity activity = (SubMainActivity) getActivity();
        L.d(TAG, "checkId:" + activity.checkedId);
        if (activity.checkedId == 3 && !activity.drawerOpen && !isHidden()) {
            L.i(TAG, "期权合约代码：" + zxStockInfo.zqdm + "市场：" + zxStockInfo.market);
            requestStockData(zxStockInfo.zqdm, zxStockInfo.market);
            requestKLineData(zxStockInfo);
        }
    }

    //周期位置转换为请求用的周期类型
    private int mapPeriodToId(int periodId) {
        // Position 4 and any position not listed fall back to type 1; positions 5, 6 and 7 give
        // types 2, 3 and 12, which requestKLineData rebuilds from type-1 bars.
        int id = 1;
        switch (periodId) {
            case 0:
                id = 4;
                break;
            case 1:
                id = 6;
                break;
            case 2:
                id = 7;
                break;
            case 3:
                id = 5;
                break;
            case 5:
                id = 2;
                break;
            case 6:
                id = 3;
                break;
            case 7:
                id = 12;
                break;
        }
        return id;
    }
}
