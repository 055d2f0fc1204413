/*
 * Drives a bank and securities transfer screen: initView loads two column-key lists from the trade
 * configuration, then requests the bank list and account base info through the shared trade
 * network object, with replies arriving at mainHandler. dispatchMessage routes each reply by arg1
 * to a handler that fills bank data, reports available funds, logs a balance, or shows a serial
 * number and opens the transfer search page. promptBankPassword uses the selected bank's flags to
 * decide whether passwords are needed, then dispatchBankAction sends a balance query or a
 * transfer. The chosen bank's code, account and currency sit in inherited fields that
 * onBankListReceived sets.
 */
package com.sellalia.stock.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sellalia.common.base.BaseTransferFragment;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.common.bean.StockBaseBean;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.view.BankInputDialog;
import com.sellalia.utils.L;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

public class GPTransferFragment extends BaseTransferFragment {

    private static final String TAG8 = GPTransferFragment.class.getSimpleName();
    private List<Integer> transferKeys = new ArrayList<>();
    /**
     * Column keys from section f_303 in config order; reply handlers read entries 0 and 6, so
     * balance replies need at least seven configured columns.
     */
    private List<Integer> queryKeys = new ArrayList<>();
    /**
     * Set from the password dialog and read by queryBankBalance and sendTransferRequest;
     * sendTransferWithAmount takes its passwords as parameters instead.
     */
    private String bankPassword = "";//银行密码
    private String fundPassword = "";//资金密码

    /**
     * Returns a plain new instance with no arguments; the key lists are loaded later in initView.
     */
    public static GPTransferFragment loadFiledKeys() {

       return new GPTransferFragment();
    }

