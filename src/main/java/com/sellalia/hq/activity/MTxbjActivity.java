/*
 * Shows an option quote board in which a center strike column sits between two field grids that
 * scroll sideways, built once the center column's width is known. initData sizes and creates the
 * header cells and the adapter. loadMenuData then resolves the underlying menu, from the app cache
 * or the "txbj_menu" preference JSON, and sends a quote request and a list request whose replies
 * come back through onReceiveMessage. Registered left and right scrollers mirror each other
 * through syncScrollPosition, where an offset x on one side becomes maxScrollX - x on the other.
 * Three tabs show both sides or only one, and the month popup and the resume path re-request the
 * list for the chosen menu entry.
 */
package com.sellalia.hq.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.hq.R;
import com.sellalia.hq.adapter.MTxbjAdapter;
import com.sellalia.hq.views.MCHScrollView;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.FiledToName;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.TextSizeUtils;

import java.util.ArrayList;
import java.util.List;

public class MTxbjActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = MTxbjActivity.class.getSimpleName();
    private TextView titleView, nowPriceView, zdView, fdView, nameView, monthView;
    private TextView zxjView, rguView, rgouView, menuTitleView;
    private ListView gridListView;
    private LinearLayout entryLayout, leftHeaderLayout, contentLayout, rightHeaderLayout;
    private RadioGroup tabGroup;
    private ImageView cursorView;
    /**
     * Set from outside this class. syncScrollPosition compares it against both scroll-view lists
     * to decide which side drives and to leave this view where it is.
     */
    public HorizontalScrollView focusedScrollView;
    private MCHScrollView leftHSV;
    private MCHScrollView rightHSV;
    private MTxbjAdapter adapter;

    /**
     * Each tab's index equals the RadioButton id set in initTabs, so checkedId in the tab listener
     * is 0, 1 or 2 in this order.
     */
    private final String[] tabTitles = {"T型报价", "认购期权", "认沽期权"};
    private int currentTab = 0;
    /**
     * Stays true until the first full list reply is handled. It gates the scroll-to-highlight step
     * and tells onResume whether an earlier load finished.
     */
    private boolean firstDataLoad = true;
    /**
     * Index i of the two lists is treated as one row's pair. Index 0 holds the header scrollers,
     * and the rest arrive through registerScrollView.
     */
    public List<MCHScrollView> leftScrollViews = new ArrayList<>();
    public List<MCHScrollView> rightScrollViews = new ArrayList<>();
    protected List<TextView> titleViews = new ArrayList<>();
    private List<Integer> filedIds;
    private StockInfo selectedStock;

    private PopupWindow monthPopup;
    private int menuIndex = 0, monthIndex = 0;
    private int tabWidth;
    private int cursorOffset;
    /**
     * Largest horizontal offset a side can take. Both the mirror mapping and the tab-0 reset rely
     * on it.
     */
    public int maxScrollX = 0;
    /**
     * Last offset passed to syncScrollPosition, reused when rows or tabs are laid out again.
     */
    private int scrollX, scrollY;
    private ProgressBar progressBar;

    /**
     * Cleared in onScroll after the first adjustment and not set again in this class.
     */
    private boolean scrollLoadEnabled = true;
    /**
     * Raised when tab 0 is chosen while rows exist, so the next qualifying onScroll pushes every
     * left row back to maxScrollX.
     */
    private boolean needSyncOnScroll = false;
    private boolean leftIsFocused = false;
    /**
     * Columns that fit across both sides together: 8 in landscape and 4 in portrait. Each cell is
     * columnWidth / visibleColumnCount wide.
     */
    private int visibleColumnCount = 0;
    private int columnWidth = 0;
    /**
     * Rows that fill the list height, computed on the first list reply; it is 0 until then.
     */
    private int visibleItemCount = 0;

    /**
     * Set by onResume so the next list reply keeps the chosen tab instead of checking tab 0.
     */
    private boolean isResumeRefresh = false;

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_mtxbj);
    }

    @Override
    protected void initParams() {

    }

    @Override
    @SuppressLint("NewApi")
    protected void initData() {
        // The column count is picked once from the screen size. A later rotation does not
        // recompute it in this class.
        if (screenWidth > screenHeight) {
            visibleColumnCount = 8;
        } else {
            visibleColumnCount = 4;
        }

        // The right header joins its list here. The left header is added only after it has been
        // scrolled, further down.
        rightScrollViews.add(rightHSV);
        registerTitleView(zxjView);

        menuIndex = getIntent().getIntExtra("sub_index", 0);
        // filedIds decides both the header cells and the fields asked for in requestStockList.
        filedIds = app.spUtils.loadTxbjFiledArray();
        final int count = filedIds.size();

        // Column widths depend on zxjView's measured width, so the build waits for the first
        // layout pass. The listener removes itself at once, so the build runs a single time.
        zxjView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                zxjView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                columnWidth = screenWidth - zxjView.getWidth();
                // Worked example: columnWidth 800, 10 fields and 4 visible columns give cells of
                // 200 and maxScrollX = 800 * (10 - 2) / 4 = 1600. That is the full 2000 of cells
                // less the 400 one side shows when both sides split the width.
                maxScrollX = columnWidth * (count - visibleColumnCount / 2) / visibleColumnCount;

                // Left headers are added in reverse field order, so the left grid reads as a
                // mirror of the right one.
                for (int i = count - 1; i >= 0; i--) {
                    TextView tv = new TextView(context);
                    tv.setLayoutParams(new LinearLayout.LayoutParams(columnWidth / visibleColumnCount, ViewGroup.LayoutParams.MATCH_PARENT));
                    tv.setGravity(Gravity.CENTER);
                    tv.setText(FiledToName.byFiledIdGetName(filedIds.get(i)));
                    tv.setTextColor(getResources().getColor(R.color.ql_txbj_subscribe_text));
                    tv.setBackgroundColor(getResources().getColor(R.color.ql_txbj_subscribe_filed_bg));
                    leftHeaderLayout.addView(tv);
                }
                // The left header is scrolled to its right end after a short delay, so its new
                // cells can be laid out first. Only then is it added to the synced list.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        leftHSV.fullScroll(View.FOCUS_RIGHT);
                        leftScrollViews.add(leftHSV);
                    }
                }, 5);

                for (Integer filedId : filedIds) {
                    TextView tv = new TextView(context);
                    tv.setLayoutParams(new LinearLayout.LayoutParams(columnWidth / visibleColumnCount, ViewGroup.LayoutParams.MATCH_PARENT));
                    tv.setGravity(Gravity.CENTER);
                    tv.setText(FiledToName.byFiledIdGetName(filedId));
                    tv.setTextColor(getResources().getColor(R.color.ql_txbj_put_text));
                    tv.setBackgroundColor(getResources().getColor(R.color.ql_txbj_put_filed_bg));
                    rightHeaderLayout.addView(tv);
                }

                // 对适配器数据进行填充
                adapter = new MTxbjAdapter(MTxbjActivity.this, columnWidth, visibleColumnCount, filedIds);
                // The adapter receives the same width, column count and field list as the headers,
                // so row cells line up with header cells.
                gridListView.setAdapter(adapter);
                gridListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                // scrollListener uses visibleItemCount and the registered scroll views to apply
                // the current tab to rows created later.
                gridListView.setOnScrollListener(scrollListener);
                updateCursorPosition();

                // The saved code picks the menu entry and overrides the "sub_index" extra when a
                // code matches. With no match, the extra stays in effect.
                String stockCode = app.spUtils.getString("TXbj_title_zqdm");
                selectMenuByCode(stockCode);
                loadMenuData();
            }
        });
    }

    /**
     * 菜单数据加载 并设置到弹窗Popwindow
     */
    private void loadMenuData() {
        // Reading the menu runs off the main thread. Any exception, such as a bad JSON string or a
        // menuIndex beyond the list, yields false, and then nothing is shown or requested; on
        // first load this leaves the progress bar up.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    while (true) {
                        // A cached menu is used as is when it has entries and the current entry
                        // has a name. Otherwise the copy saved under "txbj_menu" replaces it.
                        if (app.mTMenu.menuList.size() > 0 && !TextUtils.isEmpty(app.mTMenu.menuList.get(menuIndex).name)) {
                            return true;
                        }
                        TMenu tmenu = new Gson().fromJson(app.spUtils.getString("txbj_menu"), TMenu.class);
                        // A null result or an empty menu list counts as failure.
                        if (tmenu == null || tmenu.menuList.size() <= 0) {
                            return false;
                        }
                        app.mTMenu = tmenu;
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // The labels and the popup read menuIndex and monthIndex, and both requests reuse
                // the same indexes.
                if (success) {
                    menuTitleView.setText(app.mTMenu.menuList.get(menuIndex).name);
                    monthView.setText(formatMonth(app.mTMenu.menuList.get(menuIndex).dateList.get(monthIndex)));
                    showMonthPopup(menuIndex);
                    // 请求分时
                    requestTrend();
                    // 请求股票数据
                    requestStockList();
                }
            }
        }.execute();
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.tv_back);
        gridListView = (ListView) findViewById(R.id.lv_grid);

        menuTitleView = (TextView) findViewById(R.id.tv_title);
        monthView = (TextView) findViewById(R.id.tv_month);
        entryLayout = (LinearLayout) findViewById(R.id.ll_entry);
        nowPriceView = (TextView) findViewById(R.id.tv_nowPrice);
        zdView = (TextView) findViewById(R.id.tv_zd);
        fdView = (TextView) findViewById(R.id.tv_fd);
        nameView = (TextView) findViewById(R.id.tv_name);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);

        leftHSV = (MCHScrollView) findViewById(R.id.item_scroll_left);
        rightHSV = (MCHScrollView) findViewById(R.id.item_scroll_right);
        zxjView = (TextView) findViewById(R.id.tv_zxj);
        leftHeaderLayout = (LinearLayout) findViewById(R.id.ll_left);
        rightHeaderLayout = (LinearLayout) findViewById(R.id.ll_right);

        tabGroup = (RadioGroup) findViewById(R.id.rg_qqbd);
        cursorView = (ImageView) findViewById(R.id.cursor);
        // 认沽、认购标签
        rguView = (TextView) findViewById(R.id.tv_rgu);
        rgouView = (TextView) findViewById(R.id.tv_rgou);
        initTabs();
    }

    @Override
    protected void initListener() {
        titleView.setOnClickListener(this);
        monthView.setOnClickListener(this);
        entryLayout.setOnClickListener(this);
        // A tap opens page index 2 and a long press page index 4, both through openStockPage and
        // only once a quote has arrived.
        entryLayout.setOnLongClickListener(longClickListener);
        tabGroup.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * 转换成 1~12月份
     *
     * @param time 以年份开头的时间，如yyyyMM
     * @return 带月份的时间
     */
    private String formatMonth(int time) {
        // Reads characters five and six of the decimal value, so a yyyyMM number ending in 07
        // yields 7月. Any other pair returns an empty string, and a value with fewer than six
        // digits throws StringIndexOutOfBoundsException.
        switch (String.valueOf(time).substring(4, 6)) {
            case "01":
                return "1月";
            case "02":
                return "2月";
            case "03":
                return "3月";
            case "04":
                return "4月";
            case "05":
                return "5月";
            case "06":
                return "6月";
            case "07":
                return "7月";
            case "08":
                return "8月";
            case "09":
                return "9月";
            case "10":
                return "10月";
            case "11":
                return "11月";
            case "12":
                return "12月";
        }
        return "";
    }

    /**
     * 初始化选项卡切换按钮
     */
    private void initTabs() {
        // One colour list serves every tab, so each button's text colour follows its own checked
        // state.
        ColorStateList colorStateList = SkinManager.getInstance().getColorStateList(R.color.text_main_red_selector);
        int length = tabTitles.length;
        for (int i = 0; i < length; i++) {
            RadioButton radioButton = new RadioButton(context);
            // The id equals the tab index. checkedChangeListener uses it directly for currentTab
            // and for the cursor offset.
            radioButton.setId(i);
            radioButton.setButtonDrawable(android.R.color.transparent);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setText(tabTitles[i]);

            radioButton.setTextColor(colorStateList);
            TextSizeUtils.setTextSize(radioButton, this, R.dimen.page_center_default_size);
            // Each tab takes an equal share of screenWidth, matching tabWidth in
            // updateCursorPosition.
            tabGroup.addView(radioButton, screenWidth / length, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Checking the button fires the group's change listener if one is attached at that moment.
        View childAt = tabGroup.getChildAt(currentTab);
        if (childAt instanceof RadioButton) {
            ((RadioButton) childAt).setChecked(true);
        }
    }

    // 请求分时
    private void requestTrend() {
        // Requests the underlying contract by code and market. StockInfo replies with arg1 10 in
        // onReceiveMessage refresh the header.
        byte market = app.mTMenu.menuList.get(menuIndex).market;
        String code = app.mTMenu.menuList.get(menuIndex).code;
        if (app != null && app.mHqNet != null) {
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestByCodeMarket(app.mHqNet, code, market);
        }
    }

    private void requestStockList() {
        // The shared app.mStockInfos list is emptied before each new request.
        app.mStockInfos.clear();
        TypeTmenu typeMenu = new TypeTmenu();
        TypeTmenu tMenu = app.mTMenu.menuList.get(menuIndex);
        typeMenu.market = tMenu.market;
        typeMenu.code = tMenu.code;
        // The request covers one menu entry and the date at monthIndex, starting at position 0
        // with num -1.
        typeMenu.date = tMenu.dateList.get(monthIndex);
        typeMenu.startPos = 0;
        typeMenu.num = -1;
        if (app != null && app.mHqNet != null) {
            app.mHqNet.setHandler(mainHandler);
            // The field ids go with the request. List replies arrive as StockListData with arg1
            // 27.
            HqNetProcess.requestTypeMenu(app.mHqNet, typeMenu, filedIds, true);
        }
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Runs once the list shows more rows than visibleItemCount and at least
            // visibleItemCount + 2 left scrollers exist. The newest left/right pair then gets the
            // current tab's visibility, weights and scroll, since it may have been created after
            // the last tab change.
            if (visibleItemCount >= MTxbjActivity.this.visibleItemCount + 1 && scrollLoadEnabled && leftScrollViews.size() >= visibleItemCount + 2) {
                scrollLoadEnabled = false;
                int index = leftScrollViews.size() - 1;
                L.e(TAG, "" + index);
                // The side last dragged keeps scrollX and the other side gets maxScrollX -
                // scrollX, matching syncScrollPosition.
                if (leftIsFocused) {
                    if (currentTab == 0) {
                        // 全部显示时
                        leftScrollViews.get(index).smoothScrollTo(scrollX, scrollY);
                        rightScrollViews.get(index).smoothScrollTo(maxScrollX - scrollX, scrollY);
                        rightScrollViews.get(index).setVisibility(View.VISIBLE);
                        leftScrollViews.get(index).setVisibility(View.VISIBLE);
                        // Weight 4 on each side splits the width equally between the two grids.
                        leftScrollViews.get(index).setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 4));
                        rightScrollViews.get(index).setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 4));
                    } else if (currentTab == 1) {
                        rightScrollViews.get(index).setVisibility(View.GONE);
                        leftScrollViews.get(index).setVisibility(View.VISIBLE);
                        leftScrollViews.get(index).setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 4));
                        leftScrollViews.get(index).smoothScrollTo(scrollX, scrollY);
                        rightScrollViews.get(index).smoothScrollTo(maxScrollX - scrollX, scrollY);
                    } else if (currentTab == 2) {
                        rightScrollViews.get(index).setVisibility(View.VISIBLE);
                        leftScrollViews.get(index).setVisibility(View.GONE);
                        rightScrollViews.get(index).setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 4));
                        rightScrollViews.get(index).smoothScrollTo(maxScrollX - scrollX, scrollY);
                        leftScrollViews.get(index).smoothScrollTo(scrollX, scrollY);
                    }
                } else {
                    if (currentTab == 0) {
                        // 全部显示时
                        leftScrollViews.get(index).smoothScrollTo(maxScrollX - scrollX, scrollY);
                        rightScrollViews.get(index).smoothScrollTo(scrollX, scrollY);
                        rightScrollViews.get(index).setVisibility(View.VISIBLE);
                        leftScrollViews.get(index).setVisibility(View.VISIBLE);
                        leftScrollViews.get(index).setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 4));
                        rightScrollViews.get(index).setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 4));
                    } else if (currentTab == 1) {
                        leftScrollViews.get(index).smoothScrollTo(maxScrollX - scrollX, scrollY);
                        rightScrollViews.get(index).smoothScrollTo(scrollX, scrollY);
                        rightScrollViews.get(index).setVisibility(View.GONE);
                        leftScrollViews.get(index).setVisibility(View.VISIBLE);
                        leftScrollViews.get(index).setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 4));
                    } else if (currentTab == 2) {
                        rightScrollViews.get(index).smoothScrollTo(scrollX, scrollY);
                        rightScrollViews.get(index).setVisibility(View.VISIBLE);
                        leftScrollViews.get(index).setVisibility(View.GONE);
                        rightScrollViews.get(index).setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 4));
                    }
                }
            }

            // After tab 0 is chosen, the first scroll that shows enough rows moves every left
            // scroller to maxScrollX. It then clears the flag, so this runs once per tab-0
            // selection.
            if (visibleItemCount >= MTxbjActivity.this.visibleItemCount + 1 && currentTab == 0 && needSyncOnScroll) {
                needSyncOnScroll = false;
                for (int i = 0; i < leftScrollViews.size(); i++) {
                    leftScrollViews.get(i).smoothScrollTo(maxScrollX, scrollY);
                }
            }
        }
    };


    @Override
    public void onReceiveMessage(Message msg) {
        // Messages with what 101 and 100 carry the same two kinds of reply. Only what 100 resets
        // the tab, centres the list on first load and reveals the content.
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 101:
                switch (msg.arg1) {
                    case 10:
                        if (msg.obj instanceof StockInfo) {
                            selectedStock = (StockInfo) msg.obj;
                            refreshQuote(selectedStock);
                        }
                        break;
                    case 27:
                        if (msg.obj instanceof StockListData) {
                            final StockListData stockListData = (StockListData) msg.obj;
                            adapter.setData(stockListData.mStockInfos);
                        }
                        break;
                }
                break;
            case 100:
                switch (msg.arg1) {
                    case 10:
                        if (msg.obj instanceof StockInfo) {
                            selectedStock = (StockInfo) msg.obj;
                            refreshQuote(selectedStock);
                        }
                        break;
                    case 27:
                        if (msg.obj instanceof StockListData) {
                            final StockListData stockListData = (StockListData) msg.obj;

                            // A list reply outside the resume path checks tab 0, returning the
                            // grid to both sides. After a resume the chosen tab is kept, and the
                            // flag is cleared either way.
                            if(!isResumeRefresh){
                                    View childAt = tabGroup.getChildAt(0);
                                    if (childAt instanceof RadioButton) {
                                        ((RadioButton) childAt).setChecked(true);
                                    }
                            }
                            isResumeRefresh = false;
                            adapter.setData(stockListData.mStockInfos);
                            if (firstDataLoad) {
                                // Looks for highlighted entries of stockType 0. The loop has no
                                // break, so the last match sets the position.
                                for (int i = 0; i < stockListData.mStockInfos.size(); i++) {
                                    if (stockListData.mStockInfos.get(i).stockType == 0 && stockListData.mStockInfos.get(i).isHighlightShow == 'H') {
                                        // One row is built and measured with unspecified specs to
                                        // get a row height.
                                        View view = adapter.getView(0, null, gridListView);
                                        view.measure(0, 0);
                                        // Worked example: list height 1000 and row height 90 give
                                        // ceil(11.1) = 12 rows. A match at i = 40 selects row 40 /
                                        // 2 - 12 / 2 = 14, so row 20 sits mid-screen.
                                        visibleItemCount = (int) Math.ceil(gridListView.getHeight() * 1.0 / view.getMeasuredHeight());
                                        gridListView.setSelection(i / 2 - visibleItemCount / 2);
                                    }
                                }
                                firstDataLoad = false;
                                // 延迟隐藏进度条并显示内容
                                mainHandler.sendEmptyMessageDelayed(1234, 1000);
                            }
                        }
                        break;
                }
                break;
            // Sent only from the first list reply, so the content stays hidden until a list
            // arrives.
            case 1234:
                contentLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 更新头部状态
     *
     * @param stockInfo 股票信息
     */
    private void refreshQuote(StockInfo stockInfo) {
        // now and yesterday go to STD.getStockItemByPrice with priceTimes as the decimal count,
        // and the call returns both the text and its colour.
        StockItemData priceData = STD.getStockItemByPrice(context, stockInfo.now, stockInfo.yesterday, stockInfo.priceTimes, stockInfo.priceTimes);
        nowPriceView.setText(priceData.stockItem);
        nowPriceView.setTextColor(priceData.colorId);

        StockItemData valueData = STD.getStockItemByPrice_QQ(stockInfo.zd, stockInfo.priceTimes, stockInfo.priceTimes, true);
        zdView.setText(valueData.stockItem);
        zdView.setTextColor(valueData.colorId);

        // The change rate always uses 2 decimals and gets a trailing percent sign.
        valueData = STD.getStockItemByPrice_QQ(stockInfo.zf, 2, 2, true);
        fdView.setText(valueData.stockItem + "%");
        fdView.setTextColor(valueData.colorId);

        // The name comes from the current menu entry, not from stockInfo.
        nameView.setText(app.mTMenu.menuList.get(menuIndex).name);
    }


    /**
     * 注册要滚动同步滚动的控件
     *
     * @param scrollView 要同步滚动的控件
     * @param left       true是左侧
     */
    public void registerScrollView(MCHScrollView scrollView, boolean left) {
        // Callers choose the side. Pairing by index depends on left and right registrations
        // happening in step.
        if (left) {
            leftScrollViews.add(scrollView);
        } else {
            rightScrollViews.add(scrollView);
        }
        L.d(TAG, "left size:" + leftScrollViews.size() + "  right size:" + rightScrollViews.size());
    }

    /**
     * 注册要同步滚动的TextView控件
     *
     * @param titleView 要同步滚动的控件textView
     */
    public void registerTitleView(TextView titleView) {
        titleViews.add(titleView);
    }

    /**
     * 同步各个MScrollView滚动
     */
    public void syncScrollPosition(int scrollX, int scrollY, int oldX, int oldY) {
        // Stored so onScroll and the tab reset can apply the same offset to rows that appear
        // later.
        this.scrollX = scrollX;
        this.scrollY = scrollY;

        // The focused view decides the driving side. A view found in neither list is treated as
        // right.
        boolean isLeft = false;
        for (MCHScrollView leftScrollView : leftScrollViews) {
            if (focusedScrollView == leftScrollView) {
                isLeft = true;
                break;
            }
        }
        leftIsFocused = isLeft;
        // Worked example: with maxScrollX 1600, a left drag to 400 moves the other left views to
        // 400 and every right view to 1200. The focused view is skipped so it is not pulled
        // against the drag.
        if (isLeft) {
            for (MCHScrollView scrollView : leftScrollViews) {
                if (focusedScrollView != scrollView) {
                    scrollView.smoothScrollTo(scrollX, scrollY);
                }
            }

            for (MCHScrollView scrollView : rightScrollViews) {
                if (focusedScrollView != scrollView) {
                    scrollView.smoothScrollTo(maxScrollX - scrollX, scrollY);
                }
            }
        } else {
            for (MCHScrollView scrollView : rightScrollViews) {
                if (focusedScrollView != scrollView) {
                    scrollView.smoothScrollTo(scrollX, scrollY);
                }
            }

            for (MCHScrollView scrollView : leftScrollViews) {
                if (focusedScrollView != scrollView) {
                    scrollView.smoothScrollTo(maxScrollX - scrollX, scrollY);
                }
            }
        }
    }

    /**
     * 保存合约信息后跳转到行情、下单或登录页面
     */
    private void openStockPage(int pageIndex, StockInfo stockInfo) {
        // The contract is saved under "hyinfo" as JSON before any navigation, including the login
        // detour.
        ZxStockInfo zxStockInfo = new ZxStockInfo();
        zxStockInfo.name = stockInfo.zqmc_qq;
        zxStockInfo.market = stockInfo.market;
        zxStockInfo.zqdm = stockInfo.zqdm;
        zxStockInfo.priceTimes = stockInfo.priceTimes;
        zxStockInfo.zqlb = stockInfo.zqlb;
        SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(zxStockInfo));
        Intent intent;
        // With the new quote config, index 4 goes to the order page and any other index to
        // QLTrendKlineActivity. Otherwise SubMainActivity receives the index as "sub_index".
        if (QlMobileApp.getInstance().mConfigInfo.isNewHq()) {
            if (pageIndex != 4) {
                intent = new Intent(context, QLTrendKlineActivity.class);
            } else {
                // Without a trading login, the login route opens with request code 1 and
                // from_which_page 13. The method then returns without opening the order page.
                if (!QlMobileApp.getInstance().isTradeLogin) {
                    // 未登录交易时先跳转登录页
                    Postcard postcard = ARouter.getInstance().build("/options/activity/LoginForQQActivity");
                    postcard.withInt("from_which_page", 13);
                    postcard.navigation(this, 1);
                    return;
                }
                intent = HqUtil.getIntent(new Intent(context, OrderActivity.class));
            }
        } else {
            intent = new Intent(this, SubMainActivity.class);
            intent.putExtra("sub_index", pageIndex);
        }
        startActivity(intent);
    }

    /**
     * 返回、月份选择和入口的点击事件
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_back) {
            finish();
        } else if (id == R.id.tv_month) {
            // The popup exists only after menu data has loaded, so a tap before that is ignored.
            if (monthPopup == null) {
                return;
            }
            if (monthPopup.isShowing()) {
                monthPopup.dismiss();
            } else {
                monthPopup.showAsDropDown(monthView);
            }
        } else if (id == R.id.ll_entry) {
            if (selectedStock != null) {
                openStockPage(2, selectedStock);
            }
        }
    }

    // 展开菜单栏
    private void showMonthPopup(int mainMenuIndex) {
        // The popup is rebuilt on every successful menu load, and an open one is closed first.
        if (monthPopup != null && monthPopup.isShowing()) {
            monthPopup.dismiss();
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(R.color.bg_red);
        int key = 0;
        // key is the date's position in dateList, handed to each item's listener as the new
        // monthIndex.
        for (Integer date : app.mTMenu.menuList.get(mainMenuIndex).dateList) {
            TextView tv = new TextView(this);
            tv.setPadding(0, 15, 0, 15);
            tv.setGravity(Gravity.CENTER);
            tv.setText(formatMonth(date));
            TextSizeUtils.setTextSize(tv, MTxbjActivity.this, R.dimen.page_center_default_size);
            tv.setTextColor(getResources().getColor(android.R.color.white));
            tv.setOnClickListener(new TvMonthClickListener(key));
            layout.addView(tv);

            // A divider goes between items but not after the last one.
            if (key < app.mTMenu.menuList.get(mainMenuIndex).dateList.size() - 1) {
                LinearLayout lineLayout = new LinearLayout(this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, (int) DensityUtils.dp2px(context, 1));
                lp.setMargins(10, 0, 10, 0);
                lineLayout.setLayoutParams(lp);
                lineLayout.setBackgroundColor(Color.WHITE);
                layout.addView(lineLayout);
            }

            key++;
        }

        // The popup is a fixed 80dp wide. A background drawable, with outside touch and focus
        // enabled, lets a tap outside close it.
        monthPopup = new PopupWindow(layout, (int) DensityUtils.dp2px(context, 80), ViewGroup.LayoutParams.WRAP_CONTENT);
        monthPopup.setOutsideTouchable(true);
        monthPopup.setFocusable(true);
        ColorDrawable cd = new ColorDrawable(0);
        monthPopup.setBackgroundDrawable(cd);
    }

    // 月份弹窗选定月份的点击事件
    private class TvMonthClickListener implements View.OnClickListener {
        private int index;

        public TvMonthClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // Only the month changes, so only the list is requested again; the menu entry and its
            // quote stay.
            monthIndex = index;
            monthView.setText(formatMonth(app.mTMenu.menuList.get(menuIndex).dateList.get(monthIndex)));
            if (monthPopup != null && monthPopup.isShowing()) {
                monthPopup.dismiss();
            }
            requestStockList();
        }
    }

    // 根据代码获取指定的选中目录
    private void selectMenuByCode(String code) {
        // Every entry is checked without a break, so the last matching code wins. With no match,
        // menuIndex keeps its earlier value.
        int index = 0;
        for (TypeTmenu tmenu : app.mTMenu.menuList) {
            if (TextUtils.equals(code, tmenu.code)) {
                menuIndex = index;
            }
            index++;
        }
    }

    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // 更新光标的位置
            Animation animation = new TranslateAnimation(tabWidth * currentTab, tabWidth * checkedId, 0f, 0f);
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);
            cursorView.startAnimation(animation);

            currentTab = checkedId;
            switch (checkedId) {
                case 0:
                    rgouView.setVisibility(View.VISIBLE);
                    rguView.setVisibility(View.VISIBLE);
                    // The flag is raised only when rows exist.
                    if (leftScrollViews.size() > 0) {
                        needSyncOnScroll = true;
                    }
                    for (int index = 0; index < leftScrollViews.size(); index++) {
                        final int position = index;
                        rightScrollViews.get(position).setVisibility(View.VISIBLE);
                        leftScrollViews.get(position).setVisibility(View.VISIBLE);
                        leftScrollViews.get(position).setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 4));
                        rightScrollViews.get(position).setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 4));

                        // Posted 5 ms later, after the layout changes above. Left goes to
                        // maxScrollX and right to 0, the starting pair of the mirror.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                leftScrollViews.get(position).smoothScrollTo(maxScrollX, scrollY);
                                rightScrollViews.get(position).smoothScrollTo(0, scrollY);
                            }
                        }, 5);
                    }
                    break;
                case 1:
                    rguView.setVisibility(View.GONE);
                    rgouView.setVisibility(View.VISIBLE);
                    for (int index = 0; index < leftScrollViews.size(); index++) {
                        rightScrollViews.get(index).setVisibility(View.GONE);
                        leftScrollViews.get(index).setVisibility(View.VISIBLE);
                        // One side fills the width with weight 8. The other scroller is hidden,
                        // not removed, so index pairing stays intact.
                        leftScrollViews.get(index).setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8));
                        leftScrollViews.get(index).smoothScrollTo(maxScrollX, scrollY);
                    }
                    break;

                case 2:
                    rguView.setVisibility(View.VISIBLE);
                    rgouView.setVisibility(View.GONE);
                    for (int index = 0; index < leftScrollViews.size(); index++) {
                        leftScrollViews.get(index).setVisibility(View.GONE);
                        rightScrollViews.get(index).setVisibility(View.VISIBLE);
                        rightScrollViews.get(index).smoothScrollTo(0, scrollY);
                        rightScrollViews.get(index).setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8));
                    }
                    break;
            }
        }
    };

    /**
     * Worked example: screenWidth 1080 gives tabWidth 360. With a 60dp cursor of 180 px, the
     * offset is (360 - 180) / 2 = 90 plus currentTab * 360, centring the cursor under its tab.
     */
    private void updateCursorPosition() {
        tabWidth = screenWidth / tabTitles.length;
        cursorOffset = (int) ((tabWidth - DensityUtils.dp2px(context, 60)) / 2) + currentTab * tabWidth;

        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0);
        cursorView.setImageMatrix(matrix);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only logs. The column count and header cells set up in initData are not rebuilt here.
        L.e("横竖屏切换", "" + getResources().getConfiguration().orientation);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 入口长按事件
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (selectedStock != null) {
                openStockPage(4, selectedStock);
            }
            // Returns false, leaving the long press unconsumed.
            return false;
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        L.e("", "销毁了");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // firstDataLoad turns false only after a first list has been handled. The resume right
        // after creation therefore loads nothing here, and initData's layout callback does the
        // load.
        if (!firstDataLoad) {
            // The flag makes the next list reply keep the current tab instead of checking tab 0.
            isResumeRefresh = true;
            String stockCode = app.spUtils.getString("TXbj_title_zqdm");
            selectMenuByCode(stockCode);
            loadMenuData();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

}
