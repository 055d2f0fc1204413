/*
 * Shows a quote panel for the instrument saved under the preference key hyinfo. The header holds
 * the price, the change and six label/value cells. The list holds five bid/ask levels, a blank
 * separator row and detail rows that depend on the market. requestHqData asks the quote connection
 * for page 100, and onEvent passes matching replies to dispatchMessage, which redraws the header
 * and rebuilds the list. Three presenters are attached on resume or show and released on pause or
 * hide. They write trading-status text into the 交易状态 row and rate data into the 收益率/利率 row that
 * updateYieldRow appends through dishListCopy.
 */
package com.sellalia.hq.fragment;

import android.annotation.SuppressLint;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;

import com.google.gson.Gson;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.DishInfo;
import com.sellalia.common.bean.Hq45Bean;
import com.sellalia.common.bean.Hq46Bean;
import com.sellalia.common.bean.Hq48Bean;
import com.sellalia.common.bean.Rep48Bean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.hq.presenter.Hq45Presenter;
import com.sellalia.common.hq.presenter.Hq46Presenter;
import com.sellalia.common.hq.presenter.Hq48Presenter;
import com.sellalia.common.hq.viewipl.IHq45View;
import com.sellalia.common.hq.viewipl.IHq46View;
import com.sellalia.common.hq.viewipl.IHq48View;
import com.sellalia.common.kcbcyb.CybSqlManager;
import com.sellalia.common.kcbcyb.CybStatusUtil;
import com.sellalia.common.kcbcyb.KcbCybItem;
import com.sellalia.common.kcbcyb.KcbCybStatusUtil;
import com.sellalia.common.kcbcyb.KcbSqlManager;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.netty.hq.IOptHqNetty;
import com.sellalia.hq.R;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.stockmarket.SM_Define;
import com.sellalia.utils.CommonUtils;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.HqFiledToObject;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.KcbCybUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.STD;
import com.sellalia.utils.StockUtils;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 五档
 */
public class DishFragment extends BaseFragment implements IHq45View, IHq46View, IHq48View {

    private static final String TAG = DishFragment.class.getSimpleName();
    /**
     * Header views: current price, change and change percent, then six label/value pairs.
     * updatePriceViews fills them, and what each pair means depends on the market branch it takes.
     */
    private TextView nowPriceView;
    private TextView zdView;
    private TextView zfView;
    private TextView name1View;
    private TextView value1View;
    private TextView name2View;
    private TextView value2View;
    private TextView name3View;
    private TextView value3View;
    private TextView name4View;
    private TextView value4View;
    private TextView name5View;
    private TextView value5View;
    private TextView name6View;
    private TextView value6View;
    private ListView listView;
    private RelativeLayout nowPriceLayout;
    /**
     * Bound to dishList at first; updateYieldRow later switches it to dishListCopy through
     * replaceData.
     */
    private QuickAdapter<DishInfo> dishAdapter;
    /**
     * Rows for the adapter: indexes 0 to 4 are the bid/ask levels, index 5 is the blank separator,
     * and the rest depend on the market. updateDishPanel clears and refills this same list object
     * on every quote.
     */
    private List<DishInfo> dishList;
    /**
     * Holds the same DishInfo objects as dishList plus one appended 收益率/利率 row. Because the
     * objects are shared, editing a row here also changes that row in dishList. onRep48Bean writes
     * into its last element, so updateYieldRow must have appended the yield row first.
     */
    private List<DishInfo> dishListCopy;
    /**
     * Read from SkinManager in initData. textColor is used for the footer and for zero values in
     * the header; dividerColor paints the separator row at position 5.
     */
    private int textColor, dividerColor;
    /**
     * Set in initView only when the ini flag HaveStock/isHave is 1 and the saved market is 1 or 2.
     * While true, neither the level prices nor the current price get click listeners.
     */
    private boolean hasStock = false;
    /**
     * Sent with every page request. dispatchMessage drops any StockInfo whose pageId differs, so
     * replies for other pages do not touch this panel.
     */
    int pageId = 100;
    /**
     * Built in initData and attached as the list footer in initAdapter. Its text is set only for
     * markets 18 and 19, to the status line built at the end of updateDishPanel.
     */
    private TextView footerView;
    /**
     * 科创/创业附加行（在五档下方）
     */
    private List<DishInfo> extraItems;
    /**
     * Created in initView. attachPresenters does not check them for null, so initView must run
     * before onResume or onHiddenChanged(false) attach them.
     */
    private Hq45Presenter hq45Presenter;
    private Hq46Presenter hq46Presenter;
    private Hq48Presenter hq48Presenter;
    /**
     * Last quote accepted by dispatchMessage. requestCybStatus and the onHq45Bean/onHq46Bean
     * callbacks read its market, zqlb and zqdm.
     */
    private StockInfo stockInfo;
    /**
     * Latest 45 and 46 beans, kept so refreshCybStatus can rebuild the status text whenever either
     * one changes.
     */
    private Hq45Bean hq45Data;
    private Hq46Bean hq46Data;
    /**
     * True when CybStatusUtil.isClosed reports the latest 45 bean as closed for this zqlb.
     */
    private boolean hq45Flag;
    /**
     * True when the latest 46 bean is a new listing. It wins over every other input, and the
     * status shows the placeholder "- - - -".
     */
    private boolean hq46Flag;
    /**
     * Quote date saved by updateYieldRow. onRep48Bean passes it as a decimal string to the yield
     * calculation.
     */
    public int hqDate;
    /**
     * Full price from HqUtil.getQuanJia. Zero shows the placeholder in the 全价 cell, and
     * onRep48Bean passes it multiplied by 1000 to HqUtil.getShouYi.
     */
    private double quanJia = 0;


    /**
     * Calls registerBus and then setView(this) on all three presenters, so their results reach
     * this fragment's IHq45View, IHq46View and IHq48View callbacks. detachPresenters undoes this
     * on pause or hide.
     */
    private void attachPresenters() {
        hq45Presenter.registerBus();
        hq46Presenter.registerBus();
        hq48Presenter.registerBus();

        hq45Presenter.setView(this);
        hq46Presenter.setView(this);
        hq48Presenter.setView(this);

    }

    /**
     * Each presenter is null-checked, so a pause or hide before initView has created them does
     * nothing instead of failing.
     */
    private void detachPresenters() {
        if (hq45Presenter != null) {
            hq45Presenter.release();
        }
        if (hq46Presenter != null) {
            hq46Presenter.release();
        }
        if (hq48Presenter != null) {
            hq48Presenter.release();
        }

    }

    /**
     * Does nothing until a quote has arrived, and nothing for quotes that KcbCybUtil does not
     * classify as CYB. The reply comes back through onHq46Bean.
     */
    private void requestCybStatus() {
        if (stockInfo == null) {
            return;
        }
        if (!KcbCybUtil.isCYB(stockInfo.market, stockInfo.zqlb)) {
            return;
        }
        hq46Presenter.requestByCode(stockInfo.zqdm, stockInfo.market);
    }

