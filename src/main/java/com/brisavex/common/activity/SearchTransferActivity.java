/*
 * Shows transfer records for either the options account or the stock account, chosen by the
 * intent's "transfer_type" extra, which is also saved under "transferType" in spUtils. initData
 * sends one query over the matching trade connection, with mainHandler set to receive the reply.
 * initListener fills two lists of record field keys from trade config sections. onReceiveMessage
 * turns a reply with what 100 and arg1 44 into BeakQueryInfo entries, reading fields through the
 * key list for the chosen account type. initView places a BankQueryFragment1, created with isBank
 * set to true, into frame_content.
 */
package com.brisavex.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brisavex.common.fragment.BankQueryFragment1;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.common.bean.BeakQueryInfo;
import com.sellalia.common.net.MDBF;
import com.sellalia.options.R;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

public class SearchTransferActivity extends BaseActivity {

    private static final String TAG = SearchTransferActivity.class.getSimpleName();
    /**
     * Loaded on first use by whichever field-key loader runs first, then shared by both.
     */
    private MIniFile tradeCfg = null;
    private boolean isQqTransfer = false;//transfer_type 为 transfer_type_qq 时查询期权的银衍转账记录
    /**
     * Record field keys in config order; parsing reads entries 0 to 4 as name, category, amount,
     * status and time.
     */
    private List<Integer> optionFieldKeys = new ArrayList<>();
    private List<Integer> transferFieldKeys = new ArrayList<>();
    private List<BeakQueryInfo> mBeanKeyDate = new ArrayList<>();
    private BankQueryFragment1 bankQueryFragment;

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_transfer);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Calling equals on the literal gives false for a missing extra, so no extra selects
            // the stock account.
            isQqTransfer = "transfer_type_qq".equals(intent.getStringExtra("transfer_type"));
            if (isQqTransfer) {
                app.spUtils.putString("transferType","transfer_type_qq");
            } else {
                app.spUtils.putString("transferType","transfer_type");
            }
        }

        if (isQqTransfer) {
            queryBankDataQq();
        } else {
            queryBankDataGp();
        }
    }

    /**
     * 查询转账记录
     */
    private void queryBankDataQq() {
        BankDataInfo bankDataInfo = new BankDataInfo();
        bankDataInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bankDataInfo.Pwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (app != null && app.mTradeqqNet != null) {
            // The handler is set before sending so the reply reaches onReceiveMessage here. With no
            // trade connection nothing is sent and no reply arrives.
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendBankData44(bankDataInfo);
        }
    }


    /**
     * 查询转账记录
     */
    private void queryBankDataGp() {
        // Reads the stock account's fund account and password, then sends them over the stock
        // trade connection.
        BankDataInfo bankDataInfo = new BankDataInfo();
        bankDataInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        bankDataInfo.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.queryBankBalance(bankDataInfo);
        }
    }



    @Override
    protected void initListener() {
        loadOptionFieldKeys();
        loadTransferFieldKeys();
    }


    /**
     * 期权信息
     */
    private void loadOptionFieldKeys() {
        if (tradeCfg == null) tradeCfg = app.getTradeCfg();
        // The "cn" entry gives the number of fields; if it is missing the count is 0 and no keys
        // are added.
        int sectorCount = tradeCfg.ReadInt("opt_银衍转账", "cn", 0);
        String title, value;
        int sector, filedKey;
        for (int i = 0; i < sectorCount; i++) {
            sector = i + 1;
            // 取sector则字段键值信息
            title = "c" + (sector);
            // Entries are named c1, c2 and so on, one per field; a missing entry is read as an
            // empty string.
            value = tradeCfg.ReadString("opt_银衍转账", title, "");
            title = STD.getValue(value, 1, ',');
            // The key is the part before the first ':' in the third comma-separated field, parsed
            // as an int.
            filedKey = STD.getValueInt(STD.getValue(value, 3, ','), 1, ':');
            L.i(TAG, "filedKey:" + filedKey);
            optionFieldKeys.add(filedKey);
        }
    }

    /**
     * 银证转账的信息
     */
    private void loadTransferFieldKeys() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        int sectorCount = tradeCfg.ReadInt("tra_银证转账", "cn", 0);
        String title, value;
        int sector, filedKey;
        for (int i = 0; i < sectorCount; i++) {
            sector = i + 1;
            // 取sector则字段键值信息
            title = "c" + (sector);
            // Reads the stock section with the same c1..cN layout and field positions as the
            // options loader.
            value = tradeCfg.ReadString("tra_银证转账", title, "");
            title = STD.getValue(value, 1, ',');
            filedKey = STD.getValueInt(STD.getValue(value, 3, ','), 1, ':');
            L.i(TAG, "filedKey:" + filedKey);
            transferFieldKeys.add(filedKey);
        }
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("操作记录");

        Bundle bundle = new Bundle();
        // The isBank flag is handed to the fragment through its creation bundle.
        bundle.putBoolean("isBank", true);
        bankQueryFragment = BankQueryFragment1.newInstance(bundle);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.frame_content, bankQueryFragment);
        transaction.commit();
    }

    @Override
    protected void initParams() {
    }

    @Override
    public void onReceiveMessage(Message msg) {
        // Only this reply type closes the progress dialog; other messages leave it showing.
        if (msg.what == 100 && msg.arg1 == 44) {
            dismissProgressDialog();
            // A reply whose obj is not an MDBF is ignored after the dialog closes.
            if (msg.obj instanceof MDBF) {
                MDBF mdbf = (MDBF) msg.obj;
                parseTransferRecords(mdbf);
            }
        }
    }

    private void parseTransferRecords(MDBF mdbf) {
        // Clearing first means a later reply replaces the earlier records instead of adding to
        // them.
        mdbf.seekFirst();
        mBeanKeyDate.clear();

        int recordCount = mdbf.getRecordCount();
        for (int i = 0; i < recordCount; i++) {
            // Each record is selected by index before its fields are read, so every getString
            // reads the current record.
            mdbf.seek(i);
            String yhName = null;
            String yhlb = null;
            String yhje = null;
            String yhtime = null;
            BeakQueryInfo beakQueryInfo = new BeakQueryInfo();
            if (isQqTransfer) {
                // Needs at least five option keys loaded; with fewer, get throws
                // IndexOutOfBoundsException.
                yhName = mdbf.getString(optionFieldKeys.get(0));
                yhlb = mdbf.getString(optionFieldKeys.get(1));
                yhje = mdbf.getString(optionFieldKeys.get(2));
                mdbf.getInt(38);
                String status = mdbf.getString(optionFieldKeys.get(3));//转账状态
                beakQueryInfo.start = status;
                yhtime = mdbf.getString(optionFieldKeys.get(4));
            } else {
                // Needs at least five stock keys loaded, read in the same order as the option
                // branch.
                yhName = mdbf.getString(transferFieldKeys.get(0));
                yhlb = mdbf.getString(transferFieldKeys.get(1));
                yhje = mdbf.getString(transferFieldKeys.get(2));
                String status = mdbf.getString(transferFieldKeys.get(3));//转账状态
                beakQueryInfo.start = status;
                yhtime = mdbf.getString(transferFieldKeys.get(4));
            }
            beakQueryInfo.yhName = yhName;
            beakQueryInfo.yhlb = yhlb;
            beakQueryInfo.yhje = yhje;
            beakQueryInfo.yhtime = yhtime;
            mBeanKeyDate.add(beakQueryInfo);
        }
    }


}
