/*
 * Shows a second-level quote screen for the instrument stored as JSON under "hyinfo" in shared
 * preferences. Its pages sit in a ViewPager: detail, dish, five-level and K-line fragments, plus
 * one trading fragment when the market calls for it. A bottom RadioGroup, built from the "sub"
 * section of an ini file, selects the pages. Every tab change goes through selectTab, which may
 * first open a login or contract-choice activity. Those results come back through onActivityResult
 * as handler messages -18 and -19, which onReceiveMessage turns into reselection. Pager swipes
 * check the matching radio button, which feeds back into selectTab. The arrows cycle through
 * ContractListInfo's stock list, and watch-list state is kept in inZxStock, app.mZxStockInfos and
 * the right drawer menu.
 */
package com.sellalia.main.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.ArrayUtils;
import cn.seldato.skin.manager.util.StringUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.nineoldandroids.view.ViewHelper;
import com.sellalia.R;
import com.sellalia.common.app.ContractListInfo;
import com.sellalia.common.app.GetTokenCallBack;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.app.ScrollEvent;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.NotSupportFragment;
import com.sellalia.common.bean.KLineSettingInfo;
import com.sellalia.common.bean.PageEvent;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.service.AppStatusService;
import com.sellalia.common.view.ChoiceTimePoupWindow;
import com.sellalia.common.view.CustomViewPager;
import com.sellalia.main.fragment.MenuRightFragment;
import com.sellalia.router.ARouterUtils;
import com.sellalia.stockmarket.SM_Define;
import com.sellalia.utils.DrawableUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.ImgIds;
import com.sellalia.utils.L;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.TextSizeUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 行情的二级界面
 */
