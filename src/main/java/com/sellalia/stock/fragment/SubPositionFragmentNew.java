/*
 * Shows one trading sub-list under the order panel, picked by the "sub_child_type" argument: the
 * stock positions (type 100) or one of the order lists (types 7, 5 and 3). Network replies arrive
 * as EventBus ResponseEvents, which onEvent turns into Messages for dispatchMessage, and
 * dispatchMessage routes them by arg1. Position records are parsed into the positions list and
 * their quotes are subscribed; pushed quotes then recompute price and profit figures. Tapping a
 * position row hands it to the shared OrderStockFragment. Order records fill the orders list, and
 * type 7 adds cancel-all and batch-cancel actions, each followed by a delayed re-query.
 */
package com.sellalia.stock.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockPos;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.netty.common.ThreadPoolManager;
import com.sellalia.hstrade.R;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.STD;
import com.sellalia.utils.WaterMarkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubPositionFragmentNew extends BaseFragment {
    private static final String TAG = SubPositionFragmentNew.class.getSimpleName();
    private ListView listView;
    private LinearLayout groupLayout, gdGroupLayout, dlGroupLayout;
    /**
     * Backing list of the position adapter; it is cleared and refilled in onPositionsLoaded, and
     * its entries are updated in place by updateProfitLoss and the selection code.
     */
    private final List<PositionInfo> positions = new ArrayList<>();
    private final List<OrderQueryInfo> orders = new ArrayList<>();
    /**
     * Orders ticked while batch-cancel mode is on; it is created on the first checkbox click and
     * emptied after the batch is sent.
     */
    private List<OrderQueryInfo> selectedOrders;
    /**
     * Read in getLayoutId and used by initData, the lifecycle hooks and onOrdersLoaded to choose
     * layout, visibility and adapter, so it must be set before those run.
     */
    private int childType;
    private QuickAdapter<PositionInfo> positionAdapter;
    private QuickAdapter<OrderQueryInfo> orderAdapter;
    /**
     * Index into positions of the highlighted row, or -1 when none is highlighted; setSelectedCode
     * and the row click listener keep it in step with each item's isSelected flag.
     */
    private int selectedPosition = -1;
    private String selectedCode = "";//默认选中股票代码
    private String selectedName;//选中股票名称
    private int pageId = 54; // 行情订阅的页面id
    /**
     * Filled once in initData from the trade config; dispatchMessage reads entries 0 through 7, so
     * the configured count must give at least eight.
     */
    private int[] columnIndexes;
    /**
     * Set only through newInstance; setSelectedCode and the row click listener call it without a
     * null check, so the fragment must be created with that factory.
     */
    private OrderStockFragment orderStockFragment;
    /**
     * Found only for childType 7, the only type that wires clickListener; its label also serves as
     * the batch-cancel mode flag.
     */
    private Button confirmButton;
    private MIniFile tradeCfg;

    final AtomicReference<Boolean> cancelableLoading = new AtomicReference<>();


    /**
     * 读取股票持仓列表各列对应的字段索引
     *
     * @return 各列的字段索引
     */
    private int[] loadColumnIndexes() {
        // The config object is fetched lazily and kept in the field, so later reads reuse it.
        if (tradeCfg == null) {
            tradeCfg = QlMobileApp.getInstance().getTradeCfg();
        }
        // The column count comes from the config section, and 8 is used when no count is set.
        int cn = tradeCfg.ReadInt("tra_股票持仓列表", "cn", 8);
        int[] columnIndexes = new int[cn];

        // The counter is bumped while the key is built, so keys run c1..cn while slots 0..cn-1 are
        // filled; with cn = 8, key "c1" fills slot 0 and "c8" fills slot 7.
        for (int i = 0; i < columnIndexes.length; ) {
            String key = "c" + (++i);
            String value = tradeCfg.ReadString("tra_股票持仓列表", key, "");
            // Each entry is reduced in two steps: STD.getValue picks part 3 with a comma
            // separator, then STD.getValueInt takes part 1 of that with a colon separator, giving
            // the record column number.
            String value1 = STD.getValue(value, 3, ',');

            int index = STD.getValueInt(value1, 1, ':');
            columnIndexes[i - 1] = index;
        }

        return columnIndexes;
    }


    /**
     * 根据盈亏值设置字体颜色
     *
     * @param val
     * @return
     */
    private int getProfitColor(String val) {
        // Returns red for any non-empty value without a minus sign and blue otherwise, so "12.50"
        // is red, while "-3.20", an empty string and null are blue.
        return !TextUtils.isEmpty(val) && !val.contains("-") ? getResources().getColor(R.color.text_red) : getResources().getColor(R.color.text_blue);
    }


    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the two cancel-view buttons are wired to this listener, and only when childType
            // is 7.
            int id = v.getId();

            if (id == R.id.btn_all_chedan) {//全撤
                initBase();
            } else if (id == R.id.btn_confirm_chedan) {//批量撤单
                // The button label doubles as the mode: "批量撤单" means checkboxes are hidden, and
                // "确定撤单" means they are shown and waiting for confirmation.
                String btnText = confirmButton.getText().toString();
                // Relies on orderAdapter, which exists only after onOrdersLoaded has built it for
                // the first order reply.
                List<OrderQueryInfo> data = orderAdapter.getData();
                if ("批量撤单".equals(btnText)) {//全部显示checkbox
                    if (data.size() > 0) {
                        for (OrderQueryInfo orderQueryInfo : data) {
                            orderQueryInfo.isShowBtn = true;
                            // Entering the mode clears every tick, so each batch starts with
                            // nothing selected.
                            orderQueryInfo.isCheckBox = false;
                        }
                    }
                    orderAdapter.notifyDataSetChanged();
                    confirmButton.setText("确定撤单");
                } else if ("确定撤单".equals(btnText)) {//确定批量撤单执行
                    if (data.size() > 0) {
                        for (OrderQueryInfo orderQueryInfo : data) {
                            orderQueryInfo.isShowBtn = false;
                            orderQueryInfo.isCheckBox = false;
                        }
                    }
                    orderAdapter.notifyDataSetChanged();
                    confirmButton.setText("批量撤单");
                    // Each ticked order gets its own cancel request; selectedOrders stays null
                    // until a checkbox is clicked, so confirming with no clicks sends nothing.
                    if (selectedOrders != null) {
                        for (OrderQueryInfo orderInfo : selectedOrders) {
                            cancelOrder(orderInfo);
                        }
                        // Emptied after sending so the next batch cannot resend the same orders.
                        selectedOrders.clear();
                    }
                }
            }
        }
    };

    public void initBase() {
        // With nothing loaded, a message is shown and no dialog opens.
        if (orders.size() == 0) {
            showMessageDialog("无单可撤!");
            return;
        }

        showDialog("提示", "您确定撤销所有?", false);
        dialogUtils.setonClick(new IClickCallBack() {
            @Override
            public void onClickCancel() {
                dialogUtils.dismiss();
            }

            @Override
            public void onClickOk() {
                // Sends one cancel request per loaded order, each through cancelOrder; the replies
                // come back to dispatchMessage under arg1 28.
                for (OrderQueryInfo order : orders) {
                    cancelOrder(order);
                }
                //提示
                showMessageDialog("全部撤单已发送!");
            }
        });
    }


    /**
     * 获取股票持仓列表
     */
    public void queryPositions() {
        try {
            // Asks for position records from the first one (start 0); the reply is parsed in
            // dispatchMessage under arg1 10.
            L.i(TAG, "[146,10] 查询股票持仓");
            StockPos stockPos = new StockPos();
            stockPos.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
            stockPos.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
            stockPos.start = 0;
            if (app.mTradegpNet != null) {
                // The trade connection is pointed at mainHandler before each send so the reply
                // reaches this fragment's handling.
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.sendPosition(stockPos);
            }
        } catch (Exception e) {
            // Any exception while building or sending the request, such as a null account chain on
            // app, is only logged, and no query goes out.
            L.e(e.getMessage());
        }
    }


    public void setSelectedCode(String code) {//默认选中一条数据
        // The code is stored even when it does not match, so it is applied again when
        // onPositionsLoaded refreshes the list.
        this.selectedCode = code;
        selectedPosition = -1;
        boolean find = false;
        if (!TextUtils.isEmpty(code) && !positions.isEmpty()) {
            int index = 0;
            // Every item's isSelected is recomputed, so a previous highlight is cleared; if the
            // code appears twice, the last match sets selectedPosition and is the last one passed
            // to orderStockFragment.
            for (PositionInfo info : positions) {
                if (TextUtils.equals(info.hydm, code)) {
                    selectedPosition = index;
                }
                ++index;
                info.isSelected = TextUtils.equals(info.hydm, code);
                if (info.isSelected) {
                    orderStockFragment.setPositionInfo(info);
                    find = true;
                }
            }
        }
        // An empty code, an empty list or a code with no match all clear the panel's position
        // info.
        if (!find) {
            orderStockFragment.setPositionInfo(null);//没有找到选中的一条
        }
        // An empty list leaves the adapter as it is.
        if (!positions.isEmpty()) {//适配器替换数据
            positionAdapter.replaceData(positions);
        }
    }

    /**
     * 获取处理后台发来的消息
     *
     * @param responseEvent
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)//主线程
    public void onEvent(ResponseEvent responseEvent) {
        if (responseEvent == null) {
            return;
        }
        // The event's arg2 becomes message.arg1 and its arg1 becomes message.arg2, so
        // dispatchMessage's arg1 checks test the event's arg2.
        int str_id = responseEvent.getType();
        int what = responseEvent.getResult();
        int functionid = responseEvent.getArg2();
        Object object = responseEvent.getObj();

        Message message = new Message();
        message.arg1 = functionid;
        message.arg2 = responseEvent.getArg1();
        message.obj = object;
        message.what = what;
        L.i(TAG, "onEvent--->type:" + str_id + "--->[" + what + "," + functionid + "]");
        // Only events with arg1 16, or with arg2 36 or 10, are forwarded; an order-list or cancel
        // reply (arg2 7, 5, 3 or 28) therefore reaches dispatchMessage only when its arg1 is 16.
        if (responseEvent.getArg1() == 16 || responseEvent.getArg2() == 36 || responseEvent.getArg2() == 10) {//10为股票持仓返回列表
            dispatchMessage(message);
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        // Becoming visible as the positions view refreshes and subscribes; every other case,
        // including becoming visible as another child type, unsubscribes.
        super.onHiddenChanged(hidden);
        if (!isHidden() && childType == 100) {
            queryPositions();
            registerEventBus();
        } else {
            unregisterEventBus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Events are dropped while paused, so replies that arrive then are not handled.
        unregisterEventBus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the positions view re-queries on resume, yet every type re-registers for events.
        if (!isHidden() && childType == 100) {
            queryPositions();// 查询股票持仓列表
        }
        registerEventBus();
    }


    @Override
    public int getLayoutId() {
        // childType is set here as a side effect, before initData uses it.
        Bundle arguments = getArguments();
        if (arguments != null) {
            childType = arguments.getInt("sub_child_type");    //根据传递的类型来判断当前的页面
        }
        L.i(TAG, "queryChildType: " + childType);
        // Type 7 gets the cancel layout, and every other type shares the positions layout.
        if (childType == 7) {
            return R.layout.ql_fragment_sub_chedan;
        } else {
            return R.layout.ql_fragment_sub_position;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void initView() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String name = bundle.getString("hyname", "");
            String code = bundle.getString("HYDM", "");
            String mmlb = bundle.getString("MMLB", "");
        }
    }

    @Override
    public void initData() {
        // The three group layouts act as column headers; exactly one is shown for types 100, 7/5
        // and 3, and another type leaves them as the layout defines them.
        listView = (ListView) rootView.findViewById(R.id.lv_sub_grid);

        groupLayout = ((LinearLayout) rootView.findViewById(R.id.ll_group));
        gdGroupLayout = ((LinearLayout) rootView.findViewById(R.id.ll_sub_gd_group));
        dlGroupLayout = ((LinearLayout) rootView.findViewById(R.id.ll_sub_dl_group));

        if (childType == 100) {//持仓
            groupLayout.setVisibility(View.VISIBLE);
            gdGroupLayout.setVisibility(View.GONE);
            dlGroupLayout.setVisibility(View.GONE);
        } else if (childType == 7 || childType == 5) {
            gdGroupLayout.setVisibility(View.VISIBLE);
            groupLayout.setVisibility(View.GONE);
            dlGroupLayout.setVisibility(View.GONE);
            if (childType == 7) {
                Button resetButton = (Button) rootView.findViewById(R.id.btn_all_chedan);
                confirmButton = (Button) rootView.findViewById(R.id.btn_confirm_chedan);
                resetButton.setOnClickListener(clickListener);
                confirmButton.setOnClickListener(clickListener);
            }
        } else if (childType == 3) {
            dlGroupLayout.setVisibility(View.VISIBLE);
            gdGroupLayout.setVisibility(View.GONE);
            groupLayout.setVisibility(View.GONE);
        }
        // Loaded only once per fragment instance, even when initData runs again.
        if (columnIndexes == null) {
            columnIndexes = loadColumnIndexes();
        }
        // The position adapter is built and bound for every child type; for order types
        // onOrdersLoaded swaps in its own adapter once the order reply arrives.
        positionAdapter = new QuickAdapter<PositionInfo>(getActivity(), R.layout.ql_item_listview_sub_position, positions) {
            @Override
            public void convert(BaseAdapterHelper helper, PositionInfo item) {
                // fdyk and cjsz are filled in by updateProfitLoss, so before the first quote push
                // fdyk is empty and the row shows in blue.
                if (helper == null || item == null)
                    return;
                //根据盈亏显示颜色
                int profitColor = getProfitColor(item.fdyk);
                //item设置
                helper.setText(R.id.tv_name, item.hyName);
                //持仓市值
                helper.setText(R.id.tv_name1, item.cjsz);
                //浮动盈亏和总盈亏比例
                helper.setText(R.id.tv_type, item.fdyk);
                helper.setText(R.id.tv_type1, item.totallbl);
                // 持仓股数和可用余额
                helper.setText(R.id.tv_use, item.HaveNum + "");
                helper.setText(R.id.tv_use1, item.Balance + "");
                //成本价和现价
                helper.setText(R.id.tv_fdyk, item.CBJ);
                helper.setText(R.id.tv_fdyk1, item.nowPrice);
                // 根据数据 变色
                setTextColorAll(helper, item.isSelected ? Color.WHITE : profitColor);
                //根据是否选中设置背景颜色
                helper.getView(R.id.ll_group).setBackgroundColor(item.isSelected ? getResources().getColor(R.color.ql_page_theme_color) : getResources().getColor(R.color.ql_page_bg));

                // A fresh listener is bound on every bind so it carries the row's current
                // position.
                helper.getView(R.id.ll_group).setOnClickListener(new ItemPotionClickListener(helper.getPosition()));
            }
        };
        //设置适配器
        listView.setAdapter(positionAdapter);
        // The watermark is added only when the config enables it and environmentName equals 1.
        if (app.mConfigInfo.isWaterMarkEnabled() && app.environmentName == 1) { //开启了水印功能时显示水印
            WaterMarkUtil.setWaterMarkView(requireActivity(), R.mipmap.bg_water_mark, (ViewGroup) rootView.findViewById(R.id.fl_main));
        }
    }

    private class ItemPotionClickListener implements View.OnClickListener {

        /**
         * Captured when the row is bound, and used both as the index into positions and to compare
         * with selectedPosition.
         */
        private final int positionIndex;

        public ItemPotionClickListener(int positionIndex) {
            this.positionIndex = positionIndex;
        }

        @Override
        public void onClick(View v) {
            //保证重复点击同一条不触发
            if (selectedPosition == positionIndex) {
                return;
            }
            // Reads the list directly, so the index must still be valid for the current contents
            // of positions.
            PositionInfo curInfo = positions.get(positionIndex);
            if (curInfo == null) {
                return;
            }

            // The right-hand menu is told whether the tapped stock's hydm is already in
            // app.mZxStockInfos, matched by zqdm.
            boolean isInZxZqdm = false;
            if (!app.mZxStockInfos.isEmpty()) {
                for (ZxStockInfo zxInfo : app.mZxStockInfos) {
                    if (TextUtils.equals(zxInfo.zqdm, curInfo.hydm)) {
                        isInZxZqdm = true;
                        break;
                    }
                }
            }
            if (getActivity() instanceof SubMainActivity) {
                SubMainActivity mainActivity = (SubMainActivity) getActivity();
                if (mainActivity != null && mainActivity.rightMenuFragment != null) {
                    mainActivity.rightMenuFragment.updateAddZxItem(isInZxZqdm);
                }
            }
            L.e("curinfo:", curInfo.hydm + "," + curInfo.tradeMarket);
            // The order panel is reset before the new stock is requested, and the position is
            // handed over after the request is made.
            orderStockFragment.isZxStock = false;
            byte tradeMarket = (byte) curInfo.tradeMarket;
            orderStockFragment.resetPanel();
            orderStockFragment.requestStockByCode(curInfo.hydm, tradeMarket);
            orderStockFragment.setPositionInfo(curInfo);
            orderStockFragment.refreshParent();

            //设置
            curInfo.isSelected = true;
            selectedName = curInfo.hyName;
            selectedCode = curInfo.hydm;
            //之前被选中的状态改为未选中
            if (selectedPosition != -1) {
                positions.get(selectedPosition).isSelected = false;
            }
            selectedPosition = positionIndex;//把当前的索引赋值给selectedPosition

            // Invalidating and then replacing the data redraws every row so both highlights
            // update.
            positionAdapter.notifyDataSetInvalidated();
            positionAdapter.replaceData(positions);
            // Cleared last, after the panel has been reset and the new stock requested.
            orderStockFragment.priceInited = false;
        }
    }

    private class ItemClickListener implements View.OnClickListener {
        private final OrderQueryInfo orderInfo;

        public ItemClickListener(int positionIndex, OrderQueryInfo orderQueryInfo) {
            this.orderInfo = orderQueryInfo;
        }

        @Override
        public void onClick(View v) {
            // Created lazily, so the batch list exists only once a checkbox has been clicked.
            if (selectedOrders == null) {
                selectedOrders = new ArrayList<>();
            }
            CheckBox mCheckBox = (CheckBox) v;
            // The checkbox has already toggled when onClick runs, so isChecked gives the new
            // state: ticking adds the order and unticking removes it.
            if (mCheckBox.isChecked()) {
                selectedOrders.add(orderInfo);
            } else {
                selectedOrders.remove(orderInfo);
            }
            //设置
            orderInfo.isCheckBox = mCheckBox.isChecked();
            orderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 发送委托列表查询
     */
    private void queryPositionList(int message_what) {
        // Unlike queryPositions, there is no try/catch here, and message_what is passed on to
        // sendStockPosition.
        StockPosition stockPos = new StockPosition();
        stockPos.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        stockPos.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        if (app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.sendStockPosition(stockPos, message_what);
        }
    }

    /**
     * 处理持仓列表返回结果
     */
    public void onPositionsLoaded(List<StockPosition> positionList) {
        // A null or empty result returns early and leaves the current positions and subscriptions
        // as they were.
        if (positionList == null || positionList.isEmpty()) {
            return;
        }
        List<StockInfo> codes = new ArrayList<>();
        // The list is rebuilt from scratch, so old PositionInfo objects and their isSelected flags
        // are discarded.
        positions.clear();
        for (StockPosition stockPos : positionList) {
            PositionInfo info = new PositionInfo();
            info.cjsz = stockPos.cjsz;
            info.hyName = stockPos.Name;
            info.totalloss = stockPos.totalloss;
            info.totallbl = stockPos.totallbl;

            // fdyk and nowPrice are not set here; they stay empty until updateProfitLoss handles a
            // quote for the code.
            info.HaveNum = stockPos.HaveNum;
            info.Balance = stockPos.Kyye;
            info.xj = stockPos.Zxj;
            info.CBJ = stockPos.Cbj;
            info.hydm = stockPos.Zqdm;
            info.tradeMarket = stockPos.Scdm;
            positions.add(info);

            // Each position also yields a quote request carrying its zqdm and a byte market taken
            // from tradeMarket.
            StockInfo stockInfo = new StockInfo();
            stockInfo.zqdm = info.hydm;
            stockInfo.market = (byte) info.tradeMarket;
            codes.add(stockInfo);
        }
        //订阅持仓股票的行情
        subscribeHq(codes, pageId);
        //设置选中的
        setSelectedCode(selectedCode);

    }


    public static SubPositionFragmentNew newInstance(OrderStockFragment orderStockFragment, Bundle bundle, int orderTye) {

        // The bundle becomes the arguments that getLayoutId and initView read; orderTye is not
        // stored.
        SubPositionFragmentNew fragment = new SubPositionFragmentNew();
        fragment.setArguments(bundle);//设置参数
        fragment.orderStockFragment = orderStockFragment;

        return fragment;
    }

    /**
     * 处理委托列表返回结果
     *
     * @param mdbf
     */
    public void onOrdersLoaded(MDBF mdbf) {
        // Returns without touching the list when the fragment is detached or the record set is
        // null.
        if (getActivity() == null)
            return;
        if (mdbf == null) {
            return;
        }

        // Each reply replaces the whole order list; records are read by seeking to each index,
        // then fetching fixed column numbers.
        orders.clear();
        int maxCount = mdbf.getRecordCount();
        for (int i = 0; i < maxCount; i++) {
            mdbf.seek(i);
            OrderQueryInfo queryInfo = new OrderQueryInfo();
            queryInfo.hyName = mdbf.getString(26);
            queryInfo.kp = mdbf.getString(33);
            queryInfo.wtPrice = mdbf.getString(39);
            queryInfo.wtNum = mdbf.getString(38);
            queryInfo.wtTime = mdbf.getString(36);
            queryInfo.ycd = mdbf.getString(46);
            queryInfo.ycj = mdbf.getString(43);
            queryInfo.status = mdbf.getString(42);

            queryInfo.cjDate = mdbf.getString(69);
            queryInfo.cjTime = mdbf.getString(25);
            queryInfo.cjPrice = mdbf.getString(23);
            queryInfo.cjje = mdbf.getString(24);
            // wtrq and wtDate both come from column 35; cancelOrder sends wtrq.
            queryInfo.wtrq = mdbf.getString(35);
            queryInfo.wtztname = mdbf.getString(41);
            queryInfo.cjNum = mdbf.getString(22);
            queryInfo.mmmc = mdbf.getString(21);
            queryInfo.gdzh = mdbf.getString(5);//股东账号
            queryInfo.market = mdbf.getInt(7);//市场代码
            queryInfo.wtbh = mdbf.getString(10);//委托编号
            queryInfo.zqdm = mdbf.getString(8);//证券代码
            queryInfo.zqlbName = mdbf.getString(9);//证券名称
            queryInfo.wtDate = mdbf.getString(35);

            orders.add(queryInfo);
        }
        //选择的类型
        switch (childType) {
            case 7: {//撤单
                orderAdapter = new QuickAdapter<OrderQueryInfo>(getActivity(), R.layout.ql_item_listview_sub_position_chedan, orders) {
                    @Override
                    public void convert(BaseAdapterHelper helper, OrderQueryInfo item) {
                        //item设置
                        helper.setText(R.id.tv_gd_name, item.zqlbName);
                        helper.setText(R.id.tv_gd_name1, item.wtTime);
                        helper.setText(R.id.tv_gd_type, item.wtPrice);
                        helper.setText(R.id.tv_gd_type1, "");
                        helper.setText(R.id.tv_gd_use, item.wtNum);
                        helper.setText(R.id.tv_gd_use1, item.cjNum);
                        helper.setText(R.id.tv_gd_fdyk, item.mmmc);
                        helper.setText(R.id.tv_gd_fdyk1, item.wtztname);

                        // The checkbox's visibility follows isShowBtn and its tick follows
                        // isCheckBox, both set by clickListener and ItemClickListener.
                        CheckBox ivChecked = (CheckBox) helper.getView(R.id.checkbox);
                        ivChecked.setChecked(item.isCheckBox);
                        ivChecked.setVisibility(item.isShowBtn ? View.VISIBLE : View.GONE);
                        ivChecked.setOnClickListener(new ItemClickListener(helper.getPosition(), item));
                    }
                };
                //设置适配器
                listView.setAdapter(orderAdapter);
                break;
            }
            case 5: {
                // Same cells as the cancel view but with a different row layout and no checkbox.
                orderAdapter = new QuickAdapter<OrderQueryInfo>(getActivity(), R.layout.ql_item_listview_sub_position_wutuo, orders) {
                    @Override
                    public void convert(BaseAdapterHelper helper, OrderQueryInfo item) {
                        //item设置
                        helper.setText(R.id.tv_gd_name, item.zqlbName);
                        helper.setText(R.id.tv_gd_name1, item.wtTime);
                        helper.setText(R.id.tv_gd_type, item.wtPrice);
                        helper.setText(R.id.tv_gd_type1, "");
                        helper.setText(R.id.tv_gd_use, item.wtNum);
                        helper.setText(R.id.tv_gd_use1, item.cjNum);
                        helper.setText(R.id.tv_gd_fdyk, item.mmmc);
                        helper.setText(R.id.tv_gd_fdyk1, item.wtztname);
                    }
                };
                //设置适配器
                listView.setAdapter(orderAdapter);
                break;
            }
            case 3: {
                // Shows deal time, price, quantity and cjje instead of the order fields, and
                // leaves two cells blank.
                orderAdapter = new QuickAdapter<OrderQueryInfo>(getActivity(), R.layout.ql_item_listview_sub_position_deal_cc, orders) {
                    @Override
                    public void convert(BaseAdapterHelper helper, OrderQueryInfo item) {
                        //item设置
                        helper.setText(R.id.tv_dl_name, item.zqlbName);
                        helper.setText(R.id.tv_dl_name1, item.cjTime);
                        helper.setText(R.id.tv_dl_type, item.cjPrice);
                        helper.setText(R.id.tv_dl_type1, "");
                        helper.setText(R.id.tv_dl_use, item.cjNum);
                        helper.setText(R.id.tv_dl_use1, "");
                        helper.setText(R.id.tv_dl_fdyk, item.mmmc);
                        helper.setText(R.id.tv_dl_fdyk1, item.cjje);
                    }
                };
                //设置适配器
                listView.setAdapter(orderAdapter);
                break;
            }
        }
    }


    @Override
    public void onMultiEvent(MultiEvent event) {
        if (event == null) {
            return;
        }
        // Event code 9 triggers onResume directly while visible, which re-queries positions for
        // type 100 and registers for events again.
        if (!isHidden() && event.getCode() == 9) {
            onResume();
        }
    }


    /**
     * 计算盈亏比例
     *
     * @param stockInfos
     */
    private void updateProfitLoss(List<StockInfo> stockInfos) {
        // A null or empty quote list returns before any adapter refresh.
        if (stockInfos == null || stockInfos.isEmpty())
            return;
        for (PositionInfo info : positions) {
            // Every position is compared with every quote, so if a code appears twice in a push,
            // the later quote wins.
            for (StockInfo bean : stockInfos) {

                if (TextUtils.equals(info.hydm, bean.zqdm)) {
                    // The price from the position record wins when present; otherwise jrjsj is
                    // used when positive and now when not, each scaled through
                    // NumConverter.Int2Decimal with priceTimes.
                    if (TextUtils.isEmpty(info.xj)) {
                        if (bean.jrjsj > 0) {
                            info.nowPrice = NumConverter.Int2Decimal(bean.jrjsj, bean.priceTimes, bean.priceTimes);
                        } else {
                            info.nowPrice = NumConverter.Int2Decimal(bean.now, bean.priceTimes, bean.priceTimes);
                        }
                    } else {
                        info.nowPrice = info.xj;
                    }
                    try {
                        // With zero shares held, fdyk and cjsz become "0" and continue skips to
                        // the next quote, so totallbl keeps its old value.
                        if (info.HaveNum == 0) {
                            info.fdyk = "0";
                            info.cjsz = "0";
                            continue;
                        }
                        double nowPrice = Double.parseDouble(info.nowPrice);
                        double cbjPrice = Double.parseDouble(info.CBJ);
                        // Example: nowPrice 10.50, CBJ 10.00 and HaveNum 200 give profit 100,
                        // market value 2100 and ratio 100 / (10.00 * 200) * 100 = 5, which is
                        // stored with a "%" suffix.
                        double profit = (nowPrice - cbjPrice) * info.HaveNum;//浮动盈亏为(现价-成本价)*持仓股数；
                        double cjje = nowPrice * info.HaveNum;//持仓市值为现价*持仓股数；
                        double profitLossBl = (profit / (cbjPrice * info.HaveNum)) * 100;

                        info.fdyk = NumConverter.getDoubleValue2String(profit, 2);
                        info.cjsz = NumConverter.getDoubleValue2String(cjje, 2);
                        info.totallbl = NumConverter.getDoubleValue2String(profitLossBl, 2) + "%";

                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
            }
        }
        // Refreshes once after all matches are applied, not once per quote.
        positionAdapter.replaceData(positions);//适配器刷新
    }


    @Override
    public void dispatchMessage(Message message) {//消息分发
        L.i(TAG, "what:" + message.what + " arg1:" + message.arg1);
        // Only messages whose what equals 100 are handled; arg1 holds the event's arg2, as set in
        // onEvent.
        if (message.what != 100) {
            return;
        }
        if (message.arg1 == 10) {//持仓
            if (message.obj instanceof MDBF) {
                MDBF mdbf = (MDBF) message.obj;
                if (getActivity() == null) {
                    return;
                }
                List<StockPosition> datas = new ArrayList<>();
                int iMaxcount = mdbf.getRecordCount();
                for (int i = 0; i < iMaxcount; i++) {
                    StockPosition position = new StockPosition();
                    mdbf.seek(i);
                    position.Account = mdbf.getString(1);
                    // Name, holdings, price, market value, profit fields, cost and balance come
                    // from configured columns, while account, Ccjj, market and code use fixed
                    // column numbers.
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
                    datas.add(position);
                }
                // The parsed list is also stored on app.lstStock, replacing what was there; an
                // empty result still replaces it but leaves the shown positions unchanged.
                app.lstStock = datas;
                if (app.lstStock.size() > 0) {
                    onPositionsLoaded(app.lstStock);//返回结果设置适配器
                }

            }
        } else if (message.arg1 == 7 || message.arg1 == 5 || message.arg1 == 3) {//委托查询返回
            if (message.obj instanceof MDBF) {
                onOrdersLoaded((MDBF) message.obj);//返回结果设置适配器
            }
        } else if (message.arg1 == 28) {//委托撤单
            if (message.obj instanceof MDBF) {
                MDBF mdbf = (MDBF) message.obj;
            }
            // A toast confirms the request, then a pool thread waits about one second and
            // re-queries the order list, passing 7 as message_what.
            Toast.makeText(context, "撤单委托请求已提交", Toast.LENGTH_LONG).show();
            ThreadPoolManager.getInstance().execute(() -> {
                SystemClock.sleep(1000);
                queryPositionList(7);//重新查询委托
            });
        } else if (message.arg1 == 36) {//行情推送
            if (message.obj instanceof List) {
                List<StockInfo> stockInfos = (List<StockInfo>) message.obj;
                if (stockInfos.size() == 0)
                    return;
                //判断pageId是否对应
                if (stockInfos.get(0) != null && stockInfos.get(0).pageId == pageId) {
                    updateProfitLoss(stockInfos);
                }
            }
        }
    }


    private void setTextColorAll(BaseAdapterHelper helper, int color) {
        if (helper == null)
            return;
        // Covers the eight text cells of a position row; a selected row gets white text on the
        // theme color, and any other row gets its profit color.
        helper.setTextColor(R.id.tv_name, color);
        helper.setTextColor(R.id.tv_name1, color);
        helper.setTextColor(R.id.tv_use, color);
        helper.setTextColor(R.id.tv_use1, color);
        helper.setTextColor(R.id.tv_fdyk, color);
        helper.setTextColor(R.id.tv_fdyk1, color);
        helper.setTextColor(R.id.tv_type, color);
        helper.setTextColor(R.id.tv_type1, color);
    }

    /**
     * 执行撤单操作
     *
     * @param orderInfo
     */
    private void cancelOrder(OrderQueryInfo orderInfo) {
        if (orderInfo == null)
            return;
        L.i(TAG, "[146,10] 查询股票持仓");
        // The cancel request identifies the order by gdzh, market, wtbh and wtrq, plus the account
        // and password.
        OrderBean bean = new OrderBean();
        bean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        bean.gdzh = orderInfo.gdzh;
        bean.market = orderInfo.market;
        bean.wtbh = orderInfo.wtbh;
        bean.wtrq = orderInfo.wtrq;

        //下单
        Gson gson = new Gson();
        // 日志中不输出交易密码
        String tradePwd = bean.tradePwd;
        bean.tradePwd = null;
        L.i(TAG, "下单bean：" + gson.toJson(bean));
        // The password is put back after logging because the request sent next must carry it.
        bean.tradePwd = tradePwd;
        if (app != null && app.mTradegpNet != null) {
            // Points replies at mainHandler; they return under arg1 28 and trigger the delayed
            // order-list re-query.
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.sendOrderDefault(bean);
        }
    }

    /**
     * 订阅行情
     */
    private void subscribeHq(List<StockInfo> codes, int pageId) {
        // The quote field ids are sent as listed; pageId tags the subscription so that
        // dispatchMessage can match pushes against it.
        List<Integer> fields = new ArrayList<Integer>();
        fields.add(10);
        fields.add(30);
        fields.add(19);
        fields.add(11);
        fields.add(5);
        fields.add(3);
        fields.add(4);
        fields.add(32);
        fields.add(9);
        fields.add(2);
        fields.add(170);
        fields.add(188);
        fields.add(72);
        fields.add(73);
        fields.add(163);
        fields.add(189);
        fields.add(160);
        // Nothing is subscribed when the quote connection is absent, and no error is raised.
        if (app != null && app.mHqNet != null) {
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestStockListPage(app.mHqNet, codes, fields, pageId);
        }

    }
}
