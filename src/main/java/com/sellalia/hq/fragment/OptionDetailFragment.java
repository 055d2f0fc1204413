/*
 * Shows a scrolling table of trade-by-trade detail rows for the instrument on screen. The rows
 * come from sticky EventBus Hq14Event posts that are delivered on the main thread. initView
 * registers the fragment with EventBus, and onDestroy unregisters it. initData binds the list and
 * the three header views and builds the adapter, and onEvent depends on these already existing.
 * Each event swaps in a new row list and stockInfo, picks the layout for market 1 or 2, and
 * relabels the headers. The adapter's convert callback then reads those same fields whenever it
 * draws a row.
 */
package com.sellalia.hq.fragment;

import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;

import com.dalsarix.adapter.Adapter;
import com.dalsarix.adapter.AdapterHelper;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.QQDetailResponse;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.event.Hq14Event;
import com.sellalia.hq.R;
import com.sellalia.utils.CommonUtils;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OptionDetailFragment extends BaseFragment {

    /**
     * Plain factory that takes no arguments and sets no state on the new fragment.
     */
    public static OptionDetailFragment initBase(){
        OptionDetailFragment fragment = new OptionDetailFragment();
        return fragment;
    }
    /**
     * Set in onEvent when stockInfo.market is 1 or 2. It changes both the header labels and each
     * row's price base and column contents.
     */
    private boolean isSpecialMarket = false; //是否特殊市场
    /**
     * Recomputed only when an event carries rows. A true value makes onEvent build a new adapter
     * before loading the rows.
     */
    private boolean qqModeChanged = false; //是否在期权与非期权行情之间切换
    public ListView listView;
    /**
     * These header views are looked up by the ids tv_xl, tv_cangcha and tv_xz, the same ids that
     * convert fills inside each row layout.
     */
    public TextView tvLabelFirst; //第一列标题
    public TextView tvLabelSecond; //第二列标题
    public TextView tvLabelThird; //第三列标题

    /**
     * Replaced by the event's own list object rather than copied into, so the adapter receives
     * that list.
     */
    private List<QQDetailResponse> detailList = new ArrayList<>();
    private StockInfo stockInfo;
    /**
     * Used only to compare whether the previous and current instruments differ in HqUtil.isQq.
     */
    private StockInfo previousStockInfo; // 上一次事件对应的stock
    private int textColorMain;
    private Adapter<QQDetailResponse> detailAdapter = null; // 明细list adapter

    @Override
    public void dispatchMessage(Message message) {

    }

    /**
     * 初始化明细adapter
     */
    private void initAdapter(){
        // convert reads stockInfo, isSpecialMarket and textColorMain at bind time, so rows always
        // follow the most recent event.
        detailAdapter = new Adapter<QQDetailResponse>(getActivity(), detailList, new int[]{R.layout.ql_item_listview_qq_detail}) {

            @Override
            protected void convert(AdapterHelper context, QQDetailResponse data) {
                // Pushed rows format timeHms with timeToString, while other rows treat it as
                // seconds and use secToTime.
                String time=data.isPush ? DateUtils.timeToString(data.timeHms) : DateUtils.secToTime(data.timeHms);
                context.setText(R.id.tv_time, time);
                TextView tv_time = (TextView) context.findView(R.id.tv_time);
                // 现价
                context.setText(R.id.tv_price, NumConverter.Int2Decimal(data.price,
                        stockInfo.priceTimes, stockInfo.priceTimes));
                TextView tv_price = (TextView) context.findView(R.id.tv_price);
                // Price color base: yesterday for markets 1 and 2, ZRJSJ for all others. For
                // example, with a base of 1000, a price of 1005 is drawn in ql_price_up, 990 in
                // ql_price_down, and 1000 in the main text color.
                int compareJSJ = 0; // 比较基数
                if (isSpecialMarket) {
                    compareJSJ = stockInfo.yesterday;
                } else {
                    compareJSJ = stockInfo.ZRJSJ;
                }
                if (data.price > compareJSJ){
                    tv_price.setTextColor(getResources().getColor(R.color.ql_price_up));
                }else if (data.price < compareJSJ){
                    tv_price.setTextColor(getResources().getColor(R.color.ql_price_down));
                }else{
                    tv_price.setTextColor(textColorMain);
                }

                // 现量
                if(isSpecialMarket){
                    // Markets 1 and 2 show the zd change in the first column, formatted and
                    // colored by STD. The second column shows realVol, and the third column is
                    // hidden.
                    TextView tv_xl = (TextView) context.findView(R.id.tv_xl);
                    StockItemData itemData = STD.getStockItemByPrice_QQ(data.zd,
                            stockInfo.priceTimes, stockInfo.priceTimes, true);
                    tv_xl.setText(itemData.stockItem);
                    tv_xl.setTextColor(itemData.colorId);
                    context.setText(R.id.tv_cangcha, String.valueOf(data.realVol));
                    ((TextView) context.findView(R.id.tv_cangcha)).setTextColor(textColorMain);
                    TextView tv_xz = (TextView) context.findView(R.id.tv_xz);
                    tv_xz.setVisibility(View.GONE);
                }else{
                    // Volume and position change are cut to the width given by VOLUNIT.
                    context.setText(R.id.tv_xl, CommonUtils.limitStringWidth(data.volume_g, stockInfo.VOLUNIT.shortValue()));
                    TextView tv_xl = (TextView) context.findView(R.id.tv_xl);
                    // 仓差
                    context.setText(R.id.tv_cangcha, CommonUtils.limitStringWidth(data.cangcha, stockInfo.VOLUNIT.shortValue()));
                    TextView tv_cangcha = (TextView) context.findView(R.id.tv_cangcha);
                    // The position-change color follows its sign: zero uses the main color,
                    // positive uses up, negative uses down.
                    if(data.cangcha == 0){
                        tv_cangcha.setTextColor(textColorMain);
                    }else if(data.cangcha > 0){
                        tv_cangcha.setTextColor(getResources().getColor(R.color.ql_price_up));
                    }else{
                        tv_cangcha.setTextColor(getResources().getColor(R.color.ql_price_down));
                    }
                    context.setText(R.id.tv_xz, flagToText(data.xz));
                    TextView tv_xz = (TextView) context.findView(R.id.tv_xz);
                    tv_xz.setVisibility(View.VISIBLE);
                    // flag 0 colors both volume and trade nature as up, flag 1 colors them as
                    // down, and any other value uses the main color. The label text itself comes
                    // from xz, not flag.
                    if (data.flag == 0){
                        tv_xl.setTextColor(getResources().getColor(R.color.ql_price_up));
                        tv_xz.setTextColor(getResources().getColor(R.color.ql_price_up));
                    } else if (data.flag == 1){
                        tv_xl.setTextColor(getResources().getColor(R.color.ql_price_down));
                        tv_xz.setTextColor(getResources().getColor(R.color.ql_price_down));
                    }else{
                        tv_xl.setTextColor(textColorMain);
                        tv_xz.setTextColor(textColorMain);
                    }
                }
            }
        };
        listView.setAdapter(detailAdapter);
    }

    // 默认加载一次
    boolean firstLoad = true;
    /**
     * Sticky delivery hands the latest posted event to the fragment as soon as it registers. MAIN
     * is needed because the handler changes views.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(Hq14Event event){
        try{
            // Read again on each event so that a skin change takes effect on the next update.
            textColorMain= SkinManager.getInstance().getColor(R.color.qlColorTextmain);
            // Clears whichever list is current, which after the first event is the list object
            // taken from an earlier event. When the new event has no rows, the emptied list is
            // what the adapter receives.
            detailList.clear();
            if (event != null && event.detailList != null
                    && event.detailList.size() != 0){
                detailList = event.detailList;
                stockInfo = event.stockInfo;
                // On the first event previousStockInfo is null, so this stays false. If the
                // previous instrument was an option and the new one is not, it becomes true and
                // the adapter is rebuilt.
                qqModeChanged = previousStockInfo != null && (HqUtil.isQq(stockInfo.market)
                        != HqUtil.isQq(previousStockInfo.market));
                previousStockInfo = event.stockInfo;
                isSpecialMarket = (stockInfo.market == 1
                        || stockInfo.market == 2);
                if (isSpecialMarket) {
                    tvLabelFirst.setText("涨跌");
                    tvLabelSecond.setText("手数");
                    tvLabelThird.setVisibility(View.GONE);
                } else {
                    tvLabelFirst.setText("现量");
                    tvLabelSecond.setText("仓差");
                    tvLabelThird.setVisibility(View.VISIBLE);
                }
            }
            if (detailList == null){
                detailList = new ArrayList<>();
            }
            // Both branches load the same rows. The rebuild path first installs a fresh adapter on
            // listView.
            if (!qqModeChanged) {
                detailAdapter.replaceAll(detailList);
            } else {
                initAdapter();
                detailAdapter.replaceAll(detailList);
            }
            // 默认定位到最后一个数据
            if (!detailList.isEmpty() && firstLoad) {
                listView.setSelection(detailList.size() - 1);
                firstLoad = false;
            }
        }catch (Exception e){
            // Any failure, including views or an adapter not yet created, is only logged, and the
            // table keeps its previous contents.
            L.e(e.getMessage());
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check prevents an unregister call on an instance that was never registered.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public int getLayoutId(){
        return R.layout.ql_fragment_detail_new;
    }

    @Override
    public void initView() {
        // The guard stops a second registration if initView runs again for the same instance.
        if(!EventBus.getDefault().isRegistered(this))
        EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {
        listView = (ListView) rootView.findViewById(R.id.lv_detail);
        // These header lookups reuse the row ids, so the header row in ql_fragment_detail_new must
        // contain views with those ids.
        tvLabelFirst = (TextView) rootView.findViewById(R.id.tv_xl);
        tvLabelSecond = (TextView) rootView.findViewById(R.id.tv_cangcha);
        tvLabelThird = (TextView) rootView.findViewById(R.id.tv_xz);
        // 默认加载一次
        firstLoad = true;
        initAdapter();
    }


    /**
     * Maps trade-nature codes 1 to 11 to their Chinese labels. Any other byte, such as 0 or 12,
     * gives "未知".
     */
    private String flagToText(byte flag){
        String flagText;
        switch (flag){
            case 2:
                flagText = "多开";
                break;
            case 3:
                flagText = "多平";
                break;
            case 1:
                flagText = "多换";
                break;
            case 10:
                flagText = "双开";
                break;
            case 5:
                flagText = "开仓";
                break;
            case 9:
                flagText = "平仓";
                break;
            case 11:
                flagText = "双平";
                break;
            case 4:
                flagText = "换手";
                break;
            case 7:
                flagText = "空开";
                break;
            case 8:
                flagText = "空平";
                break;
            case 6:
                flagText = "空换";
                break;
            default:
                flagText = "未知";
        }
        return flagText;
    }
}
