/*
 * Screen whose radio tab bar switches five fragments in one container: BDZSFragment instances
 * created with 3, 4 and 5, followed by two WebviewFragments on configured page URLs. Each checked
 * tab id maps to a list index, and a fragment is added on its first selection and afterwards only
 * shown or hidden, so it keeps its state between switches. initView decides tab visibility from
 * configuration and clientId. initData builds the fragments, binds the listener and checks the
 * first radio child to show the first page. Both the back view and the back key call
 * HqUtil.judgeIsNeedCloseHq_HuaRong with the flag read from the intent.
 */
package com.sellalia.hq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.hq.R;
import com.sellalia.hq.fragment.BDZSFragment;
import com.sellalia.hq.fragment.WebviewFragment;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.List;

public class BDZSActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private RadioGroup tabGroup;
    private RadioButton rbtn3, rbtn4, rbtn5;
    private TextView titleView;

    /**
     * -1 means no fragment is shown yet, so the first switch hides nothing.
     */
    private int currentIndex = -1;
    private List<BaseFragment> fragments;
    /**
     * Comes from the isFromHuaRongTradePage extra, false when absent; it is passed to HqUtil on
     * both exits handled here.
     */
    boolean fromHuaRong = false;

    @Override
    protected void initParams() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                fromHuaRong = intent.getBooleanExtra("isFromHuaRongTradePage", false);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_bdzs);
    }

    @Override
    protected void initData() {
        initFragments();
        // Checking the first radio child is what brings up the first fragment through
        // onCheckedChanged, so the listener is bound first (the base class binds it after initData).
        initListener();
        // If child 0 is not a RadioButton, nothing is checked and the container stays empty until
        // the user picks a tab.
        View view = tabGroup.getChildAt(0);
        if (view instanceof RadioButton) {
            ((RadioButton) view).setChecked(true);
        }
    }

    /**
     * List order must match the index mapping in onCheckedChanged: rbtn_1→0 (arg 3), rbtn_2→1 (arg
     * 4), rbtn_3→2 (arg 5), rbtn_4→3 (getBdlPageUrl page), rbtn_5→4 (getBdlzPageUrl page).
     */
    private void initFragments() {
        fragments = new ArrayList<>();
        BDZSFragment bdzsFragment3 = BDZSFragment.newInstance(3);
        BDZSFragment bdzsFragment4 = BDZSFragment.newInstance(4);
        BDZSFragment bdzsFragment5 = BDZSFragment.newInstance(5);

        WebviewFragment webviewFragment1 = WebviewFragment.newInstance(app.mConfigInfo.getBdlPageUrl(),"","");
        WebviewFragment webviewFragment2 = WebviewFragment.newInstance(app.mConfigInfo.getBdlzPageUrl(),"","");
        fragments.add(bdzsFragment3);
        fragments.add(bdzsFragment4);
        fragments.add(bdzsFragment5);
        fragments.add(webviewFragment1);
        fragments.add(webviewFragment2);
    }

    @Override
    public void onReceiveMessage(Message msg) {
    }

    @Override
    protected void initView() {
        tabGroup = (RadioGroup) findViewById(R.id.rg_tab);
        rbtn3 = (RadioButton) findViewById(R.id.rbtn_3);
        rbtn4 = (RadioButton) findViewById(R.id.rbtn_4);
        rbtn5 = (RadioButton) findViewById(R.id.rbtn_5);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("波动指数");
        // rbtn_4, which opens the getBdlPageUrl page, appears only when both configuration checks
        // pass; otherwise it is removed from the layout.
        if (app.mConfigInfo.isShowBdlPage() && app.mConfigInfo.isFirstWebTabConfigured()) {
            rbtn4.setVisibility(View.VISIBLE);
        } else {
            rbtn4.setVisibility(View.GONE);
        }

        if (clientId == 43) {
            rbtn3.setVisibility(View.GONE);
        }

        // When HqUtil.isShowBdlz() is true, rbtn_3 is hidden whatever clientId is and rbtn_5 is
        // shown; otherwise rbtn_5 keeps its visibility from the layout.
        if (HqUtil.isShowBdlz()) {
            rbtn3.setVisibility(View.GONE);
            rbtn5.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initListener() {
        tabGroup.setOnCheckedChangeListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int newIndex = -2;
        if (checkedId == R.id.rbtn_1) {
            newIndex = 0;
        } else if (checkedId == R.id.rbtn_2) {
            newIndex = 1;
        } else if (checkedId == R.id.rbtn_3) {
            newIndex = 2;
        } else if (checkedId == R.id.rbtn_4) {
            newIndex = 3;
        } else if (checkedId == R.id.rbtn_5) {
            newIndex = 4;
        }
        // Re-checking the current tab builds no transaction.
        if (currentIndex != newIndex) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (currentIndex != -1) {
                ft.hide(fragments.get(currentIndex));
            }
            // Added only once; later selections just show it, so its views and state survive
            // switching away.
            if (!fragments.get(newIndex).isAdded()) {
                ft.add(R.id.fl_content, fragments.get(newIndex));
            }
            ft.show(fragments.get(newIndex));
            ft.commit();
            currentIndex = newIndex;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_back) {
            HqUtil.judgeIsNeedCloseHq_HuaRong(fromHuaRong);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The event still goes to super, so this only adds the HqUtil call before the normal back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            HqUtil.judgeIsNeedCloseHq_HuaRong(fromHuaRong);
        }
        return super.onKeyDown(keyCode, event);
    }
}
