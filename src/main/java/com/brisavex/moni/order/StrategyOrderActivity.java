/*
 * Shows a strategy order made of several legs, estimates its fees and sends each leg to the
 * trading connection. initParams keeps the text after the first colon of the "info" extra, and
 * initData parses it as JSON, adds one OptPriceAmountView per leg and asks for each leg's margin.
 * Margin replies reach onDataReceived through onReceiveMessage, which stores them on sell legs and
 * refreshes the fee text. The order button shows a confirmation listing all legs; confirming
 * submits each leg, and MyHandler splits a large limit or market leg into timed batches when
 * splitting is enabled in preferences. Before each request mainHandler is set on the shared
 * app.mTradeqqNet so replies can reach this screen.
 */
package com.brisavex.moni.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.brisavex.moni.bean.CelueOrderBean;
import com.brisavex.moni.bean.CelueOrderList;
import com.brisavex.moni.widget.OptPriceAmountView;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.options.R;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.List;

public class StrategyOrderActivity extends BaseActivity implements OptPriceAmountView.OnCalculateListener {

    private final static String TAG = StrategyOrderActivity.class.getSimpleName();
    private LinearLayout groupLayout;
    private TextView tvTitle;
    private TextView tvBack;
    private Button btnOrder;
    private TextView bailView; //保证金
    private TextView royaltyView; //权利金
    /**
     * Stays null until initData parses orderInfo; margin replies and the split handler later
     * change its legs in place.
     */
    private CelueOrderBean orderBean;
    private String orderInfo; //委托参数
    // 大单拆分数量
    private int xjDivideNum = 30; //限价拆分一笔委托的数量
    /**
     * Both batch sizes start at these defaults and are replaced from preferences by
     * loadDivideNumbers; the limit size keeps its previous value for markets other than 1, 18, 2
     * and 19.
     */
    private int sjDivideNum = 10; //市价拆分一笔委托的数量
    /**
     * Set by loadDivideConfig and read again on every loadDivideNumbers call, so a preference
     * change applies at the next preview or confirm.
     */
    private boolean sjDivideEnabled = false;
    private boolean xjDivideEnabled = false;
    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.trade_order_moni_strategy_order_activity);
    }

    @Override
    protected void initParams() {

        // 获取策略信息
        try {
            orderInfo = getIntent().getStringExtra("info");
            // Keeps the text after the first colon, so "scheme:{...}" gives "{...}"; with no colon
            // indexOf is -1 and the whole string is kept. A missing extra throws
            // NullPointerException here, which is logged and leaves orderInfo null so initData
            // stops early.
            String code = orderInfo.substring(orderInfo.indexOf(":")+1);
            orderInfo = code;
        } catch (Exception e) {
            L.e(e.getMessage());
        }

    }

    private void showRiskWarning() {
        // The dialog appears only when the config asks for it; it cannot be cancelled, and its
        // confirm text closes it only while the agree box is ticked.
        if (app.mConfigInfo.isRiskPromptDialog()) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.dialog_risk_warning_item, null, false);
            CheckBox checkBox = view.findViewById(R.id.cb_agree);
            TextView confirmView = view.findViewById(R.id.tv_confirm);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog_translucent);
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.setView(view, 0, 0, 0, 0);
            dialog.show();
            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!checkBox.isChecked()) return;
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    protected void initView() {
        showRiskWarning();
        tvTitle = findViewById(R.id.tv_title);
        tvBack = findViewById(R.id.tv_back);
        bailView = findViewById(R.id.tv_bail);
        royaltyView = findViewById(R.id.tv_royalty);
        btnOrder = findViewById(R.id.btn_order);
        groupLayout = findViewById(R.id.ll_group);
        tvTitle.setText("策略下单");
        tvBack.setOnClickListener(clickListener);
        btnOrder.setOnClickListener(clickListener);
    }

    @Override
    protected void initData() {
        // The split flags are loaded before any early return, so they are set even when there is
        // no order to show.
        loadDivideConfig();
        if (TextUtils.isEmpty(orderInfo)) {
            return;
        }
        Gson gson = new Gson();
        // Gson keeps the empty default list when the JSON has no orderList; an explicit null is
        // caught by the next check.
        orderBean = gson.fromJson(orderInfo, CelueOrderBean.class);
        if (orderBean == null || orderBean.orderList == null) return;
        for (CelueOrderList orderList : orderBean.orderList) {
            OptPriceAmountView priceAmountView = new OptPriceAmountView(this);
            priceAmountView.setOrderBean(orderList);
            priceAmountView.setListener(this);
            groupLayout.addView(priceAmountView);
            // One margin query per leg; each reply arrives later on mainHandler as what 100 with
            // arg1 252.
            queryAccount(orderList);
        }
    }

    /**
     * Recomputes both totals from every leg: buy legs add price × quantity × 10000 to the premium,
     * and all other legs add margin × quantity to the deposit. Example: a buy at 0.0512 for 3
     * gives 1536.00, and a sell with margin 2000 for 2 gives 4000.00. Empty fields count as zero,
     * and the quantity is the whole-number part from getWtNum.
     */
    @SuppressLint("DefaultLocale")
    public void updateFeeText() {
        float bail = 0.0f;
        float royalty = 0.0f;
        try {
            for (CelueOrderList orderList : orderBean.orderList) {
                String bsType = orderList.getBsType();
                float wtNum = 0.0f;
                if (!StringUtils.isEmpty(orderList.getWtNum())) {
                    wtNum = Float.parseFloat(orderList.getWtNum());
                }
                if ("买入".equals(bsType)) {
                    float wtPrice = 0.0f;
                    if (!StringUtils.isEmpty(orderList.getWtPrice())) {
                        wtPrice = Float.parseFloat(orderList.getWtPrice());
                    }
                    royalty = royalty + wtPrice * wtNum * 10000.0f;
                } else {
                    float margin = 0.0f;
                    if (!StringUtils.isEmpty(orderList.getMargin())) {
                        margin = Float.parseFloat(orderList.getMargin());
                    }
                    bail = bail + margin * wtNum;
                }
            }
        }catch (Exception e){
            // A parse failure or a null orderBean ends the loop here, and whatever was summed
            // before it is still shown below.
            L.e(e.getMessage());
        }
        bailView.setText(String.format("保证金：%.2f(预估值,仅供参考))", bail));
        royaltyView.setText(String.format("权利金：%.2f(预估值,仅供参考))", royalty));
    }

    @Override
    public void onReceiveMessage(Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        // Every message closes the progress dialog, whether it is a reply, an error, a timeout or
        // a disconnect.
        dismissProgressDialog();
        switch (msg.what) {
            case 100:
                switch (msg.arg1) {
                    case 213://报单
                        if (msg.obj instanceof String) {
                            showErrorDialog("委托已发送", String.format("委托编号:%s", msg.obj), true);
                        }
                        break;
                    case 252://保证金
                        if (msg.obj instanceof MDBF) {
                            onDataReceived((MDBF) msg.obj);
                        }
                        break;
                }
                break;
            case 102:
                // what 102 carries the error text as a String.
                showErrorMessage((String) msg.obj);
                break;
            case 106:
                L.e(TAG, "----期权超时----");
                break;
            case 204:
                L.e(TAG, "----期权断开----");
                break;
        }
    }

    /**
     * 弹出对话框
     */
    private void showConfirmDialog() {
        // There is nothing to confirm until the order has been parsed.
        if (orderBean == null || orderBean.orderList == null) return;
        Bundle dialog_content = new Bundle();
        ArrayList<String> dialog_item = new ArrayList<String>();
        for (CelueOrderList orderList : orderBean.orderList) {
            fillOrderContent(dialog_item, dialog_content, orderList);
        }

        OrderConfirmDialog confirmDialog = OrderConfirmDialog.newInstance(dialog_content);
        confirmDialog.setConfirmListener(confirmListener);
        confirmDialog.show(getSupportFragmentManager(), "orderConfirmDialog");
    }

    /**
     * Appends one leg's lines to dialog_item and returns the shared bundle. Each call puts the
     * same list under "order_content", so after the loop the dialog lists every leg, each followed
     * by a "\n" entry. A null leg adds nothing.
     */
    private Bundle fillOrderContent(ArrayList<String> dialog_item, Bundle dialog_content,
                                    CelueOrderList order) {
        if (order == null)return dialog_content;
        dialog_content.putString("order_name", "委托确认");
        dialog_content.putStringArrayList("order_content", dialog_item);

        dialog_item.add("合约名称:" + order.getContractName());
        dialog_item.add("合约代码:" + order.getContractCode());
        dialog_item.add("委托价格:" + order.getWtPrice());
        dialog_item.add("委托数量:" + order.getWtNum());
        dialog_item.add("买卖类型:" + order.getBsType());
        // Only "0" shows as closing; any other value, including empty, shows as opening.
        dialog_item.add("开平类型:" + ("0".equals(order.getOpenCloseType()) ? "平仓" : "开仓"));

        int wtnum = 0;
        if (!StringUtils.isEmpty(order.getWtNum())) {
            // The quantity must be whole-number text after getWtNum trims decimals; any other text
            // throws NumberFormatException.
            wtnum = Integer.parseInt(order.getWtNum());
        }

        // Batch sizes are reloaded for this leg's market before the comparison, so the preview
        // uses the same size that onConfirm will use.
        if (order.fokFlag == 0 && xjDivideEnabled) {
            loadDivideNumbers(order.market);
            if (wtnum > xjDivideNum) {

                // Ceiling division: 75 at size 30 gives 2, then 3 because of the remainder 15, so
                // the preview reads three orders, the first 2 of 30 and the last of 15. Exactly 60
                // gives 2 orders of 30. Only quantities above the size are split, so 30 at size 30
                // stays one order.
                int count = (int) wtnum / xjDivideNum;

                if (wtnum % xjDivideNum > 0) {
                    count += 1;
                }
                if ((wtnum % xjDivideNum) == 0) {
                    dialog_item.add("将分成" + count + "笔委托,每笔" + xjDivideNum + "张");
                } else {
                    dialog_item.add("将分成" + count + "笔委托,前" + (count - 1) + "笔每笔" + xjDivideNum + "张,最后1笔" + (wtnum % xjDivideNum) + "张");
                }
            }
        }

        if (order.fokFlag == 1 && sjDivideEnabled) {
            loadDivideNumbers(order.market);
            if (wtnum > sjDivideNum) {

                // Same rule with the market-order size: 25 at size 10 gives three orders, the
                // first 2 of 10 and the last of 5.
                int count = (int) wtnum / sjDivideNum;

                if (wtnum % sjDivideNum > 0) {
                    count += 1;
                }
                if ((wtnum % sjDivideNum) == 0) {
                    dialog_item.add("将分成" + count + "笔委托,每笔" + sjDivideNum + "张");
                } else {
                    dialog_item.add("将分成" + count + "笔委托,前" + (count - 1) + "笔每笔" + sjDivideNum + "张,最后1笔" + (wtnum % sjDivideNum) + "张");
                }
            }
        }

        dialog_item.add("\n");
        return dialog_content;
    }

    /**
     * Builds one request from the leg and the account in app.qqAccountInfo and sends it; the reply
     * arrives on mainHandler as what 100 with arg1 213 and the order number. Market, bdFlag and
     * jglb must hold integer text, because parseInt throws on the getters' "" default. The
     * open/close flag is always sent as 1, and the direction is 2 for "卖出" and 1 for anything
     * else.
     */
    private void submitOrder(CelueOrderList orderList) {
        // The next message that onReceiveMessage receives closes this dialog.
        showProgressDialog("委托中，请稍后...");
        OrderBean order = new OrderBean();
        AccountInfo qqAccountInfo = app.qqAccountInfo;
        order.zjzh = qqAccountInfo.mBasicInfo.ZJZH;
        order.tradePwd = qqAccountInfo.mBasicInfo.PassWord;
        order.gdzh = qqAccountInfo.getAccount(Integer.parseInt(orderList.getMarket()));
        order.hydm = orderList.getContractCode();
        order.market = Integer.parseInt(orderList.getMarket());
        order.kpcFlag = 1;
        order.fokFlag = orderList.fokFlag;
        order.bdFlag = Integer.parseInt(orderList.getBdFlag());
        order.mmlb = "卖出".equals(orderList.getBsType()) ? 2 : 1;
        order.wtPrice = orderList.getWtPrice();
        order.jglb = Integer.parseInt(orderList.getJglb());
        // The quantity is read through getWtNum, so during a split run the temporary batch size is
        // what gets sent.
        order.wtNum = StringUtils.isEmpty(orderList.getWtNum()) ? 0 : Integer.parseInt(orderList.getWtNum());
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.submitOrder(order);
        }
    }

    public void onDataReceived(MDBF mdbf) {
        // Reads from the first row: field 20 is compared with each leg's contract code, and field
        // 42 is stored as that leg's margin.
        mdbf.seekFirst();
        String prefix = mdbf.getString(20);
        if (!TextUtils.isEmpty(prefix)) {
            String margin = mdbf.getString(42);
            List<CelueOrderList> list = orderBean.orderList;
            if (list != null && list.size() > 0) {
                for (int i = 0 ; i < orderBean.orderList.size(); i++) {
                    // Every leg with a matching contract code is considered, so two legs on the
                    // same contract both receive the value unless the direction check skips one.
                    if (prefix.equals(orderBean.orderList.get(i).contractCode)) {
                        // 只有卖出方向需要保证金
                        if (!orderBean.orderList.get(i).getBsType().contains("卖")) {
                            continue;
                        }
                        orderBean.orderList.get(i).margin = margin;
                    }
                }
            }
        }
        // Runs even when no leg matched, so the text always reflects the current legs.
        updateFeeText();
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onCalculate() {
        // Callback from each OptPriceAmountView registered in initData; it recomputes both totals
        // from the legs.
        updateFeeText();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_back) {
                finish();
            } else if (v.getId() == R.id.btn_order) {
                showConfirmDialog();
            }
        }
    };

    /**
     * Sends one leg as several batches, one per message, spaced by the "dp_time" preference with a
     * 200 ms default. The message's what counts down from segmentCount to 0: each positive value
     * submits one batch and schedules the next lower value, and 0 ends the run. super() binds the
     * handler to the looper of the thread that constructs it, so each batch runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {
        private int totalNum;
        private int delayMs, segmentCount;
        private CelueOrderList order;
        private final int divisor;

        public MyHandler(CelueOrderList order, int total, int divisor) {
            super();
            this.divisor = divisor;
            this.order = order;
            this.totalNum = total;
            segmentCount = total;
            // segmentCount is the batch count rounded up: 75 at 30 gives 75 / 30 + 1 = 3, while 60
            // at 30 gives 2.
            if (segmentCount % divisor > 0) {
                segmentCount = segmentCount / divisor + 1;
            } else {
                segmentCount = segmentCount / divisor;
            }
            this.delayMs = app.spUtils.getInt("dp_time", 200);
        }

        public void start() {
            // The first batch is sent after one delay, not immediately.
            sendEmptyMessageDelayed(segmentCount, delayMs);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 0) {
                // The leg's quantity is replaced by the batch size only while submitOrder runs and
                // is restored afterwards, so the preview and fee text still see the full quantity.
                String totalWtNum = order.wtNum;
                // With a remainder, message 1 (the last one) carries the remainder and every
                // earlier message carries (total - remainder) / (segmentCount - 1), which equals
                // the divisor. Example 75 at 30: messages 3 and 2 send 30 each and message 1 sends
                // 15. Without a remainder each batch is total / segmentCount, e.g. 60 at 30 sends
                // 30 twice.
                if (totalNum % divisor > 0) {
                    if (msg.what == 1) {
                        order.wtNum = String.valueOf(totalNum % divisor);
                    } else {
                        order.wtNum = String.valueOf((totalNum - totalNum % divisor) / (segmentCount - 1));
                    }
                } else {
                    order.wtNum = String.valueOf(totalNum / segmentCount);
                }
                submitOrder(order);
                L.i("splitter", order.getWtNum() + "");

                L.i("splitter", "num=" + msg.what);
                L.i("splitter", "mOrderBean=" + order.getWtNum());
                order.wtNum = totalWtNum;
                // Scheduling what - 1 reaches 0 after segmentCount batches, which ends the chain.
                sendEmptyMessageDelayed(msg.what - 1, delayMs);
            } else {
                removeMessages(msg.what);
            }
        }
    }

    private void queryAccount(CelueOrderList orderList) {
        // The query is skipped when there is no connection or no contract code; the market must be
        // integer text, because both parse calls throw otherwise.
        if (app != null && app.mTradeqqNet != null && !TextUtils.isEmpty(orderList.contractCode)) {
            AccountInfo qqAccountInfo = app.qqAccountInfo;
            String zjzh = qqAccountInfo.mBasicInfo.ZJZH;
            String gddm = qqAccountInfo.getAccount(Integer.parseInt(orderList.getMarket()));
            // This screen's handler is set on the connection before the request, so the reply can
            // reach onReceiveMessage.
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendRequest252(zjzh, Integer.parseInt(orderList.market), orderList.contractCode, gddm);
        }

    }

    private final OrderConfirmDialog.OrderConfirmListerner confirmListener = new OrderConfirmDialog.OrderConfirmListerner() {
        @Override
        public void onConfirm() {
            // Goes through the legs in order, and a null leg returns at once, so later legs are
            // not sent. A leg above its batch size, with splitting on for its order type, is
            // handed to its own MyHandler and skipped here; every other leg is submitted at once.
            // Several split legs run their handlers side by side.
            for (CelueOrderList order : orderBean.orderList) {
                if (order == null) return;
                int wtNum = 0;
                if (!StringUtils.isEmpty(order.getWtNum())) {
                    wtNum = Integer.parseInt(order.getWtNum());
                }

                loadDivideNumbers(order.market);
                if (order.fokFlag == 0 && xjDivideEnabled) {
                    if (wtNum > xjDivideNum) {
                        new MyHandler(order, wtNum, xjDivideNum).start();
                        continue;
                    }
                } else if (order.fokFlag == 1 && sjDivideEnabled) {
                    if (wtNum > sjDivideNum) {
                        new MyHandler(order, wtNum, sjDivideNum).start();
                        continue;
                    }
                }
                submitOrder(order);
            }
        }
    };

    private void loadDivideConfig() {
        // Both flags default to false, so nothing is split until a preference turns splitting on.
        xjDivideEnabled = app.spUtils.getBoolean("dp_is_xj_divide", false);
        sjDivideEnabled = app.spUtils.getBoolean("dp_is_sj_divide", false);
    }

    /**
     * Reads the enable flags again, then sets the limit size from a per-market preference (markets
     * 1 and 18 share one key, 2 and 19 another) and the market size from one preference for all
     * markets. A missing or non-numeric preference throws NumberFormatException and falls back to
     * the matching string resource. A market that is empty, non-numeric or any other number leaves
     * the limit size as it was.
     */
    private void loadDivideNumbers(String market) {
        loadDivideConfig();

        if (!StringUtils.isEmpty(market) && StringUtils.isNumeric(market)) {
            if (Integer.parseInt(market) == 1 || Integer.parseInt(market) == 18) {
                String number = app.spUtils.getString("dp_xj_divide_number_hushi");
                try {
                    xjDivideNum = Integer.parseInt(number);
                } catch (NumberFormatException e) {
                    xjDivideNum = Integer.parseInt(getString(R.string.text_xianjia_defaultnum_hushi));
                }
            } else if (Integer.parseInt(market) == 2 || Integer.parseInt(market) == 19) {
                String number = app.spUtils.getString("dp_xj_divide_number_shi");
                try {
                    xjDivideNum = Integer.parseInt(number);
                } catch (NumberFormatException e) {
                    xjDivideNum = Integer.parseInt(getString(R.string.text_xianjia_defaultnum_shengshi));
                }
            }
        }

        String number = app.spUtils.getString("dp_sj_divide_number");
        try {
            sjDivideNum = Integer.parseInt(number);
        } catch (NumberFormatException e) {
            sjDivideNum = Integer.parseInt(getString(R.string.text_shijia_defaultnum));
        }

    }
}
