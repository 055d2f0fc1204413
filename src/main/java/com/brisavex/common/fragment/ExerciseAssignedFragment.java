/*
 * Lists exercise-assigned records received over the options trade connection. initView first
 * builds columns from the trade config section via initColumns, then sends trade request 50
 * through initBase. A reply with what 100, arg1 50 and arg2 16 carrying MDBFNew goes to
 * fillOrders. fillOrders copies each record into an OrderQueryInfo and replaces the adapter data.
 * bindItem then renders each row's cells in columnIndexes order, so columns must be set up before
 * the first reply is parsed.
 */
package com.brisavex.common.fragment;

import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.base.BaseOrderQueryFragment;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.options.R;
import com.sellalia.utils.L;
import com.sellalia.utils.STD;

public class ExerciseAssignedFragment extends BaseOrderQueryFragment {

    private static final String TAG = ExerciseAssignedFragment.class.getSimpleName();
    /**
     * Field id of the first configured column, shown in the fixed name column rather than among
     * the scrolling cells.
     */
    private int nameFieldId;

    /**
     * 自定义列
     */
    private void initColumns() {
        iniFile = app.getTradeCfg();
        // cn gives the column count; a missing key gives 0, which builds no columns. Entries are
        // numbered from c1, hence i + 1.
        int totalColumn = iniFile.ReadInt("opt_行权被指派", "cn", 0);
        for (int i = 0; i < totalColumn; i++) {
            String ss = iniFile.ReadString("opt_行权被指派", "c" + (i + 1), "");
            String columnName = STD.getValue(ss, 1, ',');
            // The key is item 1 of the ':' split of item 3 of the comma-separated entry; the
            // header text is item 1 of the comma split.
            int columnKey = STD.getValueInt(STD.getValue(ss, 3, ','), 1, ':');
            L.i(TAG, "filedKey:" + columnKey);
            // The first entry only fills the fixed header and nameFieldId; it is never added to
            // columnIndexes, so it does not appear among the scrolling cells.
            if (i == 0) {
                nameFieldId = columnKey;
                headerText.setText(columnName);
            } else {
                TextView textView = new TextView(context);
                textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, LinearLayout.LayoutParams.MATCH_PARENT));
                textView.setGravity(Gravity.CENTER);
                textView.setText(columnName);
                textView.setTextColor(getResources().getColor(R.color.text_gray));
                textView.setTextSize(14);
                headerGroup.addView(textView);
                columnIndexes.add(columnKey);
            }

        }
    }

    /**
     * Sends trade request 50 with the account id and password from app.qqAccountInfo. It runs at
     * initView and each time the fragment becomes visible.
     */
    public void initBase() {
        TradeBaseBean tradeBaseBean = new TradeBaseBean();
        tradeBaseBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        tradeBaseBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendTradeBase50(tradeBaseBean);
        }
    }

    @Override
    public void dispatchMessage(Message message) {
        super.dispatchMessage(message);
        L.i(TAG, "what:" + message.what + " arg1:" + message.arg1);
        // The list is shown on any message, before the reply type is checked.
        listView.setVisibility(View.VISIBLE);
        switch (message.what) {
            case 100:
                // Only this exact reply fills the list. A what 100 with other args leaves the
                // loading state as is; any other what ends loading and shows empty only if no rows
                // exist yet.
                if (message.arg1 == 50 && message.arg2 == 16) {
                    if (message.obj instanceof MDBFNew) {
                        MDBFNew oHelper = (MDBFNew) message.obj;
                        fillOrders(oHelper);
                    }
                }
                break;
            default:
                setLoadingState(false, queryInfos.isEmpty());
                break;
        }

    }

    @Override
    public void bindItem(BaseAdapterHelper helper, OrderQueryInfo item) {
        LinearLayout groupLayout = helper.getView(R.id.ll_group);
        // Clears cells from any earlier bind of this row so each bind holds exactly
        // columnIndexes.size() cells.
        groupLayout.removeAllViews();
        LinkageHScrollView lhsv = helper.getView(R.id.lhsv);
        addScrollView(lhsv);
        int size = columnIndexes.size();
        for (int i = 0; i < size; i++) {
            TextView textView = new TextView(context);
            textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, LinearLayout.LayoutParams.WRAP_CONTENT));
            textView.setGravity(Gravity.CENTER);
            int color = context.getResources().getColor(R.color.ql_text_main);
            textView.setTextColor(color);
            // FiledList is keyed by field id and fillOrders fills it from the same columnIndexes,
            // so every lookup here has an entry.
            textView.setText(item.FiledList.get(columnIndexes.get(i)));
            groupLayout.addView(textView);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden)
            initBase();
    }

    @Override
    public void initView() {
        super.initView();
        initColumns();
        initBase();
    }

    private void fillOrders(MDBFNew oHelper) {

        if (getActivity() == null) {
            return; //may activity has been destoried
        }
        // Cleared first so each reply replaces the list instead of appending to it.
        queryInfos.clear();
        for (int i = 0, icount = oHelper.getRecordCount(); i < icount; i++) {

            oHelper.seek(i);

            OrderQueryInfo orderQueryInfo = new OrderQueryInfo();
            orderQueryInfo.hyName = oHelper.getString(nameFieldId).trim();
            // The contract code always comes from field 736, whatever the configured columns are.
            orderQueryInfo.hydm = oHelper.getString(736).trim();

            // Only configured column fields are stored; the name field stays in hyName.
            orderQueryInfo.FiledList.clear();
            for (Integer fieldId : columnIndexes) {
                orderQueryInfo.FiledList.put(fieldId, oHelper.getString(fieldId).trim());
            }
            queryInfos.add(orderQueryInfo);
        }

        adapter.replaceData(queryInfos);

        // An empty result ends loading in the empty state; otherwise loading ends with rows shown.
        if (queryInfos == null || queryInfos.size() == 0) {
            setLoadingState(false, true);
        } else {
            setLoadingState(false, false);
        }
    }
}
