/*
 * Shows one trading list inside a sub tab, either the stock holdings or one of the order lists,
 * chosen by the "sub_child_type" argument. On resume it sends a query through app.mTradegpNet with
 * mainHandler as the reply handler. EventBus replies that pass onEvent's filter are repacked as a
 * Message and handled by dispatchMessage, which decodes MDBF records into rows for a QuickAdapter
 * on the shared ListView. Tapping a holding loads that stock into the shared SubjectFragment and
 * highlights the row. In the type 7 list, orders can be cancelled all at once or by checkbox
 * selection, and the list is queried again after each cancel reply.
 */
package com.sellalia.stock.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockPos;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.netty.common.ThreadPoolManager;
import com.sellalia.hstrade.R;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.main.fragment.MenuRightFragment;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class SubPositionFragment extends BaseFragment {

    private static final String TAG = SubPositionFragment.class.getSimpleName();
    /**
     * Record column for each holding field, indexed by display slot. dispatchMessage reads slots 0
     * through 7, so the config must yield at least eight entries before a holdings reply arrives.
     */
    private int[] columnIndexes;
    private String selectedHyName;
    /**
     * Static, so every instance shares whichever SubjectFragment was passed to the latest
     * newInstance call.
     */
    private static SubjectFragment subjectFragment;

    private MIniFile tradeCfg;
    private LinearLayout groupLayout;
    private ListView listView;
    private LinearLayout subGdGroupLayout;
    private LinearLayout subDlGroupLayout;
    /**
     * Selects the list: 100 is holdings, and 3, 5 and 7 are order lists sent as the query type. It
     * stays 0 until getLayoutId reads it from the arguments.
     */
    private int childType;
    private Button confirmCancelButton;
    /**
     * Orders ticked in checkbox mode. It is created on the first tick and emptied after the
     * confirm button sends their cancels.
     */
    private List<OrderQueryInfo> pendingCancelList;
    private QuickAdapter<PositionInfo> positionAdapter;
    private final List<PositionInfo> positionList = new ArrayList<>();
    private final List<OrderQueryInfo> orderList = new ArrayList<>();
    private QuickAdapter<OrderQueryInfo> orderAdapter;
    /**
     * Index in positionList of the highlighted row, or -1 when none. It is recomputed on every
     * rebuild of the list.
     */
    private int selectedPosition = -1;
    /**
     * Security code of the highlighted holding. It is kept across rebuilds, so the same stock
     * stays highlighted after a refresh reorders the rows.
     */
    private String selectedCode = "";

    // Reads the column indexes of the stock position list from the trade config
    private int[] readColumnConfig() {
        // The config is fetched lazily, once per instance.
        if (tradeCfg == null) {
            tradeCfg = QlMobileApp.getInstance().getTradeCfg();
        }
        // Falls back to 8 columns when the section has no "cn" entry. That is exactly the minimum
        // dispatchMessage needs.
        int count = tradeCfg.ReadInt("tra_股票持仓列表", "cn", 8);
        int[] configArray = new int[count];
        int columnIndex;
        for (columnIndex = 0; columnIndex < count; columnIndex++) {
            String key = "c" + (columnIndex + 1);
            // Each "cN" entry is a comma-separated spec. STD.getValue picks one field of it
            // (selector 3), and STD.getValueInt turns one colon-separated part of that field
            // (selector 1) into the record column number.
            String columnValue = STD.getValue(tradeCfg.ReadString("tra_股票持仓列表", key, ""), 3, ',');
            int columnIndexValue = STD.getValueInt(columnValue, 1, ':');
            configArray[columnIndex] = columnIndexValue;
        }
        return configArray;
    }

    /**
     * Requests the full holdings list for the current account. The reply comes back as a [100,10]
     * message and is decoded by dispatchMessage.
     */
    private void queryPositions() {
        try {
            L.i(TAG, "[146,10] 查询股票持仓");
            StockPos stockPos = new StockPos();
            stockPos.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
            stockPos.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
            // Asks for records from the first one onward.
            stockPos.start = 0;
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.sendPosition(stockPos);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Replaces the holdings rows with the given positions and rebuilds the adapter. A null or
     * empty list returns early, so the previous rows stay on screen.
     */
    public void showPositions(List<StockPosition> positions) {
        if (positions == null || positions.isEmpty()) {
            return;
        }
        positionList.clear();
        selectedPosition = -1;
        for (StockPosition position : positions) {
            PositionInfo positionInfo = new PositionInfo();
            positionInfo.cjsz = position.Name;
            positionInfo.hyName = position.cjsz;
            positionInfo.totalloss = position.totalloss;
            positionInfo.totallbl = position.totallbl;
            positionInfo.HaveNum = position.HaveNum;
            positionInfo.Balance = position.Kyye;
            positionInfo.xj = position.Zxj;
            positionInfo.CBJ = position.Cbj;
            positionInfo.hydm = position.Zqdm;
            positionInfo.tradeMarket = position.Scdm;
            // If the remembered code appears again, its new index becomes selectedPosition. For
            // example, with selectedCode "600000" at the third position, selectedPosition becomes
            // 2.
            if (!TextUtils.isEmpty(selectedCode) && TextUtils.equals(positionInfo.hydm, selectedCode)) {
                selectedPosition = positionList.size();
            }
            positionList.add(positionInfo);
        }
        // A new adapter is created on every refresh. Each row gets its own click listener bound to
        // its position.
        positionAdapter = new QuickAdapter<PositionInfo>(getActivity(), R.layout.ql_item_listview_sub_position,
                positionList) {
            @Override
            public void convert(BaseAdapterHelper helper, PositionInfo positionInfo) {
                helper.setText(R.id.tv_name, positionInfo.cjsz);
                helper.setText(R.id.tv_name1, positionInfo.hyName);
                helper.setText(R.id.tv_type, positionInfo.totalloss);
                helper.setText(R.id.tv_type1, positionInfo.totallbl);
                helper.setText(R.id.tv_use, "" + positionInfo.HaveNum);
                helper.setText(R.id.tv_use1, "" + positionInfo.Balance);
                helper.setText(R.id.tv_fdyk, positionInfo.CBJ);
                helper.setText(R.id.tv_fdyk1, positionInfo.xj);
                helper.getView(R.id.ll_group).setBackgroundColor(positionInfo.isSelected ? getResources().getColor(R.color.ql_positions_item_selected_color) : getResources().getColor(R.color.ql_page_bg));
                helper.getView(R.id.ll_group).setOnClickListener(new ItemPotionClickListener(helper.getPosition()));
            }
        };
        listView.setAdapter(positionAdapter);
        // Marks the remembered code's row as selected now that the new rows exist.
        highlightSelected(selectedCode);
    }

    /**
     * 高亮显示选中的行
     */
    public void highlightSelected(String code) {
        // Sets isSelected on each row by comparing its hydm with code, then refreshes the adapter.
        // An empty code only records the value and leaves the flags untouched.
        selectedCode = code;
        if (!TextUtils.isEmpty(code) && !positionList.isEmpty()) {
            for (PositionInfo positionInfo : positionList) {
                positionInfo.isSelected = TextUtils.equals(positionInfo.hydm, code);
            }
        }
        // positionList is only filled by showPositions, which also creates positionAdapter, so the
        // adapter is non-null whenever this branch runs.
        if (!positionList.isEmpty()) {
            positionAdapter.replaceData(positionList);
        }
    }

    /**
     * Runs on the main thread. It filters EventBus replies and forwards the rest to
     * dispatchMessage.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        if (event == null) return;
        int type = event.getType();
        int mainId = event.getResult();
        int subId = event.getArg2();
        Object object = event.getObj();
        // In the rebuilt Message, what is the event result, arg1 is the event's arg2 and arg2 is
        // the event's arg1. dispatchMessage checks msg.arg2 against 146 for this reason.
        Message msg = new Message();
        msg.arg1 = subId;
        msg.arg2 = event.getArg1();
        msg.obj = object;
        msg.what = mainId;
        L.i(TAG, "onEvent--->type:" + type + "--->[" + mainId + "," + subId + "]");
        // Type 0 events pass only with arg1 145, and type 1 events only with arg1 146. Every other
        // event is dropped here.
        switch (type) {
            case 0:
                if (event.getArg1() == 145) dispatchMessage(msg);
                break;
            case 1:
                if (event.getArg1() == 146) dispatchMessage(msg);
                break;
        }
    }

    /**
     * Each time a visible tab resumes, it re-queries so the list is current. Holdings use
     * queryPositions, and every other childType is sent as the query type.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            if (childType == 100) {
                queryPositions();
            } else {
                queryPositionsByType(childType);
            }
        }
    }

    /**
     * childType is only assigned here. The branches in initData, onResume, showOrders and
     * dispatchMessage all depend on this method having read the argument.
     */
    @Override
    public int getLayoutId() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            childType = bundle.getInt("sub_child_type");
        }
        if (childType == 7) {
            // Type 7 gets a layout that also holds the cancel-all and batch-cancel buttons.
            return R.layout.ql_fragment_sub_chedan;
        }
        return R.layout.ql_fragment_sub_position;
    }

    @SuppressLint("NewApi")
    @Override
    public void initView() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.getString("hyname", "");
            bundle.getString("HYDM", "");
            bundle.getString("MMLB", "");
        }

    }

    @Override
    public void initData() {
        listView = rootView.findViewById(R.id.lv_sub_grid);
        groupLayout = rootView.findViewById(R.id.ll_group);
        subGdGroupLayout = rootView.findViewById(R.id.ll_sub_gd_group);
        subDlGroupLayout = rootView.findViewById(R.id.ll_sub_dl_group);
        // Each list type shows only its own header group and hides the other two.
        if (childType == 100) {
            groupLayout.setVisibility(View.VISIBLE);
            subGdGroupLayout.setVisibility(View.GONE);
            subDlGroupLayout.setVisibility(View.GONE);
        } else if (childType == 7 || childType == 5) {
            subGdGroupLayout.setVisibility(View.VISIBLE);
            groupLayout.setVisibility(View.GONE);
            subDlGroupLayout.setVisibility(View.GONE);
            // These buttons exist only in the type 7 layout, so they are looked up only for that
            // type.
            if (childType == 7) {
                Button allCancelButton = rootView.findViewById(R.id.btn_all_chedan);
                confirmCancelButton = rootView.findViewById(R.id.btn_confirm_chedan);
                allCancelButton.setOnClickListener(clickListener);
                confirmCancelButton.setOnClickListener(clickListener);
            }
        } else if (childType == 3) {
            subDlGroupLayout.setVisibility(View.VISIBLE);
            subGdGroupLayout.setVisibility(View.GONE);
            groupLayout.setVisibility(View.GONE);
        }
        // Column indexes are read once and kept across view recreation.
        if (columnIndexes == null) {
            columnIndexes = readColumnConfig();
        }
    }

    /**
     * Asks for the order list of the given type (3, 5 or 7). The reply arrives with the same
     * number as its sub id and is routed to showOrders.
     */
    private void queryPositionsByType(int type) {
        StockPosition stockPosition = new StockPosition();
        stockPosition.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        stockPosition.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        if (app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.sendStockPosition(stockPosition, type);
        }
    }

    /**
     * Wraps the bundle as the fragment's arguments. The bundle must carry "sub_child_type" for
     * getLayoutId to choose the list type.
     */
    public static SubPositionFragment newInstance(SubjectFragment fragment, Bundle bundle, int position) {
        SubPositionFragment f = new SubPositionFragment();
        f.setArguments(bundle);
        subjectFragment = fragment;
        return f;
    }

    /**
     * Decodes every MDBF record into an OrderQueryInfo using fixed record column numbers. It then
     * builds the row layout matching childType: 3, 5 or 7.
     */
    public void showOrders(MDBF mdbf) {
        // The list is emptied first, so a missing activity or a null record set still leaves no
        // stale orders for the cancel-all action.
        orderList.clear();
        if (getActivity() == null) return;
        if (mdbf == null) {
            return;
        }
        int count = mdbf.getRecordCount();
        for (int i = 0; i < count; i++) {
            mdbf.seek(i);
            OrderQueryInfo orderQueryInfo = new OrderQueryInfo();
            orderQueryInfo.hyName = mdbf.getString(26);
            orderQueryInfo.kp = mdbf.getString(33);
            orderQueryInfo.wtPrice = mdbf.getString(39);
            orderQueryInfo.wtNum = mdbf.getString(38);
            orderQueryInfo.wtTime = mdbf.getString(36);
            orderQueryInfo.ycd = mdbf.getString(46);
            orderQueryInfo.ycj = mdbf.getString(43);
            orderQueryInfo.status = mdbf.getString(42);
            orderQueryInfo.cjDate = mdbf.getString(69);
            orderQueryInfo.cjTime = mdbf.getString(25);
            orderQueryInfo.cjPrice = mdbf.getString(23);
            orderQueryInfo.cjje = mdbf.getString(24);
            orderQueryInfo.wtrq = mdbf.getString(35);
            orderQueryInfo.wtztname = mdbf.getString(41);
            orderQueryInfo.cjNum = mdbf.getString(22);
            orderQueryInfo.mmmc = mdbf.getString(21);
            orderQueryInfo.gdzh = mdbf.getString(5);
            orderQueryInfo.market = mdbf.getInt(7);
            orderQueryInfo.wtbh = mdbf.getString(10);

            orderQueryInfo.zqdm = mdbf.getString(8);
            orderQueryInfo.zqlbName = mdbf.getString(9);
            // Both wtrq and wtDate come from column 35. cancelOrder sends wtrq.
            orderQueryInfo.wtDate = mdbf.getString(35);
            orderList.add(orderQueryInfo);
        }

        // Any childType other than 3, 5 or 7 fills orderList but sets no adapter.
        switch (childType) {
            case 3:
                orderAdapter = new QuickAdapter<OrderQueryInfo>(getActivity(), R.layout.ql_item_listview_sub_position_deal_cc,
                        orderList) {
                    @Override
                    public void convert(BaseAdapterHelper helper, OrderQueryInfo orderQueryInfo) {
                        helper.setText(R.id.tv_dl_name, orderQueryInfo.zqlbName);
                        helper.setText(R.id.tv_dl_name1, orderQueryInfo.cjTime);
                        helper.setText(R.id.tv_dl_type, orderQueryInfo.cjPrice);
                        helper.setText(R.id.tv_dl_type1, "");
                        helper.setText(R.id.tv_dl_use, orderQueryInfo.cjNum);
                        helper.setText(R.id.tv_dl_use1, "");
                        helper.setText(R.id.tv_dl_fdyk, orderQueryInfo.mmmc);
                        helper.setText(R.id.tv_dl_fdyk1, orderQueryInfo.cjje);
                    }
                };
                listView.setAdapter(orderAdapter);
                break;
            case 5:
                orderAdapter = new QuickAdapter<OrderQueryInfo>(getActivity(), R.layout.ql_item_listview_sub_position_wutuo,
                        orderList) {
                    @Override
                    public void convert(BaseAdapterHelper helper, OrderQueryInfo orderQueryInfo) {
                        helper.setText(R.id.tv_gd_name, orderQueryInfo.zqlbName);
                        helper.setText(R.id.tv_gd_name1, orderQueryInfo.wtTime);
                        helper.setText(R.id.tv_gd_type, orderQueryInfo.wtPrice);
                        helper.setText(R.id.tv_gd_type1, "");
                        helper.setText(R.id.tv_gd_use, orderQueryInfo.wtNum);
                        helper.setText(R.id.tv_gd_use1, orderQueryInfo.cjNum);
                        helper.setText(R.id.tv_gd_fdyk, orderQueryInfo.mmmc);
                        helper.setText(R.id.tv_gd_fdyk1, orderQueryInfo.wtztname);
                    }
                };
                listView.setAdapter(orderAdapter);
                break;
            case 7:
                orderAdapter = new QuickAdapter<OrderQueryInfo>(getActivity(), R.layout.ql_item_listview_sub_position_chedan,
                        orderList) {
                    @Override
                    public void convert(BaseAdapterHelper helper, OrderQueryInfo orderQueryInfo) {
                        helper.setText(R.id.tv_gd_name, orderQueryInfo.zqlbName);
                        helper.setText(R.id.tv_gd_name1, orderQueryInfo.wtTime);
                        helper.setText(R.id.tv_gd_type, orderQueryInfo.wtPrice);
                        helper.setText(R.id.tv_gd_type1, "");
                        helper.setText(R.id.tv_gd_use, orderQueryInfo.wtNum);
                        helper.setText(R.id.tv_gd_use1, orderQueryInfo.cjNum);
                        helper.setText(R.id.tv_gd_fdyk, orderQueryInfo.mmmc);
                        helper.setText(R.id.tv_gd_fdyk1, orderQueryInfo.wtztname);
                        // The checkbox reads its state from the row data, not the recycled view,
                        // so ticks survive scrolling and each notifyDataSetChanged call.
                        CheckBox checkBox = (CheckBox) helper.getView(R.id.checkbox);
                        checkBox.setChecked(orderQueryInfo.isCheckBox);
                        checkBox.setVisibility(orderQueryInfo.isShowBtn ? View.VISIBLE : View.GONE);
                        checkBox.setOnClickListener(new ItemClickListener(helper.getPosition(), orderQueryInfo));
                    }
                };
                listView.setAdapter(orderAdapter);
                break;
        }
    }

    /**
     * Only result 100 is handled. Sub id 10 carries holdings, 3, 5 and 7 carry order lists, and 28
     * acknowledges a cancel.
     */
    @Override
    public void dispatchMessage(Message msg) {
        L.e(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                switch (msg.arg1) {
                    case 10:
                        // Replies that are not MDBF record sets, or that arrive with no attached
                        // activity, are ignored.
                        if (msg.obj instanceof MDBF) {
                            MDBF mdbf = (MDBF) msg.obj;
                            if (getActivity() == null) return;
                            int count = mdbf.getRecordCount();
                            List<StockPosition> stockPositions = new ArrayList<>();
                            for (int i = 0; i < count; i++) {
                                StockPosition position = new StockPosition();
                                mdbf.seek(i);
                                position.Account = mdbf.getString(1);
                                // Fields read through columnIndexes follow the config. Account,
                                // Ccjj, Scdm and Zqdm use fixed columns.
                                position.Name = mdbf.getString(columnIndexes[0]);
                                position.HaveNum = mdbf.getInt(columnIndexes[4]);
                                position.Zxj = mdbf.getString(columnIndexes[7]);
                                position.Ccjj = mdbf.getString(23);
                                position.Scdm = mdbf.getInt(7);
                                position.Zqdm = mdbf.getString(8);
                                position.cjsz = mdbf.getString(columnIndexes[1]);
                                position.totalloss = mdbf.getString(columnIndexes[2]);
                                position.totallbl = mdbf.getString(columnIndexes[3]);
                                position.Cbj = mdbf.getString(columnIndexes[6]);
                                position.Kyye = mdbf.getInt(columnIndexes[5]);
                                stockPositions.add(position);
                            }
                            // app.lstStock is replaced even by an empty result, while the screen
                            // keeps its previous rows in that case. Every instance hears the
                            // reply; only the 持仓 list (type 100) shows it.
                            app.lstStock = stockPositions;
                            if (childType == 100 && app.lstStock.size() > 0) {
                                showPositions(app.lstStock);
                            }
                        }
                        break;
                    case 7:
                    case 5:
                    case 3:
                        // Every instance hears the reply; only the tab of that list shows it.
                        if (msg.arg2 == 146 && msg.arg1 == childType && msg.obj instanceof MDBF) {
                            showOrders((MDBF) msg.obj);
                        }
                        break;
                    // A cancel reply shows a toast. A pool thread then sleeps one second and
                    // requests the type 7 list again, so the UI thread is never blocked during the
                    // wait.
                    case 28:
                        if (msg.arg1 == 28 && msg.arg2 == 146) {
                            if (msg.obj instanceof MDBF) {
                                MDBF rev = (MDBF) msg.obj;
                            }
                            Toast.makeText(context, "撤单委托请求已提交", Toast.LENGTH_LONG).show();
                            ThreadPoolManager.getInstance().execute(() -> {
                                SystemClock.sleep(1000);
                                queryPositionsByType(7);
                            });
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Row click handler for holdings. It updates the right menu's watch-list state, loads the
     * stock into SubjectFragment and moves the highlight.
     */
    private class ItemPotionClickListener implements View.OnClickListener {
        private final int position;

        public ItemPotionClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            // Clicking the highlighted row again does nothing. Without this return, the row would
            // be marked selected and then immediately unmarked as the old selection below.
            if (selectedPosition == position) {
                return;
            }

            final PositionInfo curinfo = positionList.get(position);
            // When the watch list is empty, the click returns before anything is loaded or
            // highlighted.
            if (curinfo == null || app.mZxStockInfos.isEmpty()) {
                return;
            }
            boolean isAdd = false;
            // isAdd becomes true when the clicked code is already in the watch list. For example,
            // hydm "000001" with a matching zqdm gives true.
            for (ZxStockInfo stock : app.mZxStockInfos) {
                if (TextUtils.equals(stock.zqdm, curinfo.hydm)) {
                    isAdd = true;
                    break;
                }
            }

            if (getActivity() instanceof SubMainActivity) {
                SubMainActivity mainActivity = (SubMainActivity) getActivity();
                if (mainActivity != null) {
                    MenuRightFragment rightMenuFragment = mainActivity.rightMenuFragment;
                    if (rightMenuFragment != null) {
                        rightMenuFragment.updateAddZxItem(isAdd);
                    }
                }
            }

            L.e("curinfo:", curinfo.hydm + "," + curinfo.tradeMarket);
            subjectFragment.shouldReload = false;
            // The market code is narrowed to a byte. Values outside -128..127 would wrap.
            byte scdm = (byte) curinfo.tradeMarket;
            subjectFragment.loadStock(curinfo.hydm, scdm);
            subjectFragment.clearQuantity();
            // The new row is flagged before the old one is cleared. The early return above
            // guarantees the two rows differ.
            curinfo.isSelected = true;
            selectedHyName = curinfo.hyName;
            selectedCode = curinfo.hydm;
            if (selectedPosition != -1) {
                positionList.get(selectedPosition).isSelected = false;
            }
            selectedPosition = position;
            positionAdapter.replaceData(positionList);
            subjectFragment.forceRefresh = false;
        }
    }

    /**
     * Handles the two type 7 buttons. The confirm button's own label is the batch mode state: one
     * label means normal view, the other means checkbox mode.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_all_chedan) {

                initBase();

            } else if (id == R.id.btn_confirm_chedan) {
                // The adapter only exists after a type 7 reply has been shown, so a click before
                // that does nothing.
                String text = confirmCancelButton.getText().toString();
                if (orderAdapter == null) {
                    return;
                }
                List<OrderQueryInfo> data = orderAdapter.getData();
                // Entering checkbox mode shows a cleared checkbox on every order row and switches
                // the label.
                if ("批量撤单".equals(text)) {
                    if (data.size() > 0) {
                        for (OrderQueryInfo queryInfo : data) {
                            queryInfo.isShowBtn = true;
                            queryInfo.isCheckBox = false;
                        }
                    }
                    orderAdapter.notifyDataSetChanged();
                    confirmCancelButton.setText("确定撤单");
                } else if ("确定撤单".equals(text)) {
                    if (data.size() > 0) {
                        for (OrderQueryInfo queryInfo : data) {
                            // Leaving checkbox mode hides the checkboxes again.
                            queryInfo.isShowBtn = false;
                            queryInfo.isCheckBox = false;
                        }
                    }
                    orderAdapter.notifyDataSetChanged();
                    confirmCancelButton.setText("批量撤单");

                    // Every ticked order gets its own cancel request, and then the selection is
                    // emptied.
                    if (pendingCancelList != null) {
                        for (OrderQueryInfo queryInfo : pendingCancelList) {
                            cancelOrder(queryInfo);
                        }
                        pendingCancelList.clear();
                    }
                }
            }
        }
    };

    /**
     * Cancel-all path. An empty list only shows a message, and otherwise a confirmation dialog is
     * shown first.
     */
    public void initBase() {
        if (orderList.isEmpty()) {
            showMessageDialog("无单可撤!");
            return;
        }

        showDialog("提示", "您确定撤销所有?", false);
        dialogUtils.setonClick(new IClickCallBack() {
            @Override
            public void onClickOk() {
                // On confirm, each order in orderList is sent as a separate cancel request. Each
                // reply is a [100,28] message handled in dispatchMessage.
                for (OrderQueryInfo order : orderList) {
                    cancelOrder(order);
                }
                showMessageDialog("全部撤单已发送!");
            }

            @Override
            public void onClickCancel() {
                dialogUtils.dismiss();
            }
        });

    }

    /**
     * Builds a cancel request from the account credentials and the order's gdzh, market, wtbh and
     * wtrq. Null orders are skipped.
     */
    private void cancelOrder(OrderQueryInfo order) {
        if (order == null) return;
        //撤单
        L.i(TAG, "[146,10] 查询股票持仓");
        OrderBean orderBean = new OrderBean();
        orderBean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        orderBean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        orderBean.gdzh = order.gdzh;
        orderBean.market = order.market;
        orderBean.wtbh = order.wtbh;
        orderBean.wtrq = order.wtrq;
        // The trade password is left out of the log
        String tradePwd = orderBean.tradePwd;
        orderBean.tradePwd = null;
        L.i(TAG, "下单bean：" + new Gson().toJson(orderBean));
        orderBean.tradePwd = tradePwd;
        // The reply handler is set just before sending, so the cancel reply reaches this
        // fragment's mainHandler.
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            //发送委托
            app.mTradegpNet.sendOrderDefault(orderBean);
        }
    }

    /**
     * Checkbox click handler for one order row in batch mode. The position argument is not stored.
     */
    private class ItemClickListener implements View.OnClickListener {
        private final OrderQueryInfo info;

        public ItemClickListener(int position, OrderQueryInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            if (pendingCancelList == null) {
                pendingCancelList = new ArrayList<>();
            }
            CheckBox checkBox = (CheckBox) v;
            // The checkbox has already toggled when onClick runs. Its new state decides whether
            // the order joins or leaves the pending list.
            if (checkBox.isChecked()) {
                pendingCancelList.add(info);
            } else {
                pendingCancelList.remove(info);
            }
            // The tick is mirrored into the row data, so a rebind shows the same state.
            info.isCheckBox = checkBox.isChecked();
            orderAdapter.notifyDataSetChanged();
        }
    }
}
