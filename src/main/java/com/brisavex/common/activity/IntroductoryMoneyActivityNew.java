/*
 * Three-tab transfer screen. The tabs are a deposit form and a withdrawal form
 * (IntroductoryMoneyFragment with direction 2 and 3) plus a query menu
 * (IntroductoryMoneyDetailFragment). The tab RadioButtons are built in code with ids 0, 1 and 2,
 * so a checked id is also the index into the fragment list and the cursor slot. initCursor centres
 * a cursor image under the first tab. CheckedChangeListener slides the cursor between slots and
 * swaps the visible fragment in fl_main.
 */
package com.brisavex.common.activity;

import android.content.res.ColorStateList;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.options.R;
import com.sellalia.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 资金内转
 */
public class IntroductoryMoneyActivityNew extends BaseActivity {
    private TextView titleView;
    private RadioGroup tabGroup;
    private ImageView cursorView;
    private final String[] tabTitles = new String[]{"入金", "出金", "查询"};

    /**
     * Cursor width in dp; it is converted to pixels wherever it is used.
     */
    private int cursorWidth = 60;
    private int cursorOffset = 0;
    private int tabWidth = 0;

    private List<BaseFragment> fragments;
    private int currentIndex = -1;

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_introductory_money_new);
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.tv_title);
        tabGroup = findViewById(R.id.rl_tab);
        FrameLayout flMain = findViewById(R.id.fl_main);
        initCursor();
        initFragments();
    }

    @Override
    protected void initData() {
        titleView.setText("资金内转");

        ColorStateList textColors = SkinManager.getInstance().getColorStateList(R.color.text_main_red_selector);
        for (int i = 0; i < tabTitles.length; i++) {
            RadioButton radioButton = new RadioButton(context);
            // The id equals the tab index, and onCheckedChanged uses it directly to pick a
            // fragment and compute cursor positions.
            radioButton.setId(i);
            radioButton.setButtonDrawable(android.R.color.transparent);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setText(tabTitles[i]);
            radioButton.setTextColor(textColors);
            radioButton.setTextSize(16);
            // Each tab gets an equal share of the screen width, the same tabWidth that initCursor
            // computes.
            tabGroup.addView(radioButton, screenWidth / tabTitles.length, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        RadioButton view = (RadioButton) tabGroup.getChildAt(0);
        view.setChecked(true);
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initListener() {
        findViewById(R.id.tv_back).setOnClickListener(view -> finish());

        CheckedChangeListener listener = new CheckedChangeListener();
        tabGroup.setOnCheckedChangeListener(listener);
        // initData checked the first tab before this listener was set: show its fragment now.
        listener.onCheckedChanged(tabGroup, tabGroup.getCheckedRadioButtonId());
    }

    private void initCursor() {
        cursorView = (ImageView) findViewById(R.id.iv_cursor);
        //初始化滚动标签
        tabWidth = screenWidth / tabTitles.length;
        // Centres the cursor inside one tab. For example, with screenWidth 1080 and a 180 px
        // cursor, tabWidth is 360 and the offset is (360 - 180) / 2 = 90.
        cursorOffset = (int) ((tabWidth - DensityUtils.dp2px(context, cursorWidth)) / 2f);
        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0);
        cursorView.setImageMatrix(matrix);// 设置动画初始位置
    }

    private void initFragments() {
        fragments = new ArrayList<>();
        IntroductoryMoneyFragment fragment1 = IntroductoryMoneyFragment.newInstance(2);
        IntroductoryMoneyFragment fragment2 = IntroductoryMoneyFragment.newInstance(3);
        IntroductoryMoneyDetailFragment fragment3 = IntroductoryMoneyDetailFragment.initBase();

        fragments.add(fragment1);
        fragments.add(fragment2);
        fragments.add(fragment3);
    }

    @Override
    public void onReceiveMessage(Message msg) {

    }

    /**
     * tab切换
     */
    private class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        //滚动标签组件切换的位移值
        private final int translateStep = (int) (cursorOffset * 2 + DensityUtils.dp2px(context, cursorWidth));

        @Override
        public void onCheckedChanged(RadioGroup group, int checkId) {

            // Ignores check changes that arrive before initFragments has filled the list.
            if (fragments == null || fragments.size() == 0) {
                return;
            }

            // Slides from the currentIndex slot to the checkId slot. translateStep is one tab
            // width: 2 × 90 + 180 = 360 with the numbers above. On the first call currentIndex is
            // -1, so the cursor moves in from -360 to 0.
            Animation animation = new TranslateAnimation(
                    (translateStep) * currentIndex,
                    (translateStep) * checkId,
                    0, 0);
            // Keeps the cursor at its end position; without it the view would return to the
            // starting slot after the animation.
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursorView.startAnimation(animation);

            if (currentIndex != checkId) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                if (currentIndex != -1) {
                    ft.hide(fragments.get(currentIndex));
                }
                // A fragment is added only on its first display; later switches only hide and show
                // it.
                if (!(fragments.get(checkId).isAdded())) {
                    ft.add(R.id.fl_main, fragments.get(checkId));
                }

                ft.show(fragments.get(checkId));
                ft.commit();
                currentIndex = checkId;
            }
        }
    }


}