    /**
     * 加载银证转账列表字段配置
     */
    private void loadTransferKeys() {
        // The config is fetched from app on first use and then shared with loadQueryKeys.
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }
        // cn gives the column count, 0 when missing, in which case no keys are added; entries are
        // c1 to cN. Each entry is split on commas, and the part STD.getValue takes at index 3 is
        // split on colons to read the integer at index 1. The list is not cleared, so a second
        // call appends the keys again.
        int kv = tradeConfig.ReadInt("tra_银证转账", "cn", 0);
        for (int i = 0; i < kv; i++) {
            String kName = "c" + (i + 1);
            String value = tradeConfig.ReadString("tra_银证转账", kName, "");
            String key = STD.getValue(value, 1, ',');
            int filedKey = STD.getValueInt(STD.getValue(value, 3, ','), 1, ':');
            L.i(TAG8, "filedKey:" + filedKey);
            transferKeys.add(filedKey);
        }
    }

    /**
     * Same parsing as loadTransferKeys, but over section f_303 and into queryKeys.
     */
    private void loadQueryKeys() {
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }
        int kv = tradeConfig.ReadInt("f_303", "cn", 0);
        for (int i = 0; i < kv; i++) {
            String kName = "c" + (i + 1);
            String value = tradeConfig.ReadString("f_303", kName, "");
            String key = STD.getValue(value, 1, ',');
            int filedKey = STD.getValueInt(STD.getValue(value, 3, ','), 1, ':');
            L.i(TAG8, "filedKey:" + filedKey);
            queryKeys.add(filedKey);
        }
    }

    /**
     * 查询转账银行列表信息
     */
    private void requestBankList(){
        // Sends nothing when the handler, app or network object is missing; dispatchMessage routes
        // the arg1 40 reply to onBankListReceived.
        if (mainHandler!=null&&app!=null&&app.mTradegpNet!=null){
            BankDataInfo info=new BankDataInfo();
            info.zjzh=app.gpAccountInfo.mBasicInfo.ZJZH;
            info.Pwd=app.gpAccountInfo.mBasicInfo.PassWord;
            info.yhbm="";
            if (app!=null&&app.mTradegpNet!=null){
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.queryBankDetail(info);
            }

        }

    }

    /**
     * 查询帐户详细信息
     */
    private void requestBaseInfo() {
        // The account number and password are read from app before the null check below, so app
        // must already be set.
        StockBaseBean info = new StockBaseBean();
        info.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        info.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.sendStockBase(info, 1);
        }
    }

    private void queryBankBalance() {
        BankDataInfo info = new BankDataInfo();
        info.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        info.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        // Uses the bank fields chosen in onBankListReceived and the passwords from the dialog,
        // which stay empty strings if no dialog was shown.
        info.yhbm = this.bankCode;
        info.yhzh = this.bankAccount;
        info.yhpwd = this.bankPassword;
        info.zjpwd = this.fundPassword;
        info.bz = this.bankType;
        L.i("查询银行余额--yhbm:", "" + bankCode);

        if (this.app != null && this.app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            this.app.mTradegpNet.queryBankTransfer(info);
        }

    }

    private void onSerialReceived(MDBF tmpValue) {
        // Only the first record is read; its column at queryKeys.get(0) holds the value shown in
        // the dialog.
        tmpValue.seekFirst();
        String liushuihao = tmpValue.getString(queryKeys.get(0));
        L.i(TAG8, "liushuihao:" + liushuihao);
        if (!TextUtils.isEmpty(liushuihao))
            showMessageDialog("流水号：" + liushuihao);
        // Navigation to the transfer search page happens whether or not a serial number was found.
        ARouter.getInstance().build("/options/activity/SearchTransferActivity").navigation();
    }

    private void onBalanceReceived(MDBF tmpValue) {
        tmpValue.seekFirst();
        String liushuihao = tmpValue.getString(queryKeys.get(0));
        // Needs at least seven entries in queryKeys; the values are only logged.
        String ye = tmpValue.getString(queryKeys.get(6));
        L.i(TAG8, "liushuihao:" + liushuihao + ";ye:" + ye);
    }



    public void onKqzjReceived(MDBF tmpValue) {
        tmpValue.seekFirst();
        // Field 29 of the first record goes straight to availableMoneyListener, which must be set
        // before this reply arrives.
        String kqzj = tmpValue.getString(29);
        L.i(TAG8, "kqzj:" + kqzj);

        availableMoneyListener.onMoneyAvailable(kqzj);
    }


    /**
     * positionType 0 is a balance query, 1 bank to securities and 2 securities to bank, matching
     * dispatchBankAction; any other value keeps both flags at 0.
     */
    public void promptBankPassword(final int positionType) {

        if (bankData == null) {
            showToast("没有银行账号!");
            return;
        }
        int yhbz = 0;
        int zjbz = 0;
        switch (positionType) {
            case 0:
                yhbz = bankData.yeyhbz;
                zjbz = bankData.yeqsbz;
                break;
            case 1:
                yhbz = bankData.yzqyhbz;
                zjbz = bankData.yzqzjbz;

                break;
            case 2:
                yhbz = bankData.qzyhbz;
                zjbz = bankData.qzzjbz;

                break;

        }
        // An empty hint list means no password is asked, so the action is sent at once. With two
        // hints the first goes to the bank field and the second to the fund field; a single hint
        // is classed by its text. A longer list leaves both hints empty but still opens the
        // dialog.
        List<String> result=buildPasswordHints(yhbz,zjbz);
        String bankHint="";
        String coinHint="";
        if (result.size()<1){
            dispatchBankAction(positionType);

        }else {
            if (result.size() == 2) {
                bankHint = result.get(0);
                coinHint = result.get(1);
            } else if (result.size() == 1) {
                if (result.get(0).contains("银行")) {
                    bankHint = result.get(0);
                } else if (result.get(0).contains("不能查询")) {
                    showToast("不支持查询！");
                    return;

                } else {
                    coinHint = result.get(0);

                }
            }

            BankInputDialog edtBankPwdDialog = new BankInputDialog(context);
            edtBankPwdDialog.setTitle("请输入密码");
            edtBankPwdDialog.setHintsAndListener(bankHint, coinHint, new BankInputDialog.IOnClickListerner() {
                @Override
                public void onConfirm(String editPwd, String zjPwd) {
                    showProgress("请求数据,请稍后...");
                    // Passwords are stored in fields before dispatching because queryBankBalance
                    // and sendTransferRequest read them from there.
                    fundPassword = zjPwd;
                    bankPassword = editPwd;
                    L.e("zjPwd==***,EditPwd==***");
                    dispatchBankAction(positionType);
                }
            });

            edtBankPwdDialog.show();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is in place while the base class's onCreate runs.
        pageType=2;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        super.initView();
        // Keys load before any request is sent, since the reply handlers index queryKeys.
        loadQueryKeys();
        loadTransferKeys();
        requestBankList();
        requestBaseInfo();

    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void dispatchMessage(Message message) {
        super.dispatchMessage(message);
        // The progress indicator is dismissed for every message, whatever its kind.
        dismissProgress();
        switch (message.what) {
            case 100:
                L.i(TAG8, "what:" + message.what + " arg1:" + message.arg1);
                int arg = message.arg1;

                // arg1 picks the handler: 40 onBankListReceived, 2 onKqzjReceived, 43
                // onBalanceReceived, 41 onSerialReceived; a payload that is not an MDBF is
                // ignored.
                if (arg == 40) {
                    if (message.obj instanceof MDBF) {
                        onBankListReceived((MDBF) message.obj);

                    }
                } else if (arg == 2) {
                    if (message.obj instanceof MDBF) {
                        onKqzjReceived((MDBF) message.obj);
                    }
                } else if (arg == 43) {
                    if (message.obj instanceof MDBF) {
                        onBalanceReceived((MDBF) message.obj);
                    }
                } else if (arg == 41) {
                    if (message.obj instanceof MDBF) {
                        onSerialReceived((MDBF) message.obj);
                    }
                }
                break;
            case 102:
                // For arg1 43, a string containing the serial-number text opens the transfer
                // search page after a one-second delay; other strings are ignored.
                if (message.arg1 == 43) {
                    if (message.obj instanceof String) {
                        String erro = (String) message.obj;
                        if (erro.contains("流水号")) {
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ARouter.getInstance().build("/options/activity/SearchTransferActivity").navigation();
                                }
                            }, 1000);

                        }
                    }
                }
                break;
        }
    }


    /**
     * direction 1 comes from the bank-to-securities action and 0 from securities-to-bank; unlike
     * sendTransferWithAmount, no amount is set.
     */
    private void sendTransferRequest(int direction) {
        BankDataInfo info = new BankDataInfo();
        info.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        info.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        info.yhbm = bankCode;
        info.zjpwd = fundPassword;
        info.yhzh = bankAccount;
        info.yhpwd = bankPassword;
        info.bz = bankType;
        info.direction = direction;
        L.i("证券银行互转-zjzh:", info.zjzh + "//***//***//***");
        L.i("证券银行互转-yhbm:", bankCode + bankType);

        if (this.app != null && this.app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            this.app.mTradegpNet.queryBankInfo(info);
        }

    }

    private void dispatchBankAction(int positionType) {
        // Values outside 0 to 2 send nothing.
        switch (positionType) {
            case 0://余额查询
                queryBankBalance();
                break;
            case 1://银-证
                sendTransferRequest(1);
                break;
            case 2://证-银
                sendTransferRequest(0);
                break;
        }

    }


    /**
     * Each record overwrites bankAccount, bankCode and bankType; all three are then reset to the
     * first record.
     */
    private void onBankListReceived(MDBF tmpValue) {
        tmpValue.seekFirst();
        int RecordNum = tmpValue.getRecordCount();
        // The list is cleared first so a repeated reply replaces the banks rather than appending
        // to them.
        if (bankDataList != null) {
            bankDataList.clear();
        }
        for (int i = 0; i < RecordNum; i++) {
            tmpValue.seek(i);
            BankDataInfo back = new BankDataInfo();
            // Fields are read by number from record i; the per-record password flags go on the new
            // BankDataInfo that promptBankPassword later reads.
            bankAccount = tmpValue.getString(22);
            String yhName = tmpValue.getString(21);
            bankCode = tmpValue.getString(20);
            bankType = tmpValue.getInt(6);
            String bzName = tmpValue.getString(15);
            back.yeyhbz = tmpValue.getInt(23);
            back.yeqsbz = tmpValue.getInt(42);
            back.qzzjbz = tmpValue.getInt(24);
            back.qzyhbz = tmpValue.getInt(25);
            back.yzqzjbz = tmpValue.getInt(26);
            back.yzqyhbz = tmpValue.getInt(27);
            back.yhsize = tmpValue.getInt(29);
            L.i(TAG8, "yhname:" + yhName + ",yhbm:" + bankCode + ",bz:" + bankType + ",bzname:" + bzName);
            L.i(TAG8, "余额查询 银行密码标志:" + back.yeyhbz + ",余额查询 券商密码标志:" + back.yeqsbz + ",券转银 资金密码标志:" + back.qzzjbz + ",券转银 银行密码标志:" + back.qzyhbz + ",银转券 资金密码标志:" + back.yzqzjbz + ",银转券 银行密码标志:" + back.yzqyhbz);
            back.yhname = yhName;
            back.yhbm = bankCode;
            back.bz = bankType;
            back.yhzh = bankAccount;
            bankDataList.add(back);


        }
        // With no records the bank fields keep their earlier values and no listener is told;
        // otherwise the first bank becomes the selection, notifyFragment(0) runs and both password
        // listeners receive it.
        if (bankDataList.size() > 0) {
            bankCode = bankDataList.get(0).yhbm;
            bankAccount = bankDataList.get(0).yhzh;
            bankType = bankDataList.get(0).bz;
            bankData = bankDataList.get(0);
            notifyFragment(0);

            passwordListener.onBankDataSelected(bankData);
            transferPasswordListener.onBankDataSelected(bankData);
        }


    }


    public void sendTransferWithAmount(int direction, String transferAmount, String fundPass, String bankPass) {

        // Unlike sendTransferRequest, the passwords come from the arguments, the account comes
        // from bankData and stays unset when bankData is null, and the amount goes in fsje.
        BankDataInfo info = new BankDataInfo();
        info.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        info.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        info.yhbm = bankCode;
        info.zjpwd = fundPass;
        if (bankData!=null){
            info.yhzh =bankData.yhzh;
        }
        info.yhpwd =bankPass;
        info.bz = bankType;
        info.fsje = transferAmount;
        info.direction = direction;
        L.i(TAG8, "证券银行互转: 资金账号： " + info.zjzh + "//账号密码： ***资金密码： ***"
                + "银行账号："+info.yhzh+"资金输入密码： ***");

        L.i(TAG8, "证券银行互转： 银行编码 :" + info.yhbm + " 币种 " + this.bankType + "划转方向"+ direction);
        if (this.app != null && this.app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            this.app.mTradegpNet.queryBankInfo(info);
        }

    }

}
