/*
 * Shows a list of pledged quote fields built from configuration. At construction it inflates the
 * list, binds name and value rows, and loads both the row set from the pledged ini file and the
 * holiday list through HqPledgedUtils. loadStock prepares a HqPledgedBean for a code. updateData
 * then has HqPledgedUtils compute values into the row list from a StockInfo and that bean before
 * the list is redrawn. Call loadStock before updateData, or the default empty bean is used.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.seldato.skin.manager.util.L;

import com.dalsarix.adapter.Adapter;
import com.dalsarix.adapter.AdapterHelper;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.HqPledgedBean;
import com.sellalia.common.bean.HqPledgedItemBean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.hq.R;
import com.sellalia.utils.HqPledgedUtils;
import com.sellalia.utils.MIniFile;

import java.util.ArrayList;
import java.util.List;

public class HqPledgedView extends LinearLayout {
    private final static String TAG = HqPledgedView.class.getSimpleName();

    ListView listView;

    private Adapter<HqPledgedItemBean> adapter;
    private Context context;
    private QlMobileApp app;

    private List<HqPledgedItemBean> pledgedItems;
    private HqPledgedBean pledgedBean;
    private List<String> holidays;
    private String currentCode;
    private MIniFile iniFile;

    public HqPledgedView(Context context) {
        this(context, null);
    }

    /**
     * Order matters: initView must find listView before initAdapter attaches to it, and initData
     * needs the adapter to show the configured rows.
     */
    public HqPledgedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.app = QlMobileApp.getInstance();
        initView();
        initAdapter();
        initData();
    }

    private void initAdapter() {
        adapter = new Adapter<HqPledgedItemBean>(context, new int[]{
                R.layout.ql_item_hq_pledged}) {

            @Override
            protected void convert(AdapterHelper helper, HqPledgedItemBean item) {
                helper.setText(R.id.tv_text, item.name);
                helper.setText(R.id.tv_value, item.value);
                // Rows of type 6 show the divider line; other rows keep its space but hide it.
                helper.findView(R.id.divider_line).setVisibility(item.type == 6 ? VISIBLE : INVISIBLE);
            }
        };
        listView.setAdapter(adapter);
    }

    private void initData() {
        pledgedItems = new ArrayList<>();
        holidays = new ArrayList<>();
        pledgedBean = new HqPledgedBean();
        // loadStock does nothing while this ini file is null.
        iniFile = app.getPledgedIniFile();
        // Replaces the empty list created above; the returned list is the one updateData fills
        // later.
        pledgedItems = HqPledgedUtils.getPledgedDishConfig(iniFile);
        adapter.replaceAll(pledgedItems);

        holidays = HqPledgedUtils.getHolidayConfig();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.ql_view_hq_pledged, this, true);
        listView = (ListView) findViewById(R.id.listview);
        setOrientation(VERTICAL);
    }

     public void loadStock(String currentCode) {
         if (iniFile == null || TextUtils.isEmpty(currentCode)) {
             return;
         }
         // Repeating the current code does nothing, so the bean and its dates are built once per
         // code.
         if (TextUtils.equals(currentCode, this.currentCode)) {
             return;
         }
         L.logInfo(TAG, "initStockInfo------zqdm：" + currentCode);

         // The bean comes from the common config file, not the pledged ini file; initPledgedDate
         // then applies the holidays loaded in initData.
         pledgedBean = HqPledgedUtils.getPledgedBean(QlMobileApp.getInstance().getCommonConfigFile(), currentCode);
         HqPledgedUtils.initPledgedDate(pledgedBean, holidays);
         // Recorded only after the bean is ready; an early return leaves the previous code and
         // bean in place.
         this.currentCode = currentCode;
     }

    public void updateData(StockInfo stockInfo) {
        L.logInfo(TAG, "updateDatas-->info.zqdm:" + (stockInfo == null ? "null" : stockInfo.zqdm));
        // pledgedItems is handed to the calculation together with the stock and the current bean,
        // and the same list is then given to the adapter; a null stockInfo is passed on as it is.
        HqPledgedUtils.calculatePledgedData(pledgedItems, stockInfo, pledgedBean);
        adapter.replaceAll(pledgedItems);
    }
}
