/*
 * Main screen. It builds a bottom RadioGroup of tabs from the ini file and a parallel list of
 * fragments, so a tab's id is also its index in that list. Checking a tab runs checkedListener,
 * which hides the shown fragment and shows the chosen one, adding it if needed. The exception is a
 * trade tab that needs a login first: then the listener opens a login screen and keeps the current
 * tab. Login results come back through onActivityResult or a LoginEvent on EventBus, and both
 * rerun the listener. The activity registers on EventBus in initWithBundle and unregisters in
 * onDestroy. Broker and environment settings in the app config pick the home fragment and the tab
 * order.
 */
package com.sellalia.main._new.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.seldato.skin.manager.util.StringUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sellalia.R;
import com.sellalia.common.app.ForegroundServiceUtil;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.basenew.BaseActivityNew;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.service.AppStatusService;
import com.sellalia.login.LoginEvent;
import com.sellalia.login.QLLoginForAllActivity;
import com.sellalia.main.fragment.MoreFragment;
import com.sellalia.main.fragment.SettingFragment;
import com.sellalia.main.fragment.SyFragment;
import com.sellalia.main.fragment.SyFragmentNew;
import com.sellalia.main.fragment.TradeFragment;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.DrawableUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.ImgIds;
import com.sellalia.utils.L;
import com.sellalia.utils.MyOptional;
import com.sellalia.utils.QsInforUtils;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 类描述:主页
 */
public final class QLMainActivity extends BaseActivityNew {
    /**
     * Bottom tab bar, assigned in initData; it is null before that, which selectTab guards
     * against.
     */
    public RadioGroup tabGroup;
    private static final String TAG6 = QLMainActivity.class.getSimpleName();
    /**
     * Number of menu entries named in the ini file's main section; entries with empty text are
     * skipped, so fewer buttons may exist.
     */
    private int tabCount = 0;
    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
     * exits.
     */
    private long lastBackPressTime = 0;
    /**
     * Fragments in tab order, rebuilt by initFragments; a tab's radio button id indexes this list.
     */
    private final List<BaseFragment> fragments = new ArrayList<>();
    /**
     * Index of the fragment now shown, or -1 before any is shown; it is saved under "position"
     * across recreation.
     */
    public int currentIndex = -1;
    /**
     * Tab to check once the buttons exist: 0 on a fresh start, or the saved currentIndex after
     * recreation.
     */
    private int savedPosition = 0;

    /**
     * One instance for the activity's life. It sits at index 3 in both tab orders, and
     * checkedListener reads and sets its selectedIndex.
     */
    private final TradeFragment tradeFragment = new TradeFragment();

    /**
     * Id of the tab named 交易. It stays -1 when no such tab exists, and then no login checks apply.
     */
    private int tradeTabId = -1;
    /**
     * Set from the ini HaveStock section; it decides which login rule checkedListener applies to
     * the trade tab.
     */
    private boolean hasStock = false;

