/*
 * Shows the exercise screen as three tabs in a RadioGroup. Each tab is backed by a fragment held
 * in a list whose positions 0, 1 and 2 match rbtn_1 to rbtn_3. Switching tabs hides the previously
 * shown fragment, adds the new one to fl_content on first use and then shows it. Fragments
 * therefore keep their state between switches.
 */
package com.brisavex.common.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.brisavex.common.fragment.AutoExerciseFragment;
import com.brisavex.common.fragment.AutoExerciseMSFragment;
import com.brisavex.common.fragment.ExerciseCancelFragment;
import com.brisavex.common.fragment.ExerciseFragment;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.options.R;
import com.sellalia.utils.HqUtil;

import java.util.ArrayList;
import java.util.List;

public final class ExerciseActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private RadioGroup tabGroup;//tab组
    private List<BaseFragment> fragments;
    /**
     * Index into fragments of the fragment now shown; -1 means none has been shown yet, so there
     * is nothing to hide.
     */
    private int currentTab = -1;//当前的tab

    private void initFragments() {
        fragments = new ArrayList<>();
        BaseFragment fragment1 = new ExerciseFragment();
        BaseFragment fragment2 = new AutoExerciseFragment();
        BaseFragment fragment3 = new ExerciseCancelFragment();
        fragments.add(fragment1);
        // The second tab's fragment depends on getQSIDFromMIniFile: 50 selects
        // AutoExerciseMSFragment, any other value AutoExerciseFragment.
        if (app.getQSIDFromMIniFile() == 50) {
            fragments.add(AutoExerciseMSFragment.newInstance());
        } else {
            fragments.add(fragment2);
        }
        fragments.add(fragment3);
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_exercise);

    }

    @Override
    protected void initView() {
        tabGroup = (RadioGroup) findViewById(R.id.rg_tab);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.xing_quan));

        // When HqUtil.isNotShowXyxq is true the second tab button is hidden, though initFragments
        // still creates its fragment.
        if (HqUtil.isNotShowXyxq()) {
            tabGroup.getChildAt(1).setVisibility(View.GONE);
        } else {
            tabGroup.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initParams() {
    }

    @Override
    protected void initData() {
        initFragments();
        //设置第一个显示
        View view = tabGroup.getChildAt(0);
        if (view instanceof RadioButton) {
            ((RadioButton) view).setChecked(true);
        }
    }

    @Override
    protected void initListener() {
        tabGroup.setOnCheckedChangeListener(this);
        // initData checked the first tab before this listener was set: show its fragment now.
        onCheckedChanged(tabGroup, tabGroup.getCheckedRadioButtonId());
        findViewById(R.id.tv_back).setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        hideSoftInput();
        int index = -2;
        if (checkedId == R.id.rbtn_1) {//期权行权
            index = 0;
        } else if (checkedId == R.id.rbtn_2) {//自动行权
            index = 1;
        } else if (checkedId == R.id.rbtn_3) {//取消行权
            index = 2;
        }
        // Re-selecting the current tab creates no transaction.
        if (currentTab != index) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (currentTab != -1) {
                transaction.hide(fragments.get(currentTab));
            }
            // Fragments are added once and afterwards only hidden and shown, so they are not
            // recreated on each switch.
            if (!fragments.get(index).isAdded()) {
                transaction.add(R.id.fl_content, fragments.get(index));
            }

            transaction.show(fragments.get(index));
            transaction.commit();
            currentTab = index;
        }
    }

    @Override
    public void onReceiveMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        // Only tv_back registers this listener, so any click here closes the screen.
        finish();
    }
}
