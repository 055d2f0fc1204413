/*
 * Options-side bank transfer screen that loads field keys at startup, then asks for the bank list
 * and available funds and routes each reply by arg1 and arg2. onBankListResult fills bankDataList
 * and sets the current bank from its first entry into bankCode, bankAccount and bankType. The
 * request builders and the password dialog share those fields, plus editPwd and zjPwd.
 * verifyAndTransfer reads the selected bank's password flags and either prompts for passwords or
 * goes straight to dispatchTransferQuery. Result parsing indexes into queryKeys, so loadQueryKeys
 * must run before any transfer or balance reply arrives.
 */
package com.brisavex.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseTransferActivity;
import com.sellalia.common.basenew.NextTradeResponseBean;
import com.sellalia.common.bean.AdvanceTransferinforBean;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.common.bean.RequestNextTradeDataBean;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.view.BankInputDialog;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

/**
 * Options-side bank transfer screen. Field keys and the function list come from the "opt_银衍转账" and
 * "f_303" config sections, and every reply is routed through onReceiveMessage. Each request first
 * sets this activity's handler as the main handler so that its reply comes back here.
 */
public class QQTransferActivity extends BaseTransferActivity {

    private static final String TAG2 = QQTransferActivity.class.getSimpleName();
    /**
     * One int per "c1".."cN" entry of the transfer section, appended in config order.
     */
    private final List<Integer> transferKeys = new ArrayList<>();
    /**
     * Filled in f_303 order; onTransferResult reads index 0 and onBalanceResult reads index 6, so
     * f_303 needs at least seven entries or a balance reply throws IndexOutOfBoundsException.
     */
    private final List<Integer> queryKeys = new ArrayList<>();
    /**
     * Bank and fund passwords from the last password dialog; they start empty and stay set for
     * later requests until the dialog runs again.
     */
    private String editPwd = "";
    private String zjPwd = "";
    /**
     * Direction used by marker 1 in dispatchTransferQuery; it starts at 0, the same direction
     * marker 2 sends.
     */
    private int transferDirection = 0;

    /**
     * Unlike the two loaders below, this one does not fall back to app.getTradeCfg(), so
     * tradeConfig must already be set when initData calls it first.
     */
    private void loadTransferKeys() {
        int cnCount = tradeConfig.ReadInt("opt_银衍转账", "cn", 0);
        for (int i = 0; i < cnCount; i++) {
            String value = tradeConfig.ReadString("opt_银衍转账", "c" + (i + 1), "");
            String keyValues = STD.getValue(value, 1, ',');
            String type = STD.getValue(value, 3, ',');
            // The key is the ':'-split part at position 1 of the comma field at position 3 of each
            // entry.
            int filedKey = STD.getValueInt(type, 1, ':');
            L.i(TAG2, "filedKey:" + filedKey);
            transferKeys.add(filedKey);
        }
    }

