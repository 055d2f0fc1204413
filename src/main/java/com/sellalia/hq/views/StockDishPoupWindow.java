/*
 * A drop-down popup that shows a grid of quote detail cells for one security. The constructor
 * inflates the layout, registers with EventBus, creates an Hq48Presenter and then builds the cell
 * list; a sticky Hq10Event rebuilds it for the StockInfo it carries. refreshDishData clears the
 * shared dishInfos list and fills it in a fixed order: rows from the hq config section for the
 * security's plate, then registration or KCB/CYB rows, then, when extended cells are enabled, bond
 * price rows or market 45 rows. It then pushes the list to the adapter. For isT0/isKF securities
 * it also sends an Hq48 request, and onRep48Bean hands the reply to HqUtil with the same list and
 * adapter. dismiss releases the presenter and the bus registration, and toggleDropDown recreates
 * both before showing again.
 */
package com.sellalia.hq.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import cn.seldato.skin.manager.loader.SkinManager;

import com.dalsarix.adapter.Adapter;
import com.dalsarix.adapter.AdapterHelper;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.DishGridInfo;
import com.sellalia.common.bean.Hq48Bean;
import com.sellalia.common.bean.HqPledgedBean;
import com.sellalia.common.bean.Rep48Bean;
import com.sellalia.common.bean.StockDictInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.hq.presenter.Hq48Presenter;
import com.sellalia.common.hq.viewipl.IHq48View;
import com.sellalia.common.kcbcyb.CybSqlManager;
import com.sellalia.common.kcbcyb.KcbCybItem;
import com.sellalia.common.kcbcyb.KcbSqlManager;
import com.sellalia.event.Hq10Event;
import com.sellalia.hq.R;
import com.sellalia.manager.StockDictManager;
import com.sellalia.stockmarket.SM_Define;
import com.sellalia.utils.CommonUtils;
import com.sellalia.utils.HqFiledToObject;
import com.sellalia.utils.HqPlateUtils;
import com.sellalia.utils.HqPledgedUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.KcbCybUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.STD;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the presenter's IHq48View and as its own LifecycleOwner, with the lifecycle state driven
 * only by toggleDropDown.
 */
public class StockDishPoupWindow extends PopupWindow implements IHq48View, LifecycleOwner {

    private Context context;
    private View contentView;
    private ImageView arrowView;
    private Adapter<DishGridInfo> dishAdapter;
    private GridView gridView;
    /**
     * One list is shared by every fill step and by onRep48Bean. Insertion order is grid order, and
     * it is cleared at the start of each refresh.
     */
    private List<DishGridInfo> dishInfos = new ArrayList<>();

    /**
     * Set in refreshDishData only for isT0/isKF securities and passed to HqUtil when the Hq48
     * reply arrives.
     */
    private double quanJia = 0;

    private Hq48Presenter presenter;
    /**
     * Moved to CREATED when toggleDropDown shows the popup and to DESTROYED when it hides it.
     */
    public LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    /**
     * Quote date of the most recently refreshed stock, forwarded with each Hq48 reply.
     */
    public int hqDate;

    private HqPledgedBean pledgedBean = null;
    /**
     * True when the plate section title contains the pledged-repo marker. It switches the grid to
     * 2 columns and routes negative config indices to HqPledgedUtils.
     */
    private boolean   pledgedMode   = false;

    /**
     * The order matters: initViews looks views up in the contentView inflated by initWindow.
     * refreshDishData does nothing while gridView is null, so it has to come last.
     */
    public StockDishPoupWindow(Context context, StockInfo stockInfo, Fragment fragment) {
        this.context = context;
        initWindow();
        initViews();
        refreshDishData(stockInfo);
    }

    private void initWindow() {
        // EventBus throws if a subscriber registers twice, hence the guard. If this runs on the
        // main thread, a stored sticky Hq10Event is delivered immediately; gridView is still null
        // then, so that refresh returns and the constructor's own call fills the grid.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.ql_ppw_stock_dish, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A non-null background lets outside touches dismiss the popup on older platform versions.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(android.R.style.Animation_Dialog);
        update();

        presenter = new Hq48Presenter(this,null);
        presenter.registerBus();
    }

