/*
 * Supplies a pager with one fragment per entry of the list given to the constructor, in list
 * order; a null list yields no pages.
 */
package com.sellalia.hq.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * 描述: ViewPage切换的Fragment数据提供类
 */
public class TabFragmentAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments;

    public TabFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return this.fragments == null ? 0 : this.fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // The list is kept by reference, so later changes to the caller's list show here.
        return this.fragments.get(position);
    }
}