public final class SubMainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private static final String TAG = SubMainActivity.class.getSimpleName();

    private TextView titleView;
    private TextView backButton;
    private ImageView zxButton;
    private ImageView moreButton;
    private ImageView refreshButton;
    private TextView cancelAllButton;
    private ProgressBar progressBar;
    private DrawerLayout drawerLayout;

    public RadioGroup tabGroup;
    /**
     * Static, so one value is shared by every instance; selectTab sets it to the fragment at the
     * newly accepted tab index.
     */
    public static BaseFragment currentFragment;

    private CustomViewPager viewPager;
    /**
     * Number of radio buttons read from the ini "sub/num" entry, less one when hasStock is true;
     * it also divides the screen width among the buttons.
     */
    private int menuCount = 0;
    /**
     * Tab index taken from the "sub_index" extra or the saved "position". After each accepted
     * selection it equals currentTab, and it indexes fragments when results and messages are
     * forwarded.
     */
    private int subIndex = 0;
    private int secondSubIndex = 0;
    private final List<BaseFragment> fragments = new ArrayList<>();
    /**
     * Starts at -1 so that the first selectTab call always counts as a change and sets up the
     * page.
     */
    private int currentTab = -1;
    /**
     * True when the screen was opened directly on tab 4; a cancelled login then finishes the
     * activity instead of falling back to the previous tab.
     */
    private boolean isSubIndex4 = false;
    private boolean inZxStock = false;

    /**
     * Kept in step by the drawer listener; onBackPressed reads it to close the menu instead of
     * finishing.
     */
    public boolean drawerOpen = false;
    public int checkedId = -1;
    /**
     * Set in initData when the ini "HaveStock/isHave" is 1 and the instrument is on a stock
     * market. It drops one menu button and skips the subject fragment.
     */
    private boolean hasStock = false;
    /**
     * From the "is_stock" extra; it bypasses the contract-choice redirect in selectTab and picks
     * the stock wording of the "select first" toast.
     */
    private boolean isStockPage = false;

    public MenuRightFragment rightMenuFragment;

    private ImageView leftArrow;
    private ImageView rightArrow;
    private KLineSettingInfo klineSetting;
    private BaseFragment klineFragment;
    private ChoiceTimePoupWindow timePopup;
    /**
     * Applies a chosen K-line period to the kept K-line fragment through the hq service, then
     * writes the period into the settings JSON stored under "k_setingdata".
     */
    public class MyTimeOnSelectItemListener implements ChoiceTimePoupWindow.TimeOnSelectItemListener{
        @Override
        public void onTimeSelected(int timenum, int position) {
            if(ARouterUtils.getHqService() != null){
                ARouterUtils.getHqService().openHqFragment(klineFragment,timenum,position);
            }
            // The stored settings are read back and only period and periodPositon are replaced, so
            // the other saved K-line settings keep their values.
            klineSetting = new Gson().fromJson(SPUtils.getInstance(context).getString("k_setingdata"),KLineSettingInfo.class);
            klineSetting.periodPositon = position;
            klineSetting.period = timenum;
            SPUtils.getInstance(context).putString("k_setingdata",new Gson().toJson(klineSetting));
        }
    }

    private final View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.tv_back) {
                // The "is_pingcang" flag is cleared before finishing, so the next screen that
                // reads it starts from false.
                SPUtils.getInstance(context).putBoolean("is_pingcang",false);
                finish();
            } else if (i == R.id.iv_more) {
                openRightMenu();
            } else if (i == R.id.tv_title) {
                L.i("checkId:", "" + checkedId);
                switch (checkedId) {

                }
            }
        }
    };

    public View.OnClickListener zxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            toggleZxStock();
        }
    };

    /**
     * Flips the current instrument's watch-list membership, based on the current value of
     * inZxStock. It updates the star icon, the drawer item and the stored list, then posts a
     * MultiEvent.
     */
    private void toggleZxStock(){
        L.d(TAG, "是否已加入自选:" + inZxStock);

        ZxStockInfo info = getCurrentStockInfo();
        if(info == null) return;

        if (inZxStock) { // 取消自选  遍历自选列表
            inZxStock = false;
            // Entries are matched by zqdm. The break matters: removing from the list inside a
            // for-each and then continuing would throw ConcurrentModificationException.
            for (ZxStockInfo stock : app.mZxStockInfos) {
                if (TextUtils.equals(stock.zqdm, info.zqdm)) {
                    app.mZxStockInfos.remove(stock);
                    break;
                }
            }
            zxButton.setImageResource(R.mipmap.btn_add_zx);
        } else { // 加入自选
            inZxStock = true;
            // No duplicate check is made here; whether the instrument is already listed is decided
            // only by inZxStock.
            app.mZxStockInfos.add(info);
            zxButton.setImageResource(R.mipmap.btn_del_zx);
        }
        rightMenuFragment.setLoading(false);
        rightMenuFragment.updateAddZxItem(inZxStock);
        // The whole list is persisted as JSON under "zx_data" after each toggle.
        app.spUtils.putString("zx_data", new Gson().toJson(app.mZxStockInfos));
        // On tab 4 the progress bar is left in whatever state the trading page set.
        if(subIndex != 4){
            progressBar.setVisibility(View.GONE);
        }

        // Code 4 is one of the codes onMultiEvent reacts to by running switchStock(null) and
        // dismissing the progress dialog.
        EventBus.getDefault().post(new MultiEvent(4));
    }

    @Override
    protected void initParams() {
        try {
            subIndex = getIntent().getIntExtra("sub_index",0);
            L.e(TAG,"index: " + subIndex);
            secondSubIndex = getIntent().getIntExtra("second_sub_index",0);
            isStockPage = getIntent().getBooleanExtra("is_stock", false);
            // Remembered separately because subIndex changes as tabs are selected, while
            // onActivityResult needs the opening tab.
            if(subIndex == 4){
                isSubIndex4 = true;
            }
        }catch (Exception e){
            L.e(e.getMessage());
        }
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        // A restored "position" overrides the intent extra. It holds currentTab, which is -1 if no
        // tab was ever accepted; getChildAt(-1) then yields null and initData checks no button.
        if (savedInstanceState != null) {
            subIndex = savedInstanceState.getInt("position");
            L.d(TAG, "savedInstanceState index:" + subIndex);
        }

        setContentView(R.layout.ql_activity_sub_main);

        //保证金额度
        View view = findViewById(R.id.include_bzj);
        // The guarantee-amount panel is shown only when the app config enables the guarantee
        // calculator.
        view.setVisibility(app.mConfigInfo.isGuaranteeCalculator() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.tv_title);
        backButton = findViewById(R.id.tv_back);
        zxButton = findViewById(R.id.iv_zx);
        moreButton = findViewById(R.id.iv_more);
        refreshButton = findViewById(R.id.iv_refresh);
        cancelAllButton = findViewById(R.id.tv_cancel_all);
        progressBar = findViewById(R.id.mProgressBar);
        drawerLayout = findViewById(R.id.id_drawerLayout);
        // Locking the end drawer closed stops it from being swiped open; openRightMenu can still
        // open it with openDrawer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        initDrawerListener();
        tabGroup = findViewById(R.id.rl_btm);
        // Set here, before initData checks the opening tab, so that check selects its page.
        tabGroup.setOnCheckedChangeListener(this);

        // The drawer fragment gets its watch-list listener before it is committed into the
        // id_right_menu container.
        rightMenuFragment = new MenuRightFragment();
        rightMenuFragment.setAddZxListener(addZxListener);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.id_right_menu, rightMenuFragment);
        transaction.commit();

        viewPager = findViewById(R.id.vp_content);
        leftArrow = (ImageView) findViewById(R.id.iv_left);
        rightArrow = (ImageView) findViewById(R.id.iv_right);
        leftArrow.setVisibility(app.mConfigInfo.isQuickSwitchUpDown() ? View.VISIBLE : View.GONE);
        rightArrow.setVisibility(app.mConfigInfo.isQuickSwitchUpDown() ? View.VISIBLE : View.GONE);
        // setImageTintList exists only from API 21, and the skin tint is applied only for client
        // id 9.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && clientId == 9) {
            ColorStateList tintList = SkinManager.getInstance().getColorStateList(R.color.color_tint);
            leftArrow.setImageTintList(tintList);
            rightArrow.setImageTintList(tintList);
        }
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(toolbarClickListener);
        zxButton.setOnClickListener(zxClickListener);
        moreButton.setOnClickListener(toolbarClickListener);
        titleView.setOnClickListener(toolbarClickListener);

        // Keeps the bottom tabs in step with swiping; see MyOnPageChangeListener.
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        viewPager.setOnLoginListener(new CustomViewPager.LoginListener() {

        });

        leftArrow.setOnClickListener(view -> switchStock(view));
        rightArrow.setOnClickListener(view -> switchStock(view));
    }

    @Override
    protected void initData() {
        // Builds the tab buttons and fragments, attaches the adapter and then checks the opening
        // tab. getCurrentStockInfo returns an empty object rather than null when nothing is
        // stored, so this normally proceeds.
        ZxStockInfo info = getCurrentStockInfo();
        if(info == null){
            return;
        }
        final boolean isgp = HqUtil.isgp(info.market);
        // Same ini flag that selectTab later reads with the opposite value to decide whether a
        // stock login is needed.
        if (app.getMIniFile().ReadInt("HaveStock", "isHave", 0) == 1 && isgp) {
            hasStock = true;
        }

        addMenuButtons();

        // A limit equal to the page count keeps every fragment alive instead of recreating pages
        // as the user moves between tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));

        // Checking the button fires onCheckedChanged with the button id, which addMenuButtons set
        // to the loop index, and so runs selectTab for the opening tab.
        View v = tabGroup.getChildAt(subIndex);
        if (v instanceof RadioButton) {
            ((RadioButton) v).setChecked(true);
        }
    }

    private void addMenuButtons(){
        Resources resource = getBaseContext().getResources();
        ColorStateList csl;
        // Broker id 35 gets its own text colour selector; every other id uses the default one.
        if(app.mConfigInfo.getQsid()!= 35){
            csl = resource.getColorStateList(R.color.btmbar_text_selector);
        }else {
            csl = resource.getColorStateList(R.color.btmbar_text_selector_donghai);
        }

        menuCount = iniFile.ReadInt("sub", "num", 0);
        // With hasStock the loop stops one entry early, so the last configured menu entry gets no
        // button.
        if(hasStock) menuCount--;
        for (int i = 0; i < menuCount; i++) {
            // Each entry is a comma-separated value; STD reads field 1 as the label and field 2 as
            // the icon index into ImgIds.BTM_SUB. An empty entry adds no button.
            String value = iniFile.ReadString("sub", "menu" + (i + 1), "");
            if(value.length() > 0){
                String menuText = STD.getValue(value, 1, ',');
                int iconIndex = STD.getValueInt(value, 2, ',');

                RadioButton btn = new RadioButton(this);
                // The id equals the loop index, so checkedId maps directly to the pager position
                // and onPageSelected can find the button by findViewById(position). A skipped
                // empty entry leaves a gap in the ids.
                btn.setId(i);
                // A transparent button drawable hides the radio circle, leaving only the icon and
                // text.
                btn.setButtonDrawable(android.R.color.transparent);
                DrawableUtils.setAroundDrawable(context, btn, 0, ImgIds.BTM_SUB[iconIndex], 0, 0);
                btn.setCompoundDrawablePadding(5);
                btn.setGravity(Gravity.CENTER);
                btn.setText(menuText);
                btn.setTextColor(csl);
                btn.setBackgroundResource(R.drawable.btmbar_bg_selector);
                btn.setPadding(0,15,0,10);
                // Each button gets an equal share of the screen, for example 1080 px / 5 = 216 px.
                // When menuCount is 0 the loop never runs, so there is no division.
                tabGroup.addView(btn, screenWidth / menuCount, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        }

        initFragments();
    }

    private void initDrawerListener(){
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {
                // The main content (child 0) slides left with the drawer: for a 300 px drawer at
                // offset 0.5 it moves -150 px.
                ViewHelper.setTranslationX(drawerLayout.getChildAt(0), -view.getMeasuredWidth() * v);
            }

            @Override
            public void onDrawerOpened(View view) {
                L.d(TAG, "抽屉菜单 打开");
                drawerOpen = true;
                // On opening, the fund account numbers from the options and stock account info are
                // copied into the app-wide fields.
                app.QQZJZH = app.qqAccountInfo.mBasicInfo.ZJZH;
                app.GPZJZH = app.gpAccountInfo.mBasicInfo.ZJZH;
            }

            @Override
            public void onDrawerClosed(View view) {
                L.d(TAG, "抽屉菜单 关闭");
                drawerOpen = false;
            }

            @Override
            public void onDrawerStateChanged(int i) {
            }
        });

    }

    /**
     * 行情详情、盘口、五档、K线及交易页
     */
    private void initFragments(){
        // Page indices are fixed by insertion order: 0 detail, 1 dish, 2 five-level, 3 K-line and
        // 4 trading when added. Tab 3 disables swiping and shows the period button, and tab 4
        // triggers login checks.
        ZxStockInfo info = getCurrentStockInfo();
        if(info == null){
            return;
        }
        BaseFragment detailFragment = (BaseFragment) ARouterUtils.getFragment("/hq/fragment/DetailFragment");
        BaseFragment dishFragment = (BaseFragment) ARouterUtils.getFragment("/hq/fragment/DishFragment");
        BaseFragment wuDangfragment = (BaseFragment)ARouterUtils.getFragmentWithParams("/hq/fragment/TrendFragment","field","五档");
        BaseFragment klineFragment = (BaseFragment) ARouterUtils.getFragment("/hq/fragment/KLineFragment");
        // Kept in a field so the period popup listener can address the same instance.
        this.klineFragment = klineFragment;
        fragments.add(detailFragment);
        fragments.add(dishFragment);
        fragments.add(wuDangfragment);
        fragments.add(klineFragment);
        // A stock market without hasStock adds a subject page and hides the arrows. An options
        // market shows the arrows and adds the order page. Other markets get only the four quote
        // pages.
        if(HqUtil.isgp(info.market)){
            if(!hasStock) {
                setArrowsVisibility(View.GONE);
                if(app.mConfigInfo.isShowGuPiaoNewPage()){
                    Postcard postcard = ARouter.getInstance().build("/hsstock/fragment/SubjectFragmentNew");
                    postcard.withInt("lastIndex", secondSubIndex);
                    BaseFragment fragment = (BaseFragment) postcard.navigation();
                    // navigation() may return null for this route, so a NotSupportFragment fills
                    // slot 4 to keep the tab indices aligned.
                    fragments.add(fragment == null ? new NotSupportFragment() : fragment);
                }else {
                    fragments.add((BaseFragment) ARouterUtils.getFragment("/hsstock/fragment/SubjectFragment"));
                }
            }
        }else if(HqUtil.isQq(info.market)){
            setArrowsVisibility(View.VISIBLE);
            fragments.add((BaseFragment)ARouterUtils.getFragment("/options/fragment/OrderOptionsFragment"));
        }
    }

    /**
     * Recomputes inZxStock from scratch. It is reset first, so an instrument without a code counts
     * as not listed and the button is hidden.
     */
    private void updateZxButton() {
        ZxStockInfo info = getCurrentStockInfo();
        inZxStock = false;
        if(info == null || StringUtils.isEmpty(info.zqdm)){
            zxButton.setVisibility(View.INVISIBLE);
        } else {
            zxButton.setVisibility(View.VISIBLE);
            for(ZxStockInfo stockInfo : app.mZxStockInfos){
                if(TextUtils.equals(stockInfo.zqdm, info.zqdm)){
                    inZxStock = true;
                    break;
                }
            }
            if (inZxStock) {
                zxButton.setImageResource(R.mipmap.btn_del_zx);
            } else {
                zxButton.setImageResource(R.mipmap.btn_add_zx);
            }
        }

        if(rightMenuFragment != null)
            rightMenuFragment.updateAddZxItem(inZxStock);
    }

    public void openRightMenu() {
        drawerLayout.openDrawer(Gravity.END);
    }

    /**
     * Parses the instrument JSON on each call, so each caller gets its own copy. Changes stick
     * only if written back under "hyinfo", as switchStock does. With nothing stored, a default
     * ZxStockInfo is returned.
     */
    public ZxStockInfo getCurrentStockInfo(){
        String hyinfo = app.spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(hyinfo)) {
            return new ZxStockInfo();
        }
        return new Gson().fromJson(hyinfo, ZxStockInfo.class);
    }

    /**
     * 更新头部信息
     */
    public void refreshHeader() {
        ZxStockInfo info = getCurrentStockInfo();
        updateTitle(info == null ? "" : info.name, info == null ? 0 : (int) info.market);

        // Only the K-line tab (3) shows the refresh/period button in the header.
        if (currentTab == 3) {
            refreshButton.setVisibility(View.VISIBLE);
        } else {
            refreshButton.setVisibility(View.GONE);
        }

        moreButton.setVisibility(View.VISIBLE);
        zxButton.setVisibility(View.VISIBLE);
        cancelAllButton.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.d(TAG, "onActivityResult:"+resultCode);
        if (resultCode == RESULT_OK) {
            // RESULT_OK (login succeeded) posts -19, which onReceiveMessage turns into
            // onCheckedChanged(tabGroup, 4), retrying the trading tab.
            mainHandler.sendEmptyMessage(-19);
        } else if (resultCode == RESULT_CANCELED) {
            // A cancelled login either closes a screen opened on tab 4 or posts -18, which
            // rechecks the button for currentTab.
            if(isSubIndex4)
                finish();
            else
                mainHandler.sendEmptyMessage(-18);
        } else if(resultCode == 222) {
        } else if(resultCode == 989) {
            // Code 989 both retries tab 4 and forwards the result to the page at subIndex; 990
            // only forwards, 988 finishes when the request code is 1, and 222 is ignored. The
            // forwarding assumes subIndex is a valid page index.
            mainHandler.sendEmptyMessage(-19);
            fragments.get(subIndex).onActivityResult(requestCode, resultCode, data);
        } else if(resultCode == 988) {
            if(requestCode == 1)
                finish();
        } else if(resultCode == 990) {
            fragments.get(subIndex).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On a touch down, the keyboard is hidden when the touch falls outside the focused
        // EditText, and the event is then dispatched normally. Other actions go to the window
        // first and fall back to onTouchEvent.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (shouldHideKeyboard(v, event)) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        if (drawerOpen) {
            closeRightMenu();
        } else {
            finish();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        selectTab(group, checkedId);
    }

    /**
     * 监听滑动事件，当前在K线页面时切换到相邻的tab
     * @param event  事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScrollEvent event) {
        /**
         * fragments 中查找是否是K线图Fragment
         */
        int position = -1;
        // Finds the K-line page by comparing each fragment's component type with a freshly routed
        // K-line instance. The search runs only while the hq service is available, and with no
        // match the event is ignored.
        for (int i = 0; i < fragments.size(); i++) {
            BaseFragment fragment = fragments.get(i);
            if(ARouterUtils.getHqService() != null){
                if(ARouterUtils.isSameComponentType(fragment,ARouter.getInstance().build("/hq/fragment/KLineFragment").navigation())){
                    position = i;
                    break;
                }
            }
        }
        if(position == -1) return;
        // Only acts while the K-line tab is current: with the K-line at 3, position 1 moves to tab
        // 4 and position 0 to tab 2.
        if (position == currentTab) {
            if (event.getPosition() == 1) {
                selectTab(tabGroup,position+1);
            } else if (event.getPosition() == 0) {
                selectTab(tabGroup,position-1);
            }
        }
    }

    /**
     * 接收首页tab消息
     * @param event  事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PageEvent event) {
        // Only events whose subIndex is 2 are handled; their secondSubIndex is the tab to select.
        if(event.subIndex == 2){
            selectTab(tabGroup, event.secondSubIndex);
        }
    }

    // ------------------------- override ---------------------------------
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the drawer and header for the current tab. switchStock(null) only adjusts
        // arrow visibility, because it returns before switching when no view is given.
        updateRightMenu(subIndex);
        switchStock(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key that setContentLayout reads back into subIndex.
        outState.putInt("position", currentTab);
    }

    @Override
    public void onReceiveMessage(Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case -18:
                // 失败弹回未登陆前选中的页面
                View vv = tabGroup.getChildAt(currentTab);
                if (vv instanceof RadioButton) {
                    ((RadioButton) vv).setChecked(true);
                }
                break;

            case -19:
                onCheckedChanged(tabGroup, 4);
                break;

            case 100:
                // Code 100 with arg1 53 is dropped; every other 100 message, and every 101
                // message, goes to the page at subIndex.
                if (msg.arg1 == 53) {

                } else {
                    BaseFragment f1 = fragments.get(subIndex);
                    if (f1 != null) {
                        f1.dispatchMessage(msg);
                    }
                }
                break;

            case 101:
                BaseFragment f2 = fragments.get(subIndex);
                if (f2 != null) {
                    f2.dispatchMessage(msg);
                }
                break;
        }
    }

    /**
     * 切换到指定的tab，需要时先进入登录或选择合约页面
     */
    private void selectTab(RadioGroup group,int checkedId) {
        // Publishes the current instrument, then accepts the tab only if the instrument has a code
        // or the target is tab 4. Tab 4 may first open a login; a missing code may open contract
        // selection. Accepted tabs update the pager, currentTab, subIndex and the drawer.
        L.i(TAG, "checkId:" + checkedId);

        ZxStockInfo info = getCurrentStockInfo();
        if(info == null){
            return;
        }
        ContractListInfo.getInstance().setCurrentStock(new StockInfo(info.market,info.name));

        L.i(TAG, "name:" + info.name + " market:" + info.market);
        // When this test fails, the else branch checks button 4. That re-enters here with
        // checkedId 4, which passes the test, so there is no loop.
        if ((HqUtil.isgp(info.market) && HqUtil.isQq(info.market))|| !TextUtils.isEmpty(info.zqdm) || checkedId == 4) {
            // Despite the names, these are true when a login is still required: options trade not
            // logged in on an options market, or stock trade not logged in on a stock market.
            boolean isTradeLogin = !app.isTradeLogin && HqUtil.isQq(info.market);
            boolean isGpLogin = !app.isGpLogin && HqUtil.isgp(info.market);
            // Swiping is turned off while the K-line tab (3) is shown; leaving that tab by swipe
            // goes through the ScrollEvent handler instead.
            viewPager.setCanScroll(checkedId != 3);

            if (checkedId == 4 && isTradeLogin) {
                // Broker id 75 logs in through an SDK token. Success posts -19 to reselect tab 4,
                // and an empty token or a failure only shows an error.
                if (app.getQSIDFromMIniFile() == 75) {
                    QLOptionsSDK.getInstance().getToken(this, true, new GetTokenCallBack() {
                        @Override
                        public void tokenCallBack(String token) {
                            QLOptionsSDK.getInstance().setTokenValue(token);
                            if (!StringUtils.isEmpty(token)) {
                                showProgressDialog("期权交易正在登录,请稍等...");
                                QLOptionsSDK.getInstance().initQQtradeLoginForHuarong(SubMainActivity.this, new QLOptionsSDK.QqTradeLoginListener() {
                                    @Override
                                    public void onQqLoginSuccess() {
                                        mainHandler.sendEmptyMessage(-19);
                                        dismissProgressDialog();
                                    }
                                    @Override
                                    public void onQqLoginFail(String errInfo) {
                                        showErrorMessage("登录期权交易失败:" + errInfo);
                                        dismissProgressDialog();
                                    }
                                });
                            }else {
                                showErrorMessage("登录期权交易失败:无token值");
                            }
                        }
                    });
                } else {
                    // Other brokers open the options login activity with request code 1; its
                    // outcome comes back through onActivityResult.
                    if(ARouterUtils.getOptionsTradeService() != null && AppStatusService.isMyProcessRunning(this)) {
                        Postcard postcard = ARouter.getInstance().build("/options/activity/LoginForQQActivity");
                        postcard.withInt("from_which_page", 2);
                        postcard.navigation(this, 1);
                    }
                }
                // Returning here leaves checkedId, the pager and currentTab unchanged until the
                // login result arrives.
                return;
            } else if (app.getMIniFile().ReadInt("HaveStock", "isHave", 0) == 0 && HqUtil.isgp(info.market) && checkedId == 4 && isGpLogin) {
                Postcard postcard = ARouter.getInstance().build("/hsstock/activity/LoginForGPActivity");
                postcard.withInt("from_which_page", 2);
                postcard.navigation(this,1);
                return;
            }

            this.checkedId = checkedId;
            // The pager moves before the contract check, so the requested page shows even when the
            // contract chooser is opened.
            viewPager.setCurrentItem(checkedId);
            if (currentTab != checkedId) {
                // Without a contract code (and outside market 7 and stock pages), the chooser
                // opens. currentTab stays unchanged, so the next selection of this tab tries
                // again.
                if(TextUtils.isEmpty(info.zqdm) && info.market != 7 && !isStockPage) {
                    ARouter.getInstance().build("/options/activity/ChooseContractActivity").navigation(this, 1);
                } else {
                    currentTab = checkedId;
                    subIndex = currentTab;
                    currentFragment = fragments.get(subIndex);

                    updateRightMenu(currentTab);

                    // Only a SubjectFragmentNew page is asked to refresh, through the stock trade
                    // service when that service exists.
                    if(ARouterUtils.isSameComponentType(currentFragment,ARouter.getInstance().build("/hsstock/fragment/SubjectFragmentNew").navigation())){
                        if(ARouterUtils.getHSstockTradeService() != null){
                            ARouterUtils.getHSstockTradeService().refreshTradeFragment(currentFragment);
                        }
                    }
                }
            }
        } else {
            // Falls back to checking tab 4 and tells the user to pick a stock or an options
            // contract first.
            View v = tabGroup.getChildAt(4);
            if (v instanceof RadioButton) {
                ((RadioButton) v).setChecked(true);
            }
            if(isStockPage){
                showToast("请先选择股票");
            }else {
                showToast("请先选择期权合约");
            }

        }
    }

    /**
     * 更新右边界面
     */
    private void updateRightMenu(int subIndex) {
        // The parameter shadows the subIndex field; callers pass either the field or currentTab.
        ZxStockInfo info = getCurrentStockInfo();
        if(info == null || rightMenuFragment == null) return;
        if(HqUtil.isgp(info.market)){
            rightMenuFragment.updateMenuItems(false, true);
        } else {
            // Stock markets always pass false for the first flag; other markets pass whether their
            // market id is in SM_Define.SPECIAL_TYPES.
            rightMenuFragment.updateMenuItems(ArrayUtils.contains(SM_Define.SPECIAL_TYPES, info.market), true);
        }

        boolean change = false;
        for(ZxStockInfo stockInfo : app.mZxStockInfos){
            if(TextUtils.equals(stockInfo.zqdm, info.zqdm)){
                change = true;
                break;
            }
        }
        inZxStock = change;
        rightMenuFragment.updateAddZxItem(inZxStock);

        updateTitle(info.name, info.market);

        moreButton.setVisibility(View.VISIBLE);

        // Tab 4 turns the header button into an order refresh that calls the listener registered
        // through setOnOrderRefreshListener, if one is set.
        if (subIndex == 4) {
            progressBar.setVisibility(View.GONE);
            refreshButton.setVisibility(View.VISIBLE);
            refreshButton.setImageResource(R.mipmap.tbt_refresh);
            refreshButton.setOnClickListener(view -> {
                if(refreshListener != null)
                    refreshListener.onOrderRefresh();
            });
        } else {
            // Tab 3 turns the header button into a period picker; any other tab hides it.
            if(subIndex == 3) {
                refreshButton.setVisibility(View.VISIBLE);
                refreshButton.setImageResource(R.mipmap.set_time);
                refreshButton.setOnClickListener(view -> {
                    // A full-size zero-alpha view is passed to the popup together with the saved
                    // period position.
                    View duImageView = new View(context);
                    duImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    duImageView.setAlpha(0);
                    klineSetting = new Gson().fromJson(SPUtils.getInstance(context).getString("k_setingdata"),KLineSettingInfo.class);
                    timePopup = timePopup.create(context, this,new MyTimeOnSelectItemListener(),klineSetting.periodPositon,duImageView);
                    timePopup.show(view);
                });
            }else if(subIndex != 4) {
                refreshButton.setVisibility(View.GONE);
            }
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Relies on button ids equalling page indices. Checking a button that is not yet
            // checked fires onCheckedChanged and therefore selectTab.
            View v = tabGroup.findViewById(position);
            if (v instanceof RadioButton) {
                ((RadioButton) v).setChecked(true);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Holds the activity's own list reference, so getCount reflects the list's current size; the
     * pages are added before the adapter is attached.
     */
    static class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
        List<BaseFragment> fragments;

        public MyFragmentPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public BaseFragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
    
    // ------------------------ right menu ----------------------------------
    public void closeRightMenu() {
        drawerLayout.closeDrawer(Gravity.END);
    }

    private final MenuRightFragment.OnAddZxListener addZxListener = new MenuRightFragment.OnAddZxListener() {
        @Override
        public void onAddZxClicked(boolean isChecked) {
            // Stores the drawer's checked state and shows loading; toggleZxStock then turns
            // loading off when it finishes.
            inZxStock = isChecked;
            rightMenuFragment.setLoading(true);

            toggleZxStock();
        }
    };

    /**
     * 更新标题和自选按钮
     */
    public void updateTitle(String text , int marketId){
        // The market id is narrowed to a byte for StockInfo, so values above 127 wrap (300 becomes
        // 44).
        ContractListInfo.getInstance().setCurrentStock(new StockInfo((byte) marketId, text));

        updateZxButton();
        // With empty text the title text is left unchanged and only the market drawable is cleared
        // by passing -1.
        if(!StringUtils.isEmpty(text)){
            titleView.setText(text);
            TextSizeUtils.setTextSize(titleView,this, R.dimen.page_center_second_size);
            HqUtil.showBDMarketDrawableLeft(context, titleView, marketId);
        }else{
            HqUtil.showBDMarketDrawableLeft(context, titleView, -1);
        }
    }

    private void setArrowsVisibility(int visibility){
        // With quick switch disabled in the config, the arrows stay as initView left them (GONE).
        if(app.mConfigInfo.isQuickSwitchUpDown()){
            leftArrow.setVisibility(visibility);
            rightArrow.setVisibility(visibility);
        }
    }

    public void showDishPrice(String price){
        // Checking tab 4 runs selectTab synchronously, so app.dishPrice is set only after the
        // trading tab has been selected.
        View v = tabGroup.getChildAt(4);
        if(v instanceof RadioButton){
            ((RadioButton) v).setChecked(true);
        }
        app.dishPrice = price;
    }

    public void showPlainTitle(String text,boolean canClick){
        titleView.setText(text);
        TextSizeUtils.setTextSize(titleView,this, R.dimen.dimen_18);
        // Removes the market drawable and hides the header buttons, leaving just the text.
        titleView.setCompoundDrawables(null,null,null,null);
        refreshButton.setVisibility(View.GONE);
        zxButton.setVisibility(View.GONE);
        moreButton.setVisibility(View.GONE);
    }

    // ----------------------------- 切换 -------------------------------------
    private void switchStock(View view) {
        // Arrow clicks step through ContractListInfo.stockList with wrap-around: with 5 entries,
        // left from 0 goes to 4 and right from 4 goes to 0. The new index is stored back into
        // ContractListInfo.
        ContractListInfo cli = ContractListInfo.getInstance();
        List<StockInfo> stockInfos = cli.stockList;
        StockInfo stock = null;
        ZxStockInfo info = getCurrentStockInfo();
        if(info == null) {
            return;
        }
        if(HqUtil.isQq(info.market)){
            setArrowsVisibility(View.VISIBLE);
        }else if(HqUtil.isgp(info.market)){
            setArrowsVisibility(View.GONE);
        }

        int currentIndex = cli.currentIndex;
        // A null view only updates arrow visibility; onResume and onMultiEvent rely on this.
        if (view == null) {
            return;
        }
        if (stockInfos == null || stockInfos.size() == 0) {
            return;
        }

        if (view.getId() == R.id.iv_left) { // 左
            currentIndex--;
            if(currentIndex<0){
                currentIndex = stockInfos.size()-1;
            }
            stock = stockInfos.get(currentIndex);
            cli.currentIndex = currentIndex;
        } else if (view.getId() == R.id.iv_right) { // 右
            currentIndex++;
            if(currentIndex>stockInfos.size()-1){
                currentIndex = 0;
            }
            stock = stockInfos.get(currentIndex);
            cli.currentIndex = currentIndex;
        }
        if (stock != null) {
            // Updates the title, then persists the new instrument under "hyinfo" so every later
            // getCurrentStockInfo call sees it. A stockType of 0 is stored as "C", anything else
            // as "P".
            updateStock(stock.zqmc, stock.market);
            ZxStockInfo stockInfo = new ZxStockInfo();
            stockInfo.name = stock.zqmc;
            stockInfo.market = stock.market;
            stockInfo.zqdm = stock.zqdm;
            stockInfo.hytype = stock.stockType == 0 ? "C" : "P";
            stockInfo.priceTimes = stock.priceTimes;
            stockInfo.zqlb = stock.zqlb;

            SPUtils.getInstance(this).putString("hyinfo", new Gson().toJson(stockInfo));
        }
        // Sticky events let subscribers registered later still receive the new stock and the
        // refresh code.
        EventBus.getDefault().postSticky(new MultiEvent(6,stock));
        EventBus.getDefault().postSticky(new MultiEvent(4,Integer.valueOf(6)));
        updateZxButton();
    }

    /**
     * 在页面中把 stockName 修改
     * @param stockName 新的股票名
     */
    public void updateStock(String stockName,int marketId){
        // Empty names are ignored, and the title is rewritten only when the trimmed text actually
        // differs.
        if(TextUtils.isEmpty(stockName)) return;

        if(!titleView.getText().toString().trim().equals(stockName.trim())){
            updateTitle(stockName,marketId);
        }
    }

    public void setOnOrderRefreshListener(OnOrderRefreshListener listener) {
        refreshListener = listener;
    }

    public interface OnOrderRefreshListener{
        void onOrderRefresh();
    }
    private OnOrderRefreshListener refreshListener;

    @Override
    public void onMultiEvent(MultiEvent event) {
        super.onMultiEvent(event);
        // Codes 4 and 5 only refresh arrow visibility (view is null) and dismiss any progress
        // dialog.
        switch (event.getCode()) {
            case 4:
            case 5:
                switchStock(null);
                dismissProgressDialog();
                break;
        }
    }

    /**
     * 判断点击的区域是否EditText  不是则需要隐藏软键盘
     */
    public boolean shouldHideKeyboard(View v, MotionEvent event) {
        // The bounds test is strict and uses window coordinates: an EditText at left 100 with
        // width 200 spans 100 to 300, so a touch at x 350 returns true. In that case the field's
        // focus flags are reset before returning.
        if (v instanceof EditText) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            boolean result = event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom;
            if(!result){
                v.setFocusable(false);
                v.setFocusableInTouchMode(true);
                return true;
            }else{
                return false;
            }
        }
        // 如果焦点不是EditText则忽略
        return false;
    }
}
