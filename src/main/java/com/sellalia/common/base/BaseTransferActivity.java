/*
 * Hosts a tabbed ViewPager whose pages are fragments built from ARouter paths, and passes the bank
 * chosen on one page to the others. initView keeps three tab titles, or four when the optional
 * trade service exists, the config flag is on and this activity's class name equals the service's
 * trade account value. It then builds one fragment per title and keeps some of them as listener
 * fields. Selecting a tab hides the keyboard, switches the pager and calls notifyFragments, which
 * hands bankData to that page through the trade service. initData reads column keys from the trade
 * config and shows a progress dialog.
 */
package com.sellalia.common.base;

import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.material.tabs.TabLayout;
import com.sellalia.R;
import com.sellalia.common.basenew.NextTradeResponseBean;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

/**
 * 银证转账
 */

public class BaseTransferActivity extends BaseActivity {
    private static final String TAG = BaseTransferActivity.class.getSimpleName();
    protected TabLayout tabLayout;
    protected ViewPager viewPager;
    protected TextView titleView;
    /**
     * Titles in tab order; initView matches each title to choose the routed fragment, so index i
     * of fragments is meant to be the page for tabTitles[i].
     */
    protected String[] tabTitles = {"\u8f6c\u5165", "\u8f6c\u51fa", "\u67e5\u8be2"};
    /**
     * Built once in initView; every position-based lookup below indexes this list.
     */
    protected List<Fragment> fragments = new ArrayList<>();
    /**
     * Filled by loadFiledKeys from section f_303 of the trade config.
     */
    private final List<Integer> filedKeys = new ArrayList<>();
    protected String bankCode;
    protected int bankType;
    protected String bankAccount;
    /**
     * Last bank passed to setBankInfo; while it is null, notifyFragments skips the bank step.
     */
    public BankDataInfo bankData;

    /**
     * Set from the routed pages in initView; each stays null when its tab is absent, as the
     * advance listener does unless the fourth title is used.
     */
    public AvailableMoney availableMoneyListener;
    public PasswordType passwordListener;
    public PasswordType transferPasswordListener;
    public PasswordType advancePasswordListener;
    public List<BankDataInfo> bankDataList = new ArrayList<>();
    /**
     * Loaded from app.getTradeCfg() the first time it is needed.
     */
    protected MIniFile tradeConfig = null;

    @Override
    protected void initParams() {

    }

