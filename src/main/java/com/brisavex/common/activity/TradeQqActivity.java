/*
 * Builds the options trading screen as a bottom tab bar linked to a four-page ViewPager. The pages
 * are created in order as ordering, bank transfer, lock/unlock and exercise. Tabs come from the
 * "trade" section of iniFile, and tab i gets the view id i. That id is also the pager index, so a
 * checked tab moves the pager and a selected page checks the tab with the same id. initListener
 * creates the fragments, then the tabs, then the pager adapter, and needs initView to have set
 * tabGroup and contentPager first.
 */
package com.brisavex.common.activity;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.brisavex.common.fragment.BankYanTransferFragment;
import com.brisavex.common.fragment.ExerciseFragment;
import com.brisavex.common.fragment.LockUnlockFragment;
import com.brisavex.common.fragment.OrderQqFragment;
import com.sellalia.common.adapter.MainFragmentPagerAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.options.R;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

/**
 * describe 期权交易
 */
public class TradeQqActivity extends BaseActivity {

    /**
     * List position is the pager index; adding order decides which page each tab id opens.
     */
    private final List<Fragment> pageFragments = new ArrayList<>();
    private RadioGroup tabGroup;
    private ViewPager contentPager;

    private void createFragments() {
        OrderQqFragment orderQqFragment = new OrderQqFragment();
        BankYanTransferFragment bankTransferFragment = new BankYanTransferFragment();
        LockUnlockFragment lockUnlockFragment = new LockUnlockFragment();
        ExerciseFragment exerciseFragment = new ExerciseFragment();
        pageFragments.add(orderQqFragment);
        pageFragments.add(bankTransferFragment);
        pageFragments.add(lockUnlockFragment);
        pageFragments.add(exerciseFragment);
    }

    private void setupPager() {
        // A limit of 3 keeps all four pages loaded whichever page is current.
        contentPager.setOffscreenPageLimit(3);
        contentPager.setAdapter(new MainFragmentPagerAdapter(getSupportFragmentManager(), pageFragments));
        contentPager.addOnPageChangeListener(pageChangeListener);
    }

    private void setupTabs() {
        Resources res = getBaseContext().getResources();
        ColorStateList csl;
        // 券商编号 35 使用 donghai 配色
        if (app.mConfigInfo.getQsid() != 35) {
            csl = res.getColorStateList(R.color.btmbar_text_selector);
        } else {
            csl = res.getColorStateList(R.color.btmbar_text_selector_donghai);
        }
        // Count comes from "num"; if it is 0 the loop adds no tabs and screenWidth / count is
        // never reached.
        int count = iniFile.ReadInt("trade", "num", 0);
        String title, str;
        for (int i = 0; i < count; i++) {
            title = "menu" + (i + 1);
            str = iniFile.ReadString("trade", title, "");
            // An empty menu entry adds no tab but still counts toward count, so the remaining tabs
            // keep their ids and widths.
            if (str.length() > 0) {
                title = STD.getValue(str, 1, ',');
                STD.getValueInt(str, 2, ','); // 暂不使用
                RadioButton radioButton = new RadioButton(this);
                // The id is the menu index, not the number of tabs added, so menu1 maps to page 0
                // and menu3 to page 2.
                radioButton.setId(i);
                radioButton.setButtonDrawable(android.R.color.transparent);
                radioButton.setCompoundDrawablePadding(5);
                radioButton.setGravity(Gravity.CENTER);
                radioButton.setText(title);
                radioButton.setTextColor(csl);
                radioButton.setBackgroundResource(R.drawable.btmbar_bg_selector);
                radioButton.setPadding(0, 15, 0, 10);
                // Each tab is screenWidth / count wide; with a width of 1080 and 4 menus each tab
                // is 270 wide.
                tabGroup.addView(radioButton, screenWidth / count, LayoutParams.WRAP_CONTENT);
            }
        }
        // The listener is attached before the first tab is checked, so that check goes through the
        // listener too.
        tabGroup.setOnCheckedChangeListener(tabCheckedListener);
        // The first child has id 0 only if menu1 was non-empty; otherwise the first tab added is
        // checked.
        View view = tabGroup.getChildAt(0);
        if (view instanceof RadioButton) {
            RadioButton tab = (RadioButton) view;
            tab.setChecked(true);
        }
    }

    private final RadioGroup.OnCheckedChangeListener tabCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            // The checked tab id is used directly as the page index.
            contentPager.setCurrentItem(checkedId);
        }
    };

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            // Looks the tab up by id rather than child position, so it still matches when empty
            // menu entries were skipped.
            View view = tabGroup.findViewById(position);
            if (view instanceof RadioButton) {
                RadioButton tab = (RadioButton) view;
                tab.setChecked(true);
            }
        }
    };

    @Override
    public void onReceiveMessage(Message msg) {

    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_trade_qq);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        createFragments();
        setupTabs();
        setupPager();
    }

    @Override
    protected void initView() {
        tabGroup = (RadioGroup) findViewById(R.id.rg_btm);
        contentPager = (ViewPager) findViewById(R.id.viewPager);
    }

    @Override
    protected void initParams() {

    }
}
