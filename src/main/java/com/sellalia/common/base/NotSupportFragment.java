/*
 * Placeholder fragment that only inflates the not-supported layout; its message, view and data
 * hooks do nothing.
 */
package com.sellalia.common.base;

import android.os.Message;

import com.sellalia.R;

public final class NotSupportFragment extends BaseFragment {
    @Override
    public int getLayoutId() {
        return R.layout.fragment_notsupport;
    }

    @Override
    public void dispatchMessage(Message msg) {

    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }
}
