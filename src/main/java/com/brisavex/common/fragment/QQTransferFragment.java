/*
 * Runs transfers between a bank account and a trading account, plus bank-balance and
 * available-fund lookups. Column keys and enabled functions are read from trade config. Requests
 * go out through app.mTradeqqNet with mainHandler as the reply target, and dispatchMessage routes
 * each reply to a parser by its arg1 code. parseBankList fills the shared selection fields
 * bankCode, bankAccount, bankType and bankData, and the password dialog fills EditPwd and ZjPwd.
 * queryBankBalance and transfer later read those fields, so the bank list must have arrived before
 * any password-gated query can run.
 */
package com.brisavex.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;

import com.brisavex.common.activity.SearchTransferActivity;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseTransferFragment;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.view.BankInputDialog;
import com.sellalia.options.R;
import com.sellalia.utils.L;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

/**
 * Most selection state and the listeners it notifies live in BaseTransferFragment; this class
 * supplies the config loading, the requests and the reply parsing.
 */
public class QQTransferFragment extends BaseTransferFragment {
    private static final String TAG5 = QQTransferFragment.class.getSimpleName();
    /**
     * Column numbers from config; entries are only appended, so after repeated loads the lower
     * indices still hold the first load's keys.
     */
    private List<Integer> optFileKeys = new ArrayList<>();
    private List<Integer> bankFileKeys = new ArrayList<>();
    /**
     * Bank password and fund password from the last confirmed dialog; both stay empty when no
     * dialog was needed.
     */
    private String EditPwd = "";
    private String ZjPwd = "";
    /**
     * Starts at 0 and is only read, by dispatchQuery case 1, in this class.
     */
    private int lastDirection = 0;  // 划转方向

    /**
     * Builds a bare instance only; the key lists fill later, when initView and onResume run.
     */
    public static QQTransferFragment loadFiledKeys(){
        return new QQTransferFragment();
    }

    /**
     * Reads the column count "cn", then parses each cN entry: it takes the third comma-separated
     * field and keeps its first colon-separated part as an integer key. A count of 0 or a missing
     * section adds nothing.
     */
    private void loadOptFileKeys() {
        int optCnNum = tradeConfig.ReadInt("opt_银衍转账", "cn", 0);  //栏目数
        for (int keyIndex = 0; keyIndex < optCnNum; keyIndex++) {
            String colKey = "c" + (keyIndex + 1);  //获取字段
            String colConf = tradeConfig.ReadString("opt_银衍转账", colKey, "");//获取配置
            String colName = STD.getValue(colConf, 1, ',');
            String filedConf = STD.getValue(colConf, 3, ',');
            int filedKey = STD.getValueInt(filedConf, 1, ':');
            L.i(TAG5, "filedKey:" + filedKey);
            optFileKeys.add(filedKey);
        }
    }

    /**
     * Uses the same parsing as loadOptFileKeys on section f_303. handleBalance later needs at
     * least seven of these keys.
     */
    private void loadBankFileKeys() {
        // Falls back to the app's config when the base has not set one yet.
        if(tradeConfig == null){
            tradeConfig = app.getTradeCfg();
        }
        int optCnNum = tradeConfig.ReadInt("f_303", "cn", 0);  //栏目数
        for (int keyIndex = 0; keyIndex < optCnNum; keyIndex++) {
            String colKey = "c" + (keyIndex + 1);  //获取字段
            String colConf = tradeConfig.ReadString("f_303", colKey, "");//获取配置
            String colName = STD.getValue(colConf, 1, ',');
            String filedConf = STD.getValue(colConf, 3, ',');
            int filedKey = STD.getValueInt(filedConf, 1, ':');
            L.i(TAG5, "filedKey:" + filedKey);
            bankFileKeys.add(filedKey);
        }
    }

