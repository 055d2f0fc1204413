/*
 * Hosts five trading tabs (buy, sell, positions, withdraw, query) as a RadioGroup whose button ids
 * equal their tab index, and shows one child fragment at a time in the fl_query_1 container.
 * initView uses the tabGroup that initData looks up. It builds the buttons, places the cursor,
 * installs the listener and then checks the starting tab, which runs the listener. The listener
 * slides the cursor, hides the previous child, shows or adds the new one, and updates the
 * OrderActivity title through openTabPage. getFragment creates each child on first use and keeps
 * it in a field, and EventBus registration follows onResume and onPause.
 */
package com.sellalia.stock.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentTransaction;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.PageEvent;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.hstrade.R;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.utils.DensityUtils;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class SubjectFragmentNew extends BaseFragment implements View.OnClickListener {
    private StockOpenFragment openFragment;
    private StockWithdrawFragment withdrawFragment;
    private StockQueryFragment queryFragment;
    private OrderStockFragment buyFragment;
    private OrderStockFragment sellFragment;
    private RadioGroup tabGroup;
    /**
     * Index of the tab whose fragment is showing. It is also the cursor's start position for the
     * next animation and the tab whose title is restored on resume.
     */
    int currentIndex = 0;
    private BaseFragment currentFragment;
    private ImageView cursorImage;
    /**
     * Left inset, in pixels, that centres the 60dp cursor inside one tab; initCursor sets it.
     */
    private int cursorOffset = 0;
    private int tabWidth = 0;
    /**
     * Order matters: position i is tab index i, the RadioButton id, and the case number in
     * getFragment.
     */
    private final String[] tabTitles = new String[]{"买入", "卖出", "持仓", "撤单", "查询"};

    /**
     * Created after initCursor, so the field initializer reads the computed cursorOffset. For
     * example, with a tabWidth of 216 and 60dp equal to 180px, cursorOffset is 18 and the step is
     * 36 + 180 = 216, one tab width.
     */
    private class checkedChangeListener implements RadioGroup.OnCheckedChangeListener {
        // Distance the cursor moves per tab index
        private int initialOffset = (int) ((2 * cursorOffset) + DensityUtils.dp2px(context, 60));

        private checkedChangeListener() {
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Because button ids equal tab indices, checkedId serves as the target index. Moving
            // from tab 1 to tab 3 with a step of 216 translates x from 216 to 648.
            TranslateAnimation ta = new TranslateAnimation((float) (currentIndex * initialOffset), (float) (initialOffset * checkedId), 0.0f, 0.0f);
            // The view itself never moves, so fill-after keeps the cursor drawn at the end
            // position.
            ta.setFillAfter(true);
            ta.setDuration(300);
            cursorImage.startAnimation(ta);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // Looked up before currentFragment is reassigned. On the first check both lookups can
            // return the same fragment; it is not added yet, so hide is skipped and it is added.
            BaseFragment fromFragment = getFragment(currentIndex);
            currentFragment = getFragment(checkedId);
            // An id outside 0..4 gets null from getFragment, which leaves the fragments,
            // currentIndex and the title unchanged.
            if (fromFragment != null && currentFragment != null) {
                if (fromFragment.isAdded()) {
                    transaction.hide(fromFragment);
                }
                if (currentFragment.isAdded()) {
                    transaction.show(currentFragment);
                } else {
                    // The first visit adds the fragment and later visits only show it, so each
                    // child keeps its state between tab switches.
                    transaction.add(R.id.fl_query_1, Objects.requireNonNull(currentFragment));
                }
                // Commits even after the host has saved its state, so the switch is not lost to an
                // IllegalStateException.
                transaction.commitAllowingStateLoss();
                currentIndex = checkedId;
                openTabPage(currentIndex);
            }
        }
    }

    /**
     * Splits the screen width into five equal tabs and centres a 60dp image in one of them. A
     * 1080px screen gives a tabWidth of 216; with 60dp equal to 180px, the offset is (216 − 180) /
     * 2 = 18.
     */
    private void initCursor() {
        this.cursorImage = (ImageView) this.rootView.findViewById(R.id.cursor_1);
        this.tabWidth = this.screenWidth / this.tabTitles.length;
        this.cursorOffset = (int) ((((float) this.tabWidth) - DensityUtils.dp2px(this.context, 60)) / 2.0f);
        Matrix matrix = new Matrix();
        matrix.postTranslate((float) this.cursorOffset, 0.0f);
        // The matrix shifts the drawable inside the ImageView; later movement comes only from the
        // TranslateAnimation.
        this.cursorImage.setImageMatrix(matrix);
    }

    /**
     * Parses the JSON stored under "hyinfo" in app preferences with Gson; a missing or empty value
     * gives a default ZxStockInfo. openTabPage reads its market for the buy and sell titles.
     */
    public ZxStockInfo initBase() {
        String hyinfoStr = this.app.spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(hyinfoStr)) {
            return new ZxStockInfo();
        }
        return (ZxStockInfo) new Gson().fromJson(hyinfoStr, ZxStockInfo.class);
    }

    /**
     * Re-runs the visible child's onResume so it reloads, but only while that child is attached to
     * an activity.
     */
    public void refreshCurrentFragment() {
        BaseFragment fragment = getFragment(this.currentIndex);
        if (fragment != null && fragment.getActivity() != null) {
            fragment.onResume();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 990 is passed on, and only to the fragment of the selected tab.
        if (resultCode == 990) {
            Objects.requireNonNull(this.currentFragment).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Received on the main thread between onResume and onPause. An event with subIndex 4 checks
     * the button at secondSubIndex, which runs the same path as a tap.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PageEvent event) {
        if (event != null && event.subIndex == 4) {
            ((RadioButton) this.tabGroup.getChildAt(event.secondSubIndex)).setChecked(true);
        }
    }

    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    public void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onResume() {
        super.onResume();
        // Reapplies the current tab's title on every resume, then registers for events; the
        // isRegistered check prevents registering twice.
        openTabPage(this.currentIndex);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_subject_new_new;
    }

    @Override
    public void initView() {
        // A "lastIndex" argument picks the starting tab; without arguments the tab stays at 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.currentIndex = bundle.getInt("lastIndex");
        }
        // Skin-aware selector, so checked and unchecked tabs get different text colours.
        ColorStateList csl = SkinManager.getInstance().getColorStateList(R.color.text_main_red_selector);
        int count = this.tabTitles.length;
        for (int i = 0; i < count; i++) {
            RadioButton radioButton = new RadioButton(this.context);
            radioButton.setId(i);
            radioButton.setButtonDrawable(android.R.color.transparent);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setText(this.tabTitles[i]);
            radioButton.setTextColor(csl);
            radioButton.setTextSize(18.0f);
            // Each button gets an equal share of the screen width and MATCH_PARENT (-1) height.
            this.tabGroup.addView(radioButton, this.screenWidth / count, -1);
        }
        initCursor();
        // Set after initCursor so the listener reads cursorOffset, and before the starting tab is
        // checked so that check opens the first fragment.
        this.tabGroup.setOnCheckedChangeListener(new checkedChangeListener());
        View view = this.tabGroup.getChildAt(this.currentIndex);
        if (view instanceof RadioButton) {
            ((RadioButton) view).setChecked(true);
        }
    }

    @Override
    public void initData() {
        this.tabGroup = (RadioGroup) this.rootView.findViewById(R.id.rl_tab_1);
    }

    @Override
    public void dispatchMessage(Message msg) {
    }

    public void onClick(View v) {
    }

    /**
     * Maps a tab index to its child fragment, creating it on first request and reusing it
     * afterwards; any other index returns null. It hides the keyboard on every call, including
     * calls from refreshCurrentFragment.
     */
    private BaseFragment getFragment(int index) {
        hideKeyboard();
        Bundle bundle;
        switch (index) {
            case 0:
                if (this.buyFragment == null) {
                    this.buyFragment = OrderStockFragment.newInstance(true);
                }
                return this.buyFragment;
            case 1:
                if (this.sellFragment == null) {
                    this.sellFragment = OrderStockFragment.newInstance(false);
                }
                return this.sellFragment;
            case 2:
                if (this.openFragment == null) {
                    this.openFragment = StockOpenFragment.newInstance(0);
                }
                return this.openFragment;
            case 3:
                if (this.withdrawFragment == null) {
                    bundle = new Bundle();
                    // The withdraw child is configured through a "history_query_child_type"
                    // argument of 3.
                    bundle.putInt("history_query_child_type", 3);
                    this.withdrawFragment = StockWithdrawFragment.newInstance(bundle);
                }
                return this.withdrawFragment;
            case 4:
                if (this.queryFragment == null) {
                    this.queryFragment = new StockQueryFragment();
                }
                return this.queryFragment;
            default:
                return null;
        }
    }

    /**
     * Sets the OrderActivity title to "股票" plus the tab title. Positions, withdraw and query pass
     * market -1 with all flags false; buy and sell pass the market from initBase with the last two
     * flags true. An out-of-range index or any other host activity leaves the title unchanged.
     */
    private void openTabPage(int posi) {
        if (posi >= 0 && posi < this.tabTitles.length) {
            String tabTitle = this.tabTitles[posi];
            if (!StringUtils.isEmpty(tabTitle)
                    && (tabTitle.contains("持仓") || tabTitle.contains("撤单") || tabTitle.contains("查询"))) {
                if (getActivity() instanceof OrderActivity) {
                    ((OrderActivity) getActivity()).updateTitleBar("股票" + tabTitle, -1, false, false, false);
                }
            } else if (getActivity() instanceof OrderActivity) {
                ((OrderActivity) getActivity()).updateTitleBar("股票" + tabTitle, initBase().market, false, true, true);
            }
        }
    }
}
