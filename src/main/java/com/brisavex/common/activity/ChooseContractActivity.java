package com.brisavex.common.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brisavex.common.fragment.ChooseAllContractFragment;
import com.brisavex.common.fragment.ChooseMineContractFragment;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.view.PagerSlidingTabStrip;
import com.sellalia.options.R;
import com.sellalia.router.ARouterUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabbed contract picker with an all-contracts page, a watchlist page and a search page loaded
 * through the router.
 */
public class ChooseContractActivity extends BaseActivity {
    private PagerSlidingTabStrip tabStrip;
    private ViewPager pager;

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        // Config type 61 uses its own layout; both layouts must provide pager, tabs and tv_back.
        if (app.mConfigInfo.getQsid() == 61) {
            setContentView(R.layout.ql_activity_choose_contract1);
        } else {
            setContentView(R.layout.ql_activity_choose_contract);
        }
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initData() {
        fragments.add(ChooseAllContractFragment.newInstance());
        fragments.add(ChooseMineContractFragment.newInstance());
        // titles must keep the same length and order as fragments, since getPageTitle indexes
        // titles by fragment position. The third title is only blank spaces.
        fragments.add(ARouterUtils.getFragment("/hq/fragment/SearchFragment"));

        titles.add("全部");
        titles.add("自选");
        titles.add("  ");
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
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

        tabStrip.setViewPager(pager);

    }

    @Override
    protected void initView() {
        pager = (ViewPager) findViewById(R.id.pager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns result code 988 whether or not anything was chosen.
                setResult(988);
                finish();
            }
        });
    }

    @Override
    protected void initListener() {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The pager keeps its pages attached and does not resume them on a switch, so the
                // watchlist is resumed by hand each time it is selected.
                Fragment fragment=fragments.get(position);
                if (fragment instanceof ChooseMineContractFragment){
                    fragment.onResume();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onReceiveMessage(Message msg) {

    }
}
