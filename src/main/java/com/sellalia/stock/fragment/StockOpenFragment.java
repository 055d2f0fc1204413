/*
 * Shows the logged-in stock account's holdings as a list, first requesting them over the trade
 * connection and then filling in live prices from the quote connection. queryPositions sends a
 * paged position request. The reply arrives as a ResponseEvent, is repacked into a Message and
 * routed through dispatchMessage, which reads the MDBF records through the configured column
 * indexes and hands them to showPositions. showPositions rebuilds positionList and requests
 * quotes, and the quote reply recomputes profit, market value and ratio in updateQuotes. Tapping a
 * row toggles its detail panel, whose buy, sell and quote buttons either post a PageEvent or start
 * an activity, depending on page_type.
 */
package com.sellalia.stock.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.PageEvent;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockPos;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.hstrade.R;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.NumberUtil;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.WaterMarkUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StockOpenFragment extends BaseFragment {

    /**
     * Loaded lazily from the app the first time loadColumnIndexes runs.
     */
    private MIniFile tradeCfg;
    List<Fragment> fragments;
    private ImageView pageIndicator;
    /**
     * One dot per pager page, kept in page order so onPageSelected can index it by page number.
     */
    private ImageView[] mIndicatorViews;

    private ListView stockListView;
    private ViewPager viewPager;
    private ViewGroup viewGroup;

    private QuickAdapter<PositionInfo> positionAdapter;
    private final List<PositionInfo> positionList = new ArrayList<>();
    /**
     * -1 means no row is selected; otherwise it is the positionList index of the row last tapped,
     * whose isSelected flag may be true or false.
     */
    private int selectedPosition = -1;

    /**
     * Static, so its value is shared by every instance; it is sent as the market field of the
     * position request.
     */
    private static int market;
    /**
     * MDBF field index for each configured column, as read by dispatchMessage: 0 name, 1 market
     * value, 2 floating P/L, 3 ratio, 4 quantity held, 5 available, 6 cost price, 7 current price.
     */
    private int[] columnIndexes;
    /**
     * 0 makes the row buttons post a PageEvent, 1 makes them start an Activity; it is read from
     * the "page_type" argument in initView.
     */
    private int pageType = 0;
    /**
     * Tags the quote request; dispatchMessage applies a quote reply only when its first record
     * carries this pageId.
     */
    private int quotePageId = 53;
    /**
     * Sent with the position request; onEvent drops sequence-10 replies whose extra differs.
     */
    private int positionPageId = 10;

    public StockOpenFragment() {

    }

    /**
     * Reads the column count "cn" (default 8), then for each key c1..cN passes the stored string
     * to STD.getValue with position 3 and ',' and the result to STD.getValueInt with position 1
     * and ':'.
     */
    private int[] loadColumnIndexes() {
        if (null == tradeCfg) {
            tradeCfg = QlMobileApp.getInstance().getTradeCfg();
        }

        //解析各列对应的下标
        int count = tradeCfg.ReadInt("tra_股票持仓列表", "cn", 8);
        // dispatchMessage reads indexes 0 through 7, so the configured count must be at least 8.
        int[] indexes = new int[count];
        for (int i = 0; i < count; i++) {
            indexes[i] = STD.getValueInt(STD.getValue(tradeCfg.ReadString("tra_股票持仓列表", "c" + (i + 1), ""), 3, ','), 1, ':');
        }

        return indexes;
    }

    /**
     * Builds a request for the first page (start 0) from the account id and password, and calls
     * setHandler before sending so the reply reaches mainHandler. Without a trade connection
     * nothing is sent, no progress is shown and the list keeps its old contents.
     */
    private void queryPositions() {
        L.e("StockOpenActivity", "[146,10] 查询股票持仓");
        StockPos pos = new StockPos();
        pos.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        pos.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        pos.start = 0;
        pos.market = market;
        if (null != app.mTradegpNet) {
            // dispatchMessage dismisses this progress dialog only on result code 100.
            showProgress("请求数据,请稍后...");
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.sendPositionPaged(pos, positionPageId);
        }
    }

    /**
     * Sets the title only when the host is a SubMainActivity.
     */
    public void initBase() {
        if (getActivity() instanceof SubMainActivity) {
            ((SubMainActivity) getActivity()).showPlainTitle("股票持仓", false);
        }
    }

    /**
     * Lets only sequence 10 (positions with a matching page extra) and sequence 36 (quotes)
     * through. Each is repacked as a Message with what set to the result code, arg1 to the
     * sequence and arg2 to the event's arg1, so bus replies go through the same dispatchMessage
     * path as handler messages.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent ev) {
        int result = ev.getResult();
        int seq = ev.getArg2();
        int first = ev.getArg1();
        if (seq == 36 || seq == 10) {
            Message msg = new Message();
            msg.arg1 = seq;
            msg.arg2 = first;
            msg.obj = ev.getObj();
            msg.what = result;
            if (seq == 10 && ev.getExtra() == positionPageId) {
                dispatchMessage(msg);
            } else if (seq == 36) {
                dispatchMessage(msg);
            }
        }
    }

    /**
     * Becoming visible refreshes the positions and the title and subscribes to the bus; hiding
     * unsubscribes, so a hidden screen ignores replies.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            queryPositions();
            initBase();
            registerEventBus();
        } else {
            unregisterEventBus();
        }
    }

    @Override
    public void onPause() {
        // Unsubscribes here and subscribes again in onResume.
        super.onPause();
        unregisterEventBus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before the new query so an old index can't point into a list of a different
        // length.
        selectedPosition = -1;
        queryPositions();
        initBase();
        registerEventBus();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_stock_open;
    }

    /**
     * Reads page_type, builds the three child pages and one indicator dot per page, and wires the
     * pager. It uses viewGroup and viewPager, which initData assigns, so initData must have run
     * first.
     */
    @Override
    public void initView() {
        Bundle args = getArguments();
        if (args != null) {
            pageType = args.getInt("page_type");
        }

        fragments = new ArrayList<>();
        StockRmbFragment pagerOne = StockRmbFragment.newInstance();
        StockUsFragment pagerTwo = StockUsFragment.newInstance();
        // StockHkFragment is created through its static initBase, unlike the other two pages.
        StockHkFragment pagerThree = StockHkFragment.initBase();

        fragments.add(pagerOne);
        fragments.add(pagerTwo);
        fragments.add(pagerThree);
        mIndicatorViews = new ImageView[fragments.size()];
        for (int i = 0; i < mIndicatorViews.length; i++) {
            // Dot size and margin are raw pixel values, 15 px square with 15 px on the right.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15, 15);
            layoutParams.setMargins(0, 0, 15, 0);
            pageIndicator = new ImageView(getContext());
            pageIndicator.setLayoutParams(layoutParams);
            mIndicatorViews[i] = pageIndicator;
            if (i == 0) {
                mIndicatorViews[i].setBackgroundResource(R.mipmap.label_circle_select);
            } else {
                mIndicatorViews[i].setBackgroundResource(R.mipmap.label_circle_normal);
            }
            viewGroup.addView(mIndicatorViews[i]);
        }

        // Uses the child fragment manager because the pages are nested inside this fragment.
        viewPager.setAdapter(new MyAdapter(fragments, getChildFragmentManager()));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                for (int j = 0; j < mIndicatorViews.length; j++) {
                    mIndicatorViews[i].setBackgroundResource(R.mipmap.label_circle_select);
                    if (i != j) {
                        mIndicatorViews[j].setBackgroundResource(R.mipmap.label_circle_normal);
                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void initData() {
        stockListView = rootView.findViewById(R.id.lv_stock_grid);
        viewPager = rootView.findViewById(R.id.myPager);
        viewGroup = rootView.findViewById(R.id.viewGroup);

        if (columnIndexes == null) {
            columnIndexes = loadColumnIndexes();
        }
        if ((app.mConfigInfo.isWaterMarkEnabled()) && app.environmentName == 1) {
            FrameLayout flMain = rootView.findViewById(R.id.fl_main);
            WaterMarkUtil.setWaterMarkView(requireActivity(), R.mipmap.bg_water_mark, flMain);
        }

    }

    /**
     * Stores ptType under "page_type", which initView reads into pageType.
     */
    public static StockOpenFragment newInstance(int ptType) {
        StockOpenFragment stockOpenFragment = new StockOpenFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("page_type", ptType);
        stockOpenFragment.setArguments(bundle);
        return stockOpenFragment;
    }


    /**
     * @return 非负值为红色，负值或空值为蓝色
     */
    private int getChangeColor(String value) {
        // Any string containing "-" is treated as negative, so "-1.20" gives blue, "3.50" gives
        // red and null gives blue.
        return getResources().getColor(TextUtils.isEmpty(value) || value.contains("-") ? R.color.text_blue : R.color.text_red);
    }

    /**
     * Copies each StockPosition into a new PositionInfo, collects each code and market for a
     * single quote request, then installs a new adapter. nowPrice and fdyk stay empty until
     * updateQuotes fills them from the quote reply.
     */
    public void showPositions(List<StockPosition> posInfos) {
        positionList.clear();
        selectedPosition = -1;
        List<StockInfo> requestStocks = new ArrayList<>();
        for (int i = 0; i < posInfos.size(); i++) {
            PositionInfo info = new PositionInfo();
            info.cjsz = posInfos.get(i).cjsz;
            info.hyName = posInfos.get(i).Name;
            info.totalloss = posInfos.get(i).totalloss;
            info.totallbl = posInfos.get(i).totallbl;
            info.HaveNum = posInfos.get(i).HaveNum;
            info.Balance = posInfos.get(i).Kyye;
            info.xj = posInfos.get(i).Zxj;
            info.CBJ = posInfos.get(i).Cbj;
            info.hydm = posInfos.get(i).Zqdm;
            info.tradeMarket = posInfos.get(i).Scdm;
            positionList.add(info);

            StockInfo stock = new StockInfo();
            stock.zqdm = info.hydm;
            // The trade market code is narrowed to a byte for the quote request.
            stock.market = (byte) info.tradeMarket;
            requestStocks.add(stock);
        }

        //请求实时行情
        requestQuotes(requestStocks, quotePageId);

        // A new adapter is created on every call, and updateQuotes and the row listeners work on
        // this latest instance.
        positionAdapter = new QuickAdapter<PositionInfo>(getContext(), R.layout.ql_item_listview_stock_position_content, positionList) {
            @Override
            public void convert(BaseAdapterHelper helper, PositionInfo item) {
                // fdyk is null until quotes arrive, so rows start blue.
                int changeColor = getChangeColor(item.fdyk);
                helper.setText(R.id.tv_name, item.hyName);
                helper.setText(R.id.tv_name1, item.cjsz);
                helper.setText(R.id.tv_use, NumConverter.removeDecimalPoint(item.HaveNum + ""));
                helper.setText(R.id.tv_use1, NumConverter.removeDecimalPoint(item.Balance + ""));
                helper.setText(R.id.tv_fdyk, item.CBJ); //成本价
                helper.setText(R.id.tv_fdyk1, item.nowPrice); //现价
                helper.setText(R.id.tv_type, item.fdyk); //持仓损益
                helper.setText(R.id.tv_type1, item.totallbl); //盈亏比例
                // A selected row gets white text on the theme background; the others take the
                // color of their P/L sign.
                setItemColor(helper, item.isSelected ? Color.WHITE : changeColor);
                //设置选中ll_group的背景色
                helper.getView(R.id.ll_group).setBackgroundColor(item.isSelected ? getResources().getColor(R.color.ql_page_theme_color) : Color.TRANSPARENT);
                // Tapping the selected row toggles its detail panel, based on the row's selected
                // flag.
                if (selectedPosition == helper.getPosition()) {
                    if (item.isSelected) {
                        helper.getView(R.id.ll_show_stock).setVisibility(View.VISIBLE);
                        helper.getView(R.id.ll_group).setBackgroundColor(getResources().getColor(R.color.ql_page_theme_color));
                        setItemColor(helper, Color.WHITE);
                    } else {
                        helper.getView(R.id.ll_show_stock).setVisibility(View.GONE);
                        helper.getView(R.id.ll_group).setBackgroundColor(Color.TRANSPARENT);
                        setItemColor(helper, changeColor);
                    }
                } else {
                    // In this branch the row is not the selected one, so the panel is hidden and a
                    // recycled view doesn't keep another row's open panel.
                    helper.getView(R.id.ll_show_stock).setVisibility(selectedPosition == helper.getPosition() ? View.VISIBLE : View.GONE);

                }
                // Listeners are rebuilt on each bind so they capture the position and item now
                // shown by a recycled view.
                helper.getView(R.id.ll_group).setOnClickListener(new ItemPotionClickListener(helper.getPosition()));
                // actionType 0 is buy, 1 is sell and 2 opens the quote screen.
                helper.getView(R.id.tv_stock_p_mr).setOnClickListener(new ItemClickListener(item, 0));
                helper.getView(R.id.tv_stock_p_mc).setOnClickListener(new ItemClickListener(item, 1));
                helper.getView(R.id.tv_stock_p_hq).setOnClickListener(new ItemClickListener(item, 2));
            }
        };
        stockListView.setAdapter(positionAdapter);


    }

    /**
     * For each held position with a matching security code, the price is xj when the position
     * already has one, otherwise jrjsj when positive, otherwise now, scaled by priceTimes. From
     * that price it recomputes P/L, market value and ratio.
     */
    private void updateQuotes(List<StockInfo> quoteList) {
        if (null == quoteList || quoteList.isEmpty()) return;

        for (PositionInfo info : positionList) {
            for (StockInfo quote : quoteList) {
                if (TextUtils.equals(info.hydm, quote.zqdm)) {
                    if (TextUtils.isEmpty(info.xj)) {
                        if (quote.jrjsj > 0) {
                            info.nowPrice = NumConverter.Int2Decimal(quote.jrjsj, quote.priceTimes, quote.priceTimes);
                        } else {
                            info.nowPrice = NumConverter.Int2Decimal(quote.now, quote.priceTimes, quote.priceTimes);
                        }
                    } else {
                        info.nowPrice = info.xj;
                    }
                    try {
                        // A zero holding zeroes all three fields and skips the division; continue
                        // moves on to the next quote.
                        if (info.HaveNum == 0) {
                            info.fdyk = "0";
                            info.cjsz = "0";
                            info.totallbl = "0";
                            continue;
                        }
                        // Example: price 12.50, cost 10.00, 200 shares gives fdyk (12.5 - 10) *
                        // 200 = 500.00, cjsz 2500.00 and ratio 500 / (10 * 200) * 100 = 25.00%.
                        double newPrice = NumberUtil.parseDouble(info.nowPrice);
                        double cbj = NumberUtil.parseDouble(info.CBJ);
                        double fdyk = (newPrice - cbj) * info.HaveNum;
                        double cjsz = newPrice * info.HaveNum;
                        double totallbl = (fdyk / (cbj * info.HaveNum) * 100);
                        info.fdyk = NumConverter.getDoubleValue2String(fdyk, 2);
                        info.cjsz = NumConverter.getDoubleValue2String(cjsz, 2);
                        info.totallbl = NumConverter.getDoubleValue2String(totallbl, 2) + "%";
                    } catch (Exception e) {
                        // On a parse or format error the row keeps whatever values it already had.
                        L.e(e.getMessage());
                    }
                }
            }
        }
        // positionAdapter exists here because showPositions creates it before sending the quote
        // request.
        positionAdapter.replaceData(positionList);

    }

    @Override
    public void onMultiEvent(MultiEvent event) {
        // Event code 9 replays onResume while visible: the selection is reset and positions are
        // fetched again.
        if (!isHidden() && event.getCode() == 9) {
            onResume();
        }
    }

    @Override
    public void dispatchMessage(Message msg) {
        L.e("StockOpenActivity", "what:" + msg.what + " arg1:" + msg.arg1);
        // what is the result code: 100 success, -100 network error, 102 receive error. arg1 is the
        // request sequence.
        switch (msg.what) {
            case 100:   // 操作成功
                dismissProgress();
                if (msg.arg1 == 10) {
                    if (msg.obj instanceof MDBF) {
                        MDBF mdbf = (MDBF) msg.obj;
                        int count = mdbf.getRecordCount();
                        List<StockPosition> posInfos = new ArrayList<>();
                        // Each record is selected with seek and read either through columnIndexes
                        // or at the fixed fields 1 (account), 7 (market), 8 (code) and 23 (average
                        // price).
                        for (int i = 0; i < count; i++) {
                            StockPosition stockPosition = new StockPosition();
                            mdbf.seek(i);
                            stockPosition.Account = mdbf.getString(1);
                            stockPosition.Name = mdbf.getString(columnIndexes[0]);
                            stockPosition.HaveNum = mdbf.getInt(columnIndexes[4]);
                            stockPosition.Zxj = mdbf.getString(columnIndexes[7]);//现价
                            stockPosition.Ccjj = mdbf.getString(23);//持仓均价
                            stockPosition.Scdm = mdbf.getInt(7);
                            stockPosition.Zqdm = mdbf.getString(8);
                            stockPosition.cjsz = mdbf.getString(columnIndexes[1]);//成交市值
                            stockPosition.totalloss = mdbf.getString(columnIndexes[2]);//浮动盈亏
                            stockPosition.totallbl = mdbf.getString(columnIndexes[3]);//盈亏比例
                            stockPosition.Cbj = mdbf.getString(columnIndexes[6]);//成本价
                            stockPosition.Kyye = mdbf.getInt(columnIndexes[5]);
                            posInfos.add(stockPosition);
                        }
                        // Stored on the app object as well as shown here.
                        app.lstStock = posInfos;
                        // Only a non-empty result redraws the list. With zero records the list is
                        // emptied.
                        if (app.lstStock.size() > 0) {
                            showPositions(app.lstStock);
                        } else {
                            positionList.clear();
                            selectedPosition = -1;
                            if (positionAdapter != null) {
                                positionAdapter.replaceData(positionList);
                            }
                        }
                    }
                } else if (msg.arg1 == 36) {    // 查询行情
                    if (msg.obj instanceof List) {
                        List<StockInfo> stocks = (List<StockInfo>) msg.obj;
                        // An empty list is ignored; the first element's pageId decides whether the
                        // batch belongs to this screen.
                        if (stocks.size() == 0) return;
                        if (stocks.get(0) != null) {
                            if (stocks.get(0).pageId == quotePageId) {
                                updateQuotes(stocks);
                            }
                        }
                    }
                }
                break;
            case -100: // 网络错误
                showMessageDialog((String) msg.obj);
                break;
            case 102: // 接收数据错误
                if (msg.obj instanceof String) {
                    showMessageDialog((String) msg.obj);
                }
                break;
        }
    }


    private void setItemColor(BaseAdapterHelper helper, int color) {
        // The same color is applied to all eight text columns of the row.
        helper.setTextColor(R.id.tv_name, color);
        helper.setTextColor(R.id.tv_name1, color);
        helper.setTextColor(R.id.tv_use, color);
        helper.setTextColor(R.id.tv_use1, color);
        helper.setTextColor(R.id.tv_fdyk, color);
        helper.setTextColor(R.id.tv_fdyk1, color);
        helper.setTextColor(R.id.tv_type, color);
        helper.setTextColor(R.id.tv_type1, color);
    }

    /**
     * Backed by a fixed list; getItem returns the existing instances instead of creating new ones.
     */
    static class MyAdapter extends FragmentPagerAdapter {
        List<Fragment> fragments;

        public MyAdapter(List<Fragment> fragments, FragmentManager fm) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

    }


    /**
     * Saves the row's security as JSON under "hyinfo" in SPUtils and sets the app's buy/sell
     * flags. It then either posts a PageEvent (pageType 0) or starts the built intent (pageType
     * 1).
     */
    private class ItemClickListener implements View.OnClickListener {

        private PositionInfo position;
        private int actionType;

        public ItemClickListener(PositionInfo position, int actionType) {
            this.position = position;
            this.actionType = actionType;
        }

        @Override
        public void onClick(View v) {
            Intent intent = null;
            ZxStockInfo info = new ZxStockInfo();
            info.name = position.hyName;
            info.market = (byte) position.tradeMarket;
            info.zqdm = position.hydm;
            info.hytype = position.hyType;
            //市场代码转换：3 -> 1，4 -> 2
            if (info.market == 3) {
                info.market = 1;
            } else if (info.market == 4) {
                info.market = 2;
            }
            SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(info));
            PageEvent event = null;
            if (actionType == 0) { //买入
                app.isPurchase = true;
                app.isMarket = true;
                if (app.mConfigInfo.isNewHq()) {
                    intent = new Intent(getContext(), OrderActivity.class);
                    // HqUtil.getIntent may return a different Intent, so it is reassigned before
                    // the extras are added.
                    intent = HqUtil.getIntent(intent);
                    intent.putExtra("second_sub_index", 0);
                } else {
                    intent = new Intent(getContext(), SubMainActivity.class);
                    intent.putExtra("sub_index", 4);
                    intent.putExtra("second_sub_index", 0);
                }
                event = new PageEvent(4, 0);

            }
            if (actionType == 1) { //卖出
                app.isPurchase = false;
                app.isMarket = true;
                if (app.mConfigInfo.isNewHq()) {
                    intent = new Intent(getContext(), OrderActivity.class);
                    intent = HqUtil.getIntent(intent);
                    intent.putExtra("second_sub_index", 1);
                } else {
                    intent = new Intent(getContext(), SubMainActivity.class);
                    intent.putExtra("sub_index", 4);
                    intent.putExtra("second_sub_index", 1);
                }
                event = new PageEvent(4, 1);

            }
            if (actionType == 2) { // HQ
                if (app.mConfigInfo.isNewHq()) {
                    // With the new quote module it navigates at once and returns, so pageType is
                    // not consulted.
                    ARouterUtils.navigate("/hq/activity/QLTrendKlineActivity");
                    return;
                } else {
                    intent = new Intent(getContext(), SubMainActivity.class);
                    intent.putExtra("sub_index", 2);
                    event = new PageEvent(2, 2);
                }
            }
            // Any pageType other than 0 or 1 does nothing after the preference is saved.
            if (pageType == 0 && event!=null) {
                EventBus.getDefault().post(event);
            } else if (pageType == 1 && intent!=null) {
                startActivity(intent);
            }
        }
    }

    /**
     * Row tap selects a row. The old row is cleared before the new one is flagged, so tapping the
     * selected row again toggles its flag while selectedPosition stays the same.
     */
    private class ItemPotionClickListener implements View.OnClickListener {
        private int position;

        public ItemPotionClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Example: tapping row 2 with nothing selected selects it, tapping row 2 again clears
            // it, and then tapping row 4 clears row 2's flag and selects row 4.
            boolean select = position != selectedPosition || !positionList.get(position).isSelected;
            if (selectedPosition != -1) {
                positionList.get(selectedPosition).isSelected = false;
            }
            positionList.get(position).isSelected = select;
            selectedPosition = position;
            positionAdapter.replaceData(positionList);
        }
    }

    /**
     * Requests a fixed set of quote field ids for the given stocks, tagged with pageId; the reply
     * comes back as sequence 36. Nothing is sent without a quote connection.
     */
    private void requestQuotes(List<StockInfo> stocks, int pageId) {
        // 请求的行情字段
        List<Integer> fieldList = new ArrayList<Integer>();
        fieldList.add(10);
        fieldList.add(30);
        fieldList.add(19);
        fieldList.add(11);
        fieldList.add(5);
        fieldList.add(3);
        fieldList.add(4);
        fieldList.add(32);
        fieldList.add(9);
        fieldList.add(2);
        fieldList.add(170);
        fieldList.add(188);
        fieldList.add(72);
        fieldList.add(73);
        fieldList.add(163);
        fieldList.add(189);
        fieldList.add(160);
        if (app != null && app.mHqNet != null) {
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestStockListPage(app.mHqNet, stocks, fieldList, pageId);
        }
    }
}
