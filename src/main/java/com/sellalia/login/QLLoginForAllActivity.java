/*
 * Login screen that switches between an options-trading and a stock-trading login form. initData
 * puts the options form into fl_content and builds a popup with one row per form. Tapping the
 * title opens or closes that popup, and tapping a row updates the title, the row highlights and
 * which form fragment is current. Leaving by the back button or the back key posts a LoginEvent
 * with login way 0 and tab 0 over EventBus so the main screen can react, then finishes. The window
 * can be marked secure from app configuration.
 */
package com.sellalia.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.router.ARouterUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 统一期权登录页面
 */
public final class QLLoginForAllActivity extends BaseActivity {

    /**
     * Shows the active form's name; tapping it toggles the switch popup.
     */
    private TextView titleView;        // 标题
    private ViewGroup rootLayout;
    /**
     * Rebuilt by each showToggleMenu call and null until initData runs it, which is why the click
     * handlers check it.
     */
    private PopupWindow togglePopup = null;
    /**
     * Rows of the current popup, kept so the row listener can tell which row was tapped by
     * comparing view identity.
     */
    private ViewGroup qqToggle;     // 切换
    private ViewGroup gpToggle;     // 切换
    private ImageView qqToggleIcon;
    private ImageView gpToggleIcon;
    /**
     * Fragment now placed in fl_content; the row listener removes it before picking the next form.
     */
    private Fragment currentFragment;

    @SuppressLint("UseCompatLoadingForDrawables")
    private void showToggleMenu() {
        // Any showing popup is closed first, since the row fields are rebound to the newly
        // inflated views. The options row starts highlighted with its icon visible, matching the
        // options form put up by initData; the stock row keeps the layout's default look.
        if (togglePopup != null && togglePopup.isShowing())
            togglePopup.dismiss();
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.layout_login_toggle_pop, rootLayout, false);
        qqToggle = view.findViewById(R.id.ll_toggle_qq);
        qqToggleIcon = view.findViewById(R.id.iv_toggle_qq);
        TextView qqTitleView = view.findViewById(R.id.tv_toggle_qq);
        qqTitleView.setText("期权交易登录");
        qqToggle.setOnClickListener(new TvLoginWaysClickListener("期权交易登录"));
        qqToggle.setBackground(getResources().getDrawable(R.drawable.login_toggle_top_select));
        qqToggleIcon.setVisibility(View.VISIBLE);
        gpToggle = view.findViewById(R.id.ll_toggle_gp);
        gpToggleIcon = view.findViewById(R.id.iv_toggle_gp);
        TextView gpTitleView = view.findViewById(R.id.tv_toggle_gp);
        gpTitleView.setText("股票交易登录");
        gpToggle.setOnClickListener(new TvLoginWaysClickListener("股票交易登录"));
        togglePopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置点击弹窗外隐藏自身
        togglePopup.setOutsideTouchable(true);
        //设置焦点
        togglePopup.setFocusable(true);
        //设置背景
        togglePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_login_forall);
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.tv_title);
        titleView.setText("期权交易登录");
        rootLayout = findViewById(R.id.ll_root);
    }

    @Override
    protected void initData() {
        // Starts on the options login form, loaded by route through ARouterUtils, then builds the
        // popup so its highlight matches that form.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        currentFragment = ARouterUtils.getFragment("/options/fragment/QLLoginQQFragment");
        transaction.replace(R.id.fl_content, currentFragment);
        transaction.commit();
        showToggleMenu();
    }

    @Override
    protected void initListener() {
        // Posts LoginEvent(0, 0) before finishing, so the main screen selects tab 0 with login way
        // 0. titleView must already be set by initView.
        findViewById(R.id.tv_back).setOnClickListener(v -> {
            EventBus.getDefault().post(new LoginEvent(0, 0));
            finish();
        });

        titleView.setOnClickListener(v -> {
            // Shows the popup 20 px below the title when it is hidden, and closes it otherwise.
            if (togglePopup != null && !togglePopup.isShowing()) {
                togglePopup.showAsDropDown(titleView, 0, 20);
            } else {
                if (togglePopup != null) {
                    togglePopup.dismiss();
                }
            }
        });
    }

    @Override
    protected void initParams() {

    }

    @Override
    public void onReceiveMessage(Message msg) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go only to the third attached fragment, and only when exactly three
        // are attached. super is not called, so no other fragment receives them from here.
        List<Fragment> lst = getSupportFragmentManager().getFragments();
        if (lst.size() == 3) {
            lst.get(2).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays when
        // mConfigInfo.isScreensInPwdForbidden() is true.
        if (QlMobileApp.getInstance().mConfigInfo.isScreensInPwdForbidden()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // LoginEvent(0) has a default tab index of 0, so this matches what the back button posts.
        EventBus.getDefault().post(new LoginEvent(0));
        finish();
    }

    /**
     * Click listener for one popup row; its label becomes the title and decides which login form
     * comes next.
     */
    private class TvLoginWaysClickListener implements View.OnClickListener {

        private final String label;

        public TvLoginWaysClickListener(String label) {
            this.label = label;
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onClick(View v) {
            titleView.setText(label);
            // v is compared by identity with the current rows: the tapped row gets the selected
            // background and a visible icon, the other row the default background and a hidden
            // icon.
            if (v == qqToggle) {
                qqToggle.setBackground(getResources().getDrawable(R.drawable.login_toggle_top_select));
                qqToggleIcon.setVisibility(View.VISIBLE);
                gpToggle.setBackground(getResources().getDrawable(R.drawable.login_toggle_bottom_default));
                gpToggleIcon.setVisibility(View.INVISIBLE);
            } else if (v == gpToggle) {
                gpToggle.setBackground(getResources().getDrawable(R.drawable.login_toggle_bottom_select));
                gpToggleIcon.setVisibility(View.VISIBLE);
                qqToggle.setBackground(getResources().getDrawable(R.drawable.login_toggle_top_default));
                qqToggleIcon.setVisibility(View.INVISIBLE);
            }
            if (togglePopup != null) {
                togglePopup.dismiss();
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The current form is removed before a new one is chosen.
            transaction.remove(currentFragment);
            transaction.commit();

            // The route is chosen by words in the label, and the new fragment is stored in
            // currentFragment: 期权 gives the options form, 股票 the stock form, 期货 the futures form.
            // A label containing none of these keeps the old reference.
            if (label.contains("期权")) {
                currentFragment = ARouterUtils.getFragment("/options/fragment/QLLoginQQFragment");
                transaction.replace(R.id.fl_content, currentFragment);
            } else if (label.contains("股票")) {
                currentFragment = ARouterUtils.getFragment("/hsstock/fragment/QLLoginGpFragment");
                transaction.replace(R.id.fl_content, currentFragment);
            } else if (label.contains("期货")) {
                currentFragment = ARouterUtils.getFragment("/futures/fragment/QLFuturesLoginFragment");
                transaction.replace(R.id.fl_content, currentFragment);
            }
        }
    }
}
