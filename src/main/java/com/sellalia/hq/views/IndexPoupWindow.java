/*
 * Pops up a quote and intraday-trend panel for one of up to four index entries, chosen by tab
 * buttons. setStockList fills the entries, labels the tabs and sizes the popup; toggleAtLocation
 * shows it above an anchor and calls selectIndex, which creates the two presenters on first use
 * and requests a quote with page id 100. onStockInfo fills the quote fields and then asks for the
 * trend, which onTrendData draws; both drop replies that do not match the selected entry. Tapping
 * the chart saves the entry to preferences, posts a sticky ResetStockEvent and dismisses.
 * stockList must be filled before any selection, because every read indexes it by selectedIndex.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import cn.seldato.skin.manager.loader.SkinManager;

import com.google.gson.Gson;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.TrendBean;
import com.sellalia.common.bean.TrendData;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.hq.presenter.Hq10Presenter;
import com.sellalia.common.hq.presenter.Hq33Presenter;
import com.sellalia.common.hq.viewipl.IHq10View;
import com.sellalia.common.hq.viewipl.IHq33View;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.event.ResetStockEvent;
import com.sellalia.hq.R;
import com.sellalia.utils.L;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.StockProcess;
import com.sellalia.utils.StockSwitchDataManager;
import com.sellalia.utils.StockType;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 文件描述：市场指数分时
 */
public class IndexPoupWindow extends PopupWindow implements IHq10View, IHq33View {
    private final static String TAG = IndexPoupWindow.class.getSimpleName();
    private Hq10Presenter hq10Presenter;
    private Hq33Presenter hq33Presenter;
    private Context context;
    private View contentView;
    private List<Button> tabButtons = new ArrayList<>();
    private TextView nowPriceText;
    private TextView changeRateText;
    private TextView changeText;
    private TextView volumeText;
    private TrendLandLayout trendLayout;
    private TextView closeText;
    private Lifecycle lifecycle;
    /**
     * selectedIndex indexes both stockList and tabButtons; lastIndex starts at -1 so the first tab
     * tap never matches it and always sends a request.
     */
    private int selectedIndex;
    private int lastIndex = -1;
    private final List<StockInfo> stockList = new ArrayList<>();
    /**
     * Besides sizing the window, popupHeight places it in toggleAtLocation; setStockList replaces
     * it with the full or small dimension.
     */
    private int popupHeight;
    private OnSelectedIndexListener indexListener = null;
    /**
     * Set only by onStockInfo from an accepted quote reply; onTrendData needs it to be non-null
     * before it draws.
     */
    private StockInfo selectedStock = null;
    private TextView nameText;

    public IndexPoupWindow(Context context, Lifecycle lifecycle) {
        selectedIndex = 0;
        this.context = context;
        this.lifecycle = lifecycle;
        // initPopup has to run first because bindViews looks up every view inside the contentView
        // it inflates.
        initPopup();
        bindViews();

    }

    private void initPopup(){
        popupHeight = (int) context.getResources().getDimension(R.dimen.index_popup_height);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.ql_view_index_poupwindow, null);
        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(popupHeight);
        
        setFocusable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(android.R.style.Animation_Dialog);

