/*
 * Runs the transfer of money between a securities fund account and a linked bank card, plus bank
 * balance queries. initData reads field-key lists from the trade config, then requests the bank
 * list and the account's capital. Every request first points the trading connection's handler at
 * mainHandler, so replies come back through onReceiveMessage, which routes them by msg.arg1 to the
 * result methods. The bank-list reply fills bankDataList and the current bankCode, bankAccount and
 * bankType, which later balance and transfer requests copy. requestBankPwd uses the selected
 * bank's password flags to decide whether to prompt for passwords, stores what the user enters,
 * and then sends the request through dispatchQuery.
 */
package com.sellalia.stock.activity;

import android.os.Message;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sellalia.common.base.BaseTransferActivity;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.common.bean.StockBaseBean;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.view.BankInputDialog;
import com.sellalia.utils.L;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

public final class GPTransferActivity extends BaseTransferActivity {
    private static final String TAG7 = GPTransferActivity.class.getSimpleName();
    //浮动接口字段key集合
    private final List<Integer> transferFileKeys = new ArrayList<>();
    /**
     * Column keys read in order from config section f_303; the result handlers read positions 0
     * and 6, so a balance reply needs at least seven entries here.
     */
    private final List<Integer> bankFileKeys = new ArrayList<>();

    /**
     * Passwords last entered in BankInputDialog; they stay empty until then and are sent as they
     * are by requests dispatched without a prompt.
     */
    private String bankPwd = "";
    private String fundPwd = "";

    /**
     * Each entry cN of section f_303 is a comma-separated string: its field at position 3 is split
     * on ':' and the integer at position 1 becomes the key. When cn reads as its default of 0,
     * nothing is added.
     */
    private void loadBankFileKeys() {
        if (tradeConfig == null) tradeConfig = app.getTradeCfg();
        String className = "f_303";
        int cn = tradeConfig.ReadInt(className, "cn", 0);
        for (int i = 0; i < cn; i++) {
            String key = "c" + (i + 1);
            String readString = tradeConfig.ReadString(className, key, "");
            String itemName = STD.getValue(readString, 1, ',');
            String value = STD.getValue(readString, 3, ',');
            int filedKey = STD.getValueInt(value, 1, ':');
            L.i(TAG7, "filedKey:" + filedKey);
            bankFileKeys.add(filedKey);
        }
    }

