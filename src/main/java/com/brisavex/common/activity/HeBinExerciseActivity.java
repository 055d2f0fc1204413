/*
 * Hosts a two-tab screen whose tabs, rbtn_1 and rbtn_2, switch between an exercise fragment and a
 * cancel fragment inside fl_content. Both fragments are built once in initFragments and kept for
 * the activity's life. A tab switch hides the fragment on screen and shows the chosen one, adding
 * it to the container only the first time, so each fragment keeps its state between switches.
 * currentIndex records which fragment is on screen.
 */
package com.brisavex.common.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.brisavex.common.fragment.HeBinExerciseCancelFragment;
import com.brisavex.common.fragment.HeBinExerciseFragment;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.options.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 合并行权
 */
public final class HeBinExerciseActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private RadioGroup tabGroup;

    private List<BaseFragment> fragments;
    /**
     * -1 means no fragment is on screen yet, so the first switch has nothing to hide.
     */
    private int currentIndex = -1;

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_hebinexercise);
    }

    @Override
    protected void initView() {
        tabGroup = (RadioGroup) findViewById(R.id.rg_tab);

        ((TextView)findViewById(R.id.tv_title)).setText("合并行权");

        iniFile.ReadInt("login", "qsdm", 0);
        tabGroup.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {

        // The list must be filled before any tab check reaches onCheckedChanged, which indexes it.
        initFragments();

        View view = tabGroup.getChildAt(0);
        if(view instanceof RadioButton){
            ((RadioButton)view).setChecked(true);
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
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkId) {
        registerEventBus();
        int index = -2;
        if (checkId == R.id.rbtn_1) {//行权
            index = 0;
        } else if (checkId == R.id.rbtn_2) {//撤单
            index = 1;
        }

        // Re-selecting the tab already shown skips the transaction.
        if(currentIndex!=index){
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (currentIndex != -1){
                ft.hide(fragments.get(currentIndex));
            }
            // A fragment is added only once. After that it stays attached and is only hidden or
            // shown.
            if(!(fragments.get(index).isAdded())){
                ft.add(R.id.fl_content, fragments.get(index));
            }

            ft.show(fragments.get(index));
            ft.commit();
            currentIndex = index;
        }
    }

    @Override
    protected void initParams() {

    }

    @Override
    public void onReceiveMessage(Message msg) {

    }

    private void initFragments(){
        fragments = new ArrayList<>();
        HeBinExerciseFragment exercise = new HeBinExerciseFragment();
        HeBinExerciseCancelFragment cancel = new HeBinExerciseCancelFragment();
        fragments.add(exercise);
        fragments.add(cancel);

    }


}
