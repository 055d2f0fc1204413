/*
 * Lists the stock account's orders and lets the user cancel one. queryOrders sends request code 7
 * through app.mTradegpNet, and the reply reaches dispatchMessage via onEvent. There, parseOrders
 * turns each MDBF record into an OrderQueryInfo in the shared orders list handed to the adapter.
 * The header captions and the column numbers used for parsing both come from the "tra_股票撤单信息"
 * config section read in initView. Confirming in showConfirmDialog calls cancelOrder; the code-28
 * reply then closes the dialog and schedules a fresh query one second later, and onScrolled keeps
 * all registered LinkageHScrollViews at one horizontal offset.
 */
package com.sellalia.stock.fragment;

import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.netty.common.ThreadPoolManager;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.hstrade.R;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.stock.adapter.StockWithdrawAdapter;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StockWithdrawFragment extends BaseFragment implements LinkageHScrollView.OnScrollViewListener {

    private static final String TAG = StockWithdrawFragment.class.getSimpleName();

    private LinearLayout groupLayout;
    /**
     * Record column numbers in config order, appended by initView; parseOrders reads positions 0
     * to 10, so it needs at least eleven entries.
     */
    private List<Integer> columnIndexes;
    private ListView listView;
    /**
     * One list object reused for every reply: parseOrders clears and refills it, and the same
     * object is handed to the adapter.
     */
    private List<OrderQueryInfo> orders;
    StockWithdrawAdapter adapter;
    private int dividerColor, textColor;
    private LinkageHScrollView headerScroll;    //滚动条滚动的同步布局
    /**
     * All scroll views kept in step by onScrolled; hiding the fragment shrinks this back to the
     * header alone.
     */
    protected List<LinkageHScrollView> scrollViews = new ArrayList<LinkageHScrollView>();

    public static StockWithdrawFragment newInstance(Bundle args) {
        StockWithdrawFragment myFragment = new StockWithdrawFragment();
        myFragment.setArguments(args);
        return myFragment;
    }

    public StockWithdrawFragment() {
        columnIndexes = new ArrayList<Integer>();
        orders = new ArrayList<OrderQueryInfo>();
    }


    private void queryOrders() {
        StockPosition position = new StockPosition();
        position.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        position.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;

        // mainHandler is installed on the network object before the request, and 7 selects the
        // order query that dispatchMessage matches by arg1 7.
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.sendStockPosition(position, 7);
        }
    }

    public void updateTitle() {
        if (getActivity() instanceof SubMainActivity) {
            ((SubMainActivity) getActivity()).showPlainTitle("股票撤单", true);
        }
    }

    /**
     * The same queryInfo goes on to the confirm dialog, so its OK button cancels exactly the order
     * whose details are listed.
     */
    public void showCancelDialog(OrderQueryInfo queryInfo) {
        ArrayList<String> items = new ArrayList<String>();
        items.add("资金账号：" + app.gpAccountInfo.mBasicInfo.ZJZH);
        items.add("股东账号：" + queryInfo.gdzh);
        items.add("委托编号：" + queryInfo.wtbh);
        items.add("委托状态：" + queryInfo.wtztname);
        items.add("证券代码：" + queryInfo.zqdm);
        items.add("证券名称：" + queryInfo.zqlbName);
        items.add("委托类别：" + queryInfo.mmmc);
        items.add("委托价格：" + queryInfo.wtPrice);
        items.add("委托数量：" + queryInfo.wtNum);
        showConfirmDialog("委托撤单", "您确定要撤单吗？", items, queryInfo);
    }

    /**
     * Each record is read after seek(i), so the row index must stay below getRecordCount.
     */
    public void parseOrders(MDBF mdbf) {
        orders.clear();
        int recordCount = mdbf.getRecordCount();
        for (int i = 0; i < recordCount; i++) {
            mdbf.seek(i);

            OrderQueryInfo orderQueryInfo = new OrderQueryInfo();
            // Some fields come from fixed record columns, such as 8 for the code and 35 for the
            // order date that cancelOrder later sends; the rest use the configured columnIndexes.
            orderQueryInfo.hyName = mdbf.getString(26);//行业名称
            orderQueryInfo.kp = mdbf.getString(33);//开盘
            orderQueryInfo.ycd = mdbf.getString(46);
            orderQueryInfo.ycj = mdbf.getString(43);
            orderQueryInfo.status = mdbf.getString(42);//状态说明
            orderQueryInfo.cjDate = mdbf.getString(69);//成交日期
            orderQueryInfo.cjTime = mdbf.getString(25);//成交时间
            orderQueryInfo.cjPrice = mdbf.getString(23);//成交价格
            orderQueryInfo.cjje = mdbf.getString(24);//成交金额
            orderQueryInfo.wtrq = mdbf.getString(35);//委托日期
            orderQueryInfo.market = mdbf.getInt(7);//市场

            orderQueryInfo.zqlbName = mdbf.getString(9);//证券类别名称
            orderQueryInfo.zqdm = mdbf.getString(8);//证券代码

            orderQueryInfo.mmmc = mdbf.getString(columnIndexes.get(0));//买卖名称
            orderQueryInfo.wtPrice = mdbf.getString(columnIndexes.get(1));//委托价格
            orderQueryInfo.wtNum = mdbf.getString(columnIndexes.get(2));//委托数量
            orderQueryInfo.cjNum = mdbf.getString(columnIndexes.get(3));//成交数量
            orderQueryInfo.cdsl = mdbf.getInt(columnIndexes.get(4));//撤单数量
            orderQueryInfo.wtztname = mdbf.getString(columnIndexes.get(5));//委托状态名称
            orderQueryInfo.wtDate = mdbf.getString(columnIndexes.get(6));//委托日期
            orderQueryInfo.wtTime = mdbf.getString(columnIndexes.get(7));//委托时间
            orderQueryInfo.wtbh = mdbf.getString(columnIndexes.get(8));//委托编号
            orderQueryInfo.gdzh = mdbf.getString(columnIndexes.get(9));//股东账号
            orderQueryInfo.scmc = mdbf.getString(columnIndexes.get(10));//市场名称
            orders.add(orderQueryInfo);
        }
        adapter.setOrders(orders);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        int type = event.getType();
        int result = event.getResult();
        // Event arg2 goes into message.arg1 and event arg1 into message.arg2: arg1 146 with arg2 7
        // yields message arg1 7, arg2 146, the pair dispatchMessage tests before parsing.
        int arg1 = event.getArg2();
        int arg2 = event.getArg1();
        Object obj = event.getObj();

        Message message = new Message();
        message.arg1 = arg1;
        message.arg2 = arg2;
        message.obj = obj;
        message.what = result;
        L.i(TAG, "onEvent--->type:" + type + "--->[" + result + "," + arg1 + "]");

        switch (type) {
            case 1:
                // Only type-1 events carrying the 146/7 pair are forwarded, so the 146/28 branch
                // of dispatchMessage is not reached from here.
                if (event.getArg1() == 146 && event.getArg2() == 7) {
                    dispatchMessage(message);
                }
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible refreshes the title and reruns the query, as onResume does.
        if (!hidden) {
            updateTitle();
            queryOrders();
        } else {
            // On hide, the scroll registry is reset to the header only and the header is scrolled
            // back to 0 through post on its message queue. The list is also emptied, so the next
            // show starts blank until the new reply arrives. Nothing is reset while headerScroll
            // is null.
            if (headerScroll != null) {
                scrollViews.clear();
                addScrollView(headerScroll);
                headerScroll.post(new Runnable() {
                    @Override
                    public void run() {
                        headerScroll.scrollTo(0, 0);
                    }
                });

                orders.clear();
                if (adapter != null) {
                    adapter.setOrders(orders);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
        queryOrders();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_stock_withdraw;
    }

    @Override
    public void initView() {
        // Uses groupLayout, textColor and dividerColor set in initData, so initData must already
        // have run.
        MIniFile tradeCfg = app.getTradeCfg();
        int columns = tradeCfg.ReadInt("tra_股票撤单信息", "cn", 0);
        // header columns are read from c2 up to c<cn>
        for (int indexKey = 1, i = 1; i < columns; i++) {
            indexKey++;

            String strKey = "c" + indexKey;
            String strValue = tradeCfg.ReadString("tra_股票撤单信息", strKey, "");
            // Element 1 of the comma-separated entry is the header caption; element 3 is split on
            // ':' and its element 1 becomes the record column number.
            String filedName = STD.getValue(strValue, 1, ',');
            String filedKey1 = STD.getValue(strValue, 3, ',');
            int filedKey = STD.getValueInt(filedKey1, 1, ':');
            columnIndexes.add(filedKey);

            TextView txtView = new TextView(context);
            // Each header cell takes a fifth of the screen width, so five columns fit before the
            // header has to scroll.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    screenWidth / 5, LinearLayout.LayoutParams.MATCH_PARENT);
            txtView.setLayoutParams(params);
            txtView.setGravity(Gravity.CENTER);
            txtView.setText(filedName);
            txtView.setTextColor(textColor);
            txtView.setPadding(0, 15, 0, 15);
            txtView.setBackgroundColor(dividerColor);
            groupLayout.addView(txtView);
        }
    }

    @Override
    public void initData() {
        dividerColor = SkinManager.getInstance().getColor(R.color.ql_divider);
        textColor = SkinManager.getInstance().getColor(R.color.ql_text_main);

        rootView.findViewById(R.id.tv_name).setBackgroundColor(dividerColor);

        headerScroll = (LinkageHScrollView) rootView.findViewById(R.id.lhsv);
        addScrollView(headerScroll);

        groupLayout = (LinearLayout) rootView.findViewById(R.id.ll_group);
        listView = (ListView) rootView.findViewById(R.id.lv_stock_grid);
        // The adapter receives the same columnIndexes list that initView appends to, plus this
        // fragment.
        adapter = new StockWithdrawAdapter(getActivity(), screenWidth, columnIndexes, this);
        listView.setAdapter(adapter);
    }

    @Override
    public void dispatchMessage(Message msg) {
        L.e(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            // what 100 is treated as a successful reply: arg1 7 is the order list and arg1 28 is
            // the cancel reply, both with arg2 146.
            case 100: {
                if (msg.arg2 == 146 && msg.arg1 == 7) {
                    if (msg.obj instanceof MDBF) {
                        MDBF recv = (MDBF) msg.obj;
                        parseOrders(recv);
                    }
                } else if (msg.arg2 == 146 && msg.arg1 == 28) {
                    if (msg.obj instanceof MDBF) {
                        MDBF orderResult = (MDBF) msg.obj;
                    }
                    // The confirm dialog stays open after OK and is closed here, once the cancel
                    // reply arrives.
                    dialogUtils.cancel();

                    Toast.makeText(context, "撤单委托请求已提交", Toast.LENGTH_LONG).show();

                    // The one-second wait runs on a pool thread, so the main thread never sleeps;
                    // queryOrders is then called from that pool thread.
                    ThreadPoolManager.getInstance().execute(() -> {
                        SystemClock.sleep(1000);
                        queryOrders();
                    });

                }
            }
            break;
            case 102:
                // Error text is shown only when obj is a String.
                if (msg.obj instanceof String) {
                    showMessageDialog((String) msg.obj);
                }
                break;
            case -100:
                showMessageDialog((String) msg.obj);
                break;
        }
    }


    public void addScrollView(LinkageHScrollView scrollView) {
        scrollView.setOnScrollViewListener(this);
        scrollViews.add(scrollView);
    }

    @Override
    public void onScrolled(LinkageHScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Every other registered view is moved to the same offset; the source is skipped because
        // it is already there.
        for (HorizontalScrollView scrollView1 : scrollViews) {
            if (scrollView != scrollView1)
                scrollView1.smoothScrollTo(x, y);
        }
    }

    public void cancelOrder(OrderQueryInfo queryInfo) {
        // The cancel request names the order by shareholder account, market, order number and
        // order date taken from the parsed row, plus the fund account and password.
        OrderBean orderBean = new OrderBean();
        orderBean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        orderBean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        orderBean.gdzh = queryInfo.gdzh;
        orderBean.market = queryInfo.market;
        orderBean.wtbh = queryInfo.wtbh;
        orderBean.wtrq = queryInfo.wtrq;

        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.sendOrderDefault(orderBean);
        }
    }

    public void showConfirmDialog(String title, String content, ArrayList<String> items, OrderQueryInfo queryInfo) {
        // A dialog that is still showing is cancelled and dropped first, so dialogUtils ends up
        // referring to the new one alone.
        if (dialogUtils != null && dialogUtils.isShowing()) {
            dialogUtils.cancel();
            dialogUtils.dismiss();
            dialogUtils = null;
        }
        dialogUtils = new DialogUtils(context, title, content, items, false);
        dialogUtils.show();
        dialogUtils.setonClick(new IClickCallBack() {
            @Override
            public void onClickOk() {
                cancelOrder(queryInfo);
            }

            @Override
            public void onClickCancel() {
                dialogUtils.dismiss();
            }
        });
    }
}