    /**
     * Builds the text of the 交易状态 row from the stored beans. A new listing shows the placeholder.
     * Otherwise the 46 bean's trade-status text wins only when the instrument is not closed and
     * the 46 bean reports a suspension; in every other case the 45 bean's text is used.
     */
    private void refreshCybStatus() {
        if (hq46Flag) {
            setTradeStatus("- - - -");
            return;
        }
        String statusText;
        // Example: hq45Flag false and isSuspended(hq46Data) true gives
        // getTradeStatusText(hq46Data). hq45Flag true gives getStatusText(hq45Data) even if the 46
        // bean reports a suspension.
        if (hq45Flag) {
            statusText = CybStatusUtil.getStatusText(hq45Data, stockInfo.zqlb);
        } else if (CybStatusUtil.isSuspended(hq46Data)) {
            statusText = CybStatusUtil.getTradeStatusText(hq46Data);
        } else {
            statusText = CybStatusUtil.getStatusText(hq45Data, stockInfo.zqlb);
        }
        setTradeStatus(statusText);
    }

    /**
     * Fills dishList with label-only rows and binds them to a new adapter. It uses listView and
     * footerView, which initData assigns, so initData must already have run.
     */
    private void initAdapter(int market) {
        buildDishRows(market);
        dishAdapter = new QuickAdapter<DishInfo>(getActivity(), R.layout.ql_item_listview_dish) {
            @Override
            protected void convert(BaseAdapterHelper helper, DishInfo item) {
                // Position 5 is the blank separator row. All of its cells and divider views are
                // hidden, and its background takes dividerColor instead of 0.
                helper.getView(R.id.view1).setVisibility(helper.getPosition() == 5 ? View.GONE : View.VISIBLE);
                helper.getView(R.id.view2).setVisibility(helper.getPosition() == 5 ? View.GONE : View.VISIBLE);
                helper.getView(R.id.view3).setVisibility(helper.getPosition() == 5 ? View.GONE : View.VISIBLE);
                helper.getView(R.id.tv_1).setVisibility(helper.getPosition() == 5 ? View.GONE : View.VISIBLE);
                helper.getView(R.id.tv_2).setVisibility(helper.getPosition() == 5 ? View.GONE : View.VISIBLE);
                helper.getView(R.id.tv_3).setVisibility(helper.getPosition() == 5 ? View.GONE : View.VISIBLE);
                helper.getView(R.id.tv_4).setVisibility(helper.getPosition() == 5 ? View.GONE : View.VISIBLE);
                helper.getView(R.id.tv_5).setVisibility(helper.getPosition() == 5 ? View.GONE : View.VISIBLE);
                helper.getView(R.id.tv_6).setVisibility(helper.getPosition() == 5 ? View.GONE : View.VISIBLE);
                helper.getView(R.id.ll_main).setBackgroundColor(helper.getPosition() == 5 ? dividerColor : 0);
                // Only the five level rows get listeners, one on the bid-price block and one on
                // the ask-price block. Each listener carries the price text shown at bind time to
                // SubMainActivity.showDishPrice.
                if (helper.getPosition() < 5 && !hasStock) {
                    if (item.value2 != null)
                        helper.getView(R.id.linearLayout_1).setOnClickListener(new MyOnClickListener(item.value2.stockItem));
                    if (item.value5 != null)
                        helper.getView(R.id.linearLayout_2).setOnClickListener(new MyOnClickListener(item.value5.stockItem));
                }
                // value and value4 are the left and right labels, value2/value3 the left price and
                // amount, value5/value6 the right ones. A null cell shows "----" with color 0,
                // which Android treats as fully transparent, so the dashes do not show.
                if (helper.getPosition() != 5) {
                    helper.setText(R.id.tv_1, item.value);
                    TextView textView = (TextView) helper.getView(R.id.tv_2);
                    textView.setText(item.value2 == null ? "----" : item.value2.stockItem);
                    textView.setTextColor(item.value2 == null ? 0 : item.value2.colorId);
                    TextView textView2 = (TextView) helper.getView(R.id.tv_3);
                    textView2.setText(item.value3 == null ? "----" : item.value3.stockItem);
                    textView2.setTextColor(item.value3 == null ? 0 : item.value3.colorId);
                    helper.setText(R.id.tv_4, item.value4);
                    TextView textView5 = (TextView) helper.getView(R.id.tv_5);
                    textView5.setText(item.value5 == null ? "----" : item.value5.stockItem);
                    textView5.setTextColor(item.value5 == null ? 0 : item.value5.colorId);
                    TextView textView6 = (TextView) helper.getView(R.id.tv_6);
                    textView6.setText(item.value6 == null ? "----" : item.value6.stockItem);
                    textView6.setTextColor(item.value6 == null ? 0 : item.value6.colorId);
                }
            }
        };
        // Removing the footer before adding it keeps a single footer if initAdapter runs again on
        // the same ListView.
        listView.removeFooterView(footerView);
        listView.addFooterView(footerView);
        listView.setAdapter(dishAdapter);
        // Loads the label-only rows so the panel shows its layout before the first quote arrives.
        dishAdapter.addData(dishList);
    }

    /**
     * Builds label-only rows: five bid/ask levels, the separator, then detail rows. Both lists are
     * recreated here, which drops any rows an earlier updateYieldRow added.
     */
    private void buildDishRows(int market) {
        dishList = new ArrayList<>();
        dishListCopy = new ArrayList<>();
        dishList.add(new DishInfo("买一", null, null, "卖一", null, null));
        dishList.add(new DishInfo("买二", null, null, "卖二", null, null));
        dishList.add(new DishInfo("买三", null, null, "卖三", null, null));
        dishList.add(new DishInfo("买四", null, null, "卖四", null, null));
        dishList.add(new DishInfo("买五", null, null, "卖五", null, null));
        dishList.add(new DishInfo("", null, null, "", null, null));
        // Markets 18 and 19 get nine detail rows with the same labels updateDishPanel later fills.
        // Every other market gets seven rows here, but updateDishPanel replaces them with its own
        // set once a quote arrives.
        if (market == 18 || market == 19) {
            dishList.add(new DishInfo("内在价值", null, null, "时间价值", null, null));
            dishList.add(new DishInfo("杠杆", null, null, "真实杠杆", null, null));
            dishList.add(new DishInfo("DELTA", null, null, "GAMMA", null, null));
            dishList.add(new DishInfo("VEGA", null, null, "THETA", null, null));
            dishList.add(new DishInfo("RHO", null, null, "开盘", null, null));
            dishList.add(new DishInfo("涨停", null, null, "跌停", null, null));
            dishList.add(new DishInfo("最高", null, null, "最低", null, null));
            dishList.add(new DishInfo("昨结", null, null, "今结", null, null));
            dishList.add(new DishInfo("剩余", null, null, "单位(股)", null, null));
        } else {
            dishList.add(new DishInfo("涨停", null, null, "跌停", null, null));
            dishList.add(new DishInfo("外盘", null, null, "内盘", null, null));
            dishList.add(new DishInfo("模净", null, null, "溢价", null, null));
            dishList.add(new DishInfo("委比", null, null, "振幅", null, null));
            dishList.add(new DishInfo("市盈", null, null, "市净", null, null));
            dishList.add(new DishInfo("总市值", null, null, "流通市值", null, null));
            dishList.add(new DishInfo("总股本", null, null, "流通股本", null, null));
        }
    }

    /**
     * Only rows whose right label is 交易状态 change, and only buildCybRows creates such a row. With
     * no such row the call just refreshes the adapter. dishAdapter must already exist, so this
     * must not run before initView.
     */
    private void setTradeStatus(String status) {
        if (dishList != null && !dishList.isEmpty()) {
            for (DishInfo dishInfo : dishList) {
                if (TextUtils.equals(dishInfo.value4, "交易状态")) {
                    dishInfo.value6 = new StockItemData(status, getResources().getColor(R.color
                            .ql_text_main));
                }
            }
        }
        dishAdapter.notifyDataSetChanged();
    }


