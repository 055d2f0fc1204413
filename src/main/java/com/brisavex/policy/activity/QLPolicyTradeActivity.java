/*
 * Hosts the order screen for one options strategy picked by the intent's visible_index: 0 to 5
 * build a single-leg order and 6 to 13 a two-leg order. A routed quote fragment hands the chosen
 * contracts to legDataListener or policyDataListener. These pass them to the matching strategy
 * view and rebuild policyOrder through buildOrderBean, which fills the price inputs and asks the
 * option trade channel for the opening margin of uncovered sell legs. Edits to the lot and price
 * fields are relayed back to the visible view. On confirm the legs are sent one at a time, each
 * only after the previous reply reaches onReceiveMessage, and a summary dialog follows the last
 * reply.
 */
package com.brisavex.policy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.brisavex.common.activity.LoginForQQActivity;
import com.brisavex.policy.Presenter.PolicyOrderBean;
import com.brisavex.policy.Presenter.PolicyOrderItem;
import com.brisavex.policy.Presenter.PolicyShowResult;
import com.brisavex.policy.Presenter.PriceUtils;
import com.brisavex.policy.view.PolicyBdmcView;
import com.brisavex.policy.view.PolicyBhmrView;
import com.brisavex.policy.view.PolicyNzdView;
import com.brisavex.policy.view.PolicyOneLegView;
import com.brisavex.policy.view.PolicyTpView;
import com.brisavex.policy.view.PolicyView;
import com.brisavex.policy.view.PolicyWdView;
import com.brisavex.policy.view.PolicyWdzzView;
import com.brisavex.policy.view.PolicyWzView;
import com.brisavex.policy.view.PolicyWzzzView;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockPos;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.lisenner.OnLegPolicyDataListener;
import com.sellalia.common.lisenner.OnPolicyDataListener;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.options.R;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.CommonUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shared state is the strategy index, the built order and the submission counters. All of it is
 * touched from main-thread callbacks: views, the two handlers and the EventBus subscriber.
 */
public class QLPolicyTradeActivity extends BaseActivity {
    private boolean hasPolicyView;
    private static final String TAG = QLPolicyTradeActivity.class.getSimpleName();

    /**
     * Quote fragment found by route path in initView and placed in fl_container; the HQ service is
     * told to report its chosen contracts to one of the two data listeners.
     */
    public BaseFragment txbjFragment = null;

    //策略组view
    private PolicyBhmrView bhmrView;
    private PolicyBdmcView bdmcView;
    private PolicyOneLegView oneLegView;
    private PolicyTpView tpView;
    private PolicyWzView wzView;
    private PolicyWdView wdView;
    private PolicyWzzzView wzzzView;
    private PolicyWdzzView wdzzView;
    /**
     * Cases 6 and 7 share tpView and cases 12 and 13 share nzdView; the index is passed to
     * setStock so the view can tell the variants apart.
     */
    private PolicyNzdView nzdView;

    //数据view
    private TextView operTimeView;
    private TextView bigGainsView;
    private TextView bigLossView;
    private TextView profitLeftView;
    private TextView profitRightView;

    private TextView handDelView;
    private TextView handAddView;
    private EditText handInput;
    private Button orderButton;

    private TextView pLabelView;
    private EditText priceInput;
    private LinearLayout priceAddLayout;
    private LinearLayout priceDelLayout;
    private TextView addUnitView;
    private TextView delUnitView;

    /**
     * Row of controls for the second leg's price; initData hides it for the single-leg cases 0 to
     * 5.
     */
    private LinearLayout rightPriceLayout;
    private EditText rightPriceInput;
    private LinearLayout rightPriceAddLayout;
    private LinearLayout rightPriceDelLayout;
    private TextView rightDelUnitView;
    private TextView rightAddUnitView;


    private int visibleIndex = -1;//标记所选中的是哪一个

    private TypeTmenu stockMenu; //行情传递过来的合约

    private PolicyOrderBean policyOrder; //下单合约
    /**
     * Lots per leg; every leg of an order is sent with this same quantity. Kept in step with
     * handInput by handClickListener and handWatcher.
     */
    private int handNum = 1;
    /**
     * Also the index of the leg whose reply is being handled, because onReceiveMessage reads
     * policies.get(completedCount) before showOrderResultDialog increments it. Returns to 0 once
     * all legs have replied.
     */
    private int completedCount = 0; //已完成提交的数量
    private int successCount = 0; //下单成功的数量
    /**
     * Leg index of the latest successful order, used by the order-list button; stays -1 until a
     * success.
     */
    private int lastSubmitIndex = -1;
    /**
     * One line per leg reply, shown in the summary dialog and then cleared.
     */
    private final List<String> resultMessages = new ArrayList<>();
    /**
     * Set just before each queryDeposit call so the asynchronous margin reply writes bzj into the
     * matching leg.
     */
    private int currentLegIndex = -1; //标记当前在处理哪条leg

    /**
     * Receives the stock position reply requested by queryCostPrice.
     */
    @SuppressLint("HandlerLeak")
    private final Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            L.i(TAG,"what:"+message.what+" arg1:"+message.arg1);