    /**
     * Reads the count cn from section f_303, or 0 when it is missing, then for each key c1 to cn
     * takes field 3 of the value split on commas and field 1 of that split on colons, as an int.
     * E.g. cn=2 reads c1 and c2. Keys are appended, so a second call adds duplicates.
     */
    private void loadFiledKeys() {
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }
        int cn = tradeConfig.ReadInt("f_303", "cn", 0);
        for (int i = 0; i < cn; ++i) {
            String c_ = "c" + (i + 1);
            String text = tradeConfig.ReadString("f_303", c_, "");
            STD.getValue(text, 1, ',');
            String nameItem = STD.getValue(text, 3, ',');
            int filedKey = STD.getValueInt(nameItem, 1, ':');
            L.i(TAG, "filedKey:" + filedKey);
            filedKeys.add(filedKey);
        }
    }

    @Override
    protected void setContentLayout(Bundle arg0) {
        setContentView(R.layout.activity_base_transfer);
    }

    /**
     * Builds the password prompts for bank flag yhbz and broker flag qsbz. yhbz 1 or 2 adds one
     * bank prompt, then qsbz 1 or 2 adds one more. Only when both are 3 is a single other message
     * added. Any other value adds nothing, so (0, 0) gives an empty list and (2, 1) gives two
     * entries.
     */
    public List<String> buildPasswordHints(int yhbz, int qsbz) {
        List<String> stringList = new ArrayList<>();
        switch (yhbz) {
            case 1:
                stringList.add("\u8bf7\u8f93\u5165\u94f6\u884c\u67e5\u8be2\u5bc6\u7801");
                break;
            case 2:
                stringList.add("\u8bf7\u8f93\u5165\u94f6\u884c\u8d44\u91d1\u5bc6\u7801");
                break;
        }

        switch (qsbz) {
            case 1:
                stringList.add("\u8bf7\u8f93\u5165\u8d44\u91d1\u5bc6\u7801");
                break;
            case 2:
                stringList.add("\u8bf7\u8f93\u5165\u4ea4\u6613\u5bc6\u7801");
                break;
        }
        if (yhbz == 3 && qsbz == 3) {
            stringList.add("\u4e0d\u80fd\u67e5\u8be2");
        }
        L.e("yhbz==" + yhbz + "qsbz==" + qsbz);
        return stringList;
    }

    /**
     * Closes the page at position through the trade service only when its type matches the
     * fragment that ARouter returns for the AdvanceTransferFragment path. Without the service
     * nothing happens; any exception, e.g. from a position outside fragments, is logged and
     * dropped.
     */
    protected void resetAdvanceTransfer(int position) {
        try {
            if (ARouterUtils.getOptionsTradeService() == null) return;
            if (ARouterUtils.isSameComponentType(fragments.get(position), ARouter.getInstance().build("/options/fragment/AdvanceTransferFragment").navigation())) {
                ARouterUtils.getOptionsTradeService().closeTradeFragment(fragments.get(position));
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    @Override
    protected void initData() {
        // The config is in place before loadFiledKeys reads it, and that method also loads it when
        // it is still null.
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }
        loadFiledKeys();
        showProgressDialog("\u8bf7\u6c42\u6570\u636e,\u8bf7\u7a0d\u540e...");
    }

    @Override
    protected void initView() {
        // The fourth title is used only when all three nested checks pass; otherwise tabTitles
        // keeps its current value.
        if (ARouterUtils.getOptionsTradeService() != null) {
            if (app.mConfigInfo.isShowYuYueZhuanZhang()) {
                if (activity.getClass().getName().equals(ARouterUtils.getOptionsTradeService().getTradeAccountNo())) {
                    tabTitles = new String[]{"\u8f6c\u5165", "\u8f6c\u51fa", "\u67e5\u8be2", "\u9884\u7ea6\u8f6c\u8d26"};
                }
            }
        }

        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        titleView = findViewById(R.id.tv_title);
        tabLayout = findViewById(R.id.sliding_tabs);
        viewPager = findViewById(R.id.viewPager);

        // Pages are created only while the list is empty, so a later call reuses them. Each title
        // maps to one route, and the tab index j is passed as page where the route takes it. A
        // title matching none of the four adds no page, and the lengths of fragments and tabTitles
        // then differ.
        if (fragments.size() <= 0) {
            for (int j = 0; j < tabTitles.length; j++) {
                if ("\u8f6c\u5165".equals(tabTitles[j])) {
                    Postcard postcard = ARouter.getInstance().build("/options/fragment/PageFragment");
                    postcard.withInt("page", j);
                    Fragment pageFragment = (Fragment) postcard.navigation();

                    // The cast requires the routed page to implement PasswordType, or a
                    // ClassCastException stops initView.
                    passwordListener = (PasswordType) pageFragment;
                    fragments.add(pageFragment);
                } else if ("\u8f6c\u51fa".equals(tabTitles[j])) {
                    Fragment transferFragment = (Fragment) ARouter
                            .getInstance().build("/options/fragment/BankTransferFragment")
                            .withInt("page", j)
                            .navigation();
                    // This page has to implement both AvailableMoney and PasswordType.
                    availableMoneyListener = (AvailableMoney) transferFragment;
                    transferPasswordListener = (PasswordType) transferFragment;
                    fragments.add(transferFragment);
                } else if ("\u67e5\u8be2".equals(tabTitles[j])) {
                    Fragment queryFragment = (Fragment) ARouter
                            .getInstance().build("/options/fragment/MoneyInfoFragment")
                            .withInt("type", 1)
                            .navigation();
                    fragments.add(queryFragment);
                } else if ("\u9884\u7ea6\u8f6c\u8d26".equals(tabTitles[j])) {
                    Postcard postcard = ARouter.getInstance().build("/options/fragment/AdvanceTransferFragment");
                    postcard.withInt("page", j);
                    Fragment pageFragment = (Fragment) postcard.navigation();
                    advancePasswordListener = (PasswordType) pageFragment;
                    fragments.add(pageFragment);
                }
            }
        }
        // The adapter reads fragments and tabTitles directly, so both must be complete before this
        // line.
        viewPager.setAdapter(new MyPageAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                L.d(TAG, "onTabReselected: " + tab.getPosition());
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The keyboard is hidden before switching, and the new page then gets the current
                // bank through notifyFragments with no password.
                hideSoftInput();
                int position = tab.getPosition();
                viewPager.setCurrentItem(position);
                notifyFragments(position, null);
                L.d(TAG, "onTabSelected: " + tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                L.d(TAG, "onTabUnselected: " + tab.getPosition());
            }
        });
    }


    /**
     * Compares the page at position with the fragments routed for each path to choose the
     * trade-service calls. The PageFragment and BankTransferFragment pages are opened with pass
     * and then given bankData. The advance page is opened and bound to bankData. The bank step is
     * skipped when bankData is null, a missing service returns at once, and exceptions are only
     * logged.
     */
    protected void notifyFragments(int position, String pass) {
        try {
            if (ARouterUtils.getOptionsTradeService() == null) return;
            if (ARouterUtils.isSameComponentType(fragments.get(position), ARouter.getInstance().build("/options/fragment/PageFragment").navigation())
                    || ARouterUtils.isSameComponentType(fragments.get(position), ARouter.getInstance().build("/options/fragment/BankTransferFragment").navigation())) {
                ARouterUtils.getOptionsTradeService().openFragmentByName(fragments.get(position), pass);
                if (bankData == null) return;
                ARouterUtils.getOptionsTradeService().openBankFragment(fragments.get(position), bankData);
            }
            if (ARouterUtils.isSameComponentType(fragments.get(position), ARouter.getInstance().build("/options/fragment/AdvanceTransferFragment").navigation())) {
                ARouterUtils.getOptionsTradeService().openOptionsFragment(fragments.get(position));
                if (bankData == null) return;
                ARouterUtils.getOptionsTradeService().bindBank(fragments.get(position), bankData);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Forwards result only when the page at position has the advance-transfer type; otherwise, or
     * without the trade service, nothing happens.
     */
    protected void sendAdvanceData(int position, MDBFNew result) {
        try {
            if (ARouterUtils.getOptionsTradeService() == null) return;
            if (ARouterUtils.isSameComponentType(fragments.get(position), ARouter.getInstance().build("/options/fragment/AdvanceTransferFragment").navigation())) {
                ARouterUtils.getOptionsTradeService().openMdbfFragment(fragments.get(position), result);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Uses the same type check as sendAdvanceData but forwards a NextTradeResponseBean.
     */
    protected void sendNextTradeResult(int position, NextTradeResponseBean result) {
        try {
            if (ARouterUtils.getOptionsTradeService() == null) return;
            if (ARouterUtils.isSameComponentType(fragments.get(position), ARouter.getInstance().build("/options/fragment/AdvanceTransferFragment").navigation())) {
                ARouterUtils.getOptionsTradeService().openNextTradeFragment(fragments.get(position), result);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * A null bankInfo leaves the previous bank and its derived fields unchanged. Code, type and
     * account are copied here once, so later reassignment of bankInfo's fields does not reach
     * them, while bankData keeps referring to the same object.
     */
    public void setBankInfo(BankDataInfo bankInfo) {
        if (bankInfo == null) return;
        this.bankData = bankInfo;

        bankCode = bankInfo.yhbm;
        bankType = bankInfo.bz;
        bankAccount = bankInfo.yhzh;
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onReceiveMessage(Message msg) {

    }

    /**
     * Serves the prebuilt pages by position and never creates one, so the count and the titles
     * follow fragments and tabTitles.
     */
    private class MyPageAdapter extends FragmentPagerAdapter {
        public MyPageAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    /**
     * Implemented by pages that take the chosen bank.
     */
    public interface PasswordType {
        void onBankDataSelected(BankDataInfo bankData);
    }

    /**
     * Implemented by a page that receives an available amount as text.
     */
    public interface AvailableMoney {
        void onMoneyAvailable(String mAvailableMoney);
    }
}
