/*
 * Hosts a chart screen for one instrument: a QLTrendKLineFragment fills the main container and a
 * MenuRightFragment sits in a right-hand drawer. The instrument being shown is kept outside the
 * activity, as JSON under "hyinfo" in the app's SP store. A previous instrument is kept under
 * "lastHyInfo", and a list with a current index lives in the ContractListInfo singleton. A
 * RefreshStockInfoEvent repaints the header and re-posts sticky StockChangeEvent and Hq10Event,
 * while TrendScrollEvent and OpenFastTradeEvent only toggle local flags. The arrows step through
 * the list and post a sticky ResetStockEvent, and back closes the drawer, restores the previous
 * instrument or finishes.
 */
package com.sellalia.hq.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.nineoldandroids.view.ViewHelper;
import com.sellalia.common.app.CloseFastTradeEvent;
import com.sellalia.common.app.ContractListInfo;
import com.sellalia.common.app.OpenFastTradeEvent;
import com.sellalia.common.app.RefreshStockInfoEvent;
import com.sellalia.common.app.TrendScrollEvent;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.StockDictInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.event.Hq10Event;
import com.sellalia.event.ResetStockEvent;
import com.sellalia.event.StockChangeEvent;
import com.sellalia.hq.R;
import com.sellalia.hq.fragment.QLTrendKLineFragment;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.fragment.MenuRightFragment;
import com.sellalia.manager.StockDictManager;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.StockType;
import com.sellalia.utils.rxjava.RxViewUtil;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QLTrendKlineActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = QLTrendKlineActivity.class.getSimpleName();
    private ImageView backButton;
    private ImageView arrowLeftButton;
    private ImageView arrowRightButton;
    private ImageView searchButton;
    private ImageView moreButton;
    private DrawerLayout drawerLayout;
    private TextView stockNameView;
    private ImageView huIcon;
    private ImageView shengIcon;
    private ImageView jinIcon;
    private TextView codeView;
    private TextView changeRateView;
    /**
     * Mirrors the latest TrendScrollEvent. When true, the change line replaces the code line in
     * the header.
     */
    private boolean scrolled;
    private String curDate;
    public MenuRightFragment menuRightFragment;
    /**
     * Kept in step by the drawer listener. Both back handlers read it so that they close the
     * drawer instead of leaving.
     */
    public boolean drawerOpened = false;
    /**
     * Page index from the "select_page" extra, 0 when absent, handed to
     * QLTrendKLineFragment.newInstance.
     */
    private int selectPage = 0;
    private ImageView qiIcon;
    /**
     * Last instrument accepted from a RefreshStockInfoEvent. Its zqdm decides whether a later
     * event is a real change of instrument.
     */
    private StockInfo currentStock;
    /**
     * Set from OpenFastTradeEvent. While true, the back key posts CloseFastTradeEvent instead of
     * navigating.
     */
    private boolean fastTradeOpen = false;

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_trendkline_activity);
    }

    @Override
    protected void initParams() {
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to 0 when the extra is missing, and initView passes it on to the chart
            // fragment.
            selectPage = intent.getIntExtra("select_page", 0);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);

        // The arrows go through RxViewUtil.clicks with 800 rather than through this activity. The
        // lambda receives the clicked view, which switchStock uses to choose the direction.
        RxViewUtil.clicks(800, view -> {
            switchStock(view);
        }, arrowLeftButton, arrowRightButton);
        searchButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        drawerLayout = (DrawerLayout) findViewById(R.id.id_drawerLayout);
        backButton = (ImageView) findViewById(R.id.iv_back);

        arrowLeftButton = (ImageView) findViewById(R.id.iv_arrow_left);
        arrowRightButton = (ImageView) findViewById(R.id.iv_arrow_right);

        searchButton = (ImageView) findViewById(R.id.iv_search);
        moreButton = (ImageView) findViewById(R.id.iv_more);
        stockNameView = (TextView) findViewById(R.id.tv_zqmc);

        LinearLayout llCode = (LinearLayout) findViewById(R.id.ll_code);
        huIcon = (ImageView) findViewById(R.id.iv_icon_hu);
        jinIcon = (ImageView) findViewById(R.id.iv_icon_jin);
        shengIcon = (ImageView) findViewById(R.id.iv_icon_sheng);
        codeView = (TextView) findViewById(R.id.tv_zqdm);
        changeRateView = (TextView) findViewById(R.id.tv_zd_zdf);
        qiIcon = (ImageView) findViewById(R.id.iv_icon_qi_q);
        // setImageTintList needs API 21. The arrows take the skin's color_tint only when clientId
        // equals 9.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && clientId == 9) {
            ColorStateList csl = SkinManager.getInstance().getColorStateList(R.color.color_tint);
            arrowLeftButton.setImageTintList(csl);
            arrowRightButton.setImageTintList(csl);
        }
        setupDrawerListener();
        // A single transaction adds the menu fragment to the drawer pane and replaces fl_container
        // with the chart fragment. menuRightFragment must exist before updateMenuVisibility runs
        // in onResume.
        menuRightFragment = new MenuRightFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.id_right_menu, menuRightFragment);
        transaction.replace(R.id.fl_container, QLTrendKLineFragment.newInstance(selectPage));
        transaction.commit();
    }

    private void setupDrawerListener() {
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                L.d(TAG, "抽屉菜单 打开");
                drawerOpened = true;
                // Opening the drawer copies ZJZH from both account infos into app fields. This
                // reads through mBasicInfo, so both account objects must be populated by then.
                app.QQZJZH = app.qqAccountInfo.mBasicInfo.ZJZH;
                app.GPZJZH = app.gpAccountInfo.mBasicInfo.ZJZH;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                L.d(TAG, "抽屉菜单 关闭");
                drawerOpened = false;
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Shifts the content child left by drawer width times offset, so the content
                // slides along with the drawer. For example, a 300px drawer at offset 0.5 moves it
                // to -150px.
                ViewHelper.setTranslationX(drawerLayout.getChildAt(0), -drawerView.getMeasuredWidth() * slideOffset);

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /**
     * Both buttons start hidden, then the market decides. For isgp, search shows and the menu gets
     * (false, false). For isQq, search shows only in the isQqZs case and more shows only
     * otherwise, with menu (true, false). Any other market keeps both hidden.
     */
    private void updateMenuVisibility() {
        ZxStockInfo stock = getCurrentStock();
        if (stock == null)
            return;
        //搜索按钮
        searchButton.setVisibility(View.GONE);
        moreButton.setVisibility(View.GONE);
        if (HqUtil.isgp(stock.market)) {
            searchButton.setVisibility(View.VISIBLE);
            menuRightFragment.updateMenuItems(false, false);
        } else if (HqUtil.isQq(stock.market)) {
            if (HqUtil.isQqZs(stock.market, stock.zqlb))
                searchButton.setVisibility(View.VISIBLE);
            moreButton.setVisibility(HqUtil.isQqZs(stock.market, stock.zqlb) ? View.GONE : View.VISIBLE);
            menuRightFragment.updateMenuItems(true, false);
        } else
            menuRightFragment.updateMenuItems(false, false);
    }

    /**
     * Only isQq and isgp markets change the arrows, and other markets leave their visibility as it
     * was. setArrowsVisible adds the quick-switch config gate on top.
     */
    private void updateArrowVisibility() {
        ZxStockInfo stock = getCurrentStock();
        if (stock == null)
            return;
        if (HqUtil.isQq(stock.market)) {
            setArrowsVisible(View.VISIBLE);
        } else if (HqUtil.isgp(stock.market)) {
            setArrowsVisible(View.GONE);
        }
    }

    private void navigateToLogin() {
        // The login screen is started for result with request code 1, so onActivityResult runs
        // again when it returns.
        app.loginFromPage = 13;
        ARouterUtils.navigateWithIntentRequest("/zhht/activity/QLHqLoginActivity", new Intent().putExtra("from_which_page", 2), this, 1);
    }

    /**
     * Opens the drawer holding MenuRightFragment. The listener then sets drawerOpened and copies
     * the account fields.
     */
    public void openMenu() {
        drawerLayout.openDrawer(Gravity.RIGHT);
    }

    /**
     * Parses "hyinfo" on every call. An empty or missing entry yields a fresh ZxStockInfo rather
     * than null, so callers see default field values.
     */
    public ZxStockInfo getCurrentStock() {
        String strinfo = app.spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(strinfo)) {
            return new ZxStockInfo();
        } else {
            return new Gson().fromJson(strinfo, ZxStockInfo.class);
        }
    }

    /**
     * Unlike getCurrentStock, this returns null when "lastHyInfo" is empty. The back paths use
     * that null to choose between finishing and restoring, and restoring empties the key, so the
     * next back press finishes.
     */
    public ZxStockInfo getLastStock() {
        String strinfo = app.spUtils.getString("lastHyInfo");
        if (TextUtils.isEmpty(strinfo)) {
            return null;
        }
        return new Gson().fromJson(strinfo, ZxStockInfo.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.d(TAG, "onActivityResult:" + resultCode);
        // Only RESULT_OK continues. StockType type 4 checks isGpLogin and type 10 checks
        // isTradeLogin. If logged in, OrderActivity opens; otherwise a login screen is launched
        // again with request code 1, so a successful login returns here and then reaches
        // OrderActivity. Any other type does nothing.
        if (resultCode != RESULT_OK)
            return;
        if (StockType.getStockTypeByStock(getCurrentStock()) == 4) {
            if (!app.isGpLogin) {
                // The broker check chooses between the in-app login route and the ARouter login
                // screen; both use request code 1.
                if (BrokersInfo.BrokersUtil.isZhhtBrokers())
                    navigateToLogin();
                else {
                    Postcard postcard = ARouter.getInstance().build("/hsstock/activity/LoginForGPActivity");
                    postcard.withInt("from_which_page", 2);
                    postcard.navigation(this, 1);
                }
            } else {
                startActivity(HqUtil.getIntent(new Intent(this, OrderActivity.class)));
            }
        } else if (StockType.getStockTypeByStock(getCurrentStock()) == 10) {
            if (!app.isTradeLogin) {
                if (BrokersInfo.BrokersUtil.isZhhtBrokers())
                    navigateToLogin();
                else {
                    Postcard postcard = ARouter.getInstance().build("/options/activity/LoginForQQActivity");
                    postcard.withInt("from_which_page", 2);
                    postcard.navigation(this, 1);
                }
            } else {
                startActivity(HqUtil.getIntent(new Intent(this, OrderActivity.class)));
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerOpened)
            closeMenu();
        else
            finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With a previous instrument saved, its JSON overwrites "hyinfo" and a StockInfo copy is
        // posted as a sticky ResetStockEvent. "lastHyInfo" is then emptied, so the following back
        // press finishes.
        if (id == R.id.iv_back) {
            if (getLastStock() == null) {
                finish();
            } else {
                app.spUtils.putString("hyinfo", app.spUtils.getString("lastHyInfo"));
                StockInfo stockInfo = new StockInfo();
                ZxStockInfo lastStock = getLastStock();
                stockInfo.zqdm = lastStock.zqdm;
                stockInfo.zqmc_qq = lastStock.name;
                stockInfo.market = lastStock.market;
                stockInfo.zqlb = lastStock.zqlb;
                stockInfo.priceTimes = lastStock.priceTimes;
                EventBus.getDefault().postSticky(new ResetStockEvent(stockInfo));
                app.spUtils.putString("lastHyInfo", "");
            }
        } else if (id == R.id.iv_arrow_left) {
            // An arrow click that reaches this listener passes through the same 800 ms RxViewUtil
            // gate before switchStock.
            RxViewUtil.clicks(v, 800, TimeUnit.MILLISECONDS, () -> {
                switchStock(v);
            });
        } else if (id == R.id.iv_arrow_right) {
            RxViewUtil.clicks(v, 800, TimeUnit.MILLISECONDS, () -> {
                switchStock(v);
            });
        } else if (id == R.id.iv_search) {
            // Search replaces this screen: finish() follows, so back from the search screen does
            // not return here.
            startActivity(new Intent(this, SearchActivity.class));
            finish();
        } else if (id == R.id.iv_more) {
            openMenu();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrendScrollEvent event) {
        scrolled = event.enabled;
        codeView.setVisibility(scrolled ? View.GONE : View.VISIBLE);
        changeRateView.setVisibility(scrolled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onReceiveMessage(Message msg) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in priority order. An open drawer closes, an open fast-trade panel gets
        // CloseFastTradeEvent, and with no previous instrument the activity finishes; these last
        // two return false. Otherwise the previous instrument is restored as in onClick and the
        // key is consumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (drawerOpened) {
                closeMenu();
                return true;
            }
            if (fastTradeOpen) {
                EventBus.getDefault().post(new CloseFastTradeEvent());
                return false;
            } else if (getLastStock() == null) {
                finish();
                return false;
            } else {
                app.spUtils.putString("hyinfo", app.spUtils.getString("lastHyInfo"));
                StockInfo stockInfo = new StockInfo();
                ZxStockInfo lastStock = getLastStock();
                stockInfo.zqdm = lastStock.zqdm;
                stockInfo.zqmc_qq = lastStock.name;
                stockInfo.market = lastStock.market;
                stockInfo.zqlb = lastStock.zqlb;
                stockInfo.priceTimes = lastStock.priceTimes;
                EventBus.getDefault().postSticky(new ResetStockEvent(stockInfo));
                app.spUtils.putString("lastHyInfo", "");
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads "hyinfo" afresh, so an instrument stored while the screen was away is reflected in
        // the buttons and menu.
        updateMenuVisibility();
    }

    /**
     * Moves currentIndex one step in the arrow's direction, with wrap-around: with 5 items, left
     * from 0 goes to 4 and right from 4 goes to 0. The new item is saved as JSON in "hyinfo",
     * where stockType 0 becomes hytype "C" and anything else "P". It is then posted as a sticky
     * ResetStockEvent. updateArrowVisibility runs before the early returns.
     */
    private void switchStock(View v) {
        ContractListInfo instance = ContractListInfo.getInstance();
        List<StockInfo> stockList = instance.stockList;
        updateArrowVisibility();
        int i = instance.currentIndex;
        if (v == null) {
            return;
        }
        if (stockList == null || stockList.size() == 0) {
            return;
        }
        StockInfo newstockinfo = null;

        if (v.getId() == R.id.iv_arrow_left) {
            i = i - 1;
            if (i < 0) {
                i = stockList.size() - 1;
            }
            newstockinfo = stockList.get(i);
            instance.currentIndex = i;

        } else if (v.getId() == R.id.iv_arrow_right) {
            i = i + 1;
            if (i > stockList.size() - 1) {
                i = 0;
            }
            newstockinfo = stockList.get(i);
            instance.currentIndex = i;
        }

        if (newstockinfo != null) {
            //保存切换后的合约数据
            ZxStockInfo stockinfo = new ZxStockInfo();
            stockinfo.name = newstockinfo.zqmc;
            stockinfo.market = newstockinfo.market;
            stockinfo.zqdm = newstockinfo.zqdm;
            stockinfo.hytype = newstockinfo.stockType == 0 ? "C" : "P";
            stockinfo.priceTimes = newstockinfo.priceTimes;
            stockinfo.zqlb = newstockinfo.zqlb;
            SPUtils.getInstance(this).putString("hyinfo", new Gson().toJson(stockinfo));
        }
        EventBus.getDefault().postSticky(new ResetStockEvent(newstockinfo));
    }

    /**
     * Arrow visibility changes only when the config's isQuickSwitchUpDown is true; otherwise the
     * arrows keep their current state.
     */
    private void setArrowsVisible(int visibility) {
        if (app.mConfigInfo.isQuickSwitchUpDown()) {
            arrowLeftButton.setVisibility(visibility);
            arrowRightButton.setVisibility(visibility);
        }
    }

    /**
     * Closes the right drawer. drawerOpened is cleared by the listener once it has closed.
     */
    public void closeMenu() {
        drawerLayout.closeDrawer(Gravity.RIGHT);
    }

    /**
     * 刷新当前合约信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshStockInfoEvent event) {
        // Events without a code are ignored. When the code differs from currentStock, or none is
        // held yet, the singleton's current stock is set and a sticky StockChangeEvent carrying
        // zqlb as changeType is posted. A repeat of the same code only repaints the header.
        if (event == null || event.stockInfo == null || StringUtils.isEmpty(event.stockInfo.zqdm))
            return;
        // 合约变化时才切换并通知
        if (currentStock == null || StringUtils.isEmpty(currentStock.zqdm) || !StringUtils.equals(currentStock.zqdm, event.stockInfo.zqdm)) {
            ContractListInfo.getInstance().setCurrentStock(event.stockInfo);
            StockChangeEvent changeEvent = new StockChangeEvent(event.stockInfo.zqdm, event.stockInfo.market, event.stockInfo.zqmc_qq);
            changeEvent.changeType = event.stockInfo.zqlb;
            isFastTradeEnabled();
            updateMenuVisibility();
            EventBus.getDefault().postSticky(changeEvent);
        }
        updateArrowVisibility();
        // Replaced on every accepted event, even with an unchanged code, so the header shows the
        // newest prices.
        currentStock = event.stockInfo;

        // Posted sticky on every accepted event, changed or not, with the event's forceRefresh
        // flag.
        postHq10Event(event);

        if (currentStock != null) { // 有可能会是null
            stockNameView.setText(HqUtil.getStockName(currentStock));
            //是否显示沪交易标志
            huIcon.setVisibility(View.GONE);
            jinIcon.setVisibility(View.GONE);
            shengIcon.setVisibility(View.GONE);
            switch (currentStock.market) {
                case 1:
                case 43:
                case 18:
                    //上证标志
                    huIcon.setVisibility(View.VISIBLE);
                    break;
                case 2:
                case 19:
                case 45:
                    //深证标志
                    shengIcon.setVisibility(View.VISIBLE);
                    break;
                default:
                    if (HqUtil.isbjsGp(currentStock.market, currentStock.zqlb)) {
                        //北交所标志
                        jinIcon.setVisibility(View.VISIBLE);
                    }
                    break;
            }

            // The change value uses priceTimes for both precision arguments and the rate uses 2.
            // They are shown as change, two spaces, rate and a percent sign.
            StockItemData itemNew = STD.getStockItemByPrice_QQ(currentStock.zd, currentStock.priceTimes, currentStock.priceTimes, true);//涨跌
            StockItemData itemNew1 = STD.getStockItemByPrice_QQ(currentStock.zf, 2, 2, true);//涨跌幅

            changeRateView.setText(itemNew.stockItem + "  " + itemNew1.stockItem + "%");//涨跌和涨跌幅
            //设置状态和到期时间
            if (HqUtil.isQq(currentStock.market)) {
                // For isQq markets that are not isQqZs, the line shows the status and the days
                // between dqDate and today. The isQqZs case shows the code and hides both arrows,
                // whatever the quick-switch config says.
                if (!HqUtil.isQqZs(currentStock.market, currentStock.zqlb)) {
                    curDate = DateUtils.getCurDate();
                    codeView.setText(STD.getQQStatus(currentStock.market, currentStock.status) + "  " + "剩余" + DateUtils.daysBetween(currentStock.dqDate + "", curDate) + "天");
                } else {
                    codeView.setText(StringUtils.isEmpty(currentStock.zqdm) ? "" : currentStock.zqdm);

                    arrowLeftButton.setVisibility(View.GONE);
                    arrowRightButton.setVisibility(View.GONE);
                }
            } else {
                // Markets outside isQq lock the drawer closed, so the right menu cannot be swiped
                // open for them.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                codeView.setText(StringUtils.isEmpty(currentStock.zqdm) ? "" : currentStock.zqdm);
            }
        }


        // For markets 43 and 45, the dictionary entry's qiOrQ picks the tag: "0" shows ic_tag_q,
        // "1" shows ic_tag_qi, and anything else hides it. For other markets qiIcon is left as it
        // was.
        if (Objects.requireNonNull(currentStock).market == 43 || currentStock.market == 45) {
            StockDictInfo stockDictInfo = StockDictManager.getInstance().findStockByCodeAndMarket(currentStock.zqdm, currentStock.market);
            qiIcon.setVisibility(View.VISIBLE);
            if (TextUtils.equals(stockDictInfo.qiOrQ, "0")) {
                qiIcon.setImageResource(R.mipmap.ic_tag_q);
            } else if (TextUtils.equals(stockDictInfo.qiOrQ, "1")) {
                qiIcon.setImageResource(R.mipmap.ic_tag_qi);
            } else {
                qiIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Wraps the refreshed stock and its forceRefresh flag in a sticky Hq10Event, so a subscriber
     * that registers later still receives it.
     */
    private void postHq10Event(RefreshStockInfoEvent event) {
        Hq10Event event1 = new Hq10Event(event.stockInfo, event.forceRefresh);
        EventBus.getDefault().postSticky(event1);
    }

    /**
     * Returns false here. Being protected, it can be overridden, and the refresh handler ignores
     * its result.
     */
    protected boolean isFastTradeEnabled() {
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OpenFastTradeEvent event) {
        // A null event leaves fastTradeOpen unchanged.
        if (event != null)
            fastTradeOpen = event.enabled;
    }


}