    /**
     * The lists are never cleared, so calling a loader twice appends duplicate keys.
     */
    private void loadQueryKeys() {
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }
        int cnCount = tradeConfig.ReadInt("f_303", "cn", 0);
        for (int i = 0; i < cnCount; i++) {
            String value = tradeConfig.ReadString("f_303", "c" + (i + 1), "");
            String keyValues = STD.getValue(value, 1, ',');
            String type = STD.getValue(value, 3, ',');
            int filedKey = STD.getValueInt(type, 1, ':');
            L.i(TAG2, "filedKey:" + filedKey);
            queryKeys.add(filedKey);
        }
    }

    /**
     * Each "funcN" entry is a "mainType,childType" pair checked on its own; a pair matching
     * neither case sends nothing, and a repeated pair sends its request again.
     */
    private void loadFuncList() {
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }
        int funcNum = tradeConfig.ReadInt("opt_银衍转账", "funcnum", 0);
        for (int i = 0; i < funcNum; i++) {
            String funcStr = tradeConfig.ReadString("opt_银衍转账", "func" + (i + 1), "");
            int mainType = STD.getValueInt(funcStr, 1, ',');
            int childType = STD.getValueInt(funcStr, 2, ',');
            L.i(TAG2, "mainType:" + mainType + " childType:" + childType);
            if (mainType == 146 && childType == 40) {
                //银行列表查询
                queryBankInfo();
            }
            if (mainType == 146 && childType == 217) {
                // Despite its name, this sends account query 217; onReceiveMessage passes the arg1
                // 217 reply to onKqzjResult, which reports available funds.
                queryBankList();
            }
        }
    }

    private void queryBankList() {
        TradeBaseBean requestDataBean = new TradeBaseBean();
        requestDataBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        requestDataBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        // With no options trade connection, nothing is sent and no dialog is shown.
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendAccountQuery217(requestDataBean);
        }
    }

    /**
     * Asks for the bank data with an empty bank code; onReceiveMessage hands arg1 40 replies to
     * onBankListResult.
     */
    private void queryBankInfo() {
        showProgressDialog(getString(com.sellalia.R.string.loading_query));
        BankDataInfo bankDataInfo = new BankDataInfo();
        bankDataInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;    //投资者资金账号
        bankDataInfo.Pwd = app.qqAccountInfo.mBasicInfo.PassWord;     //密码
        bankDataInfo.yhbm = "";     //银行编码
        if (app.mTradeqqNet !=null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendBankDataOpen(bankDataInfo);
        }
    }


    /**
     * 银行余额查询
     */
    private void queryBankBalance() {
        showProgressDialog(getString(com.sellalia.R.string.loading_query));

        BankDataInfo bankDataInfo = new BankDataInfo();
        bankDataInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;//投资者资金帐号
        bankDataInfo.Pwd = app.qqAccountInfo.mBasicInfo.PassWord;//账号密码
        // Bank code, account and currency are the current selection from the last bank-list reply,
        // and the two passwords come from the last dialog.
        bankDataInfo.yhbm = bankCode;//银行编码
        bankDataInfo.yhzh = bankAccount;//银行账号
        bankDataInfo.yhpwd = editPwd;
        bankDataInfo.zjpwd = zjPwd;//资金密码
        bankDataInfo.bz = bankType;//币种
        L.i("查询银行余额--yhbm:", "" + bankCode);
        if (app != null) {
            if (app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                // onReceiveMessage passes the arg1 43 reply to onBalanceResult.
                app.mTradeqqNet.sendBankData43(bankDataInfo);
            }
        }
    }

    /**
     * 银行转帐结果
     *
     */
    private void onTransferResult(MDBF body) {
        body.seekFirst();
        // The serial number is the field named by the first f_303 key, read from the first record.
        int filed_JSH = queryKeys.get(0);
        String resultStr = body.getString(filed_JSH);
        if ("".equals(resultStr)) {
            showToast("银行信息错误");
            return;
        }
        L.i(TAG2, "liushuihao:" + resultStr);
        // Client 99 gets the longer message telling the user to look up the result in transfer
        // query.
        if (clientId == 99) {
            showErrorMessage("转账请求已经发送,流水号: " + resultStr + " 请在转账查询中查询转账结果!");
        } else {
            showErrorMessage("流水号: " + resultStr);
        }
        if (!TextUtils.isEmpty(resultStr)){
            // A non-empty serial opens the transfer query screen in its options mode.
            Intent intent = new Intent(this,SearchTransferActivity.class);
            intent.putExtra("transfer_type","transfer_type_qq");
            startActivity(intent);
        }

    }

    /**
     * 银行查询结果
     *
     */
    private void onBalanceResult(MDBF body) {
        body.seekFirst();
        int field_200 = queryKeys.get(0);
        // The value at index 0 is read and discarded; only the seventh f_303 key, index 6, gives
        // the balance shown.
        body.getString(field_200);
        int field_209 = queryKeys.get(6);
        String main =  body.getString(field_209);

        if(main.isEmpty()){
            showToast("银行信息错误");
        }
        else{
            showTipDialog("查询成功", "余额: " + main);
        }
    }

    /**
     * 按类型执行余额查询或转账
     *
     * @param marker 0  余额查询
     *               1  按 transferDirection 转账
     *               2  方向为 0 的转账
     */
    private void dispatchTransferQuery(int marker){
        // Any marker other than 0, 1 or 2 does nothing.
        switch (marker){
            case 0:
                queryBankBalance();
                break;
            case 1:
                transferBetweenBanks(transferDirection);
                break;
            case 2:
                transferBetweenBanks(0);
                break;
            default:
                break;
        }
    }

    /**
     * 预约转账请求日期
     */
    public void requestNextTradeData(){
        // Asks the quote connection, not the trade connection, for trade-day data from today with
        // flag 1 and market 1; the arg1 47, arg2 145 reply goes to sendNextTradeResult.
        RequestNextTradeDataBean requestNextTradeDataBean = new RequestNextTradeDataBean();
        requestNextTradeDataBean.tradDayFlag = 1;
        requestNextTradeDataBean.date = DateUtils.getCurDate();
        requestNextTradeDataBean.ucMarketID = 1;
        if (app != null) {
            if (app.mHqNet != null) {
                app.mHqNet.setHandler(mainHandler);
                HqNetProcess.requestNextTradeData(app.mHqNet,requestNextTradeDataBean);
            }
        }
    }

    /**
     * 银行转帐
     */
    public void transferBetweenBanks(int direction) {
        // Sends the same 41 request as transferFunds but takes passwords from the dialog fields
        // and sets no amount; the arg1 41, arg2 146 reply goes to onTransferResult.
        showProgressDialog(getString(com.sellalia.R.string.loading));

        BankDataInfo bankDataInfo = new BankDataInfo();
        bankDataInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;//投资者资金帐号
        bankDataInfo.Pwd = app.qqAccountInfo.mBasicInfo.PassWord;//投资者密码
        bankDataInfo.yhbm = bankCode;//银行编码
        bankDataInfo.zjpwd = zjPwd;//资金密码
        bankDataInfo.yhzh = bankAccount;//银行账号
        bankDataInfo.yhpwd = editPwd;
        bankDataInfo.bz = bankType;//币种
        // The direction comes from dispatchTransferQuery: transferDirection for marker 1, 0 for
        // marker 2.
        bankDataInfo.direction = direction;
        L.i(TAG2, "证券银行互转: 资金账号： " + bankDataInfo.zjzh +
                "银行账号：" + bankDataInfo.yhzh);
        L.i(TAG2, "证券银行互转： 银行编码 :" + bankDataInfo.yhbm+" 币种 "+bankType+"划转方向"+direction);
        if (app != null) {
            if (app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendBankDataQuery41(bankDataInfo);
            }
        }
    }

    /**
     * 根据密码标志弹出密码输入框，输入后执行余额查询或转账
     *
     * @param marker <p>
     *               0  余额查询
     *               1、2  转账
     */
    public void verifyAndTransfer(final int marker) {
        if (bankData == null) {
            showToast("没有银行账号!");
            return;
        }
        // Each marker selects its own pair of flags from the selected bank; an unknown marker
        // leaves both 0.
        int passwordBank = 0;   //银行密码标志位
        int passwordZjzh = 0;   //资金密码标志位
        switch (marker) {
            case 0://余额查询
                passwordBank = bankData.yeyhbz;
                passwordZjzh = bankData.yeqsbz;
                break;
            case 1://银转券密码标志
                passwordBank = bankData.yzqyhbz;
                passwordZjzh = bankData.yzqzjbz;
                break;
            case 2://券转银密码标志
                passwordBank = bankData.qzyhbz;
                passwordZjzh = bankData.qzzjbz;
                break;
        }

        // The hint list comes from the base class. An empty list means no password is needed, so
        // the request runs at once with whatever editPwd and zjPwd already hold.
        List<String> airesult = buildPasswordHints(passwordBank, passwordZjzh);
        if (airesult.size() < 1) {
            dispatchTransferQuery(marker);
        } else {
            String zijinpass = "";
            String yinhangpass = "";
            // A single hint containing "银行" goes to the bank field. Otherwise a hint containing
            // "不能查询" cancels with a toast, and any other hint goes to the fund field.
            if (airesult.size() == 1) {
                if (airesult.get(0).contains("银行")) {
                    yinhangpass = airesult.get(0);
                } else {
                    //查询限制规则--{不能查询}
                    if (airesult.get(0).contains("不能查询")) {
                        showToast("不支持查询！");
                        return;
                    }
                    zijinpass = airesult.get(0);
                }

            } else if (airesult.size() == 2) {
                yinhangpass = airesult.get(0);
                zijinpass = airesult.get(1);
            }
            BankInputDialog inputDialog = new BankInputDialog(this);
            inputDialog.setTitle("请输入密码");
            inputDialog.setHintsAndListener(yinhangpass, zijinpass, (editPwdv, zjpwdv) -> {
                showProgressDialog("请求数据,请稍后...");
                // Both passwords are stored before dispatching, because the request builders read
                // them from these fields and not from arguments.
                QQTransferActivity.this.zjPwd = zjpwdv;
                QQTransferActivity.this.editPwd = editPwdv;
                dispatchTransferQuery(marker);
            });
            inputDialog.show();
        }
    }

    @Override
    protected void initData() {
        // super.initData runs first to set up config, then both key lists load before loadFuncList
        // sends requests whose replies need the keys.
        super.initData();
        loadTransferKeys();
        loadQueryKeys();
        loadFuncList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window out of screenshots and non-secure displays when the app
        // config asks for it.
        if (QlMobileApp.getInstance().mConfigInfo.isScreensInPwdForbidden()){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initView() {
        super.initView();
        titleView.setText("银衍转账");
    }

    /**
     * 银行列表查询结果
     *
     * @param body
     */
    private void onBankListResult(MDBF body) {
        body.seekFirst();
        // The list is cleared and rebuilt on each reply; the field ids read below are fixed reply
        // columns.
        int lBankCount = body.getRecordCount();
        if (null != bankDataList)
            bankDataList.clear();

        for (int i = 0; i < lBankCount; i++) {
            body.seek(i);
            BankDataInfo be = new BankDataInfo();
            // These fields are overwritten on every record and then reset to the first entry after
            // the loop.
            bankAccount = body.getString(22);
            String yhnamev = body.getString(21);
            bankCode = body.getString(20);//20,银行编码
            bankType = body.getInt(6);
            String bzname = body.getString(15);
            //余额查询 银行密码标志
            be.yeyhbz = body.getInt(23);
            //余额查询 券商密码标志
            be.yeqsbz = body.getInt(42);
            //证转银 资金密码标志
            be.qzzjbz = body.getInt(24);
            //证转银 银行密码标志
            be.qzyhbz = body.getInt(25);
            //银转证 资金密码标志
            be.yzqzjbz = body.getInt(26);
            //银转证 银行密码标志
            be.yzqyhbz = body.getInt(27);
            be.yhsize = body.getInt(29);
            L.i(TAG2, "yhname:" + yhnamev + ",yhbm:" + bankCode + ",bz:" + bankType + ",bzname:" + bzname);
            L.i(TAG2, "余额查询 银行密码标志:" + be.yeyhbz + ",余额查询 券商密码标志:" + be.yeqsbz + ",券转银 资金密码标志:" + be.qzzjbz + ",券转银 银行密码标志:" + be.qzyhbz + ",银转券 资金密码标志:" + be.yzqzjbz + ",银转券 银行密码标志:" + be.yzqyhbz);
            be.yhname = yhnamev;
            be.yhbm = bankCode;
            be.bz = bankType;
            be.yhzh = bankAccount;
            bankDataList.add(be);
        }

        // An empty reply leaves the selection and listeners untouched. Otherwise bankCode,
        // bankAccount and bankType take the first bank, while an existing bankData is kept.
        if (null != bankDataList && bankDataList.size() > 0) {
            bankCode = bankDataList.get(0).yhbm;
            bankAccount = bankDataList.get(0).yhzh;
            bankType = bankDataList.get(0).bz;
            if (bankData == null) {
                // notifyFragments(0, null) runs only on the first fill, when no bank was selected
                // yet.
                bankData = bankDataList.get(0);
                notifyFragments(0, null);
            }
            // passwordListener and transferPasswordListener must be set before this reply arrives;
            // advancePasswordListener may be null.
            passwordListener.onBankDataSelected(bankData);
            transferPasswordListener.onBankDataSelected(bankData);
            if (advancePasswordListener != null)
                advancePasswordListener.onBankDataSelected(bankData);
        }
    }

    @Override
    public void onReceiveMessage(Message msg) {
        super.onReceiveMessage(msg);
        // Every message closes the progress dialog, so one reply ends the wait shown by any
        // earlier request.
        dismissProgressDialog();
        switch (msg.what) {
            case 100:
                L.i(TAG2, "what:" + msg.what + " arg1:" + msg.arg1);
                switch (msg.arg1) {
                    case 40:
                        //银行列表查询
                        if (msg.obj instanceof MDBF) {
                            onBankListResult((MDBF) msg.obj);
                        }
                        break;

                    case 217:
                        if (msg.obj instanceof MDBF) {
                            onKqzjResult((MDBF) msg.obj);
                        }
                        break;
                    case 43:
                        //银行余额
                        if (msg.obj instanceof MDBF) {
                            onBalanceResult((MDBF) msg.obj);
                        }
                        break;

                    case 41:
                        // arg1 41 carries two replies: arg2 146 is a direct transfer result as
                        // MDBF, and arg2 20 is the queryWithdrawal reply as MDBFNew.
                        if (msg.arg2 == 146) {
                            //银证转账结果
                            if (msg.obj instanceof MDBF) {
                                onTransferResult((MDBF) msg.obj);
                            }
                        } else if (msg.arg2 == 20) {
                            if (msg.obj instanceof MDBFNew) {
                                sendAdvanceData(3, (MDBFNew) msg.obj);
                            }
                        }
                        break;
                    case 49:
                        if (msg.arg2 == 20){
                            // Uses the same 3 that the other advance-transfer callbacks pass.
                            resetAdvanceTransfer(3);
                            showToast("预约转账提交成功");
                        }
                        break;

                    case 47:
                        if (msg.arg2 == 145){
                            if (msg.obj instanceof NextTradeResponseBean){
                                sendNextTradeResult(3,(NextTradeResponseBean)msg.obj);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 102:
                // 返回信息含流水号时，延迟跳转到转账查询页
                if (msg.arg1 == 43 && msg.obj instanceof String && ((String) msg.obj).contains("流水号")) {
                    mainHandler.postDelayed(() -> {
                        Intent intent = new Intent(this, SearchTransferActivity.class);
                        intent.putExtra("transfer_type", "transfer_type_qq");
                        startActivity(intent);
                    }, 1000L);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The values 20 and 41 match the arg2/arg1 pair that onReceiveMessage forwards to
     * sendAdvanceData.
     */
    public void queryWithdrawal(String requestDate) {
        // mTradeqqNet is used without a check here, so this requires an open options trade
        // connection.
        app.mTradeqqNet.setHandler(mainHandler);
        TradeBaseBean requestfBean = new TradeBaseBean();
        requestfBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        requestfBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        requestfBean.withdrawalDate = requestDate;
        TradeNetProcess.sendTradeBase(app.mTradeqqNet, requestfBean,
                20,
                41);
    }

    public void onKqzjResult(MDBF body) {
        body.seekFirst();
        // Available funds come from field 28 of the first record; availableMoneyListener must be
        // set before the 217 reply.
        String kqzj = body.getString(28);
        L.i(TAG2, "kqzj:" + kqzj);
        availableMoneyListener.onMoneyAvailable(kqzj);
    }

    /**
     * 预约证券/银行互转请求
     */
    public void advanceTransfer(
            String withDrawalData,
            String money) {
        // The currency is sent as the string form of bankType. onReceiveMessage treats arg1 49 with
        // arg2 20 as a successful reservation.
        app.mTradeqqNet.setHandler(mainHandler);
        // Bank code, account and currency are the current selection fields, not bankData, and the
        // arg1 49, arg2 20 reply marks success.
        AdvanceTransferinforBean requestfBean = new AdvanceTransferinforBean();
        requestfBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        requestfBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        requestfBean.bz = String.valueOf(bankType);
        requestfBean.bAccount = bankAccount;
        requestfBean.bankID = bankCode;//银行编码
        requestfBean.withDrawalData = withDrawalData;//转账日期
        requestfBean.money = money;//预约转账金额
        TradeNetProcess.sendAdvanceTransfer(app.mTradeqqNet, requestfBean);
    }

    //银证转账
    public void transferFunds(int direction, String amount, String zjpwd, String yhpwd) {
        showProgressDialog(getString(com.sellalia.R.string.loading));

        // Passwords and amount come from the arguments, not the dialog fields. The bank account
        // comes from bankData and stays unset when bankData is null, while the bank code and
        // currency come from bankCode and bankType.
        BankDataInfo bankDataInfo = new BankDataInfo();
        bankDataInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;//投资者资金帐号
        bankDataInfo.Pwd  = app.qqAccountInfo.mBasicInfo.PassWord;//投资者密码
        bankDataInfo.yhbm = bankCode;//银行编码
        bankDataInfo.zjpwd = zjpwd;//资金密码
        if (bankData != null) {
            bankDataInfo.yhzh = bankData.yhzh;//银行账号
        }
        bankDataInfo.yhpwd = yhpwd;
        bankDataInfo.bz = bankType;//币种
        bankDataInfo.fsje = amount;//转账金额
        bankDataInfo.direction = direction;
        L.i(TAG2, "证券银行互转: 资金账号： " + bankDataInfo.zjzh +
                "银行账号：" + bankDataInfo.yhzh);
        L.i(TAG2, "证券银行互转： 银行编码 :" + bankDataInfo.yhbm + " 币种 " + bankType + "划转方向" + direction);
        if (app != null) {
            if (app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                // This uses the same request as transferBetweenBanks, so its reply is handled by
                // onTransferResult as well.
                app.mTradeqqNet.sendBankDataQuery41(bankDataInfo);
            }
        }
    }


}