    /**
     * An empty preference gives a default ZxStockInfo; otherwise the stored JSON is parsed with
     * Gson. It is read again on every call, so each request and each update uses whatever hyinfo
     * holds at that moment.
     */
    public ZxStockInfo initBase() {
        String value = app.spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(value)) {
            return new ZxStockInfo();
        }
        return new Gson().fromJson(value, ZxStockInfo.class);
    }


    /**
     * Turns the event into a Message for dispatchMessage. The event's result becomes what, which
     * picks case 100 or 101. Both arg1 and arg2 take the event's arg2, so dispatchMessage's arg1
     * == 10 test matches the arg2 == 10 filter applied here.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        int type = event.getType();
        int what = event.getResult();
        int arg2 = event.getArg2();
        Object obj = event.getObj();
        Message message = new Message();
        message.arg1 = arg2;
        message.arg2 = event.getArg2();
        message.obj = obj;
        message.what = what;
        L.i(TAG, "onEvent--->type:" + type + "--->[" + what + "," + arg2 + "]");
        // Only events of type 0 whose arg1 is 145 and arg2 is 10 go on; all others are just
        // logged.
        boolean netEvent = (type == 0);
        boolean connectionStatus = (event.getArg1() == 145);
        if (netEvent && connectionStatus && arg2 == 10) {
            dispatchMessage(message);
        }
    }

    /**
     * On show it re-attaches the presenters, requests the page for the saved instrument and asks
     * for CYB status using the last accepted quote. On hide it releases the presenters.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            attachPresenters();
            requestHqData(initBase());
            requestCybStatus();
        } else {
            detachPresenters();
        }
    }


    /**
     * Releases the presenters so none of their callbacks reach this fragment while it is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        detachPresenters();
    }

    /**
     * Casts the host to SubMainActivity, so any other host activity throws here. Presenters are
     * attached on every resume. Quote data is requested only when checkedId is 1, the drawer is
     * closed and the fragment is not hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        SubMainActivity activity = (SubMainActivity) getActivity();
        L.d(TAG, "checkId:" + activity.checkedId);
        attachPresenters();
        if (activity.checkedId == 1 && !activity.drawerOpen) {
            if (!isHidden()) {
                requestHqData(initBase());
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_dish;
    }

    /**
     * Decides hasStock and builds the adapter for the saved market. Example: isHave 1 with saved
     * market 2 sets hasStock; isHave 1 with saved market 18 leaves it false. The presenters are
     * created after the adapter.
     */
    @Override
    public void initView() {
        boolean isQq = false;
        ZxStockInfo zxStockInfo = initBase();

        if (zxStockInfo.market == 1 || zxStockInfo.market == 2) {
            isQq = true;
        }
        // The flag is read from the app's ini file and defaults to 0 when it is absent.
        int isHave = app.getMIniFile().ReadInt("HaveStock", "isHave", 0);
        if (isHave == 1 && isQq) {
            hasStock = true;
        }
        initAdapter(zxStockInfo.market);
        hq45Presenter = new Hq45Presenter(this, null);
        hq46Presenter = new Hq46Presenter(this, null);
        hq48Presenter = new Hq48Presenter(this, null);
    }

    /**
     * Reads the skin colors first, because the footer created at the end takes textColor. It must
     * run before initView, which uses listView and footerView.
     */
    @Override
    public void initData() {
        textColor = SkinManager.getInstance().getColor(R.color.ql_text_main);
        dividerColor = SkinManager.getInstance().getColor(R.color.ql_divider);
        nowPriceView = (TextView) rootView.findViewById(R.id.tv_nowPrice);
        zdView = (TextView) rootView.findViewById(R.id.tv_zd);
        zfView = (TextView) rootView.findViewById(R.id.tv_zf);
        nowPriceLayout = (RelativeLayout) rootView.findViewById(R.id.ll_nowPrice);
        name1View = (TextView) rootView.findViewById(R.id.tv_name1);
        value1View = (TextView) rootView.findViewById(R.id.tv_value1);
        name2View = (TextView) rootView.findViewById(R.id.tv_name2);
        value2View = (TextView) rootView.findViewById(R.id.tv_value2);
        name3View = (TextView) rootView.findViewById(R.id.tv_name3);
        value3View = (TextView) rootView.findViewById(R.id.tv_value3);
        name4View = (TextView) rootView.findViewById(R.id.tv_name4);
        value4View = (TextView) rootView.findViewById(R.id.tv_value4);
        name5View = (TextView) rootView.findViewById(R.id.tv_name5);
        value5View = (TextView) rootView.findViewById(R.id.tv_value5);
        name6View = (TextView) rootView.findViewById(R.id.tv_name6);
        value6View = (TextView) rootView.findViewById(R.id.tv_value6);
        listView = (ListView) rootView.findViewById(R.id.listview);
        footerView = new TextView(context);
        footerView.setPadding(10, 10, 10, 10);
        footerView.setTextColor(textColor);
    }


    /**
     * Uses the same gate as onResume: a request goes out only when the fragment becomes visible,
     * the host's checkedId is 1, the drawer is closed and the fragment is not hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            if (getActivity() == null) {
                return;
            }
            SubMainActivity activity = (SubMainActivity) getActivity();
            L.d(TAG, "setUserVisibleHint=checkId:" + activity.checkedId);
            if (activity.checkedId == 1 && !activity.drawerOpen) {
                if (!isHidden()) {
                    requestHqData(initBase());
                }
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * 更新五档数据
     *
     * @param mStockInfo StockInfo
     */
    @SuppressLint("CheckResult")
    private void updateDishPanel(StockInfo mStockInfo) {
        // Resources and context are needed below, so a detached fragment or a missing quote leaves
        // the list unchanged.
        if (getActivity() == null) {
            return;
        }
        if (mStockInfo == null) {
            return;
        }
        boolean isKcb = KcbCybUtil.isKCB(mStockInfo.market, mStockInfo.zqlb);
        boolean isCyb = KcbCybUtil.isCYB(mStockInfo.market, mStockInfo.zqlb);
        // The saved market picks the reference price passed to every getStockItemByZRJSJPrice call
        // below. Markets 1 and 2 use yesterday; every other saved market uses ZRJSJ.
        ZxStockInfo zxStockInfo = initBase();
        boolean isQq = !(zxStockInfo.market == 1 || zxStockInfo.market == 2);
        int zrjsj;
        if (isQq) {
            zrjsj = mStockInfo.ZRJSJ;
        } else {
            zrjsj = mStockInfo.yesterday;
        }
        // VOLUNIT is passed to limitStringWidth for every volume cell in the list.
        short vol = mStockInfo.VOLUNIT;
        int color = getResources().getColor(R.color.text_blue_1);
        // The computed time value is stored on the quote because the 18/19 branch reads
        // mStockInfo.timeValue.
        int mTimeValue = HqUtil.getTimeValue(mStockInfo);
        mStockInfo.timeValue = mTimeValue;

        // All ten level volumes are formatted in text_blue_1, even when the auction branch below
        // uses only phBuyNum and phSellNum.
        StockItemData buyVol1 = new StockItemData(CommonUtils.limitStringWidth(mStockInfo
                .buyvolume[0], vol), color);
        StockItemData buyVol2 = new StockItemData(CommonUtils.limitStringWidth(mStockInfo
                .buyvolume[1], vol), color);
        StockItemData buyVol3 = new StockItemData(CommonUtils.limitStringWidth(mStockInfo
                .buyvolume[2], vol), color);
        StockItemData buyVol4 = new StockItemData(CommonUtils.limitStringWidth(mStockInfo
                .buyvolume[3], vol), color);
        StockItemData buyVol5 = new StockItemData(CommonUtils.limitStringWidth(mStockInfo
                .buyvolume[4], vol), color);
        StockItemData sellVol1 = new StockItemData(CommonUtils.limitStringWidth(mStockInfo
                .sellvolume[0], vol), color);
        StockItemData sellVol2 = new StockItemData(CommonUtils.limitStringWidth(mStockInfo
                .sellvolume[1], vol), color);
        StockItemData sellVol3 = new StockItemData(CommonUtils.limitStringWidth(mStockInfo
                .sellvolume[2], vol), color);
        StockItemData sellVol4 = new StockItemData(CommonUtils.limitStringWidth(mStockInfo
                .sellvolume[3], vol), color);
        StockItemData sellVol5 = new StockItemData(CommonUtils.limitStringWidth(mStockInfo
                .sellvolume[4], vol), color);

        // The list is cleared and refilled in place. The adapter gets the new rows through
        // replaceData at the end, or in onComplete for market 43.
        dishList.clear();
        StockItemData buyPrice1 = STD.getStockItemByZRJSJPrice(context, mStockInfo
                .buyprice[0], zrjsj, mStockInfo.priceTimes, mStockInfo.priceTimes);
        StockItemData buyPrice2 = STD.getStockItemByZRJSJPrice(context, mStockInfo
                .buyprice[1], zrjsj, mStockInfo.priceTimes, mStockInfo.priceTimes);
        StockItemData buyPrice3 = STD.getStockItemByZRJSJPrice(context, mStockInfo
                .buyprice[2], zrjsj, mStockInfo.priceTimes, mStockInfo.priceTimes);
        StockItemData buyPrice4 = STD.getStockItemByZRJSJPrice(context, mStockInfo
                .buyprice[3], zrjsj, mStockInfo.priceTimes, mStockInfo.priceTimes);
        StockItemData buyPrice5 = STD.getStockItemByZRJSJPrice(context, mStockInfo
                .buyprice[4], zrjsj, mStockInfo.priceTimes, mStockInfo.priceTimes);

        StockItemData sellPrice1 = STD.getStockItemByZRJSJPrice(context, mStockInfo
                .sellprice[0], zrjsj, mStockInfo.priceTimes, mStockInfo.priceTimes);
        StockItemData sellPrice2 = STD.getStockItemByZRJSJPrice(context, mStockInfo
                .sellprice[1], zrjsj, mStockInfo.priceTimes, mStockInfo.priceTimes);
        StockItemData sellPrice3 = STD.getStockItemByZRJSJPrice(context, mStockInfo
                .sellprice[2], zrjsj, mStockInfo.priceTimes, mStockInfo.priceTimes);
        StockItemData sellPrice4 = STD.getStockItemByZRJSJPrice(context, mStockInfo
                .sellprice[3], zrjsj, mStockInfo.priceTimes, mStockInfo.priceTimes);
        StockItemData sellPrice5 = STD.getStockItemByZRJSJPrice(context, mStockInfo
                .sellprice[4], zrjsj, mStockInfo.priceTimes, mStockInfo.priceTimes);

        StockItemData upPrice = STD.getStockItemByZRJSJPrice(context, mStockInfo
                .upprice, zrjsj, mStockInfo.priceTimes, mStockInfo.priceTimes);
        StockItemData downPrice = STD.getStockItemByZRJSJPrice(context, mStockInfo
                .downprice, zrjsj, mStockInfo.priceTimes, mStockInfo.priceTimes);

        // 科创/创业处于特定状态时，五档只显示第一档的 phcjj 价格及 phBuyNum/phSellNum 数量
        boolean isAuctionWindow = (isKcb || isCyb)
                && (KcbCybStatusUtil.isInAuctionWindow(mStockInfo.hqtime, mStockInfo.kcbStatus)
                || KcbCybStatusUtil.isInAuctionWindow(mStockInfo.hqtime, mStockInfo.cybStatus));
        // During the window the bid and ask price of level one both show the same phcjj price, and
        // levels two to five stay blank.
        if (isAuctionWindow) {
            StockItemData phPrice = STD.getStockItemByZRJSJPrice(context, mStockInfo.phcjj, zrjsj,
                    mStockInfo.priceTimes, mStockInfo.priceTimes);
            StockItemData phBuy = new StockItemData(CommonUtils.limitStringWidth(mStockInfo.phBuyNum, vol), color);
            StockItemData phSell = new StockItemData(CommonUtils.limitStringWidth(mStockInfo.phSellNum, vol), color);
            dishList.add(new DishInfo("买一", phPrice, phBuy, "卖一", phPrice, phSell));
            dishList.add(new DishInfo("买二", null, null, "卖二", null, null));
            dishList.add(new DishInfo("买三", null, null, "卖三", null, null));
            dishList.add(new DishInfo("买四", null, null, "卖四", null, null));
            dishList.add(new DishInfo("买五", null, null, "卖五", null, null));
        } else {
            dishList.add(new DishInfo("买一", buyPrice1, buyVol1, "卖一", sellPrice1, sellVol1));
            dishList.add(new DishInfo("买二", buyPrice2, buyVol2, "卖二", sellPrice2, sellVol2));
            dishList.add(new DishInfo("买三", buyPrice3, buyVol3, "卖三", sellPrice3, sellVol3));
            dishList.add(new DishInfo("买四", buyPrice4, buyVol4, "卖四", sellPrice4, sellVol4));
            dishList.add(new DishInfo("买五", buyPrice5, buyVol5, "卖五", sellPrice5, sellVol5));
        }
        // Keeps the separator at index 5, where the adapter's position == 5 styling expects it.
        dishList.add(new DishInfo("", null, null, "", null, null));
        // The detail rows follow the saved market, not the market field of the quote.
        if (zxStockInfo.market == 18 || zxStockInfo.market == 19) {

            StockItemData hqValue = STD.getStockItemByPrice_QQ(mStockInfo
                            .inValue, mStockInfo.priceTimes, mStockInfo.priceTimes,
                    false);
            StockItemData timeValue = STD.getStockItemByPrice_QQ(mStockInfo.timeValue,
                    mStockInfo.priceTimes, mStockInfo.priceTimes, false);

            StockItemData gg = STD.getStockItemByPrice_QQ(mStockInfo
                            .gg,
                    mStockInfo
                            .now, 4, 3, false);
            StockItemData zsgg = STD.getStockItemByPrice_QQ(mStockInfo
                    .zsgg,
                    mStockInfo.now, 4, 3, true);

            StockItemData Delta = STD.getStockItemByPrice_QQ(mStockInfo
                            .Delta,
                    4, 4, true);
            StockItemData Gamma = STD.getStockItemByPrice_QQ(mStockInfo
                            .Gamma,
                    4, 4, true);

            StockItemData Vega = STD.getStockItemByPrice_QQ(mStockInfo
                            .Vega,
                    4, 4, true);
            StockItemData Theta = STD.getStockItemByPrice_QQ(mStockInfo
                            .Theta,
                    4, 4, true);

            StockItemData Rho = STD.getStockItemByPrice_QQ(mStockInfo
                            .Rho,
                    4, 4, true);
            // Open, high, low and both settlement prices are formatted against ZRJSJ rather than
            // the reference price chosen above. 昨结 is ZRJSJ formatted against itself.
            StockItemData open = STD.getStockItemByZRJSJPrice(context, mStockInfo.open,
                    mStockInfo.ZRJSJ, mStockInfo.priceTimes, mStockInfo.priceTimes);
            StockItemData high = STD.getStockItemByZRJSJPrice(context, mStockInfo.high,
                    mStockInfo.ZRJSJ, mStockInfo.priceTimes, mStockInfo.priceTimes);
            StockItemData low = STD.getStockItemByZRJSJPrice(context, mStockInfo.low, mStockInfo.ZRJSJ,
                    mStockInfo.priceTimes, mStockInfo.priceTimes);
            StockItemData zjs = STD.getStockItemByZRJSJPrice(context, mStockInfo.ZRJSJ,
                    mStockInfo.ZRJSJ, mStockInfo.priceTimes, mStockInfo.priceTimes);
            StockItemData jjs = STD.getStockItemByZRJSJPrice(context, mStockInfo.jrjsj,
                    mStockInfo.ZRJSJ, mStockInfo.priceTimes, mStockInfo.priceTimes);
            // The remaining-days cell comes from DateUtils.getSurplus for dqDate. The unit cell is
            // VOLUNIT followed by 股.
            StockItemData surplus = DateUtils.getSurplus(context, mStockInfo.dqDate);
            StockItemData unit = new StockItemData(mStockInfo.VOLUNIT + "股", getResources().getColor
                    (R.color.ql_yellow));
            dishList.add(new DishInfo("内在价值", null, hqValue, "时间价值", null, timeValue));
            dishList.add(new DishInfo("杠杆", null, gg, "真实杠杆", null, zsgg));
            dishList.add(new DishInfo("DELTA", null, Delta, "GAMMA", null, Gamma));
            dishList.add(new DishInfo("VEGA", null, Vega, "THETA", null, Theta));
            dishList.add(new DishInfo("RHO", null, Rho, "开盘", null, open));
            dishList.add(new DishInfo("涨停", null, upPrice, "跌停", null, downPrice));
            dishList.add(new DishInfo("最高", null, high, "最低", null, low));
            dishList.add(new DishInfo("昨结", null, zjs, "今结", null, jjs));
            dishList.add(new DishInfo("剩余", null, surplus, "单位(股)", null, unit));
        } else if (zxStockInfo.market == 43) {
            // Builds five rows from numbered fields. Each integer picks fixed labels plus
            // index3/index6 keys, and HqFiledToObject.byKeyGetValue looks up the cell values by
            // those keys. Flowable.just with no scheduler runs synchronously on subscribe, so the
            // rows are added in order before this method returns.
            Flowable.just(1, 2, 3, 4, 5).map(integer -> {
                DishInfo dishInfo1 = null;
                if (integer == 1) {
                    dishInfo1 = new DishInfo("均价", null, null, "昨收", null, null);
                    dishInfo1.index3 = 18;
                    dishInfo1.index6 = 1;
                } else if (integer == 2) {
                    dishInfo1 = new DishInfo("量比", null, null, "涨停", null, null);
                    dishInfo1.index3 = 14;
                    dishInfo1.index6 = 70;
                } else if (integer == 3) {
                    dishInfo1 = new DishInfo("内盘", null, null, "振幅", null, null);
                    dishInfo1.index3 = 62;
                    dishInfo1.index6 = 24;
                } else if (integer == 4) {
                    dishInfo1 = new DishInfo("跌停", null, null, "外盘", null, null);
                    dishInfo1.index3 = 71;
                    dishInfo1.index6 = 75;
                } else if (integer == 5) {
                    dishInfo1 = new DishInfo("委比", null, null, null, null, null);
                    dishInfo1.index3 = 40;
                }
                return dishInfo1;
            }).map(dishInfo12 -> {
                dishInfo12.value3 = HqFiledToObject.byKeyGetValue(context, mStockInfo, Integer
                        .valueOf(dishInfo12.index3));
                // Row five has a null right label, so TextUtils.isEmpty is true for it and its
                // right value is never looked up.
                if (!TextUtils.isEmpty(dishInfo12.value4)) {
                    dishInfo12.value6 = HqFiledToObject.byKeyGetValue(context, mStockInfo, Integer
                            .valueOf(dishInfo12.index6));
                }
                return dishInfo12;
            }).subscribe((Consumer<DishInfo>) dishInfo1 -> {
                dishList.add(dishInfo1);
            }, throwable -> L.e(throwable.getMessage()), () -> dishAdapter.replaceData
                    (dishList));
            // Returning here skips both the extra rows and the final replaceData, which onComplete
            // has already done.
            return;
        } else {

            // Outer and inner volume use VOLUNIT like the level volumes. The order ratio and
            // amplitude are percentages with two decimals. Four rows are built here, followed by
            // any extra rows.
            String wp = CommonUtils.limitStringWidth(mStockInfo.wpzl, mStockInfo.VOLUNIT
                    .shortValue());
            StockItemData wpData = new StockItemData(wp, getResources().getColor(R.color
                    .ql_yellow));
            String np = CommonUtils.limitStringWidth(mStockInfo.npzl, mStockInfo.VOLUNIT
                    .shortValue());
            StockItemData npData = new StockItemData(np, getResources().getColor(R.color
                    .ql_yellow));
            StockItemData wb = STD.getStockItemPercent(mStockInfo.wb, 2, 2);
            StockItemData zf = STD.getStockItemPercent(mStockInfo.amplitude, 2, 2);
            StockItemData sy = STD.getStockItemByPrice_QQ(mStockInfo.syl, 4, 4, true);
            StockItemData sj = STD.getStockItemByPrice_QQ(mStockInfo.sj, 4, 2, false);
            dishList.add(new DishInfo("涨停", null, upPrice, "跌停", null, downPrice));
            dishList.add(new DishInfo("外盘", null, wpData, "内盘", null, npData));
            dishList.add(new DishInfo("委比", null, wb, "振幅", null, zf));
            dishList.add(new DishInfo("市盈", null, sy, "市净", null, sj));
            // 科创/创业附加行
            if (extraItems != null && !extraItems.isEmpty()) {
                dishList.addAll(extraItems);
            }
        }

        dishAdapter.replaceData(dishList);
        // For markets 18 and 19 the footer shows both status strings that STD derives from the
        // quote's market and status.
        if (zxStockInfo.market == 18 || zxStockInfo.market == 19) {
            String stockStatus = STD.getQQStatus(mStockInfo.market, mStockInfo.status);
            String stockStatus3 = STD.getQQStatus3(mStockInfo.market, mStockInfo.status);
            footerView.setText("状态:  " + stockStatus + "    " + stockStatus3);
        }
    }

    /**
     * On result 100 it redraws the header, rebuilds extraItems, rebuilds the list, asks for CYB
     * status and adds the yield row, in that order. Result 101 redraws the header, rebuilds the
     * list and adds the yield row, but does not rebuild extraItems or ask for CYB status.
     */
    @Override
    public void dispatchMessage(Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 10) {
                    if (msg.obj instanceof StockInfo) {
                        stockInfo = (StockInfo) msg.obj;
                        // stockInfo is replaced before the pageId test, so a quote for another
                        // page still becomes the stored quote even though the panel is not
                        // redrawn.
                        if (stockInfo.pageId == pageId) {
                            boolean isKcb = KcbCybUtil.isKCB(stockInfo.market, stockInfo.zqlb);
                            boolean isCyb = KcbCybUtil.isCYB(stockInfo.market, stockInfo.zqlb);
                            updatePriceViews(stockInfo);
                            // buildCybRows has to run before updateDishPanel, which appends
                            // extraItems. updateYieldRow has to run after it, because it copies
                            // dishList as rebuilt.
                            buildCybRows(isKcb, isCyb, stockInfo);
                            updateDishPanel(stockInfo);
                            // 创业板请求交易状态
                            requestCybStatus();
                            updateYieldRow(stockInfo);
                        }
                    }

                }
            case 101:
                if (msg.arg1 == 10) {
                    if (msg.obj instanceof StockInfo) {
                        stockInfo = (StockInfo) msg.obj;
                        if (stockInfo.pageId == pageId) {
                            updatePriceViews(stockInfo);
                            updateDishPanel(stockInfo);
                            updateYieldRow(stockInfo);
                        }
                    }
                }
                break;
        }
    }


    /**
     * Redraws the header from a quote. The six label/value pairs take one of four layouts, chosen
     * in order by saved market 1 or 2, by quote market 43, by an index-type zqlb, or by a
     * fallback.
     */
    @SuppressLint("CheckResult")
    private void updatePriceViews(StockInfo mStockInfo) {
        if (getActivity() == null) {
            return;
        }
        if (mStockInfo == null) {
            return;
        }
        ZxStockInfo zxStockInfo = initBase();
        byte market = 1;
        if (zxStockInfo != null) {
            market = zxStockInfo.market;
        }
        // For quotes in an option market (HqUtil.isQq) the reference is ZRJSJ, except for
        // index-type zqlb, which uses yesterday like every non-option quote.
        int zrjsj;
        if (HqUtil.isQq(mStockInfo.market)) {
            if (HqUtil.isQqZsType(mStockInfo.zqlb)) {
                zrjsj = mStockInfo.yesterday;
            } else {
                zrjsj = mStockInfo.ZRJSJ;
            }
        } else {
            zrjsj = mStockInfo.yesterday;
        }
        StockItemData now = STD.getStockItemByPrice(context, mStockInfo.now, zrjsj,
                mStockInfo.priceTimes, mStockInfo.priceTimes);
        nowPriceView.setText(now.stockItem);
        nowPriceView.setTextColor(now.colorId);
        // When hasStock is false, tapping the current price passes its displayed text to
        // showDishPrice.
        if (!hasStock) {
            nowPriceLayout.setOnClickListener(new MyOnClickListener(now.stockItem));
        }
        // 0 为上涨，-2 为下跌
        switch (now.compareFlag) {
            case 0:
                nowPriceView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.up, 0, 0, 0);
                break;
            case -2:
                nowPriceView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.down, 0, 0, 0);
                break;
            // For flag -1 no call is made, so the price keeps whatever arrow an earlier quote set.
            case -1:
                break;
        }
        // The change uses the quote's priceTimes, and the change percent uses two decimals with %
        // appended.
        StockItemData zd = STD.getStockItemByPrice_QQ(mStockInfo.zd,
                mStockInfo.priceTimes, mStockInfo.priceTimes, true);
        zdView.setText(zd.stockItem);
        zdView.setTextColor(zd.colorId);
        StockItemData zf = STD.getStockItemByPrice_QQ(mStockInfo.zf, 2, 2, true);
        zfView.setText(zf.stockItem + "%");
        zfView.setTextColor(zf.colorId);

        // The value for field key 6 is computed for every quote but shown only in the market 43
        // layout, as 量.
        StockItemData data = HqFiledToObject.byKeyGetValue(context, mStockInfo, 6);
        // Saved markets 1 and 2: total volume, 量比 with four decimals, high, amount, turnover and
        // low. High and low take colors from getStockItemByPrice against the reference price.
        if (market == 1 || market == 2) {
            name1View.setText("总量");
            String volumeText = CommonUtils.limitStringWidth(mStockInfo.volume, mStockInfo.VOLUNIT
                    .shortValue());
            value1View.setText(volumeText);
            value1View.setTextColor(getResources().getColor(R.color.ql_yellow));
            name2View.setText("量比");
            value2View.setText(NumConverter.Int2Decimal(mStockInfo.lb, 4, 4));
            name3View.setText("最高");
            value3View.setText(NumConverter.Int2Decimal(mStockInfo.high, mStockInfo.priceTimes,
                    mStockInfo.priceTimes));
            StockItemData priceLimit1 = STD.getStockItemByPrice(context, mStockInfo.high,
                    zrjsj, mStockInfo.priceTimes, mStockInfo.priceTimes);
            value3View.setText(priceLimit1.stockItem);
            value3View.setTextColor(priceLimit1.colorId);
            name4View.setText("金额");
            String amt = CommonUtils.limitStringWidth(mStockInfo.amount, 100);
            value4View.setText(amt);
            name5View.setText("换手");
            // A zero hsl from the feed is replaced by StockUtils.getHSL on volume and ltgb.
            // Otherwise hsl is scaled by priceTimes and given a % sign.
            if (mStockInfo.hsl == 0) {
                String hsl = StockUtils.getHSL(mStockInfo.volume, mStockInfo.ltgb);
                value5View.setText(hsl);
            } else {
                value5View.setText(NumConverter.Int2Decimal(mStockInfo.hsl, mStockInfo
                        .priceTimes, mStockInfo.priceTimes) + "%");
            }
            name6View.setText("最低");
            StockItemData priceLimit2 = STD.getStockItemByPrice(context, mStockInfo.low,
                    zrjsj, mStockInfo.priceTimes, mStockInfo.priceTimes);
            value6View.setText(priceLimit2.stockItem);
            value6View.setTextColor(priceLimit2.colorId);
        } else if (mStockInfo.market == 43) {
            name1View.setText("利");
            StockItemData tem = StockUtils.getStockItemByPrice(mStockInfo.mnjz, 4, 3);
            value1View.setText(tem.stockItem);

            name2View.setText("开");
            StockItemData priceLimit1 = STD.getStockItemByPrice(context, mStockInfo.open,
                    zrjsj, mStockInfo.priceTimes, mStockInfo.priceTimes);
            value2View.setText(priceLimit1.stockItem);
            value2View.setTextColor(priceLimit1.colorId);
            name3View.setText("高");
            StockItemData high = STD.getStockItemByPrice(context, mStockInfo.high, zrjsj,
                    mStockInfo.priceTimes, mStockInfo.priceTimes);
            value3View.setText(high.stockItem);
            value3View.setTextColor(high.colorId);
            name4View.setText("低");
            StockItemData low = STD.getStockItemByPrice(context, mStockInfo.low, zrjsj,
                    mStockInfo.priceTimes, mStockInfo.priceTimes);
            value4View.setText(low.stockItem);
            value4View.setTextColor(low.colorId);
            name5View.setText("量");
            value5View.setText(data.stockItem);
            value5View.setTextColor(data.colorId);
            name6View.setText("额");
            String amt = CommonUtils.limitStringWidth(NumConverter.Long2Decimal(mStockInfo.amount, 2, 0), 1);
            value6View.setText(amt);
            // Flowable.just runs synchronously here and sets ql_text_main on the 利 and 额 cells,
            // which are not given a color above.
            Flowable.just(value1View, value6View).subscribe((Consumer<TextView>) textView ->
                    textView.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main)));
        } else if (HqUtil.isQqZsType(mStockInfo.zqlb)) {
            name1View.setText("金额");
            String amt = CommonUtils.limitStringWidth(mStockInfo.amount, 100);
            value1View.setText(amt);
            name2View.setText("持仓");
            value2View.setText(mStockInfo.cc / mStockInfo.VOLUNIT.shortValue() + "");
            value2View.setTextColor(getResources().getColor(R.color.ql_yellow));
            name3View.setText("最高");
            value3View.setText(NumConverter.Int2Decimal(mStockInfo.high, mStockInfo.priceTimes,
                    mStockInfo.priceTimes));
            name4View.setText("仓差");
            value4View.setText((mStockInfo.cc - mStockInfo.zrcc) + "");
            value4View.setTextColor(getResources().getColor(R.color.ql_text_main));
            name5View.setText("总量");
            String volumeText = CommonUtils.limitStringWidth(mStockInfo.volume, mStockInfo.VOLUNIT
                    .shortValue());
            value5View.setText(volumeText);
            value5View.setTextColor(getResources().getColor(R.color.ql_yellow));
            name6View.setText("最低");
            StockItemData priceLimit2 = STD.getStockItemByPrice(context, mStockInfo
                    .low, zrjsj, mStockInfo.priceTimes, mStockInfo.priceTimes);
            value6View.setText(priceLimit2.stockItem);
            value6View.setTextColor(getResources().getColor(R.color.ql_text_main));
        } else {
            value1View.setText(NumConverter.Int2Decimal(mStockInfo.yb, 2, 2));
            value2View.setText(mStockInfo.cc / mStockInfo.VOLUNIT.shortValue() + "");
            value2View.setTextColor(getResources().getColor(R.color.ql_yellow));
            value3View.setText(NumConverter.Int2Decimal(mStockInfo.llPrice, mStockInfo.priceTimes,
                    mStockInfo.priceTimes));
            value4View.setText(NumConverter.Int2Decimal(mStockInfo.yjl, 2, 2));
            if (mStockInfo.yjl > 0) {
                value4View.setTextColor(getResources().getColor(R.color.ql_price_up));
            } else if (mStockInfo.yjl < 0) {
                value4View.setTextColor(getResources().getColor(R.color.ql_price_down));
            } else {
                value4View.setTextColor(textColor);
            }
            value5View.setText(mStockInfo.volume / mStockInfo.VOLUNIT.shortValue() + "");
            value5View.setTextColor(getResources().getColor(R.color.ql_yellow));
            value6View.setText(NumConverter.Int2Decimal(mStockInfo.xsd, 2, 2) + "%");
            if (mStockInfo.xsd > 0) {
                value6View.setTextColor(getResources().getColor(R.color.ql_price_up));
            } else if (mStockInfo.xsd < 0) {
                value6View.setTextColor(getResources().getColor(R.color.ql_price_down));
            } else {
                value6View.setTextColor(textColor);
            }
        }
    }

    /**
     * Needs the application and its quote connection; without either, no request is sent. The
     * connection's handler is set to this fragment's mainHandler before the page request, so the
     * reply for pageId 100 is delivered here.
     */
    private void requestHqData(ZxStockInfo zxStockInfo) {
        if (app == null) {
            return;
        }
        IOptHqNetty mHqNet = app.mHqNet;
        if (mHqNet != null) {
            mHqNet.setHandler(mainHandler);
            HqNetProcess.requestStockPage(app.mHqNet,
                    zxStockInfo.market,
                    zxStockInfo.zqdm,
                    pageId);
        }
    }

    /**
     * Keeps the text it was built with, so a listener shows the price from its bind time until a
     * later bind or header redraw installs a new one.
     */
    class MyOnClickListener implements View.OnClickListener {

        String text;

        public MyOnClickListener(String text) {
            this.text = text;
        }

        @Override
        public void onClick(View v) {
            // Does nothing when the host is not a SubMainActivity.
            if (getActivity() instanceof SubMainActivity) {
                ((SubMainActivity) getActivity()).showDishPrice(text);
            }
        }
    }

    /**
     * 更新全价行，并追加收益率/利率行
     *
     * @param mStockInfo StockInfo
     */
    @SuppressLint("CheckResult")
    private void updateYieldRow(StockInfo mStockInfo) {
        // Runs only when the app config supports zqfl and SM_Define allows this market and zqlb.
        // Otherwise the list stays exactly as updateDishPanel built it.
        if (!QlMobileApp.getInstance().mConfigInfo.isSupportZqfl()) {
            return;
        }
        if (!SM_Define.isSzTypeAllowed(mStockInfo.market, mStockInfo.zqlb)) {
            return;
        }
        this.hqDate = mStockInfo.hqdate;
        // 计算全价
        this.quanJia = HqUtil.getQuanJia(mStockInfo);

        StockItemData quanjiaData = new StockItemData();
        quanjiaData.colorId = SkinManager.getInstance().getColor(com.sellalia.R.color.qlColorTextmain);
        // A zero full price shows "- - - -". Any other value goes through getRoundingModeHALF_UP
        // with scale 3.
        if (quanJia == 0) {
            quanjiaData.stockItem = "- - - -";
        } else {
            quanjiaData.stockItem = NumConverter.getRoundingModeHALF_UP(quanJia, 3);
        }

        // Rebuilt from the current dishList each time, so only one yield row exists after each
        // quote. Because the row objects are shared, the 全价 change to the last row also appears in
        // dishList.
        dishListCopy.clear();
        dishListCopy.addAll(dishList);
        // The last row keeps its left cells but loses its right label and value to 全价. Example:
        // with no extra rows the last row is 市盈/市净, so 市净 is replaced. An empty list emits
        // nothing, so no yield row is added and no rate request is sent.
        Flowable.fromIterable(dishListCopy).lastElement().subscribe(dishInfo -> {
                    dishInfo.value4 = "全价";
                    dishInfo.value6 = quanjiaData;
                    // 添加收益率/利率行
                    dishListCopy.add(new DishInfo("收益率", null, null, "利率", null, null));
                    // 更新Adapter
                    dishAdapter.replaceData(dishListCopy);
                    // 请求利率数据
                    hq48Presenter.sendHq48Request(new Hq48Bean(mStockInfo.market, mStockInfo.zqdm));
                },
                e -> L.e(e.getMessage()));
    }

    /**
     * Event code 4 re-runs onResume while the fragment is shown, which re-attaches the presenters
     * and may request the page again.
     */
    @Override
    public void onMultiEvent(MultiEvent event) {
        super.onMultiEvent(event);
        if (!isHidden()) {
            if (event.getCode() == 4) {
                onResume();
            }
        }
    }

    /**
     * Builds the KCB/CYB rows that updateDishPanel appends. For any other quote it sets extraItems
     * to null so nothing is appended.
     */
    private void buildCybRows(boolean isKcb, boolean isCyb, StockInfo stockInfo) {
        if (!isKcb && !isCyb) {
            extraItems = null;
            return;
        }
        extraItems = new ArrayList<>();
        // 盘后量 is phl formatted with VOLUNIT, and 盘后额 is phe cut to a long and formatted with unit
        // 1.
        String caiJing = CommonUtils.limitStringWidthNew(String.valueOf(stockInfo.phl),
                stockInfo.VOLUNIT.shortValue(), false);
        String caiXi = CommonUtils.limitStringWidth((long) stockInfo.phe, 1);
        String shiYing = "已盈利";
        String chabie = "无差异";
        String zhuangTai = "- - - -";
        StockItemData knockout = null;
        StockItemData xieYiJiaGou = null;
        String xieYiJiaGouName = "";
        String zhuCeTitle = "注册";
        if (isKcb) {
            zhuCeTitle = "注册";
            KcbCybItem item = KcbSqlManager.getInstance().queryByStockCode(stockInfo.zqdm);
            if (item != null) {
                // noProfit U shows 未盈利 and weightedVotingRights W shows 存在差异. Any other value, or no
                // database row, keeps the defaults.
                if (TextUtils.equals(item.noProfit, "U")) {
                    shiYing = "未盈利";
                }
                if (TextUtils.equals(item.weightedVotingRights, "W")) {
                    chabie = "存在差异";
                }
            }
            // For KCB the status text comes from kcbStatus here. For CYB it stays "- - - -" until
            // setTradeStatus replaces it with presenter data.
            zhuangTai = KcbCybStatusUtil.getStatusText(stockInfo.kcbStatus);
            String knockoutStr = CommonUtils.limitStringWidth(stockInfo.zzcgb, 1);
            // A zero value from zzcgb is shown as "----" instead of 0.
            if (TextUtils.equals(knockoutStr, "0")) {
                knockoutStr = "----";
            }
            knockout = new StockItemData(knockoutStr, getResources().getColor(R.color.ql_text_main));

        } else if (isCyb) {
            zhuCeTitle = "注册制";
            xieYiJiaGouName = "协议架构";
            KcbCybItem item = CybSqlManager.getInstance().queryCybItem(stockInfo.zqdm);
            if (item != null) {
                if (TextUtils.equals(item.noProfit, "U")) {
                    shiYing = "未盈利";
                }
                if (TextUtils.equals(item.weightedVotingRights, "W")) {
                    chabie = "存在差异";
                }
                String zhuCeStr = TextUtils.equals(item.isRegistration, "Y") ? "是" : "否";
                String xieYiJiaGouStr = TextUtils.equals(item.isVIE, "Y") ? "是" : "否";
                knockout = new StockItemData(zhuCeStr, getResources().getColor(R.color
                        .ql_text_main));
                xieYiJiaGou = new StockItemData(xieYiJiaGouStr, getResources().getColor(R.color
                        .ql_text_main));
            }
        }
        StockItemData caiJingItem = new StockItemData(caiJing, getResources().getColor(R.color
                .ql_text_main));
        StockItemData caiXiItem = new StockItemData(caiXi, getResources().getColor(R.color
                .ql_text_main));
        StockItemData shiyingItem = new StockItemData(shiYing, getResources().getColor(R.color
                .ql_text_main));
        StockItemData chabieItem = new StockItemData(chabie, getResources().getColor(R.color
                .ql_text_main));
        StockItemData xingtaiItem = new StockItemData(zhuangTai, getResources().getColor(R.color
                .ql_text_main));
        // The 交易状态 label in the second row is the one setTradeStatus searches for.
        extraItems.add(new DishInfo("盘后量", null, caiJingItem,
                "盘后额", null, caiXiItem));
        extraItems.add(new DishInfo("是否盈利", null, shiyingItem,
                "交易状态", null, xingtaiItem));
        extraItems.add(new DishInfo("投票权", null, chabieItem,
                zhuCeTitle, null, knockout));
        // The fourth row is added only for CYB quotes that have a database row, since only that
        // path sets both the name and the value.
        if (!TextUtils.isEmpty(xieYiJiaGouName) && xieYiJiaGou != null) {
            extraItems.add(new DishInfo(xieYiJiaGouName, null, xieYiJiaGou,
                    "", null, null));
        }
    }


    /**
     * Ignores null beans, calls before the first quote, and quotes that are not CYB. It stores the
     * bean and its closed flag, then rebuilds the status text.
     */
    @Override
    public void onHq45Bean(Hq45Bean bean, boolean isUpdate) {
        if (bean == null || stockInfo == null || !KcbCybUtil.isCYB(stockInfo.market, stockInfo.zqlb)) {
            return;
        }
        hq45Data = bean;
        hq45Flag = CybStatusUtil.isClosed(bean, stockInfo.zqlb);
        refreshCybStatus();
    }

    /**
     * A new listing shows the placeholder and returns at once, leaving the 45 subscription
     * untouched. A first, non-update bean calls hq45Presenter.unsubscribe() before the status text
     * is rebuilt.
     */
    @Override
    public void onHq46Bean(Hq46Bean bean, boolean isUpdate) {
        if (!KcbCybUtil.isCYB(stockInfo.market, stockInfo.zqlb)) {
            return;
        }
        hq46Flag = CybStatusUtil.isNewListing(bean);
        hq46Data = bean;
        if (hq46Flag) {
            setTradeStatus("- - - -");
            return;
        }
        if (!isUpdate) {
            hq45Presenter.unsubscribe();
        }
        refreshCybStatus();
    }

    /**
     * Writes the yield and the rate into the last row of dishListCopy, the 收益率/利率 row appended by
     * updateYieldRow. If no row was appended, it writes into whatever row is last.
     */
    @Override
    @SuppressLint("CheckResult")
    public void onRep48Bean(Rep48Bean bean) {
        Flowable.fromIterable(dishListCopy).lastElement().subscribe(dishInfo -> {
                    StockItemData shouyiDate = new StockItemData();
                    shouyiDate.colorId = SkinManager.getInstance().getColor(com.sellalia.R.color.qlColorTextmain);

                    // The inputs are the full price times 1000, the quote date and bean.eDate as
                    // strings, payFreq parsed as a short, the rate times 10, the price divided by
                    // 10, payTimes cast to a byte and property parsed as a byte. Non-numeric
                    // payFreq or property throws NumberFormatException, and a null property throws
                    // NullPointerException.
                    double shouyiVal = HqUtil.getShouYi(quanJia * 1000, String.valueOf(hqDate), String
                                    .valueOf(bean.eDate), Short.parseShort(bean.payFreq),
                            bean.rate *
                                    10L, bean.price / 10L, (byte) bean.payTimes, Byte.parseByte(Objects.requireNonNull(bean.property)));
                    // A negative result shows the placeholder. Otherwise the result is scaled by
                    // 100 and formatted to two places with a % sign, so 0.25 is shown from 25.
                    if (shouyiVal < 0d) {
                        shouyiDate.stockItem = "- - - -";
                    } else {
                        shouyiDate.stockItem = NumConverter.getRoundingModeHALF_UP(shouyiVal * 100, 2) + "%";
                    }
                    dishInfo.value3 = shouyiDate;
                    StockItemData netRate1 = new StockItemData();
                    netRate1.colorId = SkinManager.getInstance().getColor(com.sellalia.R.color.qlColorTextmain);
                    // The rate is divided by 10000, so 35000 gives 3.5. Zero shows the
                    // placeholder, and anything else is formatted with scale 3.
                    double netRate = ((double) bean.rate) / 10000;
                    if (netRate == 0) {
                        netRate1.stockItem = "- - - -";
                    } else {
                        netRate1.stockItem = NumConverter.getRoundingModeHALF_UP(netRate, 3);
                    }
                    dishInfo.value6 = netRate1;
                    // Only notifyDataSetChanged is needed, since the adapter already holds
                    // dishListCopy through updateYieldRow's replaceData.
                    dishAdapter.notifyDataSetChanged();
                },
                e -> L.e(e.getMessage()));
    }

}