    private void queryBankList() {
        BankDataInfo bankDataInfo = new BankDataInfo();
        bankDataInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        bankDataInfo.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        // The bank-list request sends an empty yhbm, while the balance and transfer requests send
        // bankCode.
        bankDataInfo.yhbm = "";
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.queryBankDetail(bankDataInfo);
        }
    }

    private void queryCapital() {
        StockBaseBean baseBean = new StockBaseBean();
        baseBean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        baseBean.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.sendStockBase(baseBean, 1);
        }
    }

    private void queryBankBalance() {
        BankDataInfo bankDataInfo = new BankDataInfo();
        bankDataInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        bankDataInfo.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        // Bank fields come from the latest bank-list reply and the passwords from the last dialog
        // entry.
        bankDataInfo.yhbm = bankCode;
        bankDataInfo.yhzh = bankAccount;
        bankDataInfo.yhpwd = bankPwd;
        bankDataInfo.zjpwd = fundPwd;
        bankDataInfo.bz = bankType;
        L.i("查询银行余额--yhbm:",bankCode+"");
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.queryBankTransfer(bankDataInfo);
        }
    }

    /**
     * Shows a toast with the serial number when the reply carries one, then always opens the
     * transfer search screen.
     */
    private void onSerialNoResult(MDBF mdbf){
        mdbf.seekFirst();
        String string = mdbf.getString(bankFileKeys.get(0));
        L.i(TAG7,"liushuihao:"+string);
        if (!TextUtils.isEmpty(string)) {
            showToast("流水号："+string);
        }
        ARouter.getInstance().build("/options/activity/SearchTransferActivity").navigation();
    }
    /**
     * Only logs the two values; nothing on screen changes.
     */
    private void onBalanceResult(MDBF mdbf){
        mdbf.seekFirst();
        String string = mdbf.getString(bankFileKeys.get(0));
        String ye = mdbf.getString(bankFileKeys.get(6));
        L.i(TAG7,"liushuihao:"+string+";ye:"+ye);
    }

    /**
     * Types match requestBankPwd: 0 is the balance query, 1 is bank to securities (direction 1)
     * and 2 is securities to bank (direction 0); any other value sends nothing.
     */
    private void dispatchQuery(int type) {
        switch (type) {
            case 0: //余额查询
                queryBankBalance();
                break;
            case 1: {//转入
                transferByDirection(1);
                break;
            }
            case 2: {//转出
                transferByDirection(0);
                break;
            }
        }
    }

    /**
     * Sends the same request as transferFunds, but without fsje and with the account number taken
     * from bankAccount instead of bankData.
     */
    private void transferByDirection(int direction) {
        BankDataInfo bankDataInfo = new BankDataInfo();
        bankDataInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        bankDataInfo.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        bankDataInfo.yhbm = bankCode;
        bankDataInfo.zjpwd=fundPwd; //资金密码
        bankDataInfo.yhzh = bankAccount;
        bankDataInfo.yhpwd=bankPwd; //银行密码
        bankDataInfo.bz = bankType;//币种
        bankDataInfo.direction = direction;// 0 出 1 入
        L.i("证券银行互转-zjzh:", bankDataInfo.zjzh);
        L.i("证券银行互转-yhbm:", bankCode + bankType);
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.queryBankInfo(bankDataInfo);
        }
    }

    /**
     * Same parsing as loadBankFileKeys, applied to the tra_银证转账 section and stored into
     * transferFileKeys.
     */
    private void loadFiledKeys() {
        if (tradeConfig == null) tradeConfig = app.getTradeCfg();
        String className = "tra_银证转账";
        int cn = tradeConfig.ReadInt(className, "cn", 0);
        for (int i = 0; i < cn; i++) {
            String key = "c" + (i + 1);
            String readString = tradeConfig.ReadString(className, key, "");
            String itemName = STD.getValue(readString, 1, ',');
            String value = STD.getValue(readString, 3, ',');
            int filedKey = STD.getValueInt(value, 1, ':');
            L.i(TAG7, "filedKey:" + filedKey);
            transferFileKeys.add(filedKey);
        }
    }

    /**
     * Picks the bank and fund password flags for the operation and asks buildPasswordHints for
     * prompt texts. With no hints it sends at once; a single hint containing 不能查询 makes it refuse;
     * otherwise it opens BankInputDialog. It needs bankData, which the first bank-list reply sets,
     * and a type outside 0–2 leaves both flags at 0.
     */
    public void requestBankPwd(final int type) {
        if (bankData == null) {
            showErrorMessage("没有银行账号!");
            return;
        }
        int yhbz = 0, zjbz = 0;
        switch (type) {
            case 0://余额查询
                yhbz = bankData.yeyhbz;
                zjbz = bankData.yeqsbz;
                break;
            case 1://银转券
                yhbz = bankData.yzqyhbz;
                zjbz = bankData.yzqzjbz;
                break;
            case 2://券转银
                yhbz = bankData.qzyhbz;
                zjbz = bankData.qzzjbz;
                break;
        }

        List<String> passwordHints = buildPasswordHints(yhbz, zjbz);
        if (passwordHints.size() < 1) {
            dispatchQuery(type);
            return;
        }

        // These locals shadow the fields and hold hint texts for the dialog, not passwords.
        String bankPwd = "";
        String fundPwd = "";
        if (passwordHints.size() == 1) {
            // The 银行 test runs first, so a hint holding both 银行 and 不能查询 is shown as the bank
            // prompt; a single hint with neither word becomes the fund prompt.
            if (passwordHints.get(0).contains("银行")) {
                bankPwd = passwordHints.get(0);
                fundPwd = "";
            } else if (passwordHints.get(0).contains("不能查询")) {
                showErrorMessage("不支持查询！");
                return;
            } else {
                fundPwd = passwordHints.get(0);
            }
        } else if (passwordHints.size() == 2) {
            bankPwd = passwordHints.get(0);
            fundPwd = passwordHints.get(1);
        }

        BankInputDialog dialog = new BankInputDialog(this);
        dialog.setTitle("请输入密码");
        dialog.setHintsAndListener(bankPwd, fundPwd, new BankInputDialog.IOnClickListerner() {
            @Override
            public void onConfirm(final String editPwd, final String zjPwd) {
                showProgressDialog("请求数据,请稍后...");
                // Passwords are stored on the activity before dispatching so that queryBankBalance
                // and transferByDirection read them; the next reply closes the progress dialog in
                // onReceiveMessage.
                GPTransferActivity.this.fundPwd = zjPwd;
                GPTransferActivity.this.bankPwd = editPwd;
                dispatchQuery(type);
            }
        });
        dialog.show();
    }

    @Override
    protected void initData() {
        super.initData();
        // Keys are loaded before the queries are sent, so bankFileKeys is filled before any reply
        // indexes it.
        loadBankFileKeys();
        loadFiledKeys();
        queryBankList();
        queryCapital();
    }

    @Override
    protected void initView() {
        super.initView();
        titleView.setText("银证转账");
    }

    private void onBankListResult(MDBF mdbf) {
        mdbf.seekFirst();
        int count = mdbf.getRecordCount();// 记录条数
        if (bankDataList != null) bankDataList.clear();
        // Each record also overwrites bankCode, bankAccount and bankType; after the loop they are
        // reset to the first record.
        for (int i = 0; i < count; i++) {
            mdbf.seek(i);
            BankDataInfo dataInfo = new BankDataInfo();
            //银行卡 银行编码
            bankAccount = mdbf.getString(22);// 　银行卡号
            String bankName = mdbf.getString(21);//    银行名称
            bankCode = mdbf.getString(20);//    银行编码
            bankType = mdbf.getInt(6);//  币种
            String bizName = mdbf.getString(15);//  币种名称
            dataInfo.yeyhbz = mdbf.getInt(23);//  余额查询 银行密码标志
            dataInfo.yeqsbz = mdbf.getInt(42);//  余额查询 券商密码标志
            dataInfo.qzzjbz = mdbf.getInt(24);//  券转银 资金密码标志
            dataInfo.qzyhbz = mdbf.getInt(25);//  券转银 银行密码标志
            dataInfo.yzqzjbz = mdbf.getInt(26);//  银转券 资金密码标志
            dataInfo.yzqyhbz = mdbf.getInt(27);//  银转券 银行密码标志
            dataInfo.yhsize = mdbf.getInt(29);
            L.i(TAG7, "yhname:" + bankName + ",yhbm:" + bankCode + ",bz:" + bankType + ",bzname:" + bizName);
            L.i(TAG7,"余额查询 银行密码标志:"+dataInfo.yeyhbz+",余额查询 券商密码标志:"+dataInfo.yeqsbz+
                    ",券转银 资金密码标志:"+dataInfo.qzzjbz+",券转银 银行密码标志:"+dataInfo.qzyhbz+",银转券 资金密码标志:"+dataInfo.yzqzjbz+
                    ",银转券 银行密码标志:"+dataInfo.yzqyhbz);
            dataInfo.yhname = bankName;
            dataInfo.yhbm = bankCode;
            dataInfo.bz = bankType;
            dataInfo.yhzh = bankAccount;
            bankDataList.add(dataInfo);
        }

        // The first reply selects the first bank and notifies fragment 0. Later replies keep the
        // existing bankData but still reset code, account and currency to the first entry and push
        // bankData to the listeners.
        if (bankDataList != null && bankDataList.size() > 0) {
            bankCode = bankDataList.get(0).yhbm;
            bankAccount = bankDataList.get(0).yhzh;
            bankType = bankDataList.get(0).bz;
            if (bankData == null) {
                bankData = bankDataList.get(0);
                notifyFragments(0, "转入现货账户");
            }
            passwordListener.onBankDataSelected(bankData);
            transferPasswordListener.onBankDataSelected(bankData);
            // Only this listener is null-checked; passwordListener and transferPasswordListener
            // must be set before a bank list arrives.
            if(advancePasswordListener!=null)
                advancePasswordListener.onBankDataSelected(bankData);
        }
    }

    @Override
    public void onReceiveMessage(Message msg) {
        super.onReceiveMessage(msg);
        // Every message closes the progress dialog, including messages not handled below.
        dismissProgressDialog();
        switch (msg.what) {
            case 100:
                L.i(TAG7, "what:" + msg.what + " arg1:" + msg.arg1);
                // arg1 picks the handler: 40 fills the bank list, 2 reports capital, 43 logs a
                // balance and 41 shows a serial number. A reply whose obj is not an MDBF is
                // ignored.
                switch (msg.arg1) {
                    case 40:
                        if (msg.obj instanceof MDBF) {
                            MDBF mdbf = (MDBF) msg.obj;
                            onBankListResult(mdbf);
                        }
                        break;
                    case 2:
                        if (msg.obj instanceof MDBF) {
                            MDBF mdbf = (MDBF) msg.obj;
                            onBankFundResult(mdbf);
                        }
                        break;
                    case 43:
                        if (msg.obj instanceof MDBF) {
                            MDBF mdbf = (MDBF) msg.obj;
                            onBalanceResult(mdbf);
                        }
                        break;
                    case 41:
                        if (msg.obj instanceof MDBF) {
                            MDBF mdbf = (MDBF) msg.obj;
                            onSerialNoResult(mdbf);
                        }
                        break;
                }
                break;
            case 102:
                switch (msg.arg1) {
                    case 43:
                        if (msg.obj instanceof String) {
                            String message = ((String) msg.obj);
                            // A text reply mentioning 流水号 opens the transfer search screen after
                            // 1000 ms; other texts do nothing here.
                            if (message.contains("流水号")) mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ARouter.getInstance().build("/options/activity/SearchTransferActivity").navigation();
                                }
                            }, 1000);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Builds a transfer of amount nhje, where flag 0 moves money out to the bank and 1 moves it
     * into the securities account. The account number comes from bankData, so yhzh stays unset
     * when no bank is selected.
     */
    public void transferFunds(final int flag, final String nhje, final String zjpwd, final String yhpwd) {
        BankDataInfo bankDataInfo = new BankDataInfo();
        bankDataInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        bankDataInfo.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        bankDataInfo.yhbm = bankCode;
        bankDataInfo.zjpwd = zjpwd; //资金密码
        if (bankData != null) {
            bankDataInfo.yhzh = bankData.yhzh;
        }
        bankDataInfo.yhpwd = yhpwd;
        bankDataInfo.bz = bankType;//币种
        bankDataInfo.fsje = nhje;
        bankDataInfo.direction = flag;// 0 出 1 入

        L.i(TAG7, "证券银行互转: " + "资金账号： " + bankDataInfo.zjzh + "银行账号：" + bankDataInfo.yhzh);
        L.i(TAG7, "证券银行互转： 银行编码 :" + bankDataInfo.yhbm + " 币种 " + bankType + "划转方向" + flag);
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.queryBankInfo(bankDataInfo);
        }
    }

    /**
     * Reads column 29 of the first record and hands it to availableMoneyListener, which must be
     * set before this reply arrives.
     */
    public void onBankFundResult(MDBF mdbf) {
        mdbf.seekFirst();
        String kqzj = mdbf.getString(29);
        L.i(TAG7, "kqzj:" + kqzj);
        availableMoneyListener.onMoneyAvailable(kqzj);
    }
}
