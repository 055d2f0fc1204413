/*
 * Two-tab screen for bank–options transfers: a ViewPager holds a transfer fragment and a query
 * fragment for the "opt_银衍操作记录" section, and a tab strip shows the titles. initData uses the views
 * that initView looks up, so it relies on initView having run first. Replies sent to
 * onReceiveMessage are ignored.
 */
package com.brisavex.common.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brisavex.common.fragment.OptionsQueryManageFragment;
import com.brisavex.common.fragment.QQTransferFragment;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.view.PagerSlidingTabStrip;
import com.sellalia.options.R;

import java.util.ArrayList;
import java.util.List;

public class QQTransferActivityNew extends BaseActivity {

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_qqtransfer_new);
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initData() {
        // fragments and titles are index-aligned: position 0 is the transfer page and 1 the
        // transfer query page.
        fragments.add(QQTransferFragment.loadFiledKeys());
        fragments.add(OptionsQueryManageFragment.newInstance("opt_银衍操作记录",true));
        titles.add("银衍互转");
        titles.add("转账查询");
        // The adapter returns the prebuilt fragment instances from the list instead of creating
        // new ones per position.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int pos) {
                return titles.get(pos);
            }
        });
        // The tab strip is bound after the adapter is set so it can read the page titles.
        tabStrip.setViewPager(viewPager);
    }

    @Override
    protected void initView() {
        viewPager = findViewById(R.id.pager);
        tabStrip = findViewById(R.id.tabs);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 988 is set only by this back button.
                setResult(988);
                finish();
            }
        });
    }

    @Override
    protected void initListener() {
        // Each callback is empty, so page changes trigger no extra work here.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onReceiveMessage(Message message) {

    }
}
