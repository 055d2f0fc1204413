/*
 * Fragment form of the tabbed transfer screen: three pages built from ARouter paths with a
 * pageType argument, shown in a ViewPager with the title bar hidden. initView loads column keys
 * from the trade config and shows a progress indicator. initData finds the views, builds the pages
 * once and wires tab selection to notifyFragment, which passes the stored bank to the first page
 * through the optional trade service. setBankInfo supplies that bank.
 */
package com.sellalia.common.base;

import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.material.tabs.TabLayout;
import com.sellalia.R;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

public class BaseTransferFragment extends BaseFragment {
    private static final String TAG = BaseTransferFragment.class.getSimpleName();
    protected TabLayout tabLayout;
    protected ViewPager viewPager;
    protected RelativeLayout titleLayout;
    /**
     * When pages are built only the array's length matters, since the index chooses the route; the
     * titles serve as tab labels.
     */
    protected String[] tabTitles = {"\u8f6c\u5165", "\u8f6c\u51fa", "\u67e5\u8be2"};
    protected List<Fragment> fragments = new ArrayList<>();
    private final List<Integer> filedKeys = new ArrayList<>();
    protected String bankCode;
    protected int bankType;
    protected String bankAccount;
    protected BankDataInfo bankData;

    protected AvailableMoney availableMoneyListener;
    protected PasswordType passwordListener;
    protected PasswordType transferPasswordListener;
    public List<BankDataInfo> bankDataList = new ArrayList<>();
    protected MIniFile tradeConfig = null;
    /**
     * Passed to every routed page; -1 unless set before initData runs.
     */
    protected int pageType = -1;

    /**
     * Parses like the activity: the count cn from section f_303, then for each key c1 to cn, field
     * 3 of the comma-split value and field 1 of that split on colons, as an int. Repeated calls
     * append duplicates.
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

    /**
     * Follows the activity's rules: yhbz 1 or 2 and qsbz 1 or 2 each add one prompt, bank first,
     * and both equal to 3 adds one other message. E.g. (1, 3) gives a single prompt.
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
     * Acts only when the page at position has the same type as the fragment routed for
     * PageFragmentNew. That page is shown through the trade service and, when a bank is set,
     * passed to unbindBank with it. Any other page or a missing service changes nothing, and
     * exceptions are only logged.
     */
    protected void notifyFragment(int position) {
        try {
            if (ARouterUtils.getOptionsTradeService() == null) return;
            if (ARouterUtils.isSameComponentType(fragments.get(position), ARouter.getInstance().build("/options/fragment/PageFragmentNew").navigation())) {
                ARouterUtils.getOptionsTradeService().showFragment(fragments.get(position));
                if (bankData == null) return;
                ARouterUtils.getOptionsTradeService().unbindBank(fragments.get(position), bankData);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    @Override
    public int getLayoutId() {
        // Uses the activity's layout; initData hides that layout's title bar, rl_title.
        return R.layout.activity_base_transfer;
    }

    @Override
    public void initView() {
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }
        loadFiledKeys();
        showProgress("\u8bf7\u6c42\u6570\u636e,\u8bf7\u7a0d\u540e...");
    }

    @Override
    public void initData() {
        tabLayout = rootView.findViewById(R.id.sliding_tabs);
        viewPager = rootView.findViewById(R.id.viewPager);
        titleLayout = rootView.findViewById(R.id.rl_title);
        titleLayout.setVisibility(View.GONE);
        // Pages are built only on the first call. The index j, not the title, picks the route:
        // page 0 gets its index as page_arg, and page 1 gets it as page.
        if (fragments.size() <= 0) {
            for (int j = 0; j < tabTitles.length; j++) {
                if (j == 0) {
                    Postcard postcard = ARouter.getInstance().build("/options/fragment/PageFragmentNew");
                    postcard.withInt("page_arg", j);
                    postcard.withInt("page_type", pageType);
                    Fragment pageFragmentNew = (Fragment) postcard.navigation();
                    // Pages 0 and 1 must implement PasswordType, or the cast throws.
                    passwordListener = (PasswordType) pageFragmentNew;
                    fragments.add(pageFragmentNew);
                } else if (j == 1) {
                    Postcard postcard = ARouter.getInstance().build("/options/fragment/BankTransferFragmentNew");
                    postcard.withInt("page", j);
                    postcard.withInt("pageType", pageType);
                    Fragment bankTransferFragmentNew = (Fragment) postcard.navigation();
                    transferPasswordListener = (PasswordType) bankTransferFragmentNew;
                    fragments.add(bankTransferFragmentNew);
                } else {
                    Postcard postcard = ARouter.getInstance().build("/options/fragment/MoneyInfoFragmentNew");
                    postcard.withInt("type", 1);
                    postcard.withInt("pageType", pageType);
                    fragments.add((Fragment) postcard.navigation());
                }
            }
        }
        // Pages are attached through the FragmentManager this fragment belongs to.
        viewPager.setAdapter(new MyPageAdapter(getFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        // Unlike the activity, switching tabs here does not hide the keyboard.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                L.d(TAG, "onTabReselected: " + tab.getPosition());
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                viewPager.setCurrentItem(position);
                notifyFragment(position);
                L.d(TAG, "onTabSelected: " + tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                L.d(TAG, "onTabUnselected: " + tab.getPosition());
            }
        });
    }

    /**
     * Ignores null; otherwise stores the bank that notifyFragment passes on and copies its code,
     * type and account.
     */
    public void setBankInfo(BankDataInfo bankInfo) {
        if (bankInfo == null) return;
        this.bankData = bankInfo;

        bankCode = bankInfo.yhbm;
        bankType = bankInfo.bz;
        bankAccount = bankInfo.yhzh;
    }

    @Override
    public void dispatchMessage(Message msg) {

    }

    /**
     * Hands out the prebuilt pages by index and labels them from tabTitles.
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
     * Separate from the activity's interface of the same name; the routed pages are cast to this
     * one.
     */
    public interface PasswordType {
        void onBankDataSelected(BankDataInfo bankData);
    }

    public interface AvailableMoney {
        void onMoneyAvailable(String mAvailableMoney);
    }
}
