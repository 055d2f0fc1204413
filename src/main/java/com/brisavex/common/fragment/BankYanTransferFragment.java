/*
 * A lazily loaded fragment with layout id 0 and no views; it only logs on first load and whenever
 * it becomes visible.
 */
package com.brisavex.common.fragment;

import com.sellalia.common.base.BaseLazyFragment;
import com.sellalia.utils.L;

public class BankYanTransferFragment extends BaseLazyFragment {


    private static final String TAG = BankYanTransferFragment.class.getSimpleName();

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void loadData() {

        // loadData logs under the first-visible tag.
        L.i(TAG, "onFirstUserVisible");
    }

    @Override
    public void onVisible() {
        L.i(TAG, "onUserVisible");
    }
}