            // Only what 100 with arg1 10 is handled; any other reply is just logged.
            if (message.what == 100 && message.arg1 == 10) {
                MDBF mdbf = (MDBF) message.obj;
                int recordCount = mdbf.getRecordCount();
                mdbf.seekFirst();
                // Scans for the first record whose code in field 8 and market in field 7 match the
                // contract passed from the quote screen. Field 34 of that record, logged as cost
                // price, goes to the protective-buy and covered-sell views, whichever exist.
                for (int i = 0; i < recordCount; i++) {
                    mdbf.seek(i);
                    String zqdm = mdbf.getString(8);
                    int market = mdbf.getInt(7);
                    if (TextUtils.equals(stockMenu.code, zqdm)&&stockMenu.market == market) {
                        String cbj = mdbf.getString(34);
                        L.i(TAG, "成本价:"+cbj);
                        if (bhmrView!=null) {
                            bhmrView.setCbj(cbj);
                        }
                        if (bdmcView!=null) {
                            bdmcView.setCbj(cbj);
                        }

                        // Only the first match is used; with no match no view is updated.
                        break;
                    }
                }
            }
        }
    };

    /**
     * 单腿
     */
    private final OnLegPolicyDataListener legDataListener = new OnLegPolicyDataListener() {
        @Override
        public void onLegPolicyData(StockInfo stockInfo) {

            switch (visibleIndex) {
                case 0://保护买入
                    bhmrView.setStock(stockInfo);
                    break;
                case 1://备兑卖出
                    bdmcView.setStock(stockInfo);
                    break;
                case 2://上涨买入
                case 3://下跌买入
                case 4://上涨卖出
                case 5://下跌卖出
                    // The four directional strategies share oneLegView; the index tells it which
                    // one applies.
                    oneLegView.setStock(stockInfo,visibleIndex);
                    break;
            }
            // The order is rebuilt on every new contract. buildOrderBean writes freshly derived
            // prices into the price fields, so earlier edits there are replaced.
            policyOrder = buildOrderBean(stockInfo,null);
        }
    };

    /**
     * 策略组
     */
    private final OnPolicyDataListener policyDataListener = new OnPolicyDataListener() {
        @Override
        public void onPolicyData(StockInfo leftInfo, StockInfo rightInfo) {
            L.i(TAG, "left:" + leftInfo.zqmc_qq + " right:" + rightInfo.zqmc_qq);
            switch (visibleIndex) {
                case 6://突破买入
                case 7:
                    tpView.setStock(leftInfo,rightInfo,visibleIndex);
                    break;
                case 8:
                    wzView.setStock(leftInfo,rightInfo);
                    break;
                case 9:
                    wdView.setStock(leftInfo,rightInfo);
                    break;
                case 10:
                    wzzzView.setStock(leftInfo,rightInfo);
                    break;
                case 11:
                    wdzzView.setStock(leftInfo,rightInfo);
                    break;
                case 12:
                case 13:
                    nzdView.setStock(leftInfo,rightInfo,visibleIndex);
                    break;
            }
            policyOrder = buildOrderBean(leftInfo,rightInfo);

        }

    };

    /**
     * 损益平衡图计算结果监听
     */
    private final PolicyView.OnResultListener resultListener = new PolicyView.OnResultListener() {
        @Override
        public void onResult(PolicyShowResult result) {
            profitLeftView.setText(TextUtils.isEmpty(result.title) ? "" : result.title);
            profitRightView.setText(TextUtils.isEmpty(result.upperText) ? "" : result.upperText);
            L.e("bigLoss end : "+result.note);
            bigGainsView.setText(result.lowerText);
            bigLossView.setText(result.note);
        }
    };


    /**
     * 手数
     */
    private final View.OnClickListener handClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String str = handInput.getText().toString().trim();
            try {
                handNum = Integer.parseInt(str);


                int id = v.getId();
                if (id == R.id.tv_hand_del) {
                    //减
                    if (handNum == 1) {
                        return;
                    }
                    handNum -= 1;
                } else if (id == R.id.tv_hand_add) {
                    //加
                    handNum += 1;
                }

                handInput.setText(String.valueOf(handNum));
            } catch (Exception e) {
                L.e(TAG,e.toString());
            }
        }
    };

    /**
     * 手数监听
     */
    private final TextWatcher handWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                String str = s.toString();
                L.i(TAG, "mHandWather:" + str);
                handNum = Integer.parseInt(str);

                dispatchHandNum(handNum);

            } catch (Exception e) {
                L.e(TAG,e.toString());
            }
        }
    };

    /**
     * Sends the count to the strategy view for the current index, using the same case groups as
     * initData. An index outside 0 to 13, or a view that is null, is ignored.
     */
    public void dispatchHandNum(int handNum) {
        switch (visibleIndex) {
            case 0:
                if (bhmrView!=null) {
                    bhmrView.setHandNum(handNum);
                }
                break;
            case 1:
                if (bdmcView!=null) {
                    bdmcView.setHandNum(handNum);
                }
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                if (oneLegView!=null) {
                    oneLegView.setHandNum(handNum);
                }
                break;
            case 6:
            case 7:
                if (tpView!=null) {
                    tpView.setHandNum(handNum);
                }
                break;
            case 8:
                if (wzView!=null) {
                    wzView.setHandNum(handNum);
                }
                break;
            case 9:
                if (wdView!=null) {
                    wdView.setHandNum(handNum);
                }
                break;
            case 10:
                if (wzzzView!=null) {
                    wzzzView.setHandNum(handNum);
                }
                break;
            case 11:
                if (wdzzView!=null) {
                    wdzzView.setHandNum(handNum);
                }
                break;
            case 12:
            case 13:
                if (nzdView!=null) {
                    nzdView.setHandNum(handNum);
                }
                break;
        }
    }

    /**
     * 委托价格监听
     */
    private final TextWatcher priceWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                String str = s.toString();
                L.i(TAG, "price:" + str);
                onLeftPriceChanged(str);
            } catch (Exception e) {
                L.e(TAG,e.toString());
            }
        }
    };

    /**
     * Stores the raw text on leg 0 and converts it, with that leg's priceTimes through
     * NumConverter.multiply, into the integer price form the views take. Input is ignored while no
     * order is built. Because wtPriceStr is stored before parsing, an empty or non-numeric entry
     * stays on the leg but throws before any view is updated.
     */
    public void onLeftPriceChanged(String input) {
        if (policyOrder == null) {
            return;
        }
        // Stays 0 only when the order has no legs, and that 0 is then passed to the view.
        int wtPrice = 0;
        if (policyOrder.policies.size() > 0) {
            PolicyOrderItem leftItem = policyOrder.policies.get(0);
            leftItem.wtPriceStr = input;

            wtPrice = NumConverter.multiply(Float.parseFloat(input), leftItem.priceTimes);
        }

        switch (visibleIndex) {
            case 0:
                if (bhmrView!=null) {
                    bhmrView.setPrice(wtPrice);
                }
                break;
            case 1:
                if (bdmcView!=null) {
                    bdmcView.setPrice(wtPrice);
                }
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                if (oneLegView!=null) {
                    oneLegView.setPrice(wtPrice);
                }
                break;
            case 6:
            case 7:
                if (tpView!=null) {
                    tpView.setLeftPrice(wtPrice);
                }
                break;
            case 8:
                if (wzView!=null) {
                    wzView.setLeftPrice(wtPrice);
                }
                break;
            case 9:
                if (wdView!=null) {
                    wdView.setLeftPrice(wtPrice);
                }
                break;
            case 10:
                if (wzzzView!=null) {
                    wzzzView.setLeftPrice(wtPrice);
                }
                break;
            case 11:
                if (wdzzView!=null) {
                    wdzzView.setLeftPrice(wtPrice);
                }
                break;
            case 12:
            case 13:
                if (nzdView!=null) {
                    nzdView.setLeftPrice(wtPrice);
                }
                break;
        }


    }

    /**
     * 右腿委托价格监听
     */
    private final TextWatcher rightPriceWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                String str = s.toString();
                L.i(TAG, "price:" + str);

                onRightPriceChanged(str);
            } catch (Exception e) {
                L.e(TAG,e.toString());
            }
        }
    };

    /**
     * Mirror of onLeftPriceChanged for leg 1. Only the pair strategies 6 to 13 have a right price,
     * so single-leg indexes fall through the switch; with fewer than two legs the value sent is 0.
     */
    public void onRightPriceChanged(String input) {
        if (policyOrder == null) {
            return;
        }
        int wtPrice = 0;
        if (policyOrder.policies.size() > 1) {
            PolicyOrderItem rightItem = policyOrder.policies.get(1);
            rightItem.wtPriceStr = input;

            wtPrice = NumConverter.multiply(Float.parseFloat(input), rightItem.priceTimes);
        }

        switch (visibleIndex) {
            case 6:
            case 7:
                if (tpView!=null) {
                    tpView.setRightPrice(wtPrice);
                }
                break;
            case 8:
                if (wzView!=null) {
                    wzView.setRightPrice(wtPrice);
                }
                break;
            case 9:
                if (wdView!=null) {
                    wdView.setRightPrice(wtPrice);
                }
                break;
            case 10:
                if (wzzzView!=null) {
                    wzzzView.setRightPrice(wtPrice);
                }
                break;
            case 11:
                if (wdzzView!=null) {
                    wdzzView.setRightPrice(wtPrice);
                }
                break;
            case 12:
            case 13:
                if (nzdView!=null) {
                    nzdView.setRightPrice(wtPrice);
                }
                break;

        }

    }

    /**
     * 下单
     */
    private final OrderConfirmDialog.OrderConfirmListerner orderConfirmListener = new OrderConfirmDialog.OrderConfirmListerner() {
        @Override
        public void onConfirm() {
            successCount = 0;
            lastSubmitIndex = -1;
            submitOrder(0);
        }
    };

    /**
     * Called once per order reply, after that reply's line was added to resultMessages. When every
     * leg has answered it shows a summary; otherwise, for a two-leg order, it sends the second
     * leg. Example: leg 0 rejected and leg 1 accepted. The first call makes completedCount 1 and
     * submits leg 1. The second makes it 2, equal to the size, so the title reports 2 handled, 1
     * success and 1 failure, with lastSubmitIndex 1.
     */
    @SuppressLint("ResourceType")
    private void showOrderResultDialog() {
        try {
            completedCount++;
            if (completedCount == policyOrder.policies.size()) {
                String title = String.format("共处理%d笔委托：成功%d笔，失败%d笔", completedCount, successCount, completedCount - successCount);
                // Reset before the dialog is built so the next confirmation counts from 0.
                completedCount = 0;

                DialogUtils.Builder builder = new DialogUtils.Builder();
                builder.setContext(this);
                builder.setTitle(title)
                        .setTitleColor(R.color.ql_text_main)
                        .isTitleBold(true)
                        .setContentTextsize(R.dimen.page_center_caption_size);
                builder.setS(resultMessages);
                // With no success there is only an acknowledge button; otherwise the yes button
                // leads to the order list.
                if (successCount == 0) {
                    builder.setTrun(true);
                    builder.setBtnYesStr("确认");
                } else {
                    builder.setBtnNoStr("确认");
                    builder.setBtnYesStr("查看委托");
                }

                DialogUtils dialog = new DialogUtils(builder);

                dialog.setonClick(new IClickCallBack() {
                    @Override
                    public void onClickOk() {
                        // lastSubmitIndex is set alongside every success, so it is a valid leg
                        // index whenever successCount is above 0.
                        if (successCount > 0) {
                            //有委托成功的跳转到委托
                            PolicyOrderItem item = policyOrder.policies.get(lastSubmitIndex);
                            // The leg's contract is passed to the order screen through shared
                            // preferences as JSON under hyinfo, with tab index 2; stockType 0 maps
                            // to C and any other value to P.
                            ZxStockInfo stockInfo = new ZxStockInfo();
                            stockInfo.name = item.hyname;
                            stockInfo.market = (byte) item.market;
                            stockInfo.zqdm = item.hydm;
                            stockInfo.hytype = item.stockType == 0 ? "C" : "P";
                            SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(stockInfo));
                            SPUtils.getInstance(context).putInt("order_tab_index", 2);
                            startActivity(HqUtil.getIntent(new Intent(QLPolicyTradeActivity.this, OrderActivity.class)));
                        }
                    }

                    @Override
                    public void onClickCancel() {

                    }
                });
                dialog.show();
                // Cleared after showing so the next submission starts with no lines.
                resultMessages.clear();
            } else if (policyOrder.policies.size() == 2) {
                if (completedCount == 1) {
                    submitOrder(1);
                }
            }
        } catch (Exception e) {
            // On any exception the collected lines are dropped and no dialog appears.
            resultMessages.clear();
            L.e(TAG,e.toString());
        }
    }

    /**
     * Builds one opening limit order for the leg at index. It uses the option fund account and
     * password and the shareholder account for the leg's market, with handNum as quantity, and
     * sends it on the option trade channel with replies handed to mainHandler. Only index 0 shows
     * the progress dialog, and onReceiveMessage dismisses it on the first reply, so the second leg
     * goes out without one.
     */
    private void submitOrder(int index) {
        try {
            if (policyOrder == null || policyOrder.policies.size() == 0) {
                return;
            }
            if (index == 0) {
                showProgressDialog("委托中，请稍后...");
            }
            PolicyOrderItem item = policyOrder.policies.get(index);
            OrderBean orderBean = new OrderBean();
            orderBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            orderBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
            // Market 18 maps to 1 and every other value to 2; the same mapping picks the
            // shareholder account here, in the margin query and in the confirmation text.
            int market = item.market == 18 ? 1 : 2;
            orderBean.gdzh = app.qqAccountInfo.getAccount(market);
            orderBean.hydm = item.hydm;
            orderBean.market = market;
            orderBean.kpcFlag = 1;//开仓
            orderBean.mmlb = item.mmlb;
            // The price sent is the text on the leg, which showOrderConfirm last copied from the
            // input fields, not the integer wtPrice.
            orderBean.wtPrice = item.wtPriceStr;
            orderBean.bdFlag = item.bdFlag;
            orderBean.jglb = 1;//限价
            orderBean.fokFlag = 0;
            orderBean.xqType = item.xqType;//权利类型
            orderBean.wtNum = handNum;

            if (app != null && app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.submitOrder(orderBean);
            }

        } catch (Exception e) {
            L.e(TAG,e.toString());
        }
    }



    /**
     * Steps the left price by one unit through NumConverter, using leg 0's priceTimes, and writes
     * the result back to the field, which fires priceWatcher and updates the view. Does nothing on
     * an empty field, and minus stops when the text parses to exactly 0. With no order built the
     * lookup throws and the click is only logged.
     */
    private final View.OnClickListener priceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                PolicyOrderItem item = policyOrder.policies.get(0);
                String str = priceInput.getText().toString().trim();
                if (TextUtils.isEmpty(str)) return;
                int id = v.getId();
                if (id == R.id.ll_price_del) {
                    //委托价减
                    L.d(TAG, "点击 委托价格 - " + str);

                    if (Float.parseFloat(str) == 0f) {
                        return;
                    }
                    item.wtPriceStr = NumConverter.wtPriceDel(str, item.priceTimes);

                } else if (id == R.id.ll_price_add) {
                    //委托价加
                    L.d(TAG, "点击 委托价格 + " + str);
                    item.wtPriceStr = NumConverter.wtPriceAdd(str, item.priceTimes);

                }

                priceInput.setText(item.wtPriceStr);
                L.d(TAG, "委托价格:" + policyOrder.policies.get(0).wtPriceStr);
            } catch (Exception e) {
                L.e(TAG,e.toString());
            }
        }
    };

    /**
     * Same stepping for the right price field and leg 1. With a single-leg order get(1) throws and
     * the click is only logged.
     */
    private final View.OnClickListener rightPriceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                PolicyOrderItem item = policyOrder.policies.get(1);
                String str = rightPriceInput.getText().toString().trim();
                if (TextUtils.isEmpty(str)) return;
                int id = v.getId();
                if (id == R.id.ll_price_del2) {
                    //委托价减
                    L.d(TAG, "点击 委托价格 - " + str);

                    if (Float.parseFloat(str) == 0f) {
                        return;
                    }
                    item.wtPriceStr = NumConverter.wtPriceDel(str, item.priceTimes);

                } else if (id == R.id.ll_price_add2) {
                    //委托价加
                    L.d(TAG, "点击 委托价格 + " + str);
                    item.wtPriceStr = NumConverter.wtPriceAdd(str, item.priceTimes);

                }
                rightPriceInput.setText(item.wtPriceStr);
                L.d(TAG, "委托价格:" + policyOrder.policies.get(1).wtPriceStr);
            } catch (Exception e) {
                L.e(TAG,e.toString());
            }
        }
    };

    /**
     * Shows a short market-outlook hint for the strategy; some indexes, such as 8 and 10, share
     * the same text. An index outside 0 to 13 leaves the label empty.
     */
    private void updateOperTimeHint() {

        String operTime = null;
        switch (visibleIndex) {
            case 0://保护买入
                operTime = "预期行情上涨且锁定下跌风险";
                break;
            case 1://备兑卖出
                operTime = "预期行情盘整偏涨,收取认购权利金";
                break;
            case 2://上涨买入
                operTime = "预期行情快速大涨";
                break;
            case 3://下跌买入
                operTime = "预期行情快速大跌";
                break;
            case 4://上涨卖出
                operTime = "预期行情盘整偏涨";
                break;
            case 5://下跌卖出
                operTime = "预期行情盘整偏跌";
                break;
            case 6://突破买入
                operTime = "突破压力或跌破支撑";
                break;
            case 7:
                operTime = "预期市场盘整时";
                break;
            case 8:
                operTime = "后市将区间上涨";
                break;
            case 9:
                operTime = "看空后市";
                break;
            case 10:
                operTime = "后市将区间上涨";
                break;
            case 11:
                operTime = "看空后市";
                break;
            case 12:
                operTime = "预期将大涨时";
                break;
            case 13:
                operTime = "预期将大跌时";
                break;
        }

        operTimeView.setText(TextUtils.isEmpty(operTime)?"":operTime);
    }

    /**
     * Requests the stock position for the quote screen's contract code from record 0, with replies
     * going to messageHandler. initData calls it only for cases 0 and 1.
     */
    public void queryCostPrice() {
        try {
            L.i(TAG, "开始查询股票持仓--成本价");
            StockPos stockPos = new StockPos();
            // Uses the stock account, not the option account, and its own net channel and handler,
            // so these replies never reach onReceiveMessage.
            stockPos.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
            stockPos.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
            stockPos.start = 0;
            stockPos.zqdm = stockMenu.code;
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(messageHandler);
                app.mTradegpNet.sendPosition(stockPos);
            }
        } catch (Exception e) {
            L.e(TAG,e.toString());
        }
    }

    /**
     * First copies the text of both price fields onto legs 0 and 1, so what is listed here is what
     * submitOrder sends. It then lists the accounts and, for each leg, its code, side, covered
     * flag, limit price and quantity, with a blank line before each leg of a two-leg order. Does
     * nothing while no order exists.
     */
    private void showOrderConfirm() {
        if (policyOrder==null){
            return;
        }
        ArrayList<String> list = new ArrayList<>();
        Bundle args = new Bundle();
        args.putString("order_name", "提示");
        list.add("资金账号：" + app.qqAccountInfo.mBasicInfo.ZJZH);
        // The shareholder account line uses leg 0's market for the whole order.
        list.add("股东账号：" + app.qqAccountInfo.getAccount(policyOrder.policies.get(0).market == 18 ? 1 : 2));
        int size = policyOrder.policies.size();
        int index = 0;
        for (PolicyOrderItem item : policyOrder.policies) {
            if (index == 0) {
                item.wtPriceStr = priceInput.getText().toString().trim();
            } else if (index == 1) {
                item.wtPriceStr = rightPriceInput.getText().toString().trim();
            }
            if (size == 2) {
                list.add("");
            }

            list.add("合约代码：" + item.hydm + "(" + item.hyname + ")");
            list.add(item.mmlb == 1 ? "买卖类型:买入" : "买卖类型:卖出");
            list.add("开平类型:" + "开仓");
            if (item.bdFlag == 1) {
                list.add("备兑标志:备兑");
            }
            list.add("价格类型:" + "限价");//固定写为限价
            list.add("委托价格：" + item.wtPriceStr);
            list.add("委托数量：" + handNum);
            //开仓卖出，不是备兑，需要显示保证金
            if (item.mmlb == 2 && item.bdFlag == 0) {
                // Estimated margin is bzj times handNum, and 0 when no margin reply has filled
                // bzj. Example: bzj 1500.5 with 3 lots shows 4501.5.
                list.add("保证金:" + Float.parseFloat(TextUtils.isEmpty(item.bzj) ? "0.00" : item.bzj) * handNum + " (预估值,仅供参考)");
            }

            index += 1;
        }

        args.putStringArrayList("order_content", list);
        OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(args);
        dialog.setConfirmListener(orderConfirmListener);
        dialog.show(getSupportFragmentManager(), "orderConfirmDialog");

    }

    /**
     * Repacks the EventBus response into a Message: what takes the result, and both arg1 and arg2
     * take the event's arg2. Only type 1 events with arg1 146 and arg2 252 are forwarded, so on
     * this path onReceiveMessage sees arg1 252.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        int type = event.getType();
        int result = event.getResult();
        int what = event.getArg2();
        Object obj = event.getObj();
        Message msg = new Message();
        msg.arg1 = what;
        msg.arg2 = event.getArg2();
        msg.obj = obj;
        msg.what = result;
        L.i(TAG, "onEvent--->type:"+type+"--->["+result+","+what+"]");
        if (type==1){
            if (event.getArg1() == 146){
                if (what == 252){
                    onReceiveMessage(msg);
                }
            }
        }
    }

    /**
     * Relies on initView having set visibleIndex and found the views. Shows the strategy view for
     * the index and attaches resultListener to it. Single-leg cases also hide the right price row,
     * and cases 0 and 1 start the cost price query.
     */
    @Override
    protected void initData() {
        hasPolicyView = true;
        //操作时机文本设置
        updateOperTimeHint();

        //单个view隐藏显示
        switch (visibleIndex) {
            case 0://保护买入
                pLabelView.setText("价");
                rightPriceLayout.setVisibility(View.GONE);
                bhmrView.setVisibility(View.VISIBLE);
                bhmrView.setOnResultListener(resultListener);

                queryCostPrice();
                break;
            case 1://备兑卖出
                pLabelView.setText("价");
                rightPriceLayout.setVisibility(View.GONE);
                bdmcView.setVisibility(View.VISIBLE);
                bdmcView.setOnResultListener(resultListener);

                queryCostPrice();
                break;
            case 2://上涨买入
            case 3://下跌买入
            case 4://上涨卖出
            case 5://下跌卖出
                pLabelView.setText("价");
                rightPriceLayout.setVisibility(View.GONE);
                oneLegView.setVisibility(View.VISIBLE);
                oneLegView.setOnResultListener(resultListener);

                break;
            case 6://突破买入
            case 7:
                tpView.setVisibility(View.VISIBLE);
                tpView.setOnResultListener(resultListener);

                break;
            case 8:
                wzView.setVisibility(View.VISIBLE);
                wzView.setOnResultListener(resultListener);

                break;
            case 9:
                wdView.setVisibility(View.VISIBLE);
                wdView.setOnResultListener(resultListener);

                break;
            case 10:
                wzzzView.setVisibility(View.VISIBLE);
                wzzzView.setOnResultListener(resultListener);

                break;
            case 11:
                wdzzView.setVisibility(View.VISIBLE);
                wdzzView.setOnResultListener(resultListener);

                break;
            case 12:
            case 13:
                nzdView.setVisibility(View.VISIBLE);
                nzdView.setOnResultListener(resultListener);

                break;
        }

    }

    @Override
    protected void initParams() {

    }

    /**
     * Reads the strategy index (default -1) and the quote contract from the intent. It registers
     * the leg listener for 0 to 5 and the pair listener otherwise, then commits the quote fragment
     * into fl_container and looks up the views. Registration is skipped when the HQ service is
     * absent, and a failure reading the extras is only logged.
     */
    @Override
    protected void initView() {

        try {
            visibleIndex = getIntent().getIntExtra("visible_index",-1);
            stockMenu = (TypeTmenu) getIntent().getSerializableExtra("sub_index");
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        txbjFragment = (BaseFragment) ARouterUtils.getFragment("/hq/fragment/QLMTxbjFragment");
        if (visibleIndex>=0&&visibleIndex<=5) {
            if (ARouterUtils.getHqService() != null) {
                ARouterUtils.getHqService().setLegPolicyListener(txbjFragment,legDataListener);
            }
        } else {
            if (ARouterUtils.getHqService() != null) {
                ARouterUtils.getHqService().setPolicyListener(txbjFragment,policyDataListener);
            }
        }
        transaction.replace(R.id.fl_container, txbjFragment);
        transaction.commit();

        bhmrView = findViewById(R.id.bhmrView);
        bdmcView = findViewById(R.id.bdmcView);
        oneLegView = findViewById(R.id.oneLegView);
        tpView = findViewById(R.id.tpView);
        wzView = findViewById(R.id.wzView);
        wdView = findViewById(R.id.wdView);
        wzzzView = findViewById(R.id.wzzzView);
        wdzzView = findViewById(R.id.wdzzView);
        nzdView = findViewById(R.id.nzdView);

        operTimeView = findViewById(R.id.tv_operTime);
        bigGainsView = findViewById(R.id.tv_bigGains);
        bigLossView = findViewById(R.id.tv_bigLoss);
        profitLeftView = findViewById(R.id.tv_ykph1);
        profitRightView = findViewById(R.id.tv_ykph2);
        handDelView = findViewById(R.id.tv_hand_del);
        handAddView = findViewById(R.id.tv_hand_add);
        handInput = findViewById(R.id.et_hand);
        orderButton = findViewById(R.id.btn_order);
        priceInput = findViewById(R.id.et_price);
        priceAddLayout = findViewById(R.id.ll_price_add);
        priceDelLayout = findViewById(R.id.ll_price_del);
        delUnitView = findViewById(R.id.tv_del_unit);
        addUnitView = findViewById(R.id.tv_add_unit);

        rightPriceLayout = findViewById(R.id.ll_right_price);
        rightPriceInput = findViewById(R.id.et_price2);
        rightPriceAddLayout = findViewById(R.id.ll_price_add2);
        rightPriceDelLayout = findViewById(R.id.ll_price_del2);
        rightDelUnitView = findViewById(R.id.tv_del_unit2);
        rightAddUnitView = findViewById(R.id.tv_add_unit2);

        pLabelView = findViewById(R.id.tv_pLabel);
        TextView prLabel = findViewById(R.id.tv_prLabel);

    }

    /**
     * Attaches the click handlers and text watchers. The watchers also fire on setText calls made
     * by code, such as those in buildOrderBean and the step buttons.
     */
    @Override
    protected void initListener() {
        handDelView.setOnClickListener(handClickListener);
        handAddView.setOnClickListener(handClickListener);
        priceInput.addTextChangedListener(priceWatcher);
        rightPriceInput.addTextChangedListener(rightPriceWatcher);
        handInput.addTextChangedListener(handWatcher);
        // Resetting an empty lot field goes through setText, so handWatcher also pushes 1 to the
        // view before the confirmation. Without a trade login the user is sent to the option login
        // screen instead.
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if (TextUtils.isEmpty(handInput.getText().toString().trim())) {
                    handNum = 1;
                    handInput.setText(String.valueOf(handNum));
                }
                if (!app.isTradeLogin) {
                    //未登录
                    Intent intent = new Intent(context, LoginForQQActivity.class);
                    startActivity(intent);
                    return;
                }
                showOrderConfirm();
            }
        });


        priceAddLayout.setOnClickListener(priceClickListener);
        priceDelLayout.setOnClickListener(priceClickListener);
        rightPriceAddLayout.setOnClickListener(rightPriceClickListener);
        rightPriceDelLayout.setOnClickListener(rightPriceClickListener);

    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_policy_trade);
    }

    /**
     * Handles option channel replies: arg1 213 is an order reply and arg1 252 a margin reply.
     * Every message first dismisses the progress dialog. For order replies completedCount still
     * indexes the leg just answered, because showOrderResultDialog increments it afterwards.
     */
    @Override
    public void onReceiveMessage(Message msg) {
        L.i(TAG,"what:"+msg.what+" arg1:"+msg.arg1);
        dismissProgressDialog();
        switch (msg.what) {
            // Results -100 and 102 count as failures, and the text in obj is appended to the leg's
            // line.
            case -100:
            case 102:
                if (msg.arg1 == 213) {
                    resultMessages.add(policyOrder.policies.get(completedCount).hyname + "委托失败:" + msg.obj);
                    showOrderResultDialog();
                }
                break;
            case 100:

                if (msg.arg1 == 213) {//委托
                    // On success obj holds the order number, recorded against the leg just
                    // answered.
                    String wtbh = (String) msg.obj;
                    successCount += 1;
                    lastSubmitIndex = completedCount;
                    resultMessages.add(policyOrder.policies.get(completedCount).hyname+"请求已提交，委托编号:" + wtbh);
                    showOrderResultDialog();
                } else if (msg.arg1 == 252) {//保证金
                    // Margin reply: field 42 of the record becomes bzj on the leg named by
                    // currentLegIndex in the stored policyOrder. A non-MDBF object is ignored.
                    if (msg.obj instanceof MDBF) {
                        try {
                            MDBF mdbf = (MDBF) msg.obj;
                            policyOrder.policies.get(currentLegIndex).bzj = mdbf.getString(42);

                            // 合约1为左腿，合约2为右腿 如果不是备兑卖出，先查询左腿保证金，再查询右腿保证金
                            if (policyOrder.policies.size() > 1) {
                                // When both legs sell and the right one is uncovered, the
                                // right-leg query is sent only after the left reply, so
                                // currentLegIndex never names more than one outstanding request.
                                if (currentLegIndex == 0) {
                                    PolicyOrderItem leftPolicy = policyOrder.policies.get(0);
                                    PolicyOrderItem rightPolicy = policyOrder.policies.get(1);
                                    //左腿买卖标志为卖出,且右腿买卖标志为卖出，右腿备兑标志为非备兑
                                    L.i(TAG, "mmlb:" + rightPolicy.mmlb + "  bdFlag:" + rightPolicy.bdFlag);
                                    if (leftPolicy.mmlb == 2
                                            && rightPolicy.mmlb == 2
                                            && rightPolicy.bdFlag == 0) {

                                        L.i(TAG,"[146,252]:查询非备兑卖出开仓保证金2");
                                        //查询右腿的保证金
                                        currentLegIndex = 1;
                                        queryDeposit(rightPolicy);
                                    }
                                }
                            }


                        } catch (Exception e) {
                            L.e(TAG,e.toString());
                        }
                    }
                }

                break;
        }
    }

    /**
     * 利用所选的合约链
     * 合成委托
     */
    public PolicyOrderBean buildOrderBean(StockInfo leftStock, StockInfo rightStock) {
        if (leftStock == null) {
            return null;
        }
        L.i(TAG, "下单合约--->" + leftStock.zqmc_qq);
        PolicyOrderBean order = new PolicyOrderBean();

        PolicyOrderItem item1 = new PolicyOrderItem();
        PolicyOrderItem item2 = null;

        // Cases 0-5 build one leg priced from the strategy view. Cases 6-13 build two legs priced
        // by PriceUtils. The left leg's stockType is copied for every strategy.
        switch (visibleIndex) {
            // Protective buy is a bought put.
            case 0:
                item1.hyname = leftStock.zqmc_qq;
                item1.hydm = leftStock.zqdm;
                item1.priceTimes = leftStock.priceTimes;
                item1.market = leftStock.market;
                item1.wtPrice = bhmrView.getPrice();
                item1.mmlb = 1;//买入
                item1.xqType = "P";

                break;
            case 1:
                item1.hyname = leftStock.zqmc_qq;
                item1.hydm = leftStock.zqdm;
                item1.priceTimes = leftStock.priceTimes;
                item1.market = leftStock.market;
                item1.wtPrice = bdmcView.getPrice();
                item1.mmlb = 2;//卖出
                item1.xqType = "C";
                // Covered call sale; bdFlag 1 keeps this leg out of the margin query below.
                item1.bdFlag = 1;//备兑
                break;
            case 2://上涨买入 买入 开仓 看涨
            case 3://下跌买入 买入 开仓 看跌
            case 4://上涨卖出 卖出 开仓 看跌
            case 5://下跌卖出 卖出 开仓 看涨
                item1.hyname = leftStock.zqmc_qq;
                item1.hydm = leftStock.zqdm;
                item1.priceTimes = leftStock.priceTimes;
                item1.market = leftStock.market;
                item1.wtPrice = oneLegView.getPrice();
                switch (visibleIndex) {
                    case 2:
                        item1.mmlb = 1;
                        item1.xqType = "C";
                        break;
                    case 3:
                        item1.mmlb = 1;
                        item1.xqType = "P";
                        break;
                    case 4:
                        item1.mmlb = 2;
                        item1.xqType = "P";
                        break;
                    case 5:
                        item1.mmlb = 2;
                        item1.xqType = "C";
                        break;
                }
                break;
            case 6://突破买入
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                // A second leg exists only for the pair strategies, and its price comes from
                // PriceUtils rather than a view.
                item2 = new PolicyOrderItem();

                switch (visibleIndex) {
                    case 6: //突破买入
                        item1.wtPrice = PriceUtils.getReferencePrice(leftStock, true);
                        item2.wtPrice = PriceUtils.getReferencePrice(rightStock, true);
                        item1.mmlb = 1;//买入
                        item2.mmlb = 1;//买入
                        item1.xqType = "C";//看涨期权合约
                        item2.xqType = "P";//看跌期权合约

                        break;
                    case 7:
                        item1.wtPrice = PriceUtils.getReferencePrice(leftStock, false);
                        item2.wtPrice = PriceUtils.getReferencePrice(rightStock, false);
                        item1.mmlb = 2;//卖出
                        item2.mmlb = 2;//卖出
                        item1.xqType = "C";//看涨期权合约
                        item2.xqType = "P";//看跌期权合约

                        break;
                    case 8:
                        item1.wtPrice = PriceUtils.getReferencePrice(leftStock, true);
                        item2.wtPrice = PriceUtils.getReferencePrice(rightStock, false);
                        item1.mmlb = 1;//买入
                        item2.mmlb = 2;//卖出
                        item1.xqType = "C";//看涨期权合约
                        item2.xqType = "C";//看涨期权合约

                        break;
                    case 9:
                        item1.wtPrice = PriceUtils.getReferencePrice(leftStock, true);
                        item2.wtPrice = PriceUtils.getReferencePrice(rightStock, false);
                        item1.mmlb = 1;//买入
                        item2.mmlb = 2;//卖出
                        item1.xqType = "P";//看跌期权合约
                        item2.xqType = "P";//看跌期权合约

                        break;
                    case 10:
                        item1.wtPrice = PriceUtils.getReferencePrice(leftStock, true);
                        item2.wtPrice = PriceUtils.getReferencePrice(rightStock, false);
                        item1.mmlb = 1;//买入
                        item2.mmlb = 2;//卖出
                        item1.xqType = "P";//看跌期权合约
                        item2.xqType = "P";//看跌期权合约

                        break;
                    case 11:
                        item1.wtPrice = PriceUtils.getReferencePrice(leftStock, true);
                        item2.wtPrice = PriceUtils.getReferencePrice(rightStock, false);
                        item1.mmlb = 1;//买入
                        item2.mmlb = 2;//卖出
                        item1.xqType = "C";//看涨期权合约
                        item2.xqType = "C";//看涨期权合约

                        break;
                    case 12:
                        item1.wtPrice = PriceUtils.getReferencePrice(leftStock, true);
                        item2.wtPrice = PriceUtils.getReferencePrice(rightStock, false);
                        item1.mmlb = 1;//买入
                        item2.mmlb = 2;//卖出
                        item1.xqType = "C";//看涨期权合约
                        item2.xqType = "P";//看跌期权合约

                        break;
                    case 13:
                        item1.wtPrice = PriceUtils.getReferencePrice(leftStock, false);
                        item2.wtPrice = PriceUtils.getReferencePrice(rightStock, true);
                        item1.mmlb = 2;//卖出
                        item2.mmlb = 1;//买入
                        item1.xqType = "C";//看涨期权合约
                        item2.xqType = "P";//看跌期权合约

                        break;
                }
                // Contract details are copied after side and type. With a null rightStock the
                // second leg is not given a name, code, market, stockType or priceTimes.
                item1.hyname = leftStock.zqmc_qq;
                item1.hydm = leftStock.zqdm;
                item1.market = leftStock.market;
                item1.stockType = leftStock.stockType;
                item1.priceTimes = leftStock.priceTimes;

                if (rightStock != null) {
                    item2.hyname = rightStock.zqmc_qq;
                    item2.hydm = rightStock.zqdm;
                    item2.market = rightStock.market;
                    item2.stockType = rightStock.stockType;
                    item2.priceTimes = rightStock.priceTimes;
                }

                break;
        }

        item1.stockType = leftStock.stockType;
        order.policies.add(item1);
        // The integer price becomes decimal text at the leg's scale. Writing it to priceInput
        // fires priceWatcher at once, before this method returns and the caller reassigns
        // policyOrder.
        item1.wtPriceStr = NumConverter.Int2Decimal(item1.wtPrice, item1.priceTimes, item1.priceTimes);
        priceInput.setText(item1.wtPriceStr);

        // The step unit shown beside the plus and minus buttons is the decimal form of integer
        // price 1 at this leg's scale.
        String unit = NumConverter.Int2Decimal(1.0F, item1.priceTimes, item1.priceTimes);
        addUnitView.setText(unit);
        delUnitView.setText(unit);

        //买卖标志为卖出，备兑标志为非备兑
        L.i(TAG, "mmlb:" + item1.mmlb + "  bdFlag:" + item1.bdFlag);
        // An uncovered sell left leg has its margin queried first, with currentLegIndex 0 so the
        // reply fills leg 0.
        if (item1.mmlb == 2
                && item1.bdFlag == 0) {

            //先查询第一个的保证金
            L.i(TAG,"[146,252]:查询非备兑卖出开仓保证金1");
            currentLegIndex = 0;
            queryDeposit(item1);
        }

        if (item2 != null) {
            // Added after the left leg, so index 0 is the left leg and index 1 the right in every
            // two-leg order.
            order.policies.add(item2);
            item2.wtPriceStr = NumConverter.Int2Decimal(item2.wtPrice, item2.priceTimes, item2.priceTimes);
            rightPriceInput.setText(item2.wtPriceStr);

            String unit2 = NumConverter.Int2Decimal(1.0F, item2.priceTimes, item2.priceTimes);
            rightAddUnitView.setText(unit2);
            rightDelUnitView.setText(unit2);

            //左腿买入，右腿卖出且非备兑
            L.i(TAG, "mmlb:" + item2.mmlb + "  bdFlag:" + item2.bdFlag);
            // This branch covers only a buy left leg. If both legs sell, the right-leg query is
            // chained from onReceiveMessage after the left reply. If the left leg sells and the
            // right leg buys, only the left leg is queried.
            if (item1.mmlb == 1
                    && item2.mmlb == 2
                    && item2.bdFlag == 0) {
                L.i(TAG,"[146,252]:查询非备兑卖出开仓保证金2");
                //查询右腿的保证金
                currentLegIndex = 1;
                queryDeposit(item2);
            }
        }
        // Callers store the result in policyOrder, and margin replies arriving later are written
        // into that stored order.
        return order;
    }

    /**
     * 查询开仓保证金
     */
    private void queryDeposit(PolicyOrderItem item) {

        // Sends request 252 for the leg's contract with the option fund account and the
        // shareholder account for its market, with replies handed to mainHandler. Nothing is sent
        // when the option trade channel is missing.
        String zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        int market = item.market == 18 ? 1 :2;
        String gdzh = app.qqAccountInfo.getAccount(market);
        String hydm = item.hydm;

        if (app != null && app.mTradeqqNet!=null){
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendRequest252(zjzh, market, hydm, gdzh);
        }
    }



}
