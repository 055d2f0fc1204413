/*
 * Shows an intraday trend chart for one instrument, whose market and code are read from JSON
 * stored in shared preferences under "hyinfo". initView subscribes to a realtime quote page over
 * the shared hq connection, and mainHandler passes replies to dispatchMessage. dispatchMessage
 * stores the matching StockInfo and then requests trend data, so a quote reply must be handled
 * before trend replies can be. When a trend reply passes the KCB/CYB and auction-window checks
 * with isShowPHFS on, the chart is widened and the presenter fetches extra points; onTrendData
 * appends these to the stored reply, and onError redraws the stored reply. EventBus events
 * subscribe again on a stock change or open the trend/kline activity.
 */
package com.sellalia.hq.fragment;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.PageEvent;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TrendBean;
import com.sellalia.common.bean.TrendData;
import com.sellalia.common.bean.TrendInfo;
import com.sellalia.common.bean.TrendKlinePageEvent;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.hq.presenter.Hq_04_48_104_Presenter;
import com.sellalia.common.hq.viewipl.IHq_04_48_104_View;
import com.sellalia.common.kcbcyb.KcbCybStatusUtil;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.event.StockChangeEvent;
import com.sellalia.hq.R;
import com.sellalia.hq.activity.QLTrendKlineActivity;
import com.sellalia.hq.views.TrendLayout;
import com.sellalia.utils.KcbCybUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.STD;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TrendInorderFragment extends BaseFragment implements
        IHq_04_48_104_View,
        View.OnClickListener {

    private static final String TAG = TrendInorderFragment.class.getSimpleName();

    private TrendLayout trendLayout;

    private TrendData trendData;

    private StockInfo stockInfo;

    private Hq_04_48_104_Presenter presenter;

    /**
     * Every outgoing request is tagged with this id, and each reply's pageId is compared against
     * it, so replies meant for other pages on the same connection are ignored.
     */
    private int pageId = 113;

    @Override
    public int getLayoutId() {
        return R.layout.ql_trend_inorder;
    }

    @Override
    public void initView() {
        refreshSubscription();

        // Created here and released in onDestroyView; its results come back through onTrendData
        // and onError.
        presenter = new Hq_04_48_104_Presenter(this, null);
        presenter.registerBus();

    }

    @Override
    public void initData() {
        trendLayout = rootView.findViewById(R.id.trendView);

    }

    @Override
    public void dispatchMessage(Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        // Dispatches on what and then on arg1: under what 100, arg1 10 carries a quote and arg1 33
        // carries trend data; what 101 with arg1 10 is handled like the quote case. Both quote
        // paths store the quote and then request trend data.
        switch (msg.what){
            case 100:
                switch (msg.arg1){
                    case 10:
                        if (msg.obj instanceof StockInfo) {
                            StockInfo stockInfo = (StockInfo) msg.obj;
                            if (stockInfo.pageId == pageId) {
                                this.stockInfo = stockInfo;
                                trendLayout.setRealStock(stockInfo);

                                //请求分时数据
                                requestTrend();
                            }
                        }
                        break;
                    case 33:
                        if (msg.obj instanceof TrendData) {
                            TrendData trendData = (TrendData) msg.obj;
                            if (trendData.pageId == pageId) {

                                // Reads the quote stored by the arg1 10 case, so that case must
                                // already have run for this page.
                                boolean isKcb = KcbCybUtil.isKCB(stockInfo.market, stockInfo.zqlb);
                                boolean isCyb = KcbCybUtil.isCYB(stockInfo.market, stockInfo.zqlb);
                                boolean isAfterAuctionWindowKcb = KcbCybStatusUtil.isAfterAuctionWindow(stockInfo.hqtime, stockInfo.kcbStatus);
                                boolean isAfterAuctionWindowCyb = KcbCybStatusUtil.isAfterAuctionWindow(stockInfo.hqtime, stockInfo.cybStatus);

                                // Only the code is set on this bean before it goes to the
                                // presenter.
                                TrendBean trendBean = new TrendBean();
                                trendBean.code = stockInfo.zqdm;
                                // The chart is first drawn with 241 minutes and the plain reply,
                                // so the normal trend still shows when the extra request is not
                                // made or fails.
                                stockInfo.minuteCount = 241;
                                trendLayout.setRealStock(stockInfo);
                                showTrend(trendData);

                                if ((isKcb || isCyb)
                                        && QlMobileApp.getInstance().isShowPHFS
                                        && (isAfterAuctionWindowKcb
                                        || isAfterAuctionWindowCyb)) {
                                    // Kept so that onTrendData can append the presenter's points
                                    // after it and onError can redraw it; outside this branch the
                                    // field is not updated.
                                    this.trendData = trendData;
                                    // Widens the chart to 266 minutes before the extra points
                                    // arrive.
                                    stockInfo.minuteCount = 266;
                                    trendLayout.setRealStock(stockInfo);
                                    // isKcb is tested first, so a stock matching both checks goes
                                    // to requestBasicTrend.
                                    if (isKcb) {
                                        //请求科创板集合竞价分时数据
                                        presenter.requestBasicTrend(trendBean);
                                    } else if (isCyb) {
                                        ///请求创业板集合竞价分时数据
                                        presenter.requestTrend(trendBean);
                                    }
                                }
                            }
                        }
                        break;
                }
                break;
            case 101:
                if (msg.arg1 == 10 && msg.obj instanceof StockInfo) {
                    StockInfo stockInfo = (StockInfo) msg.obj;
                    if (stockInfo.pageId == pageId) {
                        this.stockInfo = stockInfo;
                        trendLayout.setRealStock(stockInfo);

                        requestTrend();
                    }
                }
                break;
        }
    }

    private void refreshSubscription(){

        //请求实时行情
        subscribeRealtime();
    }

    /**
     * Returns without doing anything when no instrument is stored. The connection comes from
     * getHqNet2 when app has none, and its handler is pointed at mainHandler so replies reach
     * dispatchMessage.
     */
    private void subscribeRealtime() {
        ZxStockInfo stockInfo = initBase();
        if (stockInfo == null){
            return;
        }

        //请求实时行情
        if (app.mHqNet2 == null) {
            app.mHqNet2 = NettyManager.getInstance().getHqNet2();
        }
        if (app != null && app.mHqNet2 != null){
            //设置监听通道
            app.mHqNet2.setHandler(mainHandler);
            HqNetProcess.requestStockPage(app.mHqNet2, stockInfo.market, stockInfo.zqdm, pageId);
        }
    }

    /**
     * Asks for the whole day's trend with startTime 0 for the stored instrument. If app has no
     * connection yet, the one from getHqNet1 is stored in app.mHqNet2 and reused by later calls.
     */
    private void requestTrend(){
        ZxStockInfo stockInfo = initBase();
        if (stockInfo == null){
            return;
        }

        //请求分时数据
        if (app != null && app.mHqNet2 == null) {
            app.mHqNet2 = NettyManager.getInstance().getHqNet1();
        }
        TrendBean trendBean = new TrendBean();
        trendBean.code = stockInfo.zqdm;
        trendBean.market = stockInfo.market;
        trendBean.startTime = 0;
        if (app != null && app.mHqNet2 != null){
            app.mHqNet2.setHandler(mainHandler);
            HqNetProcess.requestTrend(app.mHqNet2, trendBean, pageId);
        }

    }

    /**
     * The market comes from the stored JSON, not from trendData; nothing is drawn when no
     * instrument is stored.
     */
    private void showTrend(TrendData trendData) {
        ZxStockInfo stockInfo = initBase();
        if (stockInfo != null){
            trendLayout.setTrendData(trendData, stockInfo.market);
        }
    }

    /**
     * Parses the stored JSON again on every call and returns null when the string is null or
     * empty.
     */
    public ZxStockInfo initBase(){
        String model = app.spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(model)){
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(model,ZxStockInfo.class);
    }

    @Override
    public void onError(String error) {
        L.d("showHq04_48_104Error>>>" + error);
        // Redraws the stored reply without any appended points.
        showTrend(trendData);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.release();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PageEvent event) {
        // Only subIndex 2 with secondSubIndex 2 is handled. With the new hq config it opens
        // QLTrendKlineActivity on page 1; otherwise it only shows a toast.
        if (event.subIndex == 2){
            if (event.secondSubIndex == 2) {
                if (app.mConfigInfo.isNewHq()){
                    Intent intent = new Intent(getActivity(),QLTrendKlineActivity.class);
                    intent.putExtra("select_page",1);
                    startActivity(intent);
                    // Posted sticky so the activity still receives it when it registers after this
                    // post.
                    EventBus.getDefault().postSticky(new TrendKlinePageEvent(TrendKlinePageEvent.INDEX_KLINE_DAY));
                }else {
                    Toast.makeText(context, "跳转到分时页面", Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    /**
     * 滑动隐藏/显示
     *
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown, it registers and subscribes again, because the stock may have changed while
        // hidden; when hidden, it unregisters so events are not handled.
        if (!hidden) {
            registerEventBus();
            refreshSubscription();
        } else {
            unregisterEventBus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterEventBus();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerEventBus();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(StockChangeEvent event) {
        refreshSubscription();
    }

    @Override
    public void onMultiEvent(MultiEvent event) {
        super.onMultiEvent(event);
        // Acts only while visible and only for code 4, and then replays onResume to register on
        // the bus again.
        if (isHidden() || event.getCode() != 4) {
            return;
        }
        onResume();

    }

    @Override
    public void onTrendData(TrendData trendData) {
        if (trendData == null) {
            return;
        }
        L.d("showHq04_48_104Info>>>" + trendData.mTrendInfos.size());
        // Works on a copy so the appended points do not change this.trendData's list;
        // ArrayList.clone is shallow, so the TrendInfo objects are shared.
        ArrayList<TrendInfo> mTrendInfos = (ArrayList<TrendInfo>) this.trendData.mTrendInfos.clone();
        if (!mTrendInfos.isEmpty()){
            TrendInfo trendInfo = mTrendInfos.get(mTrendInfos.size() - 1);
            // Times carry on from the last stored point: with a last hqTimeInt of 900 and sjc 1,
            // the first appended point gets 900 + 5 + 1 = 906 and the next gets 907.
            int hqtime = trendInfo.hqTimeInt + 5;
            for (TrendInfo info : trendData.mTrendInfos) {
                // Each appended point has its own sjc overwritten with the last stored point's
                // sjc.
                info.sjc = trendInfo.sjc;
                hqtime = hqtime + info.sjc;
                info.hqTimeInt = hqtime;
                info.hqTime = STD.getTimeSringhhmm(hqtime);
                mTrendInfos.add(info);
            }
        }
        // If the stored list is empty, the loop is skipped and the result is empty, so the new
        // points are dropped.
        TrendData mTrendData = new TrendData();
        mTrendData.pageId = trendData.pageId;
        mTrendData.zqdm = trendData.zqdm;
        mTrendData.market = trendData.market;
        mTrendData.mTrendInfos = mTrendInfos;

        // Pushes the quote, which still carries the 266-minute count, before drawing.
        trendLayout.setRealStock(stockInfo);
        showTrend(mTrendData);
    }
}
