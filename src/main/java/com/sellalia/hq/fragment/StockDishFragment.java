/*
 * Shows a grid of quote fields for the current stock plus a status line. The grid's labels and
 * field indexes are read from the hq config file, chosen by market, type and code. For stockType 4
 * or 11 it also shows the plate view, fed by Hq37Presenter, and the money-flow view. Two sticky
 * EventBus events drive it: StockChangeEvent reloads the grid layout and requests related stocks,
 * and Hq10Event stores the latest StockInfo in currentStock and fills in the values. The fragment
 * registers in initView, registers again in onResume if needed, and unregisters in onDestroy.
 */
package com.sellalia.hq.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalsarix.adapter.Adapter;
import com.dalsarix.adapter.AdapterHelper;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.DishGridInfo;
import com.sellalia.common.bean.Hq37Bean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.hq.presenter.Hq37Presenter;
import com.sellalia.common.hq.viewipl.IHq37View;
import com.sellalia.event.Hq10Event;
import com.sellalia.event.StockChangeEvent;
import com.sellalia.hq.R;
import com.sellalia.hq.views.BelongPlateView;
import com.sellalia.hq.views.ExpandGridView;
import com.sellalia.hq.views.MoneyFlowsView2;
import com.sellalia.utils.HqFiledToObject;
import com.sellalia.utils.HqPlateUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StockDishFragment extends BaseFragment implements IHq37View {
    private static final String TAG = StockDishFragment.class.getSimpleName();
    /**
     * Starts at 4, but initView overwrites it with the "stock_type" argument.
     */
    public int stockType = 4;
    BelongPlateView belongPlateView;
    MoneyFlowsView2 moneyFlowsView;
    ExpandGridView gridView;
    ExpandGridView yaoyueGridView;
    private Adapter<DishGridInfo> gridAdapter, yaoyueAdapter;
    private List<DishGridInfo> dishItems = new ArrayList<>();

    private Hq37Presenter presenter = null;
    private Hq37Bean hq37Bean;
    private TextView statusView;
    private TextView dishLabel;
    private StockInfo currentStock = null;

    /**
     * Rebuilds dishItems from the config section named by the HqPlateUtils title plus a fixed
     * suffix. Key "num" gives the item count, and its default of 0 yields an empty grid. Keys "c1"
     * through "cN" each hold a comma-separated entry: part 1 becomes the label and part 2 the
     * field index, so num=3 reads c1, c2 and c3. The values are filled in only by
     * updateDishValues.
     */
    private void loadDishConfig(int market, int stockType, String zqdm) {
        MIniFile mHqCfgFile = app.getHqCfg();
        dishItems.clear();
        String sectionT = HqPlateUtils.getHqPlateConfigTitle(market, stockType, zqdm) + "盘口";
        int itemCount = mHqCfgFile.ReadInt(sectionT, "num", 0);
        DishGridInfo tmpItem;
        for (int i = 0; i < itemCount; i++) {
            tmpItem = new DishGridInfo();
            String item = mHqCfgFile.ReadString(sectionT, "c" + (i + 1), "");
            tmpItem.label = STD.getValue(item, 1, ',');
            tmpItem.index = STD.getValueInt(item, 2, ',');
            dishItems.add(tmpItem);
        }
        // The adapter exists only after initView runs. Before that, initView pushes dishItems to
        // the adapter itself.
        if (gridAdapter != null) {
            gridAdapter.replaceAll(dishItems);
        }
    }

    /**
     * Does nothing until a stock has arrived. It checks currentStock rather than info, and every
     * caller passes currentStock. Each item's value is looked up by its configured index. The
     * status line joins the two STD status texts for the stock's market and status.
     */
    private void updateDishValues(StockInfo info) {
        if (currentStock == null) return;
        if (!dishItems.isEmpty() && gridAdapter != null) {
            for (DishGridInfo dishInfo : dishItems) {
                dishInfo.value = (HqFiledToObject.byKeyGetValue(context, info, dishInfo.index));
            }
            gridAdapter.replaceAll(dishItems);
        }
        L.e("Status: " + info.status);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("状态:  ")
                .append(STD.getQQStatus(info.market, info.status))
                .append("    ")
                .append(STD.getQQStatus3(info.market, info.status));

        if (statusView != null) {
            statusView.setText(stringBuilder.toString());
        }
    }

    /**
     * initView reads "stock_type" from the arguments set here, so the fragment needs those
     * arguments before its views are initialised.
     */
    public static StockDishFragment newInstance(int stockType) {
        StockDishFragment fragment = new StockDishFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("stock_type", stockType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Presenter callback. The stocks are shown only for types 4 and 11, the types where the plate
     * view is visible.
     */
    @Override
    public void onStockInfos(List<StockInfo> infos) {
        L.i(TAG, "showHq37Info--->size:" + infos.size());
        if (stockType == 4 || stockType == 11) {
            belongPlateView.setStocks(infos);
        }
    }

    @Override
    public void dispatchMessage(Message msg) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Because the event is sticky, the last posted one is delivered as soon as the fragment
     * registers. An event whose code equals the one already handled is skipped, even if its market
     * differs. The grid layout is reloaded for the new code, using changeType as the type. Values
     * are then refilled from currentStock, which may still hold the previous stock until the next
     * Hq10Event. Related stocks are requested only while the plate view is visible, and the
     * presenter is recreated if it is null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(StockChangeEvent event) {
        if (hq37Bean == null) {
            hq37Bean = new Hq37Bean();
        }
        if (event == null || TextUtils.equals(hq37Bean.zqdm, event.stockCode)) {
            return;
        }

        L.i(TAG, "StockChangeEvent");
        loadDishConfig(event.market, event.changeType, event.stockCode);
        updateDishValues(currentStock);

        hq37Bean.zqdm = event.stockCode;
        hq37Bean.market = event.market;
        if (belongPlateView != null && belongPlateView.getVisibility() == View.VISIBLE) {
            if (presenter == null) {
                presenter = new Hq37Presenter(this, getLifecycle());
            }
            presenter.requestStocks(hq37Bean);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The isRegistered guard avoids registering the same subscriber twice, which EventBus
        // rejects; initView also registers.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_stock_dish;
    }

    /**
     * Relies on the views bound in initData. Reads the type, then shows the plate, money-flow and
     * label views only for types 4 and 11, and builds both adapters. The main grid shows "- - - -"
     * when an item has no value, and otherwise colors the text with the value's colorId.
     */
    @Override
    public void initView() {
        presenter = new Hq37Presenter(this, getLifecycle());
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        stockType = getArguments().getInt("stock_type");

        belongPlateView.setVisibility(stockType == 4
                || stockType == 11 ? View.VISIBLE : View.GONE);

        moneyFlowsView.setVisibility(stockType == 4
                || stockType == 11 ? View.VISIBLE : View.GONE);

        dishLabel.setVisibility(stockType == 4
                || stockType == 11 ? View.VISIBLE : View.GONE);

        gridAdapter = new Adapter<DishGridInfo>(context, new int[]{R.layout.ql_item_gridview_dish}) {
            @Override
            protected void convert(AdapterHelper helper, DishGridInfo item) {
                helper.setText(R.id.tv_label, TextUtils.isEmpty(item.label) ? "" : item.label);
                TextView tv = (TextView) helper.findView(R.id.tv_value);
                tv.setText(item.value == null || TextUtils.isEmpty(item.value.stockItem) ? "- - - -" : item.value.stockItem);
                if (item.value != null) {
                    tv.setTextColor(item.value.colorId);
                }
            }
        };
        yaoyueAdapter = new Adapter<DishGridInfo>(context, new int[]{R.layout.ql_item_gridview_dish}) {
            @Override
            protected void convert(AdapterHelper helper, DishGridInfo item) {
                helper.setText(R.id.tv_label, TextUtils.isEmpty(item.label) ? "" : item.label);
                TextView tv = (TextView) helper.findView(R.id.tv_value);
                tv.setText(TextUtils.isEmpty(item.text) ? "----" : item.text);
                // Hides the value when the row has no label, leaving a blank cell.
                if (TextUtils.isEmpty(item.label)) {
                    tv.setVisibility(View.INVISIBLE);
                }
            }
        };

        gridView.setAdapter(gridAdapter);
        gridAdapter.replaceAll(dishItems);
        updateDishValues(currentStock);
        yaoyueGridView.setAdapter(yaoyueAdapter);
    }

    @Override
    public void initData() {
        belongPlateView = rootView.findViewById(R.id.belongPlateView);
        moneyFlowsView = rootView.findViewById(R.id.moneyFlowsView);
        dishLabel = rootView.findViewById(R.id.tv_dish_label);
        gridView = rootView.findViewById(R.id.gridView);
        yaoyueGridView = rootView.findViewById(R.id.yaoyue_gridview);
        statusView = rootView.findViewById(R.id.tv_status);
    }

    /**
     * Ignores events that carry no stock. Otherwise the stored stock refreshes the grid and, for
     * types 4 and 11, the money-flow view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(Hq10Event event) {
        if (event == null || event.stockInfo == null)
            return;
        currentStock = event.stockInfo;
        L.i(TAG, "stock dish----------------hq10");
        updateDishValues(currentStock);

        if (stockType == 4 || stockType == 11) {
            if (moneyFlowsView != null)
                moneyFlowsView.bindStockInfo(event.stockInfo);
        }
    }
}