        update();
    }

    @Override
    public void onTrendData(TrendData bean) {
        // The chart is drawn only for page-100 replies while the last accepted quote still belongs
        // to the selected tab, so after a tab switch any trend is ignored until the new quote
        // arrives.
        if (bean != null && bean.pageId == 100 && selectedStock != null
                && TextUtils.equals(selectedStock.zqdm,stockList.get(selectedIndex).zqdm)) {
            trendLayout.setTrendData(bean,selectedStock);
            trendLayout.setStockInfo(selectedStock);
        }
    }

    private void bindViews(){
        // The border is picked from the skin active when the popup is built and is not re-read on
        // later skin changes.
        contentView.setBackgroundResource(SkinManager.getInstance().isDefaultSkin() ? R.drawable.bg_border_white:R.drawable.bg_border_black);

        trendLayout = contentView.findViewById(R.id.mTrendLandLayout);
        trendLayout.setPopVisibility(false);
        trendLayout.trendUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty list nothing is saved or posted, but the tap still dismisses the
                // popup.
                if(indexListener != null && stockList.size() > 0 && stockList.get(selectedIndex) != null) {
                    ZxStockInfo zxStockInfo = new ZxStockInfo();
                    zxStockInfo.name = stockList.get(selectedIndex).zqmc_qq;
                    zxStockInfo.market = stockList.get(selectedIndex).market;
                    zxStockInfo.zqdm = stockList.get(selectedIndex).zqdm;
                    // hytype is "C" only when stockType is 0; every other stockType maps to "P".
                    zxStockInfo.hytype = stockList.get(selectedIndex).stockType == 0 ? "C" : "P";
                    zxStockInfo.priceTimes = stockList.get(selectedIndex).priceTimes;
                    zxStockInfo.zqlb = stockList.get(selectedIndex).zqlb;
                    // The current "hyinfo" is copied to "lastHyInfo" unless its stock type is 1,
                    // before the next line overwrites it; with nothing saved, getSavedHyInfo
                    // yields an empty ZxStockInfo.
                    if (StockType.getStockTypeByStock(getSavedHyInfo()) != 1)
                        SPUtils.getInstance(context).putString("lastHyInfo", new Gson().toJson(getSavedHyInfo()));
                    SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(zxStockInfo));
                    ResetStockEvent resetStockEvent = new ResetStockEvent(stockList.get(selectedIndex));
                    // Posted sticky, so a subscriber that registers after this popup closes still
                    // receives the new entry.
                    EventBus.getDefault().postSticky(resetStockEvent);
                }
                dismiss();
            }
        });
        nameText = contentView.findViewById(R.id.tv_name);
        nowPriceText = contentView.findViewById(R.id.tv_now);
        changeText = contentView.findViewById(R.id.tv_zd);
        changeRateText = contentView.findViewById(R.id.tv_fd);
        volumeText = contentView.findViewById(R.id.tv_volume);
        closeText = contentView.findViewById(R.id.tv_colse);
        // The close text shares the tab listener: it leaves selectedIndex unchanged, so after
        // dismissing, the equality check returns before any request.
        closeText.setOnClickListener(tabClickListener);

        // Insertion order fixes the mapping: button 0 to 3 must line up with the indices set in
        // tabClickListener and with stockList order.
        tabButtons.clear();
        tabButtons.add((Button) contentView.findViewById(R.id.btn_hu));
        tabButtons.add((Button) contentView.findViewById(R.id.btn_shen));
        tabButtons.add((Button) contentView.findViewById(R.id.btn_chuang));
        tabButtons.add((Button) contentView.findViewById(R.id.btn_bd));

        for (Button btn : tabButtons) {
            btn.setOnClickListener(tabClickListener);
        }
    }

    /**
     * Placeholders stay until onStockInfo accepts a reply for the new entry.
     */
    private void resetDisplay() {
        trendLayout.clearTrend();
        nameText.setText(stockList.get(selectedIndex).zqmc);
        nowPriceText.setText("- - - -");
        changeRateText.setText("- - - -");
        changeText.setText("- - - -");
        volumeText.setText("- - - -");
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            L.i(TAG, "clickListener");
            int id = v.getId();
            if (id == R.id.btn_hu) {
                selectedIndex = 0;
            } else if (id == R.id.btn_shen) {
                selectedIndex = 1;
            } else if (id == R.id.btn_chuang) {
                selectedIndex = 2;
            } else if (id == R.id.btn_bd) {
                selectedIndex = 3;
            } else if (id == R.id.tv_colse) {
                if (isShowing())
                    dismiss();
            }

            // Tapping the tab that is already active does nothing beyond this point.
            if (selectedIndex == lastIndex) {
                return;
            }

            resetDisplay();

            updateTabColors();
            L.i(TAG, "clickListener" + selectedIndex);
            lastIndex = selectedIndex;

            StockInfo stockInfo = stockList.get(selectedIndex);

            applyStockType(stockInfo);
            // 设置当前的行情业务请求：分时
            hq10Presenter.requestFieldData(NettyManager.getInstance().getHqNet1(), stockInfo.market,
                    stockInfo.zqdm, 100);

            if (indexListener != null)
                indexListener.onIndexSelected(selectedIndex);
        }
    };

    private void updateTabColors() {
        // The selected tab gets white text on the active drawable; all others get the skin's main
        // text color on the inactive drawable.
        for (int i = 0; i < tabButtons.size(); i++) {
            if (selectedIndex == i) {
                tabButtons.get(selectedIndex).setTextColor(Color.WHITE);
                tabButtons.get(selectedIndex).setBackgroundResource(R.drawable.btn_sell_avaiable);
            } else {
                tabButtons.get(i).setTextColor(SkinManager.getInstance().getColor(R.color.qlColorTextmain));
                tabButtons.get(i).setBackgroundResource(R.drawable.btn_main_unavaiable);
            }
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // Nulling the presenters lets a later selectIndex build fresh ones.
        if (hq10Presenter != null) {
            hq10Presenter.release();
            hq10Presenter = null;
        }

        if (hq33Presenter != null) {
            hq33Presenter.release();
            hq33Presenter = null;
        }
    }

    public void stopTrend(){
        trendLayout.resetCurShow();
    }

    public ZxStockInfo getSavedHyInfo() {
        String savedData = QlMobileApp.getInstance().spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(savedData)) {
            return new ZxStockInfo();
        }
        return new Gson().fromJson(savedData, ZxStockInfo.class);
    }

    public void selectIndex(int index) {
        L.i(TAG, "position:" + index + " lastPos:" + lastIndex);

        // Unlike a tab tap, this always resets and re-requests even for the current index; setting
        // lastIndex makes a following tap on that same tab a no-op.
        selectedIndex = index;
        lastIndex = selectedIndex;

        // 重置之前的
        resetDisplay();

        // 初始化Presenter
        if (hq10Presenter == null)
            hq10Presenter = new Hq10Presenter(this, lifecycle);
        if (hq33Presenter == null)
            hq33Presenter = new Hq33Presenter(this, lifecycle);

        // 设置当前的行情业务请求：分时
        StockInfo info = stockList.get(selectedIndex);

        // 重置当前的类型
        applyStockType(info);

        hq10Presenter.requestFieldData(NettyManager.getInstance().getHqNet1(), info.market, info.zqdm,
                100);

        updateTabColors();
    }

    public void toggleAtLocation(View anchor, int index) {
        if (isShowing()) {
            dismiss();
        } else {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);

            // The y offset puts the popup's bottom edge on the anchor's top edge: anchor at screen
            // y 1800 with popupHeight 600 gives y 1200.
            showAtLocation(anchor, Gravity.TOP, 0,
                    location[1] - popupHeight);

            // 弹出时获取选中的股票的信息
            selectIndex(index);
        }
    }

    @Override
    public void onStockInfo(StockInfo bean, int result, boolean toTrend) {
        // Accepts only page-100 replies whose code equals the selected entry, so a late reply for
        // a previous tab is dropped.
        if (bean != null && bean.pageId == 100
                && TextUtils.equals(bean.zqdm, stockList.get(selectedIndex).zqdm)) {
            L.i(TAG, "showHq10Info--->pageId:" + bean.pageId);

            selectedStock = bean;

            nameText.setText(TextUtils.isEmpty(bean.zqmc_qq) ?
                    "- - - -" : bean.zqmc_qq);

            // 现价
            StockProcess.processHqByKey(nowPriceText, bean, 5, context);
            // 涨跌
            StockProcess.processHqByKey(changeText, bean, 17, context);
            // 涨跌幅
            StockItemData changeData = STD.getStockItemByPrice_QQ(bean.zf, 2, 2, true);
            // The change rate comes from zf with its own formatting and color, rather than through
            // processHqByKey like the other fields.
            changeRateText.setText(changeData.stockItem + "%");
            changeRateText.setTextColor(changeData.colorId);
            StockProcess.processHqByKey(volumeText, bean, 7, context);
            volumeText.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));

            L.i(TAG,"request33--->zqdm:"+bean.zqdm+" market:"+bean.market);
            // 获取分时
            TrendBean trendBean = new TrendBean();
            trendBean.code = bean.zqdm;
            trendBean.market = bean.market;
            trendBean.startTime = 0;
            // The trend is requested only after an accepted quote, which chains the two presenters
            // in a fixed order.
            hq33Presenter.requestTrend(NettyManager.getInstance().getHqNet1(), trendBean, 100);
        }
    }

    public void setStockList(List<StockInfo> stockList) {
        this.stockList.clear();
        this.stockList.addAll(stockList);

        // Exactly four entries show the fourth tab at full height; any other count hides it and
        // uses the small height.
        if (this.stockList.size() == 4) {
            tabButtons.get(3).setVisibility(View.VISIBLE);
            popupHeight = (int) context.getResources().getDimension(R.dimen.index_popup_height);
        } else {
            tabButtons.get(3).setVisibility(View.GONE);
            popupHeight = (int) context.getResources().getDimension(R.dimen.index_popup_height_small);
        }
        setHeight(popupHeight);

        for (int i = 0; i < this.stockList.size(); i++) {
            tabButtons.get(i).setText(this.stockList.get(i).zqmc);
        }
    }

    public void setOnSelectedIndexListener(OnSelectedIndexListener indexListener) {
        this.indexListener = indexListener;
    }

    private void applyStockType(StockInfo info) {
        // The type is stored in the shared StockSwitchDataManager before the trend layout
        // refreshes its drawing settings.
        int type = StockType.getStockTypeByStock(info);
        StockSwitchDataManager.getInstance().cacheStockType(type);
        // 重置
        trendLayout.refreshTrendDrawInfo();
    }

    public interface OnSelectedIndexListener {
        void onIndexSelected(int index);
    }
}
