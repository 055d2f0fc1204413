/*
 * Shows two tabs in a ViewPager with a tab strip: a GPTransferFragment for the transfer and a
 * routed query fragment for transfer records. initView finds the views and wires the back button,
 * and initData builds the page and title lists and attaches the adapter. fragments and titles are
 * parallel lists, so their order decides which title labels which page.
 */
package com.sellalia.stock.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.view.PagerSlidingTabStrip;
import com.sellalia.hstrade.R;
import com.sellalia.stock.fragment.GPTransferFragment;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public final class GpTransferActivityNew extends BaseActivity {

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    @Override
    public void onReceiveMessage(Message msg) {
    }

    @Override
    protected void initData() {
        // A static call on GPTransferFragment whose result becomes the first page.
        fragments.add(GPTransferFragment.loadFiledKeys());
        // navigation() returns an Object, so the cast needs the route to resolve to a Fragment;
        // the two extras are passed on to that fragment.
        fragments.add((Fragment) ARouter.getInstance().build("/hsstock/fragment/StockHistoryQueryFragment").withString("have_data_select", "opt_银证操作记录")
                .withBoolean("queryType", true).navigation());
        titles.add("银证互转");
        titles.add("转账查询");
        // Uses viewPager from initView, so initView must run first; the adapter reads both lists
        // by position, so they must have the same length.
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
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        // Bound after the adapter is set, so the strip can read the page count and titles from it.
        tabStrip.setViewPager(viewPager);

    }


    @Override
    protected void initParams() {
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns result code 988 to the caller before closing.
                setResult(988);
                finish();
            }
        });
    }

    @Override
    protected void initListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_gptransfer_new);
    }
}