    private void initViews(){
        gridView = (GridView) contentView.findViewById(R.id.gridView);
        dishAdapter = new Adapter<DishGridInfo>(context,new int[]{R.layout.ql_item_gridview_dish}) {
            @Override
            protected void convert(AdapterHelper helper, DishGridInfo dishInfo) {
                // A row with an empty label still takes an adapter position, but its cell is
                // hidden.
                helper.getRootView().setVisibility(TextUtils.isEmpty(dishInfo.label)?View.GONE:View.VISIBLE);
                helper.setText(R.id.tv_label,TextUtils.isEmpty(dishInfo.label)?"":dishInfo.label);

                TextView priceInfo = (TextView) helper.findView(R.id.tv_value);
                // This dereferences dishInfo.value, so every row added to dishInfos needs a value.
                // An empty stockItem is shown as dashes.
                priceInfo.setText(TextUtils.isEmpty(dishInfo.value.stockItem) ? "- - - -" : dishInfo.value.stockItem);
                priceInfo.setTextColor(dishInfo.value.colorId);
            }
        };
        gridView.setAdapter(dishAdapter);

        arrowView = (ImageView) contentView.findViewById(R.id.iv_arrow_top);
        arrowView.setOnClickListener(v -> dismiss());
    }

    @Override
    public void dismiss() {
        // presenter is nulled so that toggleDropDown can tell it must build a new one before the
        // next show.
        super.dismiss();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * Sticky, so the last posted selection also reaches the popup when it registers, and the grid
     * is rebuilt in place on the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(Hq10Event event) {
        if (event == null || event.stockInfo == null) {
            return;
        }
        refreshDishData(event.stockInfo);
    }

    /**
     * Appends registration rows when the dictionary entry has isRegistration "Y", or when a
     * KCB/CYB security's row in the KCB/CYB table does. With no dictionary entry it adds nothing.
     */
    private void fillRegistrationInfos(StockInfo stockInfo){

        boolean isKcb = KcbCybUtil.isKCB(stockInfo.market, stockInfo.zqlb);
        boolean isCyb = KcbCybUtil.isCYB(stockInfo.market, stockInfo.zqlb);

        StockDictInfo findStockInfo = StockDictManager.getInstance().findStockByCodeAndMarket(stockInfo.zqdm, stockInfo.market);
        KcbCybItem kcbInfo = KcbSqlManager.getInstance().queryByStockCode(stockInfo.zqdm);
        KcbCybItem cybInfo = CybSqlManager.getInstance().queryCybItem(stockInfo.zqdm);

        if (findStockInfo == null) {
            return;
        }

        // If the dictionary does not mark the security as registered, a KCB security needs its KCB
        // row marked "Y" and a CYB security its CYB row. A security that is neither gets no rows.
        if (!TextUtils.equals(findStockInfo.isRegistration, "Y") ) {

            if (!(isKcb || isCyb))
                return;

            if (isKcb && (kcbInfo == null || !TextUtils.equals(kcbInfo.isRegistration,"Y")))
                return;

            if (isCyb && (cybInfo == null || !TextUtils.equals(cybInfo.isRegistration,"Y")))
                return;

        }

        StockItemData sigleVal1 = new StockItemData("是", context.getResources().getColor(R.color.ql_text_main));
        StockItemData doubleVal = null;
        StockItemData sigleVal2 = null;
        StockItemData sigleVal3 = null;

        String sigleTitle1 = "已盈利";
        String sigleTitle2 = "无差异";

        // 01 and 02 are octal literals equal to 1 and 2. Market 1 reads the flags "U" (no profit)
        // and "W" (weighted voting), while market 2 reads "Y" for both. Example: market 2, CYB,
        // cybInfo.noProfit "Y" gives the title 未盈利.
        if (stockInfo.market == 01) {
            if (TextUtils.equals(findStockInfo.noProfit, "U") || (isKcb && kcbInfo != null && TextUtils.equals(kcbInfo.noProfit, "U"))) {
                sigleTitle1 = "未盈利";
            }
            if (TextUtils.equals(findStockInfo.weightedVotingRights, "W") || (isKcb && kcbInfo != null && TextUtils.equals(kcbInfo.weightedVotingRights, "W"))) {
                sigleTitle2 = "存在差异";
            }
            if (isKcb) {
                String kcbfx = CommonUtils.limitStringWidth(stockInfo.kcbFX, 1, stockInfo.market);
                sigleVal2 = new StockItemData(kcbfx, context.getResources().getColor(R.color.ql_text_main));
            }
        } else if (stockInfo.market == 02) {
            if (TextUtils.equals(findStockInfo.noProfit, "Y") || (isCyb && cybInfo != null && TextUtils.equals(cybInfo.noProfit, "Y"))) {
                sigleTitle1 = "未盈利";
            }
            if (TextUtils.equals(findStockInfo.weightedVotingRights, "Y") || (isCyb && cybInfo != null && TextUtils.equals(cybInfo.weightedVotingRights, "Y"))) {
                sigleTitle2 = "存在差异";
            }

            String yiyi = "否";
            if (TextUtils.equals(findStockInfo.isVIE, "Y") || isCyb && cybInfo != null && TextUtils.equals(cybInfo.isVIE, "Y")) {
                yiyi = "是";
            }

            sigleVal3 = new StockItemData(yiyi, context.getResources().getColor(R.color.ql_text_main));
        }

        // The CDR row is added when any of the three sources says "Y". Unlike the other flags, the
        // KCB/CYB rows are checked here without the isKcb/isCyb test.
        if (TextUtils.equals(findStockInfo.isCDR, "Y") || (kcbInfo != null && TextUtils.equals(kcbInfo.isCDR, "Y")) || (cybInfo != null && TextUtils.equals(cybInfo.isCDR, "Y"))) {
            doubleVal = new StockItemData("是", SkinManager.getInstance().getColor(R.color.ql_text_main));
        }

        StockItemData sigleItem1 = new StockItemData(sigleTitle1, SkinManager.getInstance().getColor(R.color.ql_text_main));
        StockItemData sigleItem2 = new StockItemData(sigleTitle2, SkinManager.getInstance().getColor(R.color.ql_text_main));

        // Row order: 发行 (KCB only), profit, voting rights, registration, the VIE row for market 2,
        // then CDR.
        if (isKcb) {
            dishInfos.add(new DishGridInfo("发行", sigleVal2));
        }
        dishInfos.add(new DishGridInfo("是否盈利", sigleItem1));
        dishInfos.add(new DishGridInfo("表决权", sigleItem2));
        dishInfos.add(new DishGridInfo("注册制", sigleVal1));

        String protocolField = "";

        // sigleVal3 is only built in the market 2 branch above, so the protocol row appears only
        // there.
        if (stockInfo.market == 02) {
            protocolField = "协议控制架构";
            if (!TextUtils.isEmpty(protocolField) && sigleVal3 != null) {
                dishInfos.add(new DishGridInfo(protocolField, sigleVal3));
            }
        }

        if (doubleVal != null) {
            dishInfos.add(new DishGridInfo("CDR", doubleVal));
        }

    }

    @SuppressLint("CheckResult")
    private void refreshDishData(StockInfo newStockInfo) {

        // The gridView check covers the sticky event that is delivered during initWindow, before
        // initViews has run.
        if (newStockInfo==null || gridView==null){
            return;
        }

        pledgedBean = HqPledgedUtils.init(newStockInfo.zqdm);
        hqDate = newStockInfo.hqdate;
        MIniFile hqCfg = QlMobileApp.getInstance().getHqCfg();
        // Without clearing, each new Hq10Event would append another full set of rows.
        dishInfos.clear();
        // The config section name is the plate title for the market, type and code, followed by
        // the 下拉框 suffix.
        String hqPath = HqPlateUtils.getHqPlateConfigTitle(newStockInfo.market, newStockInfo.zqlb, newStockInfo.zqdm) + "下拉框";

        pledgedMode = hqPath.contains("质押式回购");
        gridView.setNumColumns(pledgedMode ? 2 : 3);

        // With no scheduler the Flowable runs synchronously, so entries c1..cN are added in order
        // before the next statement. A missing "num" reads as 0 and adds no rows. Each entry is
        // split on commas: field 1 is the label and field 2 is the index.
        Flowable.range(1, hqCfg.ReadInt(hqPath, "num", 0))
                .subscribe(integer -> {
                    DishGridInfo dishInfo = new DishGridInfo();
                    String cfgStr = hqCfg.ReadString(hqPath, "c" + integer, "");
                    dishInfo.label = STD.getValue(cfgStr, 1, ',');
                    dishInfo.index = STD.getValueInt(cfgStr, 2, ',');
                    // A positive index takes its value from HqFiledToObject. In pledgedMode a
                    // negative index is filled by HqPledgedUtils. Index 0 gets neither.
                    if (dishInfo.index > 0) {
                        dishInfo.value = HqFiledToObject.byKeyGetValue(context,newStockInfo,dishInfo.index);
                    }
                    if(pledgedMode && dishInfo.index < 0){
                        HqPledgedUtils.getPledgedTypeData(dishInfo,newStockInfo,pledgedBean);
                    }
                    dishInfos.add(dishInfo);
                });

        //注册制(会处理科创板)
        if(QlMobileApp.getInstance().mConfigInfo.isFeatureEnabled()){
            fillRegistrationInfos(newStockInfo);
        }else{
            boolean isKCB = KcbCybUtil.isKCB(newStockInfo.market, newStockInfo.zqlb);
            boolean isCYB = KcbCybUtil.isCYB(newStockInfo.market, newStockInfo.zqlb);
            fillKcbCybInfos(isKCB, isCYB, newStockInfo);
        }

        if (QlMobileApp.getInstance().mConfigInfo.isExtendedDishEnabled()) {
            boolean isT0 = SM_Define.isSzTypeAllowed(newStockInfo.market, newStockInfo.zqlb);
            boolean isKF = SM_Define.isSpecialAllowed(newStockInfo.market, newStockInfo.zqlb);

            // These three placeholder rows start as dashes. Only 全价 gets a value here, from
            // quanJia formatted with scale 3; 收益率 and 利率 are left for the Hq48 reply.
            if (isT0 || isKF) {
                quanJia = HqUtil.getQuanJia(newStockInfo);

                Flowable.range(0, 3)
                        .subscribe(integer -> {
                                    DishGridInfo dishInfo = new DishGridInfo();
                                    StockItemData value = new StockItemData();
                                    value.stockItem = "- - - -";
                                    value.colorId = SkinManager.getInstance().getColor(com.sellalia.R.color.qlColorTextmain);
                                    dishInfo.value = value;
                                    if (integer == 0) {
                                        dishInfo.label = "全价";
                                        if (quanJia == 0) {
                                            value.stockItem = "- - - -";
                                        } else {
                                            value.stockItem = NumConverter.getRoundingModeHALF_UP(quanJia, 3);
                                        }
                                    }else if (integer == 1) {
                                        dishInfo.label = "收益率";
                                    }else if (integer == 2) {
                                        dishInfo.label = "利率";
                                    }
                                    dishInfos.add(dishInfo);
                                },
                                throwable -> L.e(throwable.getMessage()), () -> {
                                    dishAdapter.replaceAll(dishInfos);
                                    // Sent after the placeholder rows are shown. The reply comes
                                    // back through onRep48Bean.
                                    presenter.sendHq48Request(new Hq48Bean(newStockInfo.market, newStockInfo.zqdm));
                                });
            }

            // Market 45 shows match price, volume and amount (indices 126, 127, 128) plus the last
            // trade method (125). For isDelisted securities only the trade method row is added,
            // although all four values are computed.
            if (newStockInfo.market == 45) {
                boolean isTSZL = SM_Define.isDelisted(newStockInfo.market, newStockInfo.zqlb);
                DishGridInfo bucketItem1 = new DishGridInfo();
                bucketItem1.label = "匹配最新价";
                bucketItem1.index = 126;
                bucketItem1.value = HqFiledToObject.byKeyGetValue(context, newStockInfo, bucketItem1.index);

                DishGridInfo bucketItem2 = new DishGridInfo();
                bucketItem2.label = "匹配成交量";
                bucketItem2.index = 127;
                bucketItem2.value = HqFiledToObject.byKeyGetValue(context, newStockInfo, bucketItem2.index);

                DishGridInfo bucketItem3 = new DishGridInfo();
                bucketItem3.label = "匹配成交额";
                bucketItem3.index = 128;
                bucketItem3.value = HqFiledToObject.byKeyGetValue(context, newStockInfo, bucketItem3.index);

                DishGridInfo bucketItem4 = new DishGridInfo();
                bucketItem4.label = "最新成交方式";
                bucketItem4.index = 125;
                bucketItem4.value = HqFiledToObject.byKeyGetValue(context, newStockInfo, bucketItem4.index);

                if (!isTSZL) {
                    dishInfos.add(bucketItem1);
                    dishInfos.add(bucketItem2);
                    dishInfos.add(bucketItem3);
                }
                dishInfos.add(bucketItem4);
            }
        }
        // Runs on every path that gets past the null guard, so the adapter always reflects the
        // rebuilt list.
        dishAdapter.replaceAll(dishInfos);
    }

    /**
     * Used when the registration feature is off. KCB flags use "U" and "W", CYB flags use "Y", and
     * a security that is neither gets no rows.
     */
    private void fillKcbCybInfos(boolean isKCB, boolean isCYB, StockInfo newStockInfo) {

        if (!isKCB && !isCYB) {
            return;
        }
        if (dishInfos == null) {
            return;
        }

        StockItemData sigleVal1 = null;
        StockItemData sigleVal2 = null;
        StockItemData sigleVal3 = null;
        String sigleTitle1 = "已盈利";
        String sigleTitle2 = "无差异";
        String sigleTitle3 = "注册制";
        String protocolField = "";

        if (isKCB) {

            KcbCybItem item = KcbSqlManager.getInstance().queryByStockCode(newStockInfo.zqdm);
            if (item != null) {
                if (TextUtils.equals(item.noProfit, "U")) sigleTitle1 = "未盈利";
                if (TextUtils.equals(item.weightedVotingRights, "W")) sigleTitle2 = "存在差异";
            }

            String fx = CommonUtils.limitStringWidth(newStockInfo.kcbFX, 1, newStockInfo.market);
            sigleVal1 = new StockItemData(fx, context.getResources().getColor(R.color.ql_text_main));

            String zhuchece = CommonUtils.limitStringWidth(newStockInfo.zzcgb, 1);
            // Example: a zzcgb of 0 formats to "0" and is shown as "----".
            if (TextUtils.equals(zhuchece, "0")) {
                zhuchece = "----";
            }
            sigleVal2 = new StockItemData(zhuchece, context.getResources().getColor(R.color.ql_text_main));
            sigleTitle3 = "注册";
        } else if (isCYB) {

            // Without a CYB row the profit and voting rows keep their defaults, and neither a
            // registration row nor a protocol row is added.
            KcbCybItem item = CybSqlManager.getInstance().queryCybItem(newStockInfo.zqdm);
            if (item != null) {
                if (TextUtils.equals(item.noProfit, "Y")) sigleTitle1 = "未盈利";
                if (TextUtils.equals(item.weightedVotingRights, "Y")) sigleTitle2 = "存在差异";

                String zhuce = "否";
                if (TextUtils.equals(item.isRegistration, "Y")) zhuce = "是";

                String protocolStr = "否";
                if (TextUtils.equals(item.isVIE, "Y")) protocolStr = "是";

                sigleVal2 = new StockItemData(zhuce, context.getResources().getColor(R.color.ql_text_main));
                sigleVal3 = new StockItemData(protocolStr, context.getResources().getColor(R.color.ql_text_main));

                protocolField = "协议架构";
            }
        }

        String new_price = CommonUtils.limitStringWidthNew(String.valueOf(newStockInfo.phl), newStockInfo.VOLUNIT, false);
        String new_amount = CommonUtils.limitStringWidth((long) newStockInfo.phe, 1);

        StockItemData sigleItem1 = new StockItemData(sigleTitle1, context.getResources().getColor(R.color.ql_text_main));
        StockItemData sigleItem2 = new StockItemData(sigleTitle2, context.getResources().getColor(R.color.ql_text_main));

        if (isKCB) {
            dishInfos.add(new DishGridInfo("发行", sigleVal1));
        }
        dishInfos.add(new DishGridInfo("是否盈利", sigleItem1));
        dishInfos.add(new DishGridInfo("投票权", sigleItem2));
        // sigleVal2 is always set for KCB, but for CYB only when the CYB row was found.
        if (sigleVal2 != null) {
            dishInfos.add(new DishGridInfo(sigleTitle3, sigleVal2));
        }

        if (isCYB && !TextUtils.isEmpty(protocolField) && sigleVal3 != null) {
            dishInfos.add(new DishGridInfo(protocolField, sigleVal3));
        }
    }

    /**
     * Requests are sent only from the isT0/isKF branch of refreshDishData, so each reply follows a
     * refresh that added the 全价, 收益率 and 利率 rows.
     */
    @Override
    public void onRep48Bean(Rep48Bean rep48Bean) {
        HqUtil.showHq48Info(rep48Bean, quanJia, hqDate, dishInfos, dishAdapter);
    }

    /**
     * The show path rebuilds the presenter and bus registration that a previous dismiss released.
     * Re-registering redelivers the sticky Hq10Event, which refreshes the grid before it appears.
     * Dismissal from the arrow or an outside touch calls dismiss directly and leaves the lifecycle
     * state unchanged.
     */
    public void toggleDropDown(View anchor) {
        if (!isShowing()) {
            if (presenter == null) {
                presenter = new Hq48Presenter(this,null);
                presenter.registerBus();
            }
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
            showAsDropDown(anchor);
        } else {
            lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
            dismiss();
        }
    }
}
