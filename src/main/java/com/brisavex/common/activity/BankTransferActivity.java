/*
 * Runs a bank transfer screen in one of two modes picked by isStockMode: true sends every request
 * through app.mTradeqqNet and the Qq methods, false through app.mTradegpNet and the Gp methods.
 * initData loads field-key lists and function codes from the trade config, then sends the
 * bank-list, capital and transfer-record queries and hosts BankQueryFragment1. Each sender sets
 * mainHandler on its net object first, so replies reach onReceiveMessage, which routes on msg.arg1
 * to the handle methods. Balance queries and transfers go through queryBankBalance, which may ask
 * for passwords, then through dispatchTransfer. bankCode, bankAccount, currencyType and the two
 * password fields carry state between these steps.
 */
package com.brisavex.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.brisavex.common.fragment.BankQueryFragment1;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.common.bean.BeakQueryInfo;
import com.sellalia.common.bean.StockBaseBean;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.view.BankInputDialog;
import com.sellalia.options.R;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 银行 转账
 *
 */
public class BankTransferActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = BankTransferActivity.class.getSimpleName();
    private TextView titleText;
    private ImageView bankIcon;
    private TextView bankNameText;
    private EditText availableFundEdit;
    private EditText transferAmountEdit;
    private RelativeLayout bankSelectLayout;
    private TextView queryButton;
    private TextView infoQueryText;
    private Button bankToSecurityButton;
    private Button securityToBankButton;
    private TextView balanceText;
    private TextView moneyInfoText;
    // 银行编码
    private String bankCode;
    // 银行账号
    private String bankAccount;
    /**
     * Filled only by handleBankDescriptions. Each reply replaces both lists, and entry k of
     * descList pairs with entry k of valueList.
     */
    private ArrayList<String> descList;
    private ArrayList<String> valueList;
    // 银行
    List<BankDataInfo> bankList = new ArrayList<>();
    // 币种
    private int currencyType;
    // 当前选中的银行
    private BankDataInfo selectedBank;
    /**
     * Set only in the password dialog's onConfirm, then copied into every later balance or
     * transfer request. When no dialog is needed, the request carries whatever was entered last,
     * or "" before any entry.
     */
    private String bankPassword = "";
    private String fundPassword = "";
    /**
     * Defaults to true and is overwritten in initParams from the "BankTrans_Stock" extra. It then
     * selects the net object, the button texts and which key list handleQueryList reads.
     */
    public boolean isStockMode = true; // 转账的是衍生品吗?否则是证券
    /**
     * Cleared and rebuilt on each transfer-record reply (arg1 44) by handleQueryList.
     */
    private List<BeakQueryInfo> queryResults = new ArrayList<>();
    private BankQueryFragment1 queryFragment;
    /**
     * Config-ordered keys from "opt_银衍转账". handleQueryList reads positions 0 to 4, so the config
     * must list at least five entries.
     */
    private List<Integer> bankFieldKeys = new ArrayList<>();
    /**
     * Same as bankFieldKeys but from "tra_銀證轉賬"-style section "tra_银证转账", read when isStockMode is
     * false.
     */
    private List<Integer> securityBankFieldKeys = new ArrayList<>();
    /**
     * Keys from section "f_303". handleTransferSerial reads position 0 and handleBalanceResult
     * reads positions 0 and 6, so a balance reply needs at least seven entries here.
     */
    private List<Integer> fieldKeys303 = new ArrayList<>();
    /**
     * Loaded lazily by whichever loader or query runs first; all later callers reuse the same
     * object.
     */
    private MIniFile tradeConfig = null;
    /**
     * Time in milliseconds of the last transfer-button click; both transfer buttons share it for
     * the 500 ms debounce.
     */
    private long lastClickTime = 0; // 上一次点击转账按钮的时间
    /**
     * 转账方向：1 银行转入，0 转出到银行
     */
    private int transferDirection = 0;

    public BankTransferActivity() {
        String[] bankNames = {"北京", "工商银行", "光大银行", "华夏",
                "建设银行", "交通", "民生", "农业银行", "浦发", "兴业", "邮政", "招商", "中国银行", "中信"};
        int[] logoResIds = {R.mipmap.logo1, R.mipmap.logo2, R.mipmap.logo3, R.mipmap.logo4,
                R.mipmap.logo5, R.mipmap.logo6, R.mipmap.logo7, R.mipmap.logo8, R.mipmap.logo9,
                R.mipmap.logo10, R.mipmap.logo11, R.mipmap.logo12, R.mipmap.logo13, R.mipmap.logo14};
    }

    /**
     * 加载银行相关字段
     */
    private void loadBankFieldKeys() {
        // Every config reader repeats this check, so the call order in initData does not matter
        // for loading the config.
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }
        // 获取每一项
        int AccountCount = tradeConfig.ReadInt("opt_银衍转账", "cn", 0);
        // Sections are one-based: with "cn" equal to 3, the loop reads c1, c2 and c3.
        for (int i = 0; i < AccountCount; i++) {
            String section = "c" + (i + 1);
            String value = tradeConfig.ReadString("opt_银衍转账", section, "");
            // The field key comes from position 3 of the comma-split entry, then position 1 of
            // that piece split on ':'. Its index in the list is its order in the config, which is
            // what handleQueryList depends on.
            String caption = STD.getValue(value, 1, ',');
            String dataInfo = STD.getValue(value, 3, ',');
            int filedKey = STD.getValueInt(dataInfo, 1, ':');
            L.i(TAG, "filedKey:" + filedKey);
            // Appends without clearing, so each call adds another full set of keys after any
            // earlier ones.
            bankFieldKeys.add(filedKey);
        }
    }

    /**
     * Builds securityBankFieldKeys from "tra_银证转账" in the same way as loadBankFieldKeys. Keys keep
     * config order, because handleQueryList reads them by position when isStockMode is false.
     */
    private void loadSecurityBankFieldKeys() {
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }
        // 银证转账
        int AccountCount = tradeConfig.ReadInt("tra_银证转账", "cn", 0);
        for (int i = 0; i < AccountCount; i++) {
            String section = "c" + (i + 1);
            String value = tradeConfig.ReadString("tra_银证转账", section, "");
            String caption = STD.getValue(value, 1, ',');
            String dataInfo;
                dataInfo = STD.getValue(value, 3, ',');
            int filedKey = STD.getValueInt(dataInfo, 1, ':');
            L.i(TAG, "filedKey:" + filedKey);
            securityBankFieldKeys.add(filedKey);
        }
    }

    /**
     *  加载查询字段
     */
    private void load303FieldKeys() {
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }
        // Fills fieldKeys303 in config order. The reply handlers for arg1 41 and 43 index this
        // list directly.
        int AccountCount = tradeConfig.ReadInt("f_303", "cn", 0);
        for (int i = 0; i < AccountCount; i++) {
            String section = "c" + (i + 1);
            String value = tradeConfig.ReadString("f_303", section, "");
            String caption = STD.getValue(value, 1, ',');
            String dataInfo;
              dataInfo = STD.getValue(value, 3, ',');
            int filedKey = STD.getValueInt(dataInfo, 1, ':');
            L.i(TAG, "filedKey:" + filedKey);
            fieldKeys303.add(filedKey);
        }
    }

    /**
     * 查询转账状态
     */
    private void requestTransferStatus() {
        // 判断是否有 转账查询

        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }

        // The "func" entry is "main,child". The record query is sent only when the pair is 146,44;
        // any other pair sends nothing.
        String trasfer = tradeConfig.ReadString("f_303", "func", "");

        int mainType, childType;
        mainType = STD.getValueInt(trasfer, 1, ',');
        childType = STD.getValueInt(trasfer, 2, ',');
        L.i(TAG, "mainType:" + mainType + " childType:" + childType);
        // Called from initData, after a serial number arrives (handleTransferSerial) and 2000 ms
        // after a what-102 serial notice. Its replies come back with arg1 44.
        if (mainType == 146 && childType == 44) {
            // 判断是衍生品转账,还是证券转账
            if (isStockMode) {
                queryQqTransferStatus();
            } else {
                // 证券转账
                queryGpTransferStatus();
            }
        }
    }

    /**
     * 查询资金
     */
    private void dispatchBalanceQuery() {
        // Only clientId 34 gets this extra query. In Qq mode loadQqFunctions may already have sent
        // queryQqCapital during initData, so that request can go out twice.
        if (clientId == 34) {
            // Gp mode uses sendStockCapitalQuery (sendStockBase type 0), while loadGpFunctions
            // uses queryGpCapital (type 1).
            if (!isStockMode) {
                sendStockCapitalQuery();
            } else {
                queryQqCapital();
            }
        }
    }

    /**
     * 判断是衍生品转账    加载衍生品的接口
     */
    private void loadQqFunctions() {
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }

        // Reads func1 to funcN from "opt_银衍转账". Requests go out in config order, and each pair
        // that matches sends one request.
        int AccountCount = tradeConfig.ReadInt("opt_银衍转账", "funcnum", 0);
        for (int i = 0; i < AccountCount; i++) {
            String section = "func" + (i + 1);
            String trasfer = tradeConfig.ReadString("opt_银衍转账", section, "");

            int mainType, childType;
            mainType = STD.getValueInt(trasfer, 1, ',');
            childType = STD.getValueInt(trasfer, 2, ',');

            L.i(TAG, "mainType:" + mainType + " childType:" + childType);

            // Pair 146,40 asks for the bank list; the arg1 40 reply fills bankList through
            // handleBankList.
            if (mainType == 146 && childType == 40) {
                // 查询银行
                queryQqBankInfo();
            }

            // Pair 146,217 asks for capital; the arg1 217 reply goes to handleCapitalResult.
            if (mainType == 146 && childType == 217) {
                // 查询资金
                queryQqCapital();
            }
        }
    }

    /**
     * 判断是证券转账
     */
    private void loadGpFunctions() {
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }

        // Gp counterpart of loadQqFunctions, reading "tra_银证转账" with the same one-based func keys.
        int AccountCount = tradeConfig.ReadInt("tra_银证转账", "funcnum", 0);
        for (int i = 0; i < AccountCount; i++) {
            String section = "func" + (i + 1);
            String trasfer = tradeConfig.ReadString("tra_银证转账", section, "");

            int mainType, childType;
            mainType = STD.getValueInt(trasfer, 1, ',');
            childType = STD.getValueInt(trasfer, 2, ',');

            L.i(TAG, "mainType:" + mainType + " childType:" + childType);

            // The bank list request uses queryBankDetail on the Gp net with an empty yhbm, as in
            // the Qq version.
            if (mainType == 146 && childType == 40) {
                // 查询银行
                queryGpBankInfo();
            }

            // Capital uses pair 146,2 here; replies with arg1 2 are routed to handleCapitalResult.
            if (mainType == 146 && childType == 2) {
                // 查询资金
                queryGpCapital();
            }

        }
    }

    /**
     * 查询金额
     */
    private void queryQqCapital() {
        // Sends only the account id and password of the Qq account; the arg1 217 reply fills
        // availableFundEdit.
        TradeBaseBean queryInfo = new TradeBaseBean();
        queryInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        queryInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        // The handler is set before each send so the reply is delivered to onReceiveMessage on this
        // activity.
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendAccountQuery217(queryInfo);
        }
    }

    /**
     * 查询银行
     */
    private void queryQqBankInfo() {
        // An empty yhbm is sent with the account credentials; replies routed by arg1 40 become
        // bankList.
        BankDataInfo sendInfo = new BankDataInfo();

        sendInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sendInfo.Pwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sendInfo.yhbm = "";
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendBankDataOpen(sendInfo);
        }
    }


    private void queryQqBankBalance() {
        // Takes bankCode, bankAccount and currencyType as last set by handleBankList or
        // onActivityResult, plus the dialog passwords. Replies with arg1 43 go to
        // handleBalanceResult.
        BankDataInfo queryInfo = new BankDataInfo();
        queryInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        queryInfo.Pwd = app.qqAccountInfo.mBasicInfo.PassWord;
        queryInfo.yhbm = bankCode;
        queryInfo.yhzh = bankAccount;
        queryInfo.yhpwd = bankPassword;
        queryInfo.zjpwd = fundPassword;
        queryInfo.bz = currencyType;
        L.i("查询银行余额--yhbm:", "" + bankCode);

        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendBankData43(queryInfo);
        }
    }


    /**
     * 查询转账状态
     */
    private void queryQqTransferStatus() {
        // Requests transfer records for the Qq account; replies with arg1 44 are parsed by
        // handleQueryList.
        BankDataInfo sendInfo = new BankDataInfo();

        sendInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sendInfo.Pwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendBankData44(sendInfo);
        }
    }


    /**
     * 查询资金
     */
    private void queryGpCapital() {
        // sendStockBase gets type 1 here, unlike sendStockCapitalQuery, which sends type 0.
        StockBaseBean getMon = new StockBaseBean();
        getMon.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        getMon.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;

        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.sendStockBase(getMon,1);
        }
    }

    /**
     * 查询银行
     */
    private void queryGpBankInfo() {
        // Gp version of queryQqBankInfo, sending an empty yhbm through queryBankDetail.
        BankDataInfo sendInfo = new BankDataInfo();

        sendInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sendInfo.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sendInfo.yhbm = "";
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.queryBankDetail(sendInfo);
        }
    }

    /**
     * 查询银行余额
     */
    private void queryGpBankBalance() {
        // Same request content as queryQqBankBalance, but sent with queryBankTransfer on the Gp
        // net.
        BankDataInfo queryInfo = new BankDataInfo();
        queryInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        queryInfo.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        queryInfo.yhbm = bankCode;
        queryInfo.yhzh = bankAccount;
        queryInfo.yhpwd = bankPassword;
        queryInfo.zjpwd = fundPassword;
        queryInfo.bz = currencyType;
        L.i("查询银行余额--yhbm:", "" + bankCode);

        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.queryBankTransfer(queryInfo);
        }
    }


    /**
     * 查询证券转账状态
     */
    private void queryGpTransferStatus() {
        // Gp record query, sent with queryBankBalance and carrying only the account credentials.
        BankDataInfo sendInfo = new BankDataInfo();

        sendInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sendInfo.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.queryBankBalance(sendInfo);
        }
    }

    /**
     * 打开资金信息页面
     */
    private void openMoneyDetail() {
        // Reachable only when clientId is not 34, because only then does initListener attach the
        // click listener. Gp mode opens MoneyDetailActivity with a query type and is_stock set to
        // true; Qq mode opens MoneyInfoActivity.
        if (!isStockMode) {
            Intent intent1 = new Intent(BankTransferActivity.this, MoneyDetailActivity.class);
            intent1.putExtra("query_type", "tra_资金信息详情");
            intent1.putExtra("is_stock", true);
            startActivity(intent1);
        } else {
            startActivity(new Intent(BankTransferActivity.this, MoneyInfoActivity.class));
        }
    }

    @Override
    protected void initParams() {
        // If reading the extra throws, the exception is logged and isStockMode keeps its default
        // of true.
        try {
            isStockMode = getIntent().getBooleanExtra("BankTrans_Stock", true);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    @Override
    protected void initData() {
        // The key lists must be filled before any reply arrives, because the handlers index them.
        // The button and title texts below need the views that initView binds.
        loadBankFieldKeys();
        loadSecurityBankFieldKeys();
        load303FieldKeys();

        String title;
        if (isStockMode) {
            bankToSecurityButton.setText("银行转衍生品");
            securityToBankButton.setText("衍生品转银行");
            title = "银衍转账";
        } else {
            bankToSecurityButton.setText("银行转证券");
            securityToBankButton.setText("证券转银行");
            title = "银证转账";
        }
        titleText.setText("" + title);

        // Shows the query button and hides the balance text until an arg1 43 reply swaps them.
        toggleBalanceView(true);
        // The first reply of any kind dismisses this dialog in onReceiveMessage.
        showProgressDialog("请求数据,请稍后...");

        if (isStockMode) {
            loadQqFunctions();
        } else {
            loadGpFunctions();
        }

        requestTransferStatus();

        Bundle bundle = new Bundle();
        // The fragment receives isStockMode under the key "isBank".
        bundle.putBoolean("isBank", isStockMode);
        queryFragment = BankQueryFragment1.newInstance(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_beak_query, queryFragment);
        transaction.commit();

        // For clientId 34 the info text becomes a plain value display. initListener gives it no
        // click listener in that case, and handleCapitalResult fills it.
        if (clientId == 34) {
            moneyInfoText.setText("可转出资金:");
            infoQueryText.setText("");
            infoQueryText.setBackgroundResource(0);
        }

        // 查询资金 保证金时查询
        dispatchBalanceQuery();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result, such as when the picker closes without returning data, leaves the
        // selection unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        //获取所点击的银行
        if (data == null) {
            return;
        }
        final String yhName = data.getStringExtra("Bank_Name");
        // Request code 0 is the one used when onClick launches BankNameActivity.
        if (requestCode == 0) {
            // 显示银行名称
            showBankName(yhName);
            // 获取银行编号
            for (int i = 0; i < bankList.size(); i++) {
                // The first entry whose yhname equals the returned name wins. If none match, the
                // shown name changes but bankCode, bankAccount, currencyType and selectedBank keep
                // their earlier values.
                if (yhName.equals(bankList.get(i).yhname)) {
                    bankCode = bankList.get(i).yhbm;
                    currencyType = bankList.get(i).bz;
                    bankAccount = bankList.get(i).yhzh;
                    // 选中的银行
                    selectedBank = bankList.get(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both transfer buttons set transferDirection before calling queryBankBalance, because
        // dispatchTransfer reads that field in Qq mode.
        int id = v.getId();
        if (id == R.id.tv_back) {
            finish();
        } else if (id == R.id.btn_beak_cx) {
            // 查询银行余额
            queryBankBalance(0);

        } else if (id == R.id.btn_beak_yhtoping) {
            // 银行转衍生品 银行转证券
            transferDirection = 1;
            // Debounce example: clicks at 1000 ms and 1300 ms are 300 ms apart, so the second is
            // ignored. lastClickTime still moves to 1300, so a click at 1700 is ignored too.
            Date date = new Date();
            if (date.getTime() - lastClickTime > 500) {
                lastClickTime = (date).getTime();
                // 判断 转账金额不能为空
                if (TextUtils.isEmpty(transferAmountEdit.getText().toString().trim())) {
                    // Empty-amount check happens after lastClickTime is updated, so a rejected
                    // click still starts the 500 ms window.
                    showToast("请输入转账金额！");
                    return;
                }
                // 银行转入
                queryBankBalance(1);
            }
            lastClickTime = (date).getTime();

        } else if (id == R.id.btn_beak_pingtoyh) {
            // 转出到银行
            transferDirection = 0;
            // Same debounce and amount check as the bank-in button, but using type 2 for money out
            // to the bank.
            Date date = new Date();
            if (date.getTime() - lastClickTime > 500) {
                lastClickTime = (date).getTime();
                // 判断 转账金额不能为空
                if (TextUtils.isEmpty(transferAmountEdit.getText().toString().trim())) {
                    showToast("请输入转账金额！");
                    return;
                }
                // 转出到银行
                queryBankBalance(2);
            }
            lastClickTime = (date).getTime();
        } else if (id == R.id.rl_beak_yh) {
            // 选择银行
            if (bankList.size() > 0) {
                //跳转到银行选择页面
                Intent intent = new Intent(BankTransferActivity.this, BankNameActivity.class);
                // The cast holds because bankList starts as an ArrayList and is only appended to.
                // The picker opens only after an arg1 40 reply has added at least one bank.
                Bundle bundle = new Bundle();
                bundle.putSerializable("Bank_Lst", (ArrayList) bankList);
                intent.putExtras(bundle);
                // Request code 0 ties this launch to the check in onActivityResult.
                startActivityForResult(intent, 0);
            }
        } else if (id == R.id.btn_beak_xxcx) {
            openMoneyDetail();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initView() {
        // queryButton and infoQueryText are TextViews even though their ids look like button ids,
        // so they are typed as TextView here.
        titleText = findViewById(R.id.tv_title);
        bankIcon = findViewById(R.id.iv_beak_ic);
        bankNameText = findViewById(R.id.tv_beak_yh);
        availableFundEdit = findViewById(R.id.et_beak_kzczj);
        transferAmountEdit = findViewById(R.id.et_beak_zzje);

        queryButton = findViewById(R.id.btn_beak_cx);
        infoQueryText = findViewById(R.id.btn_beak_xxcx);

        bankToSecurityButton = findViewById(R.id.btn_beak_yhtoping);
        securityToBankButton = findViewById(R.id.btn_beak_pingtoyh);
        bankSelectLayout = findViewById(R.id.rl_beak_yh);
        balanceText = findViewById(R.id.btn_beak_cx_text);
        moneyInfoText = findViewById(R.id.txt_money_info);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tv_back).setOnClickListener(this);
        queryButton.setOnClickListener(this);
        bankToSecurityButton.setOnClickListener(this);
        securityToBankButton.setOnClickListener(this);
        bankSelectLayout.setOnClickListener(this);

        // For clientId 34, initData turns infoQueryText into a value display, so it gets no
        // listener.
        if (clientId != 34) {
            infoQueryText.setOnClickListener(this);
        }
    }

    /**
     * 请求资金  保证金查询
     */
    public void sendStockCapitalQuery() {
        // Shows its own progress dialog, because dispatchBalanceQuery also calls it outside
        // initData's dialog.
        showProgressDialog("请求数据,请稍后...");
        StockBaseBean get_Mon = new StockBaseBean();
        get_Mon.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        get_Mon.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;

        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.sendStockBase(get_Mon, 0);
        }

        L.d(TAG, "send_146_2bean.zjzh:" + get_Mon.zjzh);
    }

    /**
     * 处理获取到的银行列表
     *
     * @param mdbf
     */
    private void handleBankList(MDBF mdbf) {
        //银行列表
        mdbf.seekFirst(); // 确保数据包位置
        // bankList is appended to, not cleared, so entries from every arg1 40 reply accumulate.
        int recordCount = mdbf.getRecordCount(); // 获取银行列表项数量

        for (int i = 0; i < recordCount; i++) {
            mdbf.seek(i); // 移动到记录集

            // Inside the loop the shared bankAccount, bankCode and currencyType are overwritten by
            // each record. The block after the loop resets them to the first entry.
            BankDataInfo bankInfo = new BankDataInfo();

            // 解析银行账号（字段 22 0x16）
            bankAccount = mdbf.getString(22);
            // 解析银行名称（字段 21 0x15）
            String name = mdbf.getString(21);
            // 解析银行编码（字段 20 0x14）
            bankCode = mdbf.getString(20);

            // 解析币别代码（字段 6）
            currencyType = mdbf.getInt(6);

            // 解析币别名称（字段 15）
            String fieldValue16 = mdbf.getString(15);

            // 解析余额查询 银行密码标志/券商密码标志 （字段23、42）
            bankInfo.yeyhbz = mdbf.getInt(23);
            // yeyhbz and yeqsbz are the flags that queryBankBalance reads for type 0, the balance
            // query.
            bankInfo.yeqsbz = mdbf.getInt(42);

            // 解析券转银 资金密码，银行密码 （字段24-25）
            bankInfo.qzzjbz = mdbf.getInt(24);
            // qzzjbz and qzyhbz are read by queryBankBalance for type 2, money out to the bank.
            bankInfo.qzyhbz = mdbf.getInt(25);


            // 解析银转券 资金密码，银行密码 （字段26-27）
            bankInfo.yzqzjbz = mdbf.getInt(26);
            // yzqzjbz and yzqyhbz are read by queryBankBalance for type 1, money in from the bank.
            bankInfo.yzqyhbz = mdbf.getInt(27);

            // 字段 29
            bankInfo.yhsize = mdbf.getInt(29);

            L.i(TAG, "yhname:" + name + ",yhbm:" +
                    bankCode + ",bz:" + currencyType + ",bzname:" + fieldValue16);
            L.i(TAG, "余额查询 银行密码标志:" + bankInfo.yeyhbz + ",余额查询 券商密码标志:" + bankInfo.yeqsbz +
                    ",券转银 资金密码标志:" + bankInfo.qzzjbz + ",券转银 银行密码标志:" + bankInfo.qzyhbz +
                    ",银转券 资金密码标志:" + bankInfo.yzqzjbz + ",银转券 银行密码标志:" + bankInfo.yzqyhbz);
            bankInfo.yhname = name;
            bankInfo.yhbm = bankCode;
            bankInfo.bz = currencyType;
            bankInfo.yhzh = bankAccount;

            bankList.add(bankInfo);
        }
        // With zero records the loop does nothing and selectedBank stays as it was. If it is still
        // null, queryBankBalance rejects every action with a toast.
        if (bankList.size() > 0) {
            showBankName(bankList.get(0).yhname);
            bankCode = bankList.get(0).yhbm;
            bankAccount = bankList.get(0).yhzh;
            currencyType = bankList.get(0).bz;
            // 默认选中第一个银行
            selectedBank = bankList.get(0);
        }
    }

    /**
     * 银行描述
     *
     * @param mdbf
     */
    private void handleBankDescriptions(MDBF mdbf) {
        //银行提示文字
        mdbf.seekFirst(); // 确保数据包位置
        // Each record yields three description/value pairs from fields 20 to 25.
        int recordCount2 = mdbf.getRecordCount(); // 获取记录数量
        L.i(TAG, recordCount2 + "---------------------");

        // Example: two records produce six entries per list, ordered record 1's pairs, then record
        // 2's pairs.
        descList = new ArrayList<>();
        valueList = new ArrayList<>();
        for (int i = 0; i < recordCount2; i++) {
            mdbf.seek(i); // 移动到记录集
            String des1 = mdbf.getString(20);
            String value1 = mdbf.getString(21);
            String des2 = mdbf.getString(22);
            String value2 = mdbf.getString(23);
            String des3 = mdbf.getString(24);
            String value3 = mdbf.getString(25);

            descList.add(des1);
            descList.add(des2);
            descList.add(des3);
            valueList.add(value1);
            valueList.add(value2);
            valueList.add(value3);
            L.i(TAG, " des1:" + des1 + " des2:" + des2 + " des3:" + des3);
            L.i(TAG, " value1:" + value1 + " value2:" + value2 + " value3:" + value3);
        }
    }

    /**
     * 证券银行互转
     *
     * @param transferDirection
     */
    private void transferBankGp(int transferDirection) {
        // direction is the constant 1 or 0 passed by dispatchTransfer. fsje is the trimmed amount
        // text, sent as a string without parsing.
        BankDataInfo queryInfo = new BankDataInfo();
        queryInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        queryInfo.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        queryInfo.yhbm = bankCode;
        queryInfo.zjpwd = fundPassword;
        queryInfo.yhzh = bankAccount;
        queryInfo.yhpwd = bankPassword;
        queryInfo.bz = currencyType;
        queryInfo.fsje = transferAmountEdit.getText().toString().trim();
        queryInfo.direction = transferDirection;
        L.i("证券银行互转-zjzh:", queryInfo.zjzh);
        L.i("证券银行互转-yhbm:", bankCode + currencyType);

        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            // The request goes through queryInfo on the Gp net; the method name does not say
            // whether this is a transfer or a query, so go by the call site in dispatchTransfer.
            app.mTradegpNet.queryBankInfo(queryInfo);
        }
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_beak);
    }

    /**
     * Exactly one of the two views is visible: true shows the query button, false shows the
     * balance text.
     */
    private void toggleBalanceView(boolean showButton) {
        if (showButton) {
            balanceText.setVisibility(View.GONE);
            queryButton.setVisibility(View.VISIBLE);
        } else {
            balanceText.setVisibility(View.VISIBLE);
            queryButton.setVisibility(View.GONE);
        }
    }

    /**
     * type 0 is the balance query, 1 bank-in and 2 out to the bank; any other value sends nothing.
     * Qq case 1 passes the transferDirection field, which onClick set to 1, while Gp passes the
     * literal 1.
     */
    private void dispatchTransfer(int type) {
        if (isStockMode) {
            switch (type) {
                case 0:
                    queryQqBankBalance();
                    break;
                case 1:
                    transferBankQq(transferDirection);
                    break;
                case 2:
                    transferBankQq(0);
                    break;
                default:
                    break;
            }
        } else {
            switch (type) {
                case 0:
                    queryGpBankBalance();
                    break;
                case 1:
                    transferBankGp(1);
                    break;
                case 2:
                    transferBankGp(0);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onReceiveMessage(Message msg) {
        // Any incoming message closes the progress dialog, even one this switch ignores.
        dismissProgressDialog();
        int func = -1;
        switch (msg.what) {
            // what 100 carries a data reply whose arg1 is the function code. Each branch acts only
            // when obj is an MDBF.
            case 100:
                func = msg.arg1;
                L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
                if (func == 40) {
                    if (msg.obj instanceof MDBF) {
                        handleBankList((MDBF) msg.obj);
                    }

                } else if (func == 217) {
                    // 查询资金
                    if (msg.obj instanceof MDBF) {
                        handleCapitalResult((MDBF) msg.obj);
                    }

                } else if (func == 2) {
                    // 查询资金
                    if (msg.obj instanceof MDBF) {
                        handleCapitalResult((MDBF) msg.obj);
                    }
                    if (msg.obj instanceof MDBF) {
                        handleCapitalResult((MDBF) msg.obj);
                    }

                } else if (func == 43) {
                    // 银行余额查询
                    if (msg.obj instanceof MDBF) {
                        handleBalanceResult((MDBF) msg.obj);

                    }
                } else if (func == 41) {
                    if (msg.obj instanceof MDBF) {
                        handleTransferSerial((MDBF) msg.obj);
                    }
                } else if (func == 44) {
                    // 查询转账记录
                    dismissProgressDialog();
                    if (msg.obj instanceof MDBF) {
                        // 处理查询记录
                        handleQueryList((MDBF) msg.obj);
                    }

                } else if (func == 254) {
                    // 银行描述
                    if (msg.obj instanceof MDBF) {
                        handleBankDescriptions((MDBF) msg.obj);
                    }
                }
                break;

            // 返回流水号后延时刷新转账状态
            case 102:
                // what 102 with arg1 43 and text containing "流水号" refreshes the records after a
                // 2000 ms delay on mainHandler.
                if (msg.arg1 == 43) {
                    if ((msg.obj instanceof String) && ((String) msg.obj).contains("流水号")) {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestTransferStatus();
                            }
                        }, 2000);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Reads the first record's field at fieldKeys303 position 0. An empty value shows "银行信息错误" and
     * stops; otherwise the serial is shown and the record list is requested again at once.
     */
    private void handleTransferSerial(MDBF msg) {
        msg.seekFirst();
        String liushuihao = msg.getString(fieldKeys303.get(0));

        if ("".equals(liushuihao)) {
            showToast("银行信息错误");
            return;
        }

        L.i(TAG, "liushuihao:" + liushuihao);
        showToast("流水号：" + liushuihao);

        if (!TextUtils.isEmpty(liushuihao)) {
            requestTransferStatus();
        }
    }

    /**
     * Position 6 of fieldKeys303 holds the balance. Showing it hides the query button until
     * initData runs again.
     */
    private void handleBalanceResult(MDBF msg) {
        msg.seekFirst();
        String liushuihao = msg.getString(fieldKeys303.get(0));
        String ye = msg.getString(fieldKeys303.get(6));
        toggleBalanceView(false);
        balanceText.setText("" + ye);

        L.i(TAG, "liushuihao:" + liushuihao + ";ye:" + ye);
    }

    /**
     * Clears queryResults first, so each arg1 44 reply fully replaces the list.
     */
    private void handleQueryList(MDBF msg) {
        msg.seekFirst();
        queryResults.clear();
        int recordCount = msg.getRecordCount();

        for (int i = 0; i < recordCount; i++) {

            msg.seek(i);
            BeakQueryInfo queryInfo = new BeakQueryInfo();
            String yhName;
            String yhlb;
            String yhje;
            String yhTime;
            String start;
            // Both branches map key positions the same way: 0 name, 1 yhlb, 2 amount, 3 the value
            // stored as start, 4 time.
            if (isStockMode) {
                yhName = msg.getString(bankFieldKeys.get(0));
                yhlb = msg.getString(bankFieldKeys.get(1));
                yhje = msg.getString(bankFieldKeys.get(2));
                int zjly = msg.getInt(38);
                String jcjb = msg.getString(bankFieldKeys.get(3));
                yhTime = msg.getString(bankFieldKeys.get(4));
               start = jcjb;
            } else {


                yhName = msg.getString(securityBankFieldKeys.get(0));
                yhlb = msg.getString(securityBankFieldKeys.get(1));
                yhje = msg.getString(securityBankFieldKeys.get(2));
                String jcjb = msg.getString(securityBankFieldKeys.get(3));
                 yhTime = msg.getString(securityBankFieldKeys.get(4));

               start = jcjb;
            }
            queryInfo.yhName = yhName;
            queryInfo.yhlb = yhlb;
            queryInfo.yhje = yhje;
            queryInfo.yhtime = yhTime;
            queryInfo.start = start;

            queryResults.add(queryInfo);
        }
    }

    /**
     * Every bank gets the same login_icon image; only the name text changes.
     */
    private void showBankName(String name) {
        bankNameText.setText("" + name);
        bankIcon.setBackgroundResource(R.mipmap.login_icon);
    }

    /**
     * Bank hints are always added before broker hints, so a two-entry list is ordered bank, then
     * fund. Example: yhbz 2 and qsbz 1 give the bank-fund hint, then "请输入资金密码". Flags 0 and 0 give
     * an empty list, and 3 and 3 give only "不能查询".
     */
    private List<String> buildHintList(int yhbz, int qsbz) {
        List<String> hints = new ArrayList<>();
        switch (yhbz) {
            case 1:
                hints.add("请输入银行查询密码");

                break;
            case 2:
                hints.add("请输入银行资金密码");

                break;
            default:
                break;
        }
        switch (qsbz) {
            case 1:
                hints.add("请输入资金密码");

                break;
            case 2:
                hints.add("请输入交易密码");

                break;
            default:
                break;
        }

        if (yhbz == 3 && qsbz == 3) {
            hints.add("不能查询");

        }
        L.e("yhbz==" + yhbz + "qsbz==" + qsbz);
        return hints;
    }

    /**
     * type selects which pair of selectedBank flags to read. Any other type leaves both at 0, so
     * no dialog appears and dispatchTransfer sends nothing.
     */
    private void queryBankBalance(int type) {
        //判断是否需要弹出密码框：银行密码标志 1-查询密码，2-资金密码；券商密码标志 1-资金密码，2-交易密码
        if (selectedBank == null) {
            showToast("没有银行账号!");
            return;
        }
        int desinBzYh = 0, desinBzTd = 0;

        switch (type) {
            case 0:
                // 查询类型：查询账户余额  判断需要哪些密码
                desinBzYh = selectedBank.yeyhbz; //余额查询 银行密码
                desinBzTd = selectedBank.yeqsbz; //余额查询 券商密码
                break;
            case 1:
                // 查询类型：银行转证券、银行转衍生品 判断需要哪些密码
                desinBzYh = selectedBank.yzqyhbz; //银转券 银行密码
                desinBzTd = selectedBank.yzqzjbz;  //银转券 资金密码
                break;
            case 2:
                // 查询类型：证券转银行、衍生品转银行 判断需要哪些密码
                desinBzYh = selectedBank.qzyhbz;//券转银 银行密码
                desinBzTd = selectedBank.qzzjbz;//券转银 资金密码
                break;
        }
        final List<String> hlst = buildHintList(desinBzYh, desinBzTd);
        // 不需要密码，直接发送请求
        if (hlst.size() < 1) {
            // 发送请求
            dispatchTransfer(type);
        } else {
            // An empty description is passed for any box that is not needed.
            String mbankPwdDesc = "";// 第一个银行密码框描述
            String mFundPwdDesc = ""; // 第二个资金密码框描述
            // A single hint is sorted by its text: bank hints contain "银行", "不能查询" aborts with a
            // toast, and anything else goes to the fund box. Example: yhbz 3 and qsbz 1 give only
            // the fund hint.
            if (hlst.size() == 1) {
                if (hlst.get(0).contains("银行")) {
                    mbankPwdDesc = hlst.get(0);
                } else if (hlst.get(0).contains("不能查询")) {
                    showToast("不支持查询！");
                    return;
                } else {
                    mFundPwdDesc = hlst.get(0);
                }
            } else if (hlst.size() == 2) {
                // Two hints occur only when both flags are 1 or 2, and buildHintList's order puts
                // the bank hint first.
                mbankPwdDesc = hlst.get(0);
                mFundPwdDesc = hlst.get(1);
            }
            // onConfirm stores both passwords in the shared fields before dispatching, because
            // every request builder reads them from there.
            BankInputDialog dialog = new BankInputDialog(this);
            dialog.setTitle("请输入密码");
            dialog.setHintsAndListener(mbankPwdDesc, mFundPwdDesc,
                    new BankInputDialog.IOnClickListerner() {
                        @Override
                        public void onConfirm(String bankPwd, String jinePwd) {
                            showProgressDialog("请求数据,请稍后...");
                            fundPassword = jinePwd;

                            bankPassword = bankPwd;

                            L.e("zjPwd set==" + !TextUtils.isEmpty(fundPassword)
                                    + ",EditPwd set==" + !TextUtils.isEmpty(bankPassword));
                            // 发送请求
                            dispatchTransfer(type);
                        }
                    }
            );
            dialog.show();
        }
    }

    /**
     * Sent with sendBankDataQuery41; replies with arg1 41 go to handleTransferSerial, which
     * refreshes the records.
     */
    private void transferBankQq(int transferDirection) {
        BankDataInfo bankdataInfo = new BankDataInfo();
        bankdataInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bankdataInfo.Pwd = app.qqAccountInfo.mBasicInfo.PassWord;
        bankdataInfo.yhbm = bankCode;  //银行代码
        bankdataInfo.zjpwd = fundPassword;  //资金密码
        bankdataInfo.yhzh = bankAccount;
        bankdataInfo.yhpwd = bankPassword; //银行密码
        bankdataInfo.bz = currencyType; // 币种
        bankdataInfo.fsje = transferAmountEdit.getText().toString().trim(); // 金额
        bankdataInfo.direction = transferDirection; // 转账方向

        L.i(TAG, "证券银行互转: " +
                "资金账号： " + bankdataInfo.zjzh
                + "银行账号：" + bankdataInfo.yhzh);
        L.i(TAG, "证券银行互转： 银行编码 :" + bankdataInfo.yhbm + " 币种 " + currencyType + "划转方向" + transferDirection);
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendBankDataQuery41(bankdataInfo); // 发送转账请求
        }
    }

    /**
     * Field 20 of the first record fills availableFundEdit and disables editing. For clientId 34,
     * infoQueryText also shows a value, with "0.00" when the field is empty.
     */
    public void handleCapitalResult(MDBF msg) {
        //收到资金查询信息
        //解析MDBF数据
        msg.seekFirst();
        //获取可用资金
        String kqzj = msg.getString(20);
        L.i(TAG, "kqzj:" + kqzj);
        // 设置可转出资金
        availableFundEdit.setEnabled(false);
        availableFundEdit.setText("" + kqzj);

        if (clientId == 34) {
            if (!isStockMode) {
                // 可用资金  字段21
                String ye = "0.00";
                // In Gp mode field 21 is shown and field 20 is not, even though field 20 already
                // filled availableFundEdit above.
                if (!TextUtils.isEmpty(msg.getString(21))) {
                    ye = msg.getString(21);
                }

                infoQueryText.setText(ye);

            } else {
                String strKyzj = kqzj;
                strKyzj = TextUtils.isEmpty(kqzj) ? "0.00" : kqzj;

                infoQueryText.setText(strKyzj);
            }

            // The colour is copied from moneyInfoText so the value looks like plain text, since
            // for clientId 34 it is not clickable.
            infoQueryText.setTextColor(moneyInfoText.getCurrentTextColor());
        }

    }

}
