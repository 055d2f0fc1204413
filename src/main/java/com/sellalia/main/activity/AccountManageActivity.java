/*
 * Lets the user pick, log out of or delete stored QQ and GP trade accounts, shown in two
 * expandable lists. Accounts are read from SPUtils under keys made of a prefix plus an index, up
 * to the counters app.COUNTQQ and app.COUNTGP. initView loads those counters, and onDestroy writes
 * them back. Each refresh rebuilds its list and adapter, and onResume does this every time the
 * screen shows. Picking or adding an account ends the screen with result 577 and the account
 * number in an extra. Going back ends it with result 578. The adapter removes an account through
 * onAccountRemove, which updates both the list and storage.
 */
package com.sellalia.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.R;
import com.sellalia.common.adapter.CustomExpandableListView;
import com.sellalia.common.adapter.ELsitViewAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.Account;
import com.sellalia.common.bean.Shares;
import com.sellalia.utils.AccountTool;
import com.sellalia.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 账户管理
 */
public final class AccountManageActivity extends BaseActivity implements View.OnClickListener,
        ELsitViewAdapter.AccountRemoveListener {

    private TextView titleView;
    private TextView backView;
    private List<Account> qqAccounts;
    /**
     * Parallel to qqAccounts: the entry at index i holds the share names of account i. Removal
     * must keep both lists aligned.
     */
    private List<List<String>> qqAccountShares;//资产账号等
    private CustomExpandableListView qqListView;
    private TextView qqAddView;
    private TextView qqDeleteView;
    private List<Account> gpAccounts;
    private List<List<String>> gpAccountShares;//资产账号等
    private CustomExpandableListView gpListView;
    private TextView gpAddView;
    private TextView gpDeleteView;
    private SPUtils spUtils;
    private Gson gson = new Gson();
    private Account mQqAccount = new Account();
    private ELsitViewAdapter qqAdapter;
    private ELsitViewAdapter gpAdapter;
    private LinearLayout qqLayout;
    private LinearLayout gpLayout;
    private LinearLayout qqBlockLayout;
    private LinearLayout gpBlockLayout;
    private int fromWhichPage = -1;//所从哪个模块跳转过来的
    private String qqAccountKey = "QQ_Account";//QQ账号前缀名
    private String gpAccountKey = "GP_Account";//GP账号前缀名
    /**
     * Storage key for the QQ account counter. It is loaded in initView and saved in onDestroy.
     */
    private String qqAccountVelue = "QQACCOUNTVELUE";
    private String gpAccountVelue = "GPACCOUNTVELUE";
    /**
     * Storage keys of every account found by the last refresh. It is recreated by
     * refreshQqAccounts and appended to by refreshGpAccounts.
     */
    private List<String> keylist;

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_account_manage);
    }

    @Override
    protected void initData() {
        titleView.setText("账户选择");
        qqAccounts = new ArrayList<>();
        qqAccountShares = new ArrayList<>();
        gpAccounts = new ArrayList<>();
        gpAccountShares = new ArrayList<>();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_account_add) {
            // An empty account string asks the caller to add a new QQ account. The GP add button
            // below does the same for GP.
            returnQqAccount("");

        } else if (id == R.id.tv_account_delect) {    // 退出QQ登陆
            logoutQq();
            // The stored login time is reset even when no QQ account was logged in.
            app.spUtils.putString("login_time_qq", "0");
        }else if (id == R.id.tv_account_qq_add) {
           returnGpAccount("");

        }else if (id == R.id.tv_account_qq_delect) {   // 退出GP登陆
            logoutGp();
            app.spUtils.putString("login_time_gp", "0");

        }else if (id == R.id.tv_back) {
            setResult(578);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the counters that initView loaded, so the next visit scans the same index range.
        app.spUtils.putInt(qqAccountVelue, app.COUNTQQ);
        app.spUtils.putInt(gpAccountVelue, app.COUNTGP);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press counts, not auto-repeats, and it gives the same 578 result as
        // the back view.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(578);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshQqAccounts();
        refreshGpAccounts();
    }

    @Override
    protected void initView() {
        // Copies the logged-in account numbers into app fields. The counters are loaded before
        // onResume, because the refresh loops depend on them.
        app.QQZJZH = app.qqAccountInfo.mBasicInfo.ZJZH;
        app.GPZJZH = app.gpAccountInfo.mBasicInfo.ZJZH;

        app.COUNTQQ = app.spUtils.getInt(qqAccountVelue);
        app.COUNTGP = app.spUtils.getInt(gpAccountVelue);

        // Must be read before updateBlockVisibility and before any refresh, since both branch on
        // it.
        fromWhichPage = getIntent().getIntExtra("from_which_page_account", -1);//从哪个模块跳到该页面

        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);
        qqListView = (CustomExpandableListView) findViewById(R.id.elv);
        qqAddView = (TextView) findViewById(R.id.tv_account_add);
        qqDeleteView = (TextView) findViewById(R.id.tv_account_delect);
        qqLayout = (LinearLayout) findViewById(R.id.layout_qq);
        gpLayout = (LinearLayout) findViewById(R.id.layout_gp);
        gpListView = (CustomExpandableListView) findViewById(R.id.elv_qq);
        gpAddView = (TextView) findViewById(R.id.tv_account_qq_add);
        gpDeleteView = (TextView) findViewById(R.id.tv_account_qq_delect);
        qqBlockLayout = (LinearLayout) findViewById(R.id.layout_qq_block);
        gpBlockLayout = (LinearLayout) findViewById(R.id.layout_gp_block);

        spUtils = SPUtils.getInstance(this);

        updateBlockVisibility();
    }

    @Override
    protected void initListener() {
        backView.setOnClickListener(this);
        qqAddView.setOnClickListener(this);
        qqDeleteView.setOnClickListener(this);
        gpAddView.setOnClickListener(this);
        gpDeleteView.setOnClickListener(this);
    }

    @Override
    protected void initParams() {

    }

    @Override
    public void onReceiveMessage(Message msg) {

    }

    /**
     * 获取本地配置中的账户
     */
    public void refreshQqAccounts() {
        // The lists are created in initData, so a refresh that runs earlier does nothing.
        if (qqAccounts == null || qqAccountShares == null) {
            return;
        }
        qqAccounts.clear();
        qqAccountShares.clear();
        // keylist is created only here, and refreshGpAccounts appends to it. onResume therefore
        // calls this method first.
        keylist = new ArrayList<String>();
        // Scans indexes from COUNTQQ + 1 down to 0, so newer keys are listed first. For example,
        // COUNTQQ = 2 checks QQ_Account3, then 2, then 1, then 0. Indexes with no stored user are
        // skipped.
        for (int i = app.COUNTQQ + 1; i >= 0; i--) {
            mQqAccount = AccountTool.getUser(gson, spUtils, qqAccountKey + i);
            if (mQqAccount != null) {
                keylist.add(qqAccountKey + i);
                List<String> szShares = new ArrayList<>();
                for (Shares account : mQqAccount.lst) {
                    szShares.add(account.shaName);
                }
                addAccountIfVisible(mQqAccount, szShares, true);
            }
        }

        qqAdapter = new ELsitViewAdapter(context, qqAccounts, qqAccountShares, app.isTradeLogin, 0, this);
        qqListView.setAdapter(qqAdapter);
        qqListView.setGroupIndicator(null);
        qqListView.setDivider(null);
        if (app.isTradeLogin) {
            // Group 0 is treated as the logged-in account and is shown expanded.
            qqListView.expandGroup(0);
        }
        // Returning true consumes every group click, so groups never expand or collapse on tap.
        // From page 11 the click is ignored entirely, and while COUNTQQ is 0 nothing is returned.
        qqListView.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            if (fromWhichPage == 11){
                return true;
            }
            if (app.COUNTQQ != 0) {
                // Any row except the first returns its account. The first row is returned only
                // when nobody is logged in; otherwise a toast is shown.
                if (groupPosition != 0) {
                    String account = qqAccounts.get(groupPosition).accName;//资金账号
                    returnQqAccount(account);
                }else {
                    if (app.isTradeLogin){
                        showToast("该账号已登陆");
                    }else{
                        String account = qqAccounts.get(groupPosition).accName;//资金账号
                        returnQqAccount(account);
                    }
                }
            }
            return true;
        });
    }

    /**
     * 获取本地配置中的账户
     */
    public void refreshGpAccounts() {
        if (gpAccounts == null || gpAccountShares == null) {
            return;
        }
        gpAccounts.clear();
        gpAccountShares.clear();
        List<String> szShares = new ArrayList<>();

        // Same descending scan as for QQ, using COUNTGP and the GP prefix.
        for (int i = app.COUNTGP + 1; i >= 0; i--) {
            mQqAccount = AccountTool.getUser(gson, spUtils, gpAccountKey + i);
            if (mQqAccount != null) {
                // Relies on keylist already having been created by refreshQqAccounts.
                keylist.add(gpAccountKey + i);
                szShares = new ArrayList<>();
                for (Shares account : mQqAccount.lst) {
                    szShares.add(account.shaName);
                }
                addAccountIfVisible(mQqAccount, szShares, false);
            }
        }

        gpAdapter = new ELsitViewAdapter(context, gpAccounts, gpAccountShares, app.isGpLogin, 1, this);
        gpListView.setAdapter(gpAdapter);
        gpListView.setGroupIndicator(null);
        gpListView.setDivider(null);
        if (app.isGpLogin) {
            gpListView.expandGroup(0);
        }
        gpListView.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            if (fromWhichPage == 11){
                return true;
            }
            if (app.COUNTGP != 0) {
                if (groupPosition != 0) {
                    String account = gpAccounts.get(groupPosition).accName;//资金账号
                    returnGpAccount(account);
                }else {
                    if (app.isGpLogin){
                        showToast("该账号已登陆");
                    }else{
                        String account = gpAccounts.get(groupPosition).accName;//资金账号
                        returnGpAccount(account);
                    }
                }
            }
            return true;
        });
    }

    /**
     * 根据所在页面刷新界面显示
     */
    private void updateBlockVisibility() {
        // Page 0 shows both account sections. Pages 13 and 14 show only the QQ or only the GP
        // block. Pages 1 and 11 hide both sections. Any other value, including the default -1,
        // leaves the layout as inflated.
        switch (fromWhichPage) {
            case 0:
                qqLayout.setVisibility(View.VISIBLE);
                gpLayout.setVisibility(View.VISIBLE);
                break;
            case 13:
                gpBlockLayout.setVisibility(View.GONE);
                qqBlockLayout.setVisibility(View.VISIBLE);
                qqLayout.setVisibility(View.GONE);
                gpLayout.setVisibility(View.GONE);
                break;
            case 14:
                qqBlockLayout.setVisibility(View.GONE);
                gpBlockLayout.setVisibility(View.VISIBLE);
                qqLayout.setVisibility(View.GONE);
                gpLayout.setVisibility(View.GONE);
                break;
            case 1:
            case 11:
                qqLayout.setVisibility(View.GONE);
                gpLayout.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * 是否显示当前配置中的账户
     */
    private void addAccountIfVisible(Account account, List<String> szShares, boolean isQQ) {
        // From page 11, only the account whose accName equals the logged-in ZJZH of the same type
        // (QQ or GP) is kept. From any other page, every stored account is listed.
        boolean visible = !(fromWhichPage == 11) || (account.accName.equals(isQQ ? app.qqAccountInfo.mBasicInfo.ZJZH : app.gpAccountInfo.mBasicInfo.ZJZH));
        // Filtered-out accounts are never added, so list positions always match the visible
        // groups.
        if (visible) {
            if (isQQ) {
                qqAccounts.add(account);
                qqAccountShares.add(szShares);
            } else {
                gpAccounts.add(account);
                gpAccountShares.add(szShares);
            }
        }
    }

    private void logoutQq() {
        if (app.isTradeLogin) {//当前账号在登陆状态
            // The flag is cleared before the refresh, so the rebuilt adapter shows no logged-in
            // state and group 0 stays collapsed.
            app.isTradeLogin = false;
            app.mTradeqqNet.disconnect();
            qqAccounts.clear();
            qqAccountShares.clear();
            refreshQqAccounts();
        } else {//当前账号在不登陆状态
            showToast("当前没有账号在登陆状态");
        }
    }
    private void logoutGp() {
        if (app.isGpLogin) {//当前账号在登陆状态
            app.isGpLogin = false;
            app.mTradegpNet.disconnect();
            gpAccounts.clear();
            gpAccountShares.clear();
            refreshGpAccounts();
        } else {//当前账号在不登陆状态
            showToast("当前没有账号在登陆状态");
        }
    }

    @Override
    public void onAccountRemove(String account, int usedQos) {
        // The saved default account numbers are read first, so a removed account that was also the
        // default can be blanked out.
        String qqZH = app.spUtils.getString("account_qq");
        String gpZH = app.spUtils.getString("account_gp");
        List<Account> accounts = null;
        BaseExpandableListAdapter adapter = null;
        // usedQos 0 means QQ and 1 means GP. Any other value leaves accounts and adapter null, so
        // nothing changes.
        if (usedQos == 0) {
            accounts = qqAccounts;
            adapter = qqAdapter;
        } else if (usedQos == 1) {
            accounts = gpAccounts;
            adapter = gpAdapter;
        }
        if (!TextUtils.isEmpty(account) && accounts != null) {
            for (Account account1 : accounts) {
                if (TextUtils.equals(account1.accName, account)) {
                    // The same index is removed from both parallel lists to keep them aligned.
                    int index = accounts.indexOf(account1);
                    accounts.remove(index);
                    (usedQos == 0 ? qqAccountShares : gpAccountShares).remove(index);
                    if (usedQos == 0) {
                        clearQqUser(account);
                        if (TextUtils.equals(account, qqZH)) {
                            app.spUtils.putString("account_qq", "");
                        }
                    } else if (usedQos == 1) {
                        clearGpUser(account);
                        if (TextUtils.equals(account, gpZH)) {
                            app.spUtils.putString("account_gp", "");
                        }
                    }
                    // Only the first match is removed. Stopping the loop here also avoids
                    // iterating a list that has just been changed.
                    break;
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void clearQqUser(String account) {
        // Scans indexes 0 through COUNTQQ in ascending order and deletes only the first stored
        // user whose accName matches.
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            Account account1 = AccountTool.getUser(gson, spUtils, qqAccountKey + i);
            if (account1 != null) {
                if (TextUtils.equals(account1.accName, account)) {
                    AccountTool.clearUser(spUtils, qqAccountKey + i);
                    break;
                }
            }
        }
    }

    private void clearGpUser(String account) {
        // Same ascending scan as clearQqUser, using COUNTGP and the GP prefix.
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            Account account1 = AccountTool.getUser(gson, spUtils, gpAccountKey + i);
            if (account1 != null) {
                if (TextUtils.equals(account1.accName, account)) {
                    AccountTool.clearUser(spUtils, gpAccountKey + i);
                    break;
                }
            }
        }
    }
 //返回GP账号
    private void returnGpAccount(String account) {
        Intent data = new Intent();
        // Result 577 with page code 3 marks a returned account. An empty account string means a
        // new GP account should be added.
        data.putExtra("from_which_page", 3);
        data.putExtra("account_gp_zjzh", account);
        setResult(577, data);
        finish();
    }
 //返回QQ账号
    private void returnQqAccount(String account) {
        Intent data = new Intent();
        // Same result contract as returnGpAccount, using the QQ extra key.
        data.putExtra("from_which_page", 3);
        data.putExtra("account_qq_zjzh", account);
        setResult(577, data);
        finish();
    }

}