    /**
     * Reads "funcnum" entries, each as a main/child type pair, and sends the matching query for
     * each recognised pair. Both queries can go out in one pass, each re-registering mainHandler.
     */
    private void loadFunctions() {
        if(tradeConfig == null){
            tradeConfig = app.getTradeCfg();
        }
        int optCnNum = tradeConfig.ReadInt("opt_银衍转账", "funcnum", 0);  //功能数
        for (int keyIndex = 0; keyIndex < optCnNum; keyIndex++) {
            String colKey = "func" + (keyIndex + 1);
            String colConf = tradeConfig.ReadString("opt_银衍转账", colKey, "");
            int mainType = STD.getValueInt(colConf, 1, ',');
            int childType = STD.getValueInt(colConf, 2, ',');
            L.i(TAG5, "mainType:" + mainType + " childType:" + childType);
            // Only these two exact pairs trigger a request; any other pair is logged and ignored.
            if (mainType == 0x92 && childType == 0x28) {
                queryBankList();
            }
            if (mainType == 0x92 && childType == 0xd9) {
                queryBankInfo();  //查询资金信息
            }
        }
    }


    /**
     * Sends request 217 with the account number and login password; the reply comes back as arg1
     * 217 and reaches handleFundInfo.
     */
    private void queryBankInfo() {
        TradeBaseBean tradeBaseBean = new TradeBaseBean();
        tradeBaseBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        tradeBaseBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendAccountQuery217(tradeBaseBean);
        }
    }

    //查询银行列表
    private void queryBankList() {
        // Sends an empty bank code, so the request is not tied to a bank; the reply arrives as
        // arg1 40 and goes to parseBankList. The progress indicator is dismissed by
        // dispatchMessage on any reply.
        showProgress(getString(R.string.loading_query));
        BankDataInfo qqBankDataInfo = new BankDataInfo();
        qqBankDataInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        qqBankDataInfo.Pwd = app.qqAccountInfo.mBasicInfo.PassWord;
        qqBankDataInfo.yhbm = "";
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendBankDataOpen(qqBankDataInfo);
        }
    }

    /**
     * Queries the currently selected bank with the passwords from the dialog; the reply arrives as
     * arg1 43 and reaches handleBalance.
     */
    private void queryBankBalance() {   //查询银行余额
        showProgress(getString(R.string.loading_query));
        BankDataInfo qqBankDataInfo = new BankDataInfo();
        qqBankDataInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        qqBankDataInfo.Pwd = app.qqAccountInfo.mBasicInfo.PassWord;
        qqBankDataInfo.yhbm = bankCode;
        qqBankDataInfo.yhzh = bankAccount;
        qqBankDataInfo.yhpwd = EditPwd;
        qqBankDataInfo.zjpwd = ZjPwd;
        qqBankDataInfo.bz = bankType;
        L.i("查询银行余额--yhbm:", "" + bankCode);
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendBankData43(qqBankDataInfo);
        }
    }

    /**
     * Rebuilds bankDataList from every record by fixed column numbers, keeping each bank's
     * password-requirement flags for queryWithPwdDialog. It then selects the first bank. With zero
     * records the list is left empty and the previous selection and listeners stay untouched.
     */
    private void parseBankList(MDBF data) {
        data.seekFirst();
        int count = data.getRecordCount();
        if(bankDataList!=null) {
            bankDataList.clear();
        }
        for (int i = 0;i<count;i++) {
            data.seek(i);
            BankDataInfo bankDataInfo = new BankDataInfo();
            // These shared fields are overwritten on every record, so the block after the loop
            // resets them to the first entry.
            bankAccount = data.getString(22);
            String bankname = data.getString(21);
            bankCode = data.getString(20);
            bankType = data.getInt(6);
            String bz = data.getString(15);
            bankDataInfo.yeyhbz = data.getInt(23);
            bankDataInfo.yeqsbz = data.getInt(42);
            bankDataInfo.qzzjbz = data.getInt(24);
            bankDataInfo.qzyhbz = data.getInt(25);
            bankDataInfo.yzqzjbz = data.getInt(26);
            bankDataInfo.yzqyhbz = data.getInt(27);
            bankDataInfo.yhsize =data.getInt(29);
            L.i(TAG5, "yhname:" + bankname + ",yhbm:" + bankCode + ",bz:" + bankType + ",bzname:" + bz);
            L.i(TAG5, "余额查询 银行密码标志:"+bankDataInfo.yeyhbz+",余额查询 券商密码标志:"+bankDataInfo.yeqsbz+",券转银 资金密码标志:"+bankDataInfo.qzzjbz+",券转银 银行密码标志:"+bankDataInfo.qzyhbz+",银转券 资金密码标志:"+bankDataInfo.yzqzjbz+",银转券 银行密码标志:"+bankDataInfo.yzqyhbz);
            bankDataInfo.yhname = bankname;
            bankDataInfo.yhbm = bankCode;
            bankDataInfo.bz = bankType;
            bankDataInfo.yhzh = bankAccount;

            bankDataList.add(bankDataInfo);
        }
        if(bankDataList.size()>0) {
            bankCode = bankDataList.get(0).yhbm;
            bankAccount = bankDataList.get(0).yhzh;
            bankType = bankDataList.get(0).bz;
            bankData = bankDataList.get(0);
            //更改fragment
            notifyFragment(0);
            // Both password listeners must learn the new bank so their inputs match its flags.
            passwordListener.onBankDataSelected(bankData);  //更改输入密码控件
            transferPasswordListener.onBankDataSelected(bankData);
        }
    }

    /**
     * Reads the serial number from the column given by the first bank key. An empty value shows an
     * error and stops; otherwise the toast is shown and the transfer search screen opens.
     */
    private void handleSerialNo(MDBF data) {  //获取银行转帐流水号
        data.seekFirst();
        String liushuihao = data.getString(bankFileKeys.get(0));
        if ("".equals(liushuihao)) {
            showToast("银行信息错误");
            return;
        }
        L.i(TAG5, "liushuihao:" + liushuihao);
        showToast("流水号：" + liushuihao);
        if (!TextUtils.isEmpty(liushuihao)) {
            Intent intent = new Intent(getActivity(), SearchTransferActivity.class);
            intent.putExtra("transfer_type", "transfer_type_qq");
            startActivity(intent);
        }
    }

    /**
     * Takes the balance from the column given by the seventh bank key; with fewer than seven keys
     * loaded, get(6) throws.
     */
    private void handleBalance(MDBF data) { //获取银行余额
        data.seekFirst();
        String BankCode = data.getString(bankFileKeys.get(0));
        String balance = data.getString(bankFileKeys.get(6));
        if (balance.isEmpty()) {
            showMessageDialog("银行信息错误");
        } else {
            showDialogConfirm("查询成功","余额: "+balance);
        }
    }

    /**
     * Column 28 of the first record is passed on unchanged as a string to the available-money
     * listener.
     */
    public void handleFundInfo(MDBF fundData) {
        fundData.seekFirst();
        String kqzj = fundData.getString(28);
        L.i(TAG5,"kqzj:"+kqzj);
        availableMoneyListener.onMoneyAvailable(kqzj);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already set while the base's onCreate
        // runs.
        pageType = 1;
        // The secure flag is added before creation finishes, when the app config forbids
        // screenshots on password screens.
        if (QlMobileApp.getInstance().mConfigInfo.isScreensInPwdForbidden()) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE); //防止截屏
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Reloading here appends keys again and re-sends the configured queries each time the fragment
     * resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadOptFileKeys();
        loadBankFileKeys();
        loadFunctions();
    }

    /**
     * initView and onResume each run the same three loads, so the configured queries go out on
     * both.
     */
    @Override
    public void initView() {
        super.initView();
        loadOptFileKeys();
        loadBankFileKeys();
        loadFunctions();
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void setBankInfo(BankDataInfo bankInfo) {
        super.setBankInfo(bankInfo);
    }

    /**
     * Progress is dismissed for every message, whatever its code, after the base has handled it.
     */
    @Override
    public void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        dismissProgress();
        switch (msg.what) {
            case 100: { //请求结果
                L.i(TAG5, "what:" + msg.what + " arg1:" + msg.arg1);
                // arg1 carries the request code, so each code maps back to the request that
                // produced it: 40 bank list, 217 funds, 43 balance, 41 transfer.
                if (msg.arg1 == 40) {   //查询银行列表
                    if (msg.obj instanceof MDBF) {
                        MDBF data = (MDBF) msg.obj;
                        parseBankList(data);
                    }
                } else if (msg.arg1 == 217) {   //查询资金信息
                    if (msg.obj instanceof MDBF){
                        MDBF data = (MDBF) msg.obj;
                        handleFundInfo(data);
                    }
                } else if (msg.arg1 == 43) {   //获取银行余额
                    if (msg.obj instanceof MDBF) {
                        MDBF data = (MDBF) msg.obj;
                        handleBalance(data);
                    }
                } else if (msg.arg1 == 41){  //获取银行转帐流水号
                    if (msg.obj instanceof MDBF) {
                        MDBF data = (MDBF) msg.obj;
                        handleSerialNo(data);
                    }
                }
            }
            break;
            // Code 102 carries a text message instead of a record set; only its arg1 43 case is
            // acted on.
            case 102: { //请求信息
                if (msg.arg1 == 43 ) {
                    if(msg.obj instanceof String) {
                        String message = (String) msg.obj;
                        // A message containing the serial-number text opens the search screen
                        // after a 1000 ms delay, posted on mainHandler.
                        if(message.contains("流水号")) {
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(getActivity(), SearchTransferActivity.class);
                                    intent.putExtra("transfer_type","transfer_type_qq");
                                    startActivity(intent);
                                }
                            }, 1000);
                        }
                    }
                }
            }
            break;
        }
    }

    /**
     * Maps the dialog's type to a request: 0 balance, 1 and 2 transfers; any other value sends
     * nothing.
     */
    private void dispatchQuery(int additionalType) {
        switch (additionalType) {
            case 0:   //查询银行余额
                queryBankBalance();
                break;
            case 1:   //银证
                // Case 1 passes lastDirection, which is 0 unless reassigned; case 2 always passes
                // 0.
                transfer(lastDirection);
                break;
            case 2:   //证银
                transfer(0);
                break;
        }
    }

    /**
     * Needs a selected bank, so parseBankList must have run first. It picks the password flags for
     * the operation, builds hints and either dispatches directly or first collects passwords in a
     * dialog.
     */
    public void queryWithPwdDialog(int additionalType) {
        if (bankData == null) {
            showToast("没有银行账号!");
            return;
        }
        int cnyPwdFlag = 0;
        int casvPwdFlag = 0;
        List<String> hints = null;
        // Example: type 2 uses qzyhbz and qzzjbz. An unknown type leaves both flags 0.
        switch (additionalType) {
            case 0:  //查询
                cnyPwdFlag = bankData.yeyhbz;
                casvPwdFlag = bankData.yeqsbz;
                break;
            case 1:   //银证
                cnyPwdFlag = bankData.yzqyhbz;
                casvPwdFlag = bankData.yzqzjbz;
                break;
            case 2:   //证银
                cnyPwdFlag =bankData.qzyhbz;
                casvPwdFlag = bankData.qzzjbz;
                break;
        }
        hints = buildPasswordHints(cnyPwdFlag,casvPwdFlag);
        // No hints means no password is required, so the query runs at once with the current
        // EditPwd and ZjPwd.
        if (hints.size() <1) {
            dispatchQuery(additionalType);
        } else {
            String pwdOfBankHint = "";  //银行密码提示
            String pwdOfBrokerHint = "";//证券密码提示
            // A single hint is routed by its text: a bank hint, a "cannot query" notice that
            // aborts, or otherwise a broker hint. With more than two hints both stay empty, yet
            // the dialog still shows.
            if (hints.size() == 1) {
                if (hints.get(0).contains("银行")) {
                    pwdOfBankHint = hints.get(0);
                } else {
                    if(hints.get(0).contains("不能查询")) {
                        showToast("不支持查询！");
                        return;
                    }
                    pwdOfBrokerHint = hints.get(0);
                }
            } else if (hints.size() == 2) {
                pwdOfBankHint = hints.get(0);
                pwdOfBrokerHint = hints.get(1);
            }
            BankInputDialog bankInputDialog = new BankInputDialog(context);
            bankInputDialog.setTitle("请输入密码");

            // The confirm callback runs later, so the passwords are stored in fields that
            // queryBankBalance and transfer read when dispatchQuery runs.
            bankInputDialog.setHintsAndListener(pwdOfBankHint, pwdOfBrokerHint, new BankInputDialog.IOnClickListerner() {
                @Override
                public void onConfirm(String bankPassword, String brokerPassword) {
                    showProgress("请求数据,请稍后...");
                    ZjPwd = brokerPassword;
                    EditPwd = bankPassword;
                    L.e("zjPwd==***,EditPwd==***");
                    dispatchQuery(additionalType);
                }
            });

            bankInputDialog.show();
        }
    }

    /**
     * Unlike transfer, it takes both passwords as arguments rather than from fields. It sends
     * request 41, whose reply goes to handleSerialNo.
     */
    public void transferToBank(int type,String moneyText, String zjPassword, String bankPassword) {
        showProgress(getString(R.string.loading));
        BankDataInfo qqBankDataInfo = new BankDataInfo();
        qqBankDataInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        qqBankDataInfo.Pwd = app.qqAccountInfo.mBasicInfo.PassWord;
        qqBankDataInfo.yhbm = bankCode;
        qqBankDataInfo.zjpwd = zjPassword;
        // Without a selected bank, yhzh keeps whatever default BankDataInfo gives it.
        if(bankData!=null) {
            qqBankDataInfo.yhzh = bankData.yhzh;
        }
        qqBankDataInfo.yhpwd = bankPassword;
        qqBankDataInfo.bz = bankType;
        qqBankDataInfo.fsje = moneyText;
        qqBankDataInfo.direction = type;

        L.i(TAG5, "证券银行互转: 资金账号： " + qqBankDataInfo.zjzh + "//账号密码： ***资金密码： ***银行账号：" + qqBankDataInfo.yhzh+"资金输入密码： ***");
        L.i(TAG5, "证券银行互转： 银行编码 :" + qqBankDataInfo.yhbm + " 币种 " + bankType+"划转方向"+type);

        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendBankDataQuery41(qqBankDataInfo);
        }
    }

    /**
     * Builds request 41 from the shared selection fields and the dialog passwords; the argument
     * becomes the transfer direction.
     */
    public void transfer(int bankToBroker) {
        showProgress(getString(R.string.loading));
        BankDataInfo qqBankDataInfo = new BankDataInfo();
        qqBankDataInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        qqBankDataInfo.Pwd = app.qqAccountInfo.mBasicInfo.PassWord;
        qqBankDataInfo.yhbm = bankCode;
        qqBankDataInfo.zjpwd =ZjPwd;
        // Uses the bankAccount field, which parseBankList sets to the first bank, not
        // bankData.yhzh as transferToBank does.
        qqBankDataInfo.yhzh = bankAccount;
        qqBankDataInfo.yhpwd = EditPwd;
        qqBankDataInfo.bz = bankType;
        qqBankDataInfo.direction = bankToBroker;

        L.i(TAG5, "证券银行互转: 资金账号： " + qqBankDataInfo.zjzh + "//账号密码： ***资金密码： ***银行账号：" + qqBankDataInfo.yhzh+"资金输入密码： ***");
        L.i(TAG5, "证券银行互转： 银行编码 :" + qqBankDataInfo.yhbm + " 币种 " + bankType+"划转方向"+bankToBroker);

        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            // The reply arrives as arg1 41, or as a code 102 message; dispatchMessage handles
            // both.
            app.mTradeqqNet.sendBankDataQuery41(qqBankDataInfo);
        }
    }
}
