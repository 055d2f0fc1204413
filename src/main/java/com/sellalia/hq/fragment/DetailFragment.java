/*
 * Shows a tick-by-tick detail list for the instrument whose JSON is saved under "hyinfo". The list
 * refreshes when the fragment becomes visible, unhidden or resumed. Each refresh sends a stock
 * page request and a 50-row detail request, both tagged with page id 99, over the shared quote
 * connection, and points the connection's handler at this fragment. Replies arrive as EventBus
 * events, are repacked into a Message and routed by dispatchMessage. A detail reply is stored raw
 * and triggers a fresh stock page request. A stock info reply turns the stored delta rows into
 * absolute rows for the list.
 */
package com.sellalia.hq.fragment;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;

import com.google.gson.Gson;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.QQDetailBean;
import com.sellalia.common.bean.QQDetailList;
import com.sellalia.common.bean.QQDetailResponse;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.netty.hq.IOptHqNetty;
import com.sellalia.hq.R;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.CommonUtils;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DetailFragment extends BaseFragment {
    private static final String TAG = DetailFragment.class.getSimpleName();

    /**
     * Column header labels. For markets 1 and 2 the first two are relabelled and the third is
     * hidden, matching the cells drawn by the adapter.
     */
    private TextView mVolumeLabel, mPositionLabel, mHoldLabel;
    /**
     * Created on the first stock info reply that finds detail rows and reused afterwards; it is
     * null until then, which clearAdapter allows for.
     */
    private QuickAdapter<QQDetailResponse> mQQAdapter;
    // 列表
    private ListView mListView;
    /**
     * Skin colour for neutral text, read once in initData and used for unchanged prices, zero
     * position change and unflagged rows.
     */
    private int mTextMainColor;
    /**
     * Latest stock info passed to updateDetailList; the adapter reads it on each row bind for
     * price scale, volume unit and reference prices.
     */
    private StockInfo mStockInfo;
    /**
     * Raw detail rows as received, with time and price stored as deltas from the previous row;
     * each matching detail reply replaces the whole list, and it is never rewritten in place.
     */
    private List<QQDetailResponse> mDetailList = new ArrayList();
    // 市场代码为1或2时，按涨跌、手数显示
    private boolean isSpecialMarket = false;

    // 请求页面标识
    int mRequestPageId = 99;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_detail;
    }

    @Override
    public void initView() {
        // The labels changed below are assigned in initData, so this branch relies on initData
        // having already run when the market is 1 or 2.
        ZxStockInfo stockInfo = initBase();
        isSpecialMarket = stockInfo.market == 1 || stockInfo.market == 2;
        if (isSpecialMarket) {
            mVolumeLabel.setText("涨跌");
            mPositionLabel.setText("手数");
            mHoldLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        mListView = (ListView) rootView.findViewById(R.id.lv_detail);
        mVolumeLabel = (TextView) rootView.findViewById(R.id.tv_xl); // 量
        mPositionLabel = (TextView) rootView.findViewById(R.id.tv_cangcha); // 仓差
        mHoldLabel = (TextView) rootView.findViewById(R.id.tv_xz);
        mTextMainColor = SkinManager.getInstance().getColor(R.color.ql_text_main);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            if (getActivity() == null) {
                return;
            }
            SubMainActivity mainActivity = (SubMainActivity) getActivity();
            L.d(TAG, "setUserVisibleHint=checkId:" + mainActivity.checkedId);

            // Requests go out only while checkedId is 0, the drawer is closed and the fragment is
            // not hidden; onResume uses the same gate.
            if (mainActivity.checkedId == 0 && !mainActivity.drawerOpen && !isHidden()) {
                ZxStockInfo stockInfo = initBase();
                // Old rows are cleared before the new request so a different instrument's rows do
                // not linger until the reply arrives.
                clearAdapter();
                requestTickDetail();
                requestQQDetail(stockInfo);
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        int type = event.getType();
        int what = event.getResult();
        int arg = event.getArg2();
        Object data = event.getObj();
        // Event fields are swapped into the Message: the event's arg2 becomes arg1, which
        // dispatchMessage switches on, and the event's arg1 becomes arg2.
        Message message = new Message();
        message.arg1 = arg;
        message.arg2 = event.getArg1();
        message.obj = data;
        message.what = what;
        L.i(TAG, "onEvent--->type:" + type + "--->[" + what + "," + arg + "]");
        // Detail replies (14) pass whenever type is 0, while stock info (10) passes only when the
        // event's arg1 is also 145; everything else is dropped here.
        if (type == 0 && ((event.getArg1() == 145 && arg == 10) || arg == 14)) {
            dispatchMessage(message);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Unlike onResume, showing the fragment again does not clear the rows, so the old list
        // stays until the replies replace it.
        if (!hidden) {
            ZxStockInfo stockInfo = initBase();
            requestTickDetail();
            requestQQDetail(stockInfo);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Casts to SubMainActivity, so this fragment must be hosted by that activity.
        SubMainActivity mainActivity = (SubMainActivity) getActivity();
        L.d(TAG, "checkId:" + mainActivity.checkedId);
        if (mainActivity.checkedId == 0 && !mainActivity.drawerOpen && !isHidden()) {
            clearAdapter();
            ZxStockInfo stockInfo = initBase();
            requestTickDetail();
            requestQQDetail(stockInfo);
        }
    }

    private void requestQQDetail(ZxStockInfo stockInfo) {
        QQDetailBean qqDetail = new QQDetailBean();
        qqDetail.code = stockInfo.zqdm;
        qqDetail.market = stockInfo.market;
        qqDetail.requestLen = (short) 50;
        if (app != null) {
            IOptHqNetty hqNet = app.mHqNet;
            if (hqNet != null) {
                // The handler is pointed at this fragment's mainHandler before every request so
                // that replies on the shared connection reach this screen.
                hqNet.setHandler(mainHandler);
                HqNetProcess.requestQQDetail(app.mHqNet, qqDetail, mRequestPageId);
            }
        }
    }

    private void requestTickDetail() {
        // Reloads the instrument from preferences rather than taking a parameter, so it follows
        // whatever selection is stored at call time.
        ZxStockInfo stockInfo = initBase();
        if (app != null) {
            IOptHqNetty hqNet = app.mHqNet;
            if (hqNet != null) {
                hqNet.setHandler(mainHandler);
                HqNetProcess.requestStockPage(app.mHqNet, stockInfo.market, stockInfo.zqdm, mRequestPageId);
            }
        }
    }

    public ZxStockInfo initBase() {
        // An empty or missing "hyinfo" value gives a blank ZxStockInfo, so requests still go out
        // with its default code and market.
        String zxStockInfo = app.spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(zxStockInfo)) {
            return new ZxStockInfo();
        } else {
            return new Gson().fromJson(zxStockInfo, ZxStockInfo.class);
        }
    }

    private void clearAdapter() {
        if (mQQAdapter != null) {
            mQQAdapter.clearData();
        }
        mDetailList.clear();
    }

    @Override
    public void dispatchMessage(Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        // what 100 carries a fresh reply and 101 an update; within each, arg1 selects detail rows
        // (14) or stock info (10).
        switch (msg.what) {
            case 100: {
                switch (msg.arg1) {
                    case 14: { // 分笔明细
                        if (msg.obj instanceof QQDetailList) {
                            QQDetailList qqDetailList = (QQDetailList) msg.obj;
                            // Only the rows are stored here. They are drawn once the stock info
                            // fetched by this requestTickDetail call arrives, because drawing
                            // needs its price scale and reference prices.
                            if (qqDetailList.pagerId == mRequestPageId) {
                                mDetailList = qqDetailList.qqDetails;
                                requestTickDetail();
                            }
                        }
                        break;
                    }
                    case 10: { // 商品信息
                        // Reached only through onEvent's filter, which requires event arg1 145 for
                        // this reply type.
                        StockInfo info = (StockInfo) msg.obj;
                        if (info.pageId == mRequestPageId) {
                            updateDetailList(info);
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 101:
                switch (msg.arg1) {
                    // An updated stock info for this page builds a minimal ZxStockInfo from its
                    // code and market and requests fresh detail rows, whose reply in turn triggers
                    // another stock page request.
                    case 10: { // 商品信息更新后重新请求明细
                        if (msg.obj instanceof StockInfo) {
                            StockInfo info = (StockInfo) msg.obj;
                            if (info.pageId == mRequestPageId) {
                                ZxStockInfo stockInfo = new ZxStockInfo();
                                stockInfo.zqdm = info.zqdm;
                                stockInfo.market = info.market;
                                requestQQDetail(stockInfo);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            default:
                break;
        }
    }

    private void updateDetailList(StockInfo info) {
        // Stock info that arrives before any detail rows does nothing; the rows are drawn on the
        // next stock info after a detail reply.
        if (mDetailList == null || mDetailList.size() == 0) return;

        long tickVolume = info.volume;
        long tickPosition = info.cc;

        ArrayList<QQDetailResponse> detailList = new ArrayList<>();

        // Rows are cloned so the accumulation below does not overwrite the deltas in mDetailList;
        // without this, a second stock info reply would add the deltas on top of already absolute
        // values.
        for (QQDetailResponse response : mDetailList) {
            detailList.add(response.clone());
        }

        // 明细中的时间和价格为差值，累加还原
        int time = 0;
        int price = 0;
        // For time deltas 93000, 5, 3 and price deltas 3500, 2, -1, the rows become times 93000,
        // 93005, 93008 and prices 3500, 3502, 3501. With yesterday at 3490, the last row's zd is
        // 11.
        for (QQDetailResponse response : detailList) {
            time += response.timeHms;
            price += response.price;
            response.timeHms = time;
            response.price = price;
            response.zd = response.price - info.yesterday;
            // realVol is the raw volume divided by the volume unit, shown in the position column
            // for markets 1 and 2.
            response.realVol = response.volume_g / info.VOLUNIT;
        }

        mStockInfo = info;
        if (mQQAdapter == null) {
            // The adapter is built only once and reads the latest info from mStockInfo. Later
            // calls only swap the rows through replaceData.
            mQQAdapter = new QuickAdapter<QQDetailResponse>(context, R.layout.ql_item_listview_qq_detail, detailList) {
                @Override
                public void convert(BaseAdapterHelper helper, QQDetailResponse response) {
                    StockInfo info = mStockInfo;
                    String time = "";
                    // Pushed rows and requested rows encode time differently, so each goes through
                    // its own formatter.
                    if (response.isPush) {
                        time = DateUtils.timeToString(response.timeHms);
                    } else {
                        time = DateUtils.secToTime(response.timeHms);
                    }
                    helper.setText(R.id.tv_time, time);
                    TextView tvTime = (TextView) helper.getView(R.id.tv_time);
                    helper.setText(R.id.tv_price, NumConverter.Int2Decimal((float) response.price, info.priceTimes, info.priceTimes));
                    TextView tvPrice = (TextView) helper.getView(R.id.tv_price); // 价格
                    // Markets 1 and 2 compare against yesterday and others against ZRJSJ; a higher
                    // price gets the up colour, a lower one the down colour, an equal one the main
                    // text colour.
                    int tempPreClose = isSpecialMarket ? info.yesterday : info.ZRJSJ;
                    if (response.price > tempPreClose) {
                        tvPrice.setTextColor(DetailFragment.this.getResources().getColor(R.color.ql_price_up));
                    } else if (response.price < tempPreClose) {
                        tvPrice.setTextColor(DetailFragment.this.getResources().getColor(R.color.ql_price_down));
                    } else {
                        tvPrice.setTextColor(mTextMainColor);
                    }
                    if (isSpecialMarket) {
                        TextView tvVolume = (TextView) helper.getView(R.id.tv_xl);
                        // For markets 1 and 2 the volume column shows the price change zd,
                        // formatted and coloured by STD, and the status column is hidden.
                        StockItemData itemData = STD.getStockItemByPrice_QQ(response.zd, info.priceTimes, info.priceTimes, true);
                        tvVolume.setText(itemData.stockItem);
                        tvVolume.setTextColor(itemData.colorId);
                        helper.setText(R.id.tv_cangcha, String.valueOf(response.realVol));
                        helper.getView(R.id.tv_xz).setVisibility(View.GONE);
                    } else {
                        helper.setText(R.id.tv_xl, CommonUtils.limitStringWidth(response.volume_g, info.VOLUNIT));// 量
                        TextView tvVolume = (TextView) helper.getView(R.id.tv_xl); // 量
                        helper.setText(R.id.tv_cangcha, CommonUtils.limitStringWidth(response.cangcha, info.VOLUNIT)); // 仓差
                        TextView tvPosition = (TextView) helper.getView(R.id.tv_cangcha); // 仓差
                        // The sign of cangcha picks the colour: positive is up, negative is down,
                        // zero is neutral.
                        if (response.cangcha == 0) {
                            tvPosition.setTextColor(mTextMainColor);
                        } else if (response.cangcha > 0) {
                            tvPosition.setTextColor(DetailFragment.this.getResources().getColor(R.color.ql_price_up));
                        } else {
                            tvPosition.setTextColor(DetailFragment.this.getResources().getColor(R.color.ql_price_down));
                        }
                        helper.setText(R.id.tv_xz, getStatusText(response.xz));
                        TextView tvHold = (TextView) helper.getView(R.id.tv_xz);
                        // flag 0 paints volume and status in the up colour, 1 in the down colour,
                        // and any other value in the neutral colour.
                        if (response.flag == 0) {
                            tvVolume.setTextColor(DetailFragment.this.getResources().getColor(R.color.ql_price_up));
                            tvHold.setTextColor(DetailFragment.this.getResources().getColor(R.color.ql_price_up));
                        } else if (response.flag == 1) {
                            tvVolume.setTextColor(DetailFragment.this.getResources().getColor(R.color.ql_price_down));
                            tvHold.setTextColor(DetailFragment.this.getResources().getColor(R.color.ql_price_down));
                        } else {
                            tvVolume.setTextColor(mTextMainColor);
                            tvHold.setTextColor(mTextMainColor);
                        }
                    }
                }
            };
            mListView.setAdapter(mQQAdapter);
            try {
                // mDetailList and detailList have the same length here, so this targets the last
                // row; any exception from the scroll is caught and ignored.
                mListView.setSelection(mDetailList.size() - 1); // 滚动到最后
            } catch (Exception e) {
            }
        } else {
            // Later replies only swap the data; the list is not scrolled to the end again.
            mQQAdapter.replaceData(detailList);
        }
    }

    /**
     * Status codes 1 to 11 map to position-change labels; 0 and any code outside that range return
     * the unknown label.
     */
    private String getStatusText(byte status) {
        String s = "未知";
        switch (status) {
            case 0x00:
                s = "未知";
                break;
            case 0x01:
                s = "多换";
                break;
            case 0x02:
                s = "多开";
                break;
            case 0x03:
                s = "多平";
                break;
            case 0x04:
                s = "换手";
                break;
            case 0x05:
                s = "开仓";
                break;
            case 0x06:
                s = "空换";
                break;
            case 0x07:
                s = "空开";
                break;
            case 0x08:
                s = "空平";
                break;
            case 0x09:
                s = "平仓";
                break;
            case 0x0a:
                s = "双开";
                break;
            case 0x0b:
                s = "双平";
                break;
        }
        return s;
    }

    @Override
    public void onMultiEvent(MultiEvent event) {
        super.onMultiEvent(event);
        if (!isHidden()) {
            // Event code 4 reruns the onResume refresh, including its tab and drawer checks, while
            // the fragment is shown.
            if (event.getCode() == 4) {
                onResume();
            }
        }
    }
}
