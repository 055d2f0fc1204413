/*
 * Shows one WriteOffAssociatedPhoneFragment page chosen by the "fragmentIndex" extra and titles
 * the screen from that fragment's titleMap. Callers go through launch, which also passes a
 * "from_where" value that initWithBundle copies into the fragment's arguments. initData and
 * initWithBundle depend on initViews having stored the index first; before that it is still 0.
 */
package com.sellalia.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.sellalia.R;
import com.sellalia.common.basenew.BaseActivityNew;
import com.sellalia.main.fragment.WriteOffAssociatedPhoneFragment;
import com.sellalia.utils.L;

public final class WriteOffOrModifyAssociatePhoneActivity extends BaseActivityNew {

    private int fragmentIndex;
    private TextView titleView;
    private TextView backView;


    /**
     * The shown callers use index 1 from the confirm dialog and 2 from the modify button;
     * fromWhere reaches the fragment unchanged.
     */
    public static void launch(Context context, int fragmentIndex, int fromWhere) {
        Intent intent = new Intent(context, WriteOffOrModifyAssociatePhoneActivity.class);
        intent.putExtra("fragmentIndex", fragmentIndex);
        intent.putExtra("from_where", fromWhere);
        context.startActivity(intent);
    }

    private void showFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        // No back-stack entry, so this first page is never popped by the back view;
        // commitAllowingStateLoss commits even after state was saved, at the cost of losing the
        // change on restore.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.flContent, fragment);
        ft.commitAllowingStateLoss();
    }

    private void initFields() {
        // Pages added with replaceFragmentWithBackStack are popped one at a time; with none left,
        // the screen finishes.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }


    public void replaceFragmentWithBackStack(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Enter, exit, pop-enter and pop-exit animations, so going back slides the other way.
        ft.setCustomAnimations(
                R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                R.anim.slide_in_from_left, R.anim.slide_out_to_right
        );
        ft.replace(R.id.flContent, fragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_writeoff_or_modify_associated_phone;
    }

    @Override
    public void initViews() {
        try {
            fragmentIndex = getIntent().getIntExtra("fragmentIndex", 0);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    @Override
    public void initData() {
        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);
        titleView.setText(WriteOffAssociatedPhoneFragment.titleMap.get(fragmentIndex));
        backView.setOnClickListener(v -> initFields());
    }

    @Override
    public void initWithBundle(Bundle bundle) {
        Fragment fragment = WriteOffAssociatedPhoneFragment.newInstance(fragmentIndex);
        // requireArguments throws if newInstance set no arguments Bundle; the caller's from_where,
        // 0 when absent, is added to it.
        fragment.requireArguments().putInt("from_where", getIntent().getIntExtra("from_where", 0));
        showFragment(fragment);
    }
}