    @Override
    public void handlerMsg(Message msg) {
        super.handlerMsg(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.d(TAG6, "onActivityResult");
        // Handles the result of the login screen started with request code 1. On success the trade
        // tab is shown. On cancel the still-current tab's radio button is checked again and its
        // fragment shown, since the trade button had been checked. The result is then passed to
        // the current fragment; if currentIndex is -1 the get throws and only the message is
        // logged.
        if (resultCode == RESULT_OK) {
            checkedListener.onCheckedChanged(tabGroup, tradeTabId);
        } else if (resultCode == RESULT_CANCELED) {
            selectTab(currentIndex);
            checkedListener.onCheckedChanged(tabGroup, currentIndex);
        }
        try {
            fragments.get(currentIndex).onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // In SDK mode the quote service is shut down and only this activity closes; otherwise a
        // double press exits. Example: a press at t shows the toast and stores t, a press at
        // t+1500 ms exits, and a press at t+2500 ms shows the toast again.
        if (app.isSdk) {
            QLOptionsSDK.getInstance().unInitHq();
            finish();
        } else {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                showToast("再按一次退出程序");
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
                ForegroundServiceUtil.Companion.setSwitchedToBackground(true);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        L.i(TAG6, "----onConfigurationChanged----");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus, pairing with the registration made in initWithBundle.
        initScreenMetrics();
    }

    /**
     * Runs for every tab check, both from the RadioGroup and from direct calls in this class.
     * checkedId is a tab id, which is also the index in fragments.
     */
    private final RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            L.i(TAG6, "onCheckedChanged--->checkedId:" + checkedId + ",交易入口tradeId====>" + tradeTabId);
            // Stock mode: tapping trade while not trade-logged-in, with the trade fragment on
            // index 0, opens the options login screen for a result (request code 1,
            // from_which_page 9). currentIndex is left as it was. In every other case the tab
            // switches normally.
            if (hasStock) {
                if (checkedId == tradeTabId) {
                    if (!app.isTradeLogin) {
                        if (tradeFragment.selectedIndex == 0) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("from_which_page", 9);
                            ARouterUtils.navigateWithBundleRequest("/options/activity/LoginForQQActivity", bundle, QLMainActivity.this, Integer.valueOf(1));
                            return;
                        }
                    }
                }
            } else {
                // Other mode: LoginWay follows the login flags, with an options login taking
                // priority over a stock login. The trade fragment's selectedIndex follows it: 0
                // for options, 1 for stock.
                if (checkedId == tradeTabId) {
                    L.i(TAG6, "LoginWay:" + app.LoginWay);
                    if (app.isTradeLogin || app.isGpLogin) {
                        if (app.isTradeLogin) {
                            app.LoginWay = 1;
                            tradeFragment.selectedIndex = 0;
                        } else {
                            app.LoginWay = 2;
                            tradeFragment.selectedIndex = 1;
                        }
                    } else {
                        app.LoginWay = 0;
                    }
                }
                // Nobody is logged in, so the broker's quote login screen or the unified login
                // screen opens instead of a fragment switch. The unified screen opens only when it
                // is not already on top.
                if (checkedId == tradeTabId && app.LoginWay == 0) {
                    if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                        app.loginFromPage = 0;
                        ARouterUtils.startActivityByPath("/zhht/activity/QLHqLoginActivity", context);
                    } else {
                        Intent intent = new Intent(QLMainActivity.this, QLLoginForAllActivity.class);
                        if (AppStatusService.isNotTopActivity(QLLoginForAllActivity.class.getSimpleName())) {
                            startActivity(intent);
                        }
                    }
                    return;
                }
            }

            // Switching happens only when another tab is chosen, so rerunning for the current tab
            // does nothing. The old fragment is hidden rather than removed, which keeps its state,
            // and the new one is added on first use. commitAllowingStateLoss lets this run even
            // after state has been saved.
            if (currentIndex != checkedId) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (currentIndex != -1) {
                    transaction.hide(fragments.get(currentIndex));
                }
                if (!fragments.get(checkedId).isAdded()) {
                    transaction.add(R.id.fl_content, fragments.get(checkedId));
                }
                transaction.show(fragments.get(checkedId));
                transaction.commitAllowingStateLoss();
                currentIndex = checkedId;
            }
        }

    };

    /**
     * Rebuilds the fragment list. Tab ids index it, so its order must line up with the ini menu
     * entries.
     */
    private void initFragments() {
        fragments.clear();
        // A screen created anew (after a skin switch) gets back the tabs' fragments from its saved state, beside the
        // new ones added below: they go, so that a tab shows its own fragment only.
        FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) if (fragment.getId() == R.id.fl_content) restored.remove(fragment);
        // commitNow removes the restored fragments at once, before checkedListener adds the new
        // ones.
        restored.commitNow();
        BaseFragment syFragment = null;
        // Home fragment: qsid 52, 11 and 31 use SyFragment. Other brokers use it only in
        // environment 0 when HqUtil.isNewIndexBroker() is false, and SyFragmentNew otherwise.
        if (app.mConfigInfo.getQsid() == 52
                || app.mConfigInfo.getQsid() == 11
                || app.mConfigInfo.getQsid() == 31) {
            syFragment = new SyFragment();
        } else {
            if ((app.environmentName == 0) && !HqUtil.isNewIndexBroker()) {
                syFragment = new SyFragment();
            } else {
                syFragment = new SyFragmentNew();
            }
        }
        BaseFragment zxFragment = (BaseFragment) ARouter.getInstance().build("/hq/fragment/ZxFragment")
                .withBoolean("isshowback", false).withBoolean("isshowtitle", true).withBoolean("isFromHuaRongTradePage", false).navigation();
        BaseFragment qqbdFragment = (BaseFragment) ARouterUtils.getFragment("/hq/fragment/QQBDFragment");
        BaseFragment policySelectFragment = (BaseFragment) ARouter.getInstance().build("/options/fragment/PolicySelectFragment").navigation();
        BaseFragment moreFragment = new MoreFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean("isshowback", false);
        SettingFragment settingFragment = SettingFragment.newInstance(bundle);
        if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
            // Title is 期权宝学院, replaced by 权王期权社区 when configValue is 40001. The url comes from the
            // zhht service through BundleUrlConsumer, which writes into this same bundle.
            bundle.putString("title", "期权宝学院");
            if (configValue == 40001) {
                bundle.putString("title", "权王期权社区");
            }
            MyOptional.ofNullable(ARouterUtils.getQqZhhtService()).ifPresent(new BundleUrlConsumer(bundle));
            BaseFragment webViewNativeFragment = (BaseFragment) ARouterUtils.getFragment("/zhht/fragment/WebViewNativeFragment");
            webViewNativeFragment.setArguments(bundle);
            // Zhht order is home, QQBD, web, trade, ZX; the other order is home, ZX, QQBD, trade,
            // settings. Trade is index 3 in both.
            fragments.add(syFragment);
            fragments.add(qqbdFragment);
            fragments.add(webViewNativeFragment);
            fragments.add(tradeFragment);
            fragments.add(zxFragment);
        } else {
            fragments.add(syFragment);
            fragments.add(zxFragment);
            fragments.add(qqbdFragment);
            fragments.add(tradeFragment);
            fragments.add(settingFragment);
        }
    }

    private void showAgeHint() {
        // Skipped in environments 0 and 2. Otherwise the hint shows when no time is stored, or
        // when DateUtils.isNow is false for the stored one. The current time in ms is stored
        // before showing, so later calls for which isNow holds skip it.
        if (app.environmentName == 0
                || app.environmentName == 2) {
            return;
        }
        String time_str = app.spUtils.getString("time");
        boolean isShow = false;
        if (TextUtils.isEmpty(time_str)) {
            isShow = true;
        } else {
            Date time = new Date(Long.parseLong(time_str));
            if (!DateUtils.isNow(time)) {
                isShow = true;
            }
        }
        if (isShow) {
            app.spUtils.putString("time", System.currentTimeMillis() + "");
        } else {
            return;
        }

        String ageHint = getString(R.string.home_age_hint);
        // An empty hint string shows nothing, although the time has already been stored.
        if (!StringUtils.isEmpty(ageHint)) {
            DialogUtils dialog = new DialogUtils(activity, "提示", ageHint, null, true);
            dialog.show();
        }
    }

    @Override
    public void initWithBundle(Bundle savedInstanceState) {
        // Registers on EventBus, then takes the tab saved by onSaveInstanceState; initData checks
        // that tab once the buttons exist.
        initFields();
        if (savedInstanceState != null) {
            savedPosition = savedInstanceState.getInt("position");
            L.d(TAG6, "savedInstanceState index:" + currentIndex);
        }
    }

    @Override
    public void initViews() {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the shown tab. The value is -1 when none was shown, and selectTab later ignores
        // it. initFields then registers again if needed.
        outState.putInt("position", currentIndex);
        initFields();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        // Delivered on the main thread. selectTab checks the button, but the RadioGroup runs the
        // listener only when the check changes. The direct calls below make the switch and login
        // checks run even when the tab was already checked. Login ways other than 0, 1 and 2 only
        // move the check.
        int loginWay = event.getLoginWay();
        selectTab(event.getTabIndex());
        switch (loginWay) {
            case 0:
                app.LoginWay = 0;
                checkedListener.onCheckedChanged(tabGroup, event.getTabIndex());
                break;
            case 1:// 期权交易登录
                app.LoginWay = 1;
                checkedListener.onCheckedChanged(tabGroup, event.getTabIndex());
                break;
            case 2:// 股票交易登录
                app.LoginWay = 2;
                checkedListener.onCheckedChanged(tabGroup, event.getTabIndex());
                break;
        }
        L.i(TAG6, "LoginWay:" + app.LoginWay);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a session timeout in either login, both flags are cleared. The first tab's
        // fragment is then shown through the listener, unless tab 0 is the trade tab and asks for
        // a login, and the radio button of currentIndex is checked to match.
        if (app.IsQQTimeOut || app.IsGPTimeOut) {
            if (app.IsQQTimeOut)
                app.IsQQTimeOut = false;
            if (app.IsGPTimeOut)
                app.IsGPTimeOut = false;
            checkedListener.onCheckedChanged(tabGroup, 0);
            selectTab(currentIndex);
        }
    }

    /**
     * 选中tab
     *
     * @param index 索引
     */
    public void selectTab(int index) {
        if (tabGroup == null)
            return;
        // index is a child position. ViewGroup.getChildAt returns null outside 0..childCount-1, so
        // -1 or a missing tab is ignored. Checking a button fires checkedListener through the
        // RadioGroup when the check changes.
        View child = tabGroup.getChildAt(index);
        if (!(child instanceof RadioButton)) {
            return;
        }
        ((RadioButton) child).setChecked(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_activity_main;
    }

    @Override
    public void initData() {
        // Each menu entry gives one radio button whose id is the loop index i, while its ini key
        // is menu plus i+1. For example, menu1 becomes id 0, which indexes fragments.
        tabGroup = findViewById(R.id.rl_btm);
        L.i(TAG6, "----initData----");

        Resources res = getBaseContext().getResources();
        ColorStateList btmBarTextSelector;
        // qsid 35 uses its own tab text color selector.
        if (app.mConfigInfo.getQsid() == 35) {
            btmBarTextSelector = res.getColorStateList(R.color.btmbar_text_selector_donghai);
        } else {
            btmBarTextSelector = res.getColorStateList(R.color.btmbar_text_selector);
        }

        tabCount = iniFile.ReadInt("main", "num", 0);

        // HaveStock/isHave equal to 1 turns stock mode on; any other value, or none, leaves it
        // off.
        if (iniFile.ReadInt("HaveStock", "isHave", 0) == 1) {
            hasStock = true;
        }
        for (int i = 0; i < tabCount; i++) {
            int id = i + 1;
            String btnStr = "menu" + id;
            String menuStr = iniFile.ReadString("main", btnStr, "");
            if (menuStr.length() > 0) {
                // STD splits the entry at commas: field 1 is the tab name and field 2 the image
                // index into ImgIds.BTM_HOME.
                String tabName = STD.getValue(menuStr, 1, ',');
                int imgId = STD.getValueInt(menuStr, 2, ',');
                if ("交易".equals(tabName)) {
                    tradeTabId = i;
                }
                RadioButton tabItem = new RadioButton(this);
                tabItem.setId(i);
                // A transparent button drawable hides the radio circle, leaving only the icon and
                // text.
                tabItem.setButtonDrawable(android.R.color.transparent);
                DrawableUtils.setAroundDrawable(context, tabItem, 0, ImgIds.BTM_HOME[imgId], 0, 0);
                tabItem.setCompoundDrawablePadding(10);
                tabItem.setGravity(Gravity.CENTER);
                tabItem.setText(tabName);
                tabItem.setTextColor(btmBarTextSelector);
                tabItem.setBackgroundResource(R.drawable.btmbar_bg_selector);
                tabItem.setPadding(0, 10, 0, 10);
                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Weight 1 on every button makes them share the bar's spare width equally.
                layoutParams.weight = 1;
                tabGroup.addView(tabItem, layoutParams);
            }
        }

        // Fragments must exist and the listener must be set before selectTab, so that checking the
        // saved tab shows its fragment through the listener.
        initFragments();
        tabGroup.setOnCheckedChangeListener(checkedListener);
        selectTab(savedPosition);
        // Pending broker notices are each shown in a dialog titled with the broker name. OK clears
        // the matching field, so a recreated screen does not show them again.
        if (!TextUtils.isEmpty(app.notificationMsg)) {
            showNoticeDialog(QsInforUtils.getQsName(app.mConfigInfo.getQsid()) + "公告", app.notificationMsg);
        }
        if (!TextUtils.isEmpty(app.fieldPMDTxt)) {
            showNoticeDialog(QsInforUtils.getQsName(app.mConfigInfo.getQsid()) + "公告", app.fieldPMDTxt);
        }
        showAgeHint();
    }

    public void initFields() {
        // The isRegistered check avoids the exception EventBus throws on a second register; any
        // other failure is only logged.
        try {
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    public void initScreenMetrics() {
        try {
            // Undoes initFields; onDestroy calls it.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * 公告弹框
     */
    private void showNoticeDialog(String title, String message) {
        // The dialog is not cancelable, so only OK closes it. OK empties whichever of fieldPMDTxt
        // or notificationMsg equals the message, checking fieldPMDTxt first, so text present in
        // both clears only fieldPMDTxt. If inflating or showing fails, the error is logged and no
        // dialog appears.
        try {
            final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_notification, null, false);
            TextView titleView = dialogView.findViewById(R.id.tv_toast_title);
            TextView messageView = dialogView.findViewById(R.id.tv_toast_message);
            Button okBtn = dialogView.findViewById(R.id.btn_toast_ok);

            if (!StringUtils.isEmpty(title)) {
                titleView.setText(title);
            }

            if (!StringUtils.isEmpty(message)) {
                messageView.setText(message);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog_translucent);
            builder.setCancelable(false);
            final AlertDialog dialog = builder.create();
            // Zero view spacing lets the custom layout fill the dialog.
            dialog.setView(dialogView, 0, 0, 0, 0);
            dialog.show();
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (message.equals(app.fieldPMDTxt)) {
                        app.fieldPMDTxt = "";
                    } else if (message.equals(app.notificationMsg)) {
                        app.notificationMsg = "";
                    }
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }
}
