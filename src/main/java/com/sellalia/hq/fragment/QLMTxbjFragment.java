/*
 * Drives a three-tab option quote board: a strike list in the middle flanked by horizontally
 * scrollable field columns on each side, plus a header with the underlying's price, change and
 * change percent. `initData` binds the views and `initView` builds the column titles, adapters and
 * scroll linking. Each resume subscribes quotes and requests the page-27 list for the selected
 * expiry month, and replies handed to `mainHandler` come back through `dispatchMessage`. Each list
 * reply refills `stockList`, rebuilds the three adapters via `loadTdata` and, when the position
 * tip is on and a trade login exists, queries positions so `updatePositionData` can tint rows.
 * Taps on rows open quote or order screens, and policy listeners pass the chosen contracts back
 * out.
 */
package com.sellalia.hq.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.lisenner.OnLegPolicyDataListener;
import com.sellalia.common.lisenner.OnPolicyDataListener;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.service.RequestTmenuInfor;
import com.sellalia.common.view.StockPickerWindow;
import com.sellalia.event.Hq26Event;
import com.sellalia.hq.R;
import com.sellalia.hq.activity.QLTrendKlineActivity;
import com.sellalia.hq.adapter.TAdapterNew;
import com.sellalia.hq.adapter.TZxjAdapter;
import com.sellalia.hq.views.CustomListView;
import com.sellalia.hq.views.MonthPickerWindow;
import com.sellalia.hq.views.TxbjHsclView;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.FiledToName;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.MyOptional;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.TextSizeUtils;
import com.sellalia.utils.ValueOfUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QLMTxbjFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * Header row for the selected underlying; a tap opens its quote screen, and a long press (only
     * when bound in `initData`) opens the order path.
     */
    private LinearLayout entryLayout; //入口
    private TextView codeText, nowPriceText, zdText, fdText; //合约代码,现价,涨跌,涨跌幅
    /**
     * The two left views and the two right views are grouped into `leftSyncViews` and
     * `rightSyncViews`, so each side's title strip and content scroll together.
     */
    private TxbjHsclView titleHsclLeft, hsclLeft, hsclTitleRight, hsclRight;//左侧标题、左侧内容、右侧标题、右侧内容联动滚动
    private CustomListView lvLeft, lvMid, lvRight; //列表左，列表中，列表右
    private TZxjAdapter zxjAdapter;
    private TextView nameText;
    private TAdapterNew leftAdapter, rightAdapter; //左右列表适配器
    private ProgressBar progressBar;
    /**
     * Field ids loaded from settings; they decide both the column titles and which fields
     * `requestStockList` asks the server for.
     */
    private List<Integer> fieldIds; //字段id列表
    private int fieldCount; //字段个数
    private TypeTmenu currentMenu; //当前标的菜单
    /**
     * Computed in `computeColumnWidth` and shared by title cells and both side adapters, so titles
     * and data columns line up.
     */
    private int columnWidth; // 每列的宽度
    private LinearLayout titleLeftLayout, titleRightLayout; //标题左，标题右
    private TextView monthText; //月份
    private TextView titleText; //标题
    private ScrollView scrollView; //滚动
    private LinearLayout contentLayout; //内容列表
    protected List<TxbjHsclView> leftSyncViews = new ArrayList<>(); //联动滚动左
    protected List<TxbjHsclView> rightSyncViews = new ArrayList<>(); //联动滚动右
    /**
     * True until the first page-27 reply is handled; `dispatchMessage` then scrolls to the
     * highlight, schedules the content reveal and clears it. The month picker sets it again.
     */
    private boolean firstLoad = true;
    /**
     * Index into `currentMenu.dateList` for the chosen expiry month; it is used unchecked by
     * `refreshData`, `onClick` and `requestStockList`, so it must stay within that list.
     */
    private int monthIndex = 0;
    private RadioGroup tabRadioGroup;//选择框
    private ImageView cursorView;
    private TextView riseTab, fallTab;
    /**
     * Set from every message with arg1 10 (reply or push); `null` until the first one arrives,
     * which disables the header's tap and long press.
     */
    private StockInfo selectedStock;
    /**
     * Checked tab; radio button ids equal their positions, so this is also the tab index used for
     * cursor placement.
     */
    private int tabIndex;
    /**
     * Set in `initCursor`; for example, a 1080px screen with three tabs gives 360px.
     */
    private int pageWidth; // 每个tab的宽度
    private int cursorOffset; //游标偏移
    /**
     * Latest list from the server in reply order; cleared and refilled on each page-27 message and
     * indexed by the policy listeners using `index * 2` arithmetic.
     */
    public CopyOnWriteArrayList<StockInfo> stockList = new CopyOnWriteArrayList<>();

    /* 列表数据 */
    private List<SparseArray<StockItemData>> leftItems = new ArrayList<>();
    /**
     * Keyed by contract code for contracts whose `stockType` is 0. `updatePositionData` only sets
     * colors on entries already here, and insertion order fixes the order of `buyItems`.
     */
    private LinkedHashMap<String, StockItemData> buyItemMap = new LinkedHashMap<>();
    private List<StockItemData> buyItems = new ArrayList<>();
    private List<SparseArray<StockItemData>> rightItems = new ArrayList<>();
    /**
     * Same as `buyItemMap` but for every contract whose `stockType` is not 0.
     */
    private LinkedHashMap<String, StockItemData> sellItemMap = new LinkedHashMap<>();
    private List<StockItemData> sellItems = new ArrayList<>();
    private List<StockItemData> midItems = new ArrayList<>();

    /**
     * The list the user last started dragging; `onScroll` only mirrors positions from this list,
     * which stops the programmatic scrolls of the other two lists from echoing back.
     */
    private CustomListView scrollRefList;
    /**
     * Set by the month picker so the next page-27 reply scrolls to the highlighted row once.
     */
    private boolean needScrollToHighlight;
    /**
     * Horizontal offset the left side scrolls to so that the columns nearest the middle are shown;
     * derived in `computeColumnWidth`.
     */
    private int scrollOffset = 0;
    /**
     * While true, page-27 replies and pushes are dropped in `dispatchMessage`.
     */
    private boolean paused;
    /**
     * Read from the `visible_index` intent extra; -1 means the normal three-tab view. Values 0–13
     * hide the tab bar, pick which side is shown and choose the policy listener.
     */
    private int visibleIndex = -1;
    private OnLegPolicyDataListener legPolicyListener = null;
    private OnPolicyDataListener policyListener = null;
    /**
     * False for direct replies and true for pushes; handed to `zxjAdapter.setPolicyStyle` on each
     * `loadTdata`.
     */
    private boolean isPushData = false;
    /**
     * Filled by `STD.resetTdatasAndHighLightIndex` alongside the row data, so a row position in
     * the left or right list indexes the matching contract here.
     */
    public List<StockInfo> leftStockInfos = new ArrayList<>();
    public List<StockInfo> rightStockInfos = new ArrayList<>();
    /**
     * Row to bring into view, returned by `STD.resetTdatasAndHighLightIndex`; -1 means none, and
     * `scrollToHighlight` returns early for it.
     */
    public int highlightIndex = -1;
    /**
     * Price scale handed to `STD` when rows are rebuilt; starts at 3 and is replaced by the
     * underlying's `priceTimes` in `loadMidData`.
     */
    private int priceTimes = 3;
    private static final String TAG = QLMTxbjFragment.class.getSimpleName();

    /**
     * Bound in `initData` only when the ini flag `HaveStock/isHave` is not 1. It opens the order
     * target (4) without the login check.
     */
    private View.OnLongClickListener entryLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (selectedStock != null) {
                startStockActivity(false, 4, selectedStock);
            }
            return true;
        }
    };

    /**
     * 标题栏：报价 \ 认购期权\ 认沽期权
     */
    private final String[] tabTitles = {"T型报价", "认购期权", "认沽期权"};

    /**
     * Splits the screen width evenly among the tabs and centers a 60dp span in the first tab. For
     * example, width 1080px at density 3 gives 360px per tab and (360 − 180) / 2 = 90px offset.
     */
    private void initCursor() {
        pageWidth = (int) (screenWidth / tabTitles.length);
        cursorOffset = (int) ((pageWidth - DensityUtils.dp2px(context, 60)) / 2f);
        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0);
        cursorView.setImageMatrix(matrix);
    }

    /**
     * Starts the contract-info request with notices turned off on the shared `RequestTmenuInfor`
     * instance; the resulting update reaches this page as an `Hq26Event`.
     */
    private void requestTmenuInfo() {
        // 请求合约信息
        RequestTmenuInfor.getInstance(context).setNoticeEnabled(false);
        RequestTmenuInfor.getInstance(context).start();
    }

    //计算每列宽度及左侧列表的滚动偏移
    private void computeColumnWidth() {
        // Leaves 100dp for the middle column and splits the rest into 8 columns in landscape or 4
        // in portrait. For example, portrait at 1080px and density 3 gives (1080 − 300) / 4 =
        // 195px, and with 6 fields the offset is (6 − 2) × 195 = 780px. That skips all but the
        // last two reversed left columns, which are fields 1 and 0.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columnWidth = (screenWidth - (int) DensityUtils.dp2px(context, 100)) / 8;
            scrollOffset = (fieldCount - 4) * columnWidth;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            columnWidth = (screenWidth - (int) DensityUtils.dp2px(context, 100)) / 4;
            scrollOffset = (fieldCount - 2) * columnWidth;
        }
    }

    /**
     * 初始化 认购/认沽数值的Adapter
     * 初始化 中间列表的Adapter
     */
    private void initAdapters() {
        // `columnWidth` must already be computed, because both side adapters size their cells from
        // it; the boolean marks the left adapter.
        leftAdapter = new TAdapterNew(context, fieldIds, columnWidth, true);
        rightAdapter = new TAdapterNew(context, fieldIds, columnWidth, false);
        zxjAdapter = new TZxjAdapter(context);
        // The ranges here match the cases read by `legPolicySelectListener` (0–5) and
        // `policySelectListener` (6–13). Any other value, including -1, attaches neither listener.
        switch (visibleIndex) {//根据不同的标记任务做不同的监听
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                zxjAdapter.setOnLegPolicySelectListener(legPolicySelectListener);
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                zxjAdapter.setOnPolicySelectListener(policySelectListener);
                break;
            default:
                break;
        }
    }

    /**
     * 期权类型切换的分页
     */
    private void initTabRadioButtons() {
        // Builds one radio button per tab title, each `screenWidth / tabs` wide, with its id set
        // to its position. Ids equal positions, so `tabCheckListener` can use `checkedId` directly
        // as a tab index and multiply it by `pageWidth`.
        ColorStateList colorList = SkinManager.getInstance().getColorStateList(R.color.text_main_red_selector);
        int length = tabTitles.length;
        for (int i = 0; i < length; i++) {
            RadioButton radioButton = new RadioButton(context);
            radioButton.setId(i);
            radioButton.setButtonDrawable(android.R.color.transparent);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setText(tabTitles[i]);
            radioButton.setTextColor(colorList);
            TextSizeUtils.setTextSize(radioButton, context, R.dimen.page_center_default_size);
            tabRadioGroup.addView(radioButton, screenWidth / length, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Checks the button at `tabIndex`. This fires `tabCheckListener` only if the listener is
        // already attached, and `initData` attaches it afterwards.
        View firstTb = tabRadioGroup.getChildAt(tabIndex);
        if (firstTb instanceof RadioButton) {
            ((RadioButton) firstTb).setChecked(true);
        }
    }

    /**
     * Resets the vertical scroll to the top, then scrolls down by how far the highlighted middle
     * row's on-screen y lies below the scroll view's height. For example, with the row at y 1500
     * and the view 1200 high, it scrolls to 300. Runs via `scrollView.post` so row views exist
     * when it measures.
     */
    private void scrollToHighlight() {
        try {
            scrollView.scrollTo(0, 0);
            if (highlightIndex == -1) {
                return;
            }
            if (highlightIndex > midItems.size()) {
                return;
            }
            View view = lvMid.getChildAt(highlightIndex);
            if (view != null) {
                int[] loc = new int[2];
                view.getLocationOnScreen(loc);
                int delta = loc[1] - scrollView.getMeasuredHeight();
                if (delta > 0) {
                    scrollView.scrollTo(0, delta);
                }
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    //订阅当前标的的行情
    private void subscribeHq() {
        // Requires a non-null `currentMenu`; it redirects the shared quote connection's replies to
        // this page's `mainHandler` before requesting the stock page.
        byte market = currentMenu.market;
        String code = currentMenu.code;
        if (null != app) {
            if (null != app.mHqNet) {
                app.mHqNet.setHandler(mainHandler);
                HqNetProcess.requestStockPage(app.mHqNet, market, code);
            }
        }
    }

    /**
     * Depends on the views that `initData` assigns, so `initData` must already have run. Intent
     * extras choose the visible side and the underlying; the fallback is the first entry of
     * `app.mTMenu.menuList`.
     */
    @Override
    public void initView() {
        MonthPickerWindow.setReusable(true);
        if (null != getActivity().getIntent()) {
            try {
                visibleIndex = getActivity().getIntent().getIntExtra("visible_index", -1);
                // Any policy mode (index 0 or above) hides the tab bar, so the visible side is
                // fixed by the switch below instead of by the tabs.
                if (visibleIndex >= 0) {
                    rootView.findViewById(R.id.rl_tab).setVisibility(View.GONE);
                }
                // Modes 0, 3, 4, 9 and 10 show only the right-hand views, and modes 1, 2, 5, 8 and
                // 11 show only the left-hand views without scrolling. Every other value keeps both
                // sides.
                switch (visibleIndex) {
                    case 0:
                    case 3:
                    case 4:
                    case 9:
                    case 10:
                        showTitleColumn();
                        break;
                    case 1:
                    case 2:
                    case 5:
                    case 8:
                    case 11:
                        showPanelColumn(true);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }

        //获取配置文件数值
        fieldIds = app.spUtils.loadTxbjFiledArray();
        // The column count drives title cells, the scroll offset, and the left side's reversed
        // layout.
        fieldCount = fieldIds.size();

        try {
            currentMenu = (TypeTmenu) getActivity().getIntent().getSerializableExtra("sub_index");
            if (null == currentMenu) {
                try {
                    currentMenu = app.mTMenu.menuList.get(0);
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }

            if (null != currentMenu) {
                String name = currentMenu.name;
                String code = currentMenu.code;

                // The title and code fields show trimmed text, while the name field gets the
                // untrimmed `name`.
                if (!TextUtils.isEmpty(name)) {
                    name = name.trim();
                }
                if (!TextUtils.isEmpty(code)) {
                    code = code.trim();
                }

                titleText.setText(name);
                HqUtil.showBDMarketDrawableLeft(context, titleText, currentMenu.market);
                codeText.setText(code);
                nameText.setText(currentMenu.name);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        // Must run before the title loops and `syncScrollViews`, which read `columnWidth` and
        // `scrollOffset`.
        computeColumnWidth();

        /* 认购侧字段标题（倒序） */
        for (int i = fieldCount - 1; i >= 0; i--) {
            // Left titles are added from the last field to the first, so the first field sits next
            // to the middle column. For example, fields [a, b, c] read c, b, a on the left and a,
            // b, c on the right.
            TextView textView = new TextView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            textView.setLayoutParams(layoutParams);
            textView.setGravity(Gravity.CENTER);
            textView.setText(FiledToName.byFiledIdGetName(fieldIds.get(i)));
            textView.setTextColor(getResources().getColor(R.color.ql_txbj_subscribe_text));
            textView.setBackgroundColor(getResources().getColor(R.color.ql_txbj_subscribe_filed_bg));
            titleLeftLayout.addView(textView);
        }

        /* 认沽侧字段标题 */
        for (Integer fieldId : fieldIds) {
            // Right titles run in field order, mirroring the left side around the middle column.
            TextView textView = new TextView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            textView.setLayoutParams(layoutParams);
            textView.setGravity(Gravity.CENTER);
            textView.setText(FiledToName.byFiledIdGetName(fieldId));
            textView.setTextColor(getResources().getColor(R.color.ql_txbj_put_text));
            textView.setBackgroundColor(getResources().getColor(R.color.ql_txbj_put_filed_bg));
            titleRightLayout.addView(textView);
        }

        /* 初始化列表Adapter */
        initAdapters();

        // All three lists share row positions: `onScroll` keeps them aligned and `loadTdata` fills
        // them from the same call.
        lvLeft.setAdapter(leftAdapter);
        lvMid.setAdapter(zxjAdapter);
        lvRight.setAdapter(rightAdapter);

        lvLeft.setOnItemClickListener(leftItemClickListener);
        lvRight.setOnItemClickListener(rightItemClickListener);
        lvLeft.setOnItemLongClickListener(leftItemLongClickListener);
        lvRight.setOnItemLongClickListener(rightItemLongClickListener);

        // Passes the current `scrollOffset` value, so it has to follow `computeColumnWidth`.
        syncScrollViews();

        //设置TAB条
        initCursor();
    }

    /**
     * Binds views and listeners that `initView` relies on. Each of the three lists reports scrolls
     * to this fragment so `onScroll` can keep them aligned.
     */
    @Override
    public void initData() {
        TextView back = rootView.findViewById(R.id.tv_back);
        back.setOnClickListener(v -> getActivity().finish());
        scrollView = rootView.findViewById(R.id.scrollView);
        titleText = rootView.findViewById(R.id.tv_title);
        codeText = rootView.findViewById(R.id.tv_code);
        monthText = rootView.findViewById(R.id.tv_month);
        entryLayout = rootView.findViewById(R.id.rl_entry);
        nowPriceText = rootView.findViewById(R.id.tv_nowPrice);
        zdText = rootView.findViewById(R.id.tv_zd);
        fdText = rootView.findViewById(R.id.tv_fd);
        nameText = rootView.findViewById(R.id.tv_name);

        contentLayout = rootView.findViewById(R.id.ll_content);
        progressBar = rootView.findViewById(R.id.progressBar);
        titleHsclLeft = rootView.findViewById(R.id.hscl_title_left);
        hsclLeft = rootView.findViewById(R.id.hscl_left);
        leftSyncViews.add(titleHsclLeft);
        leftSyncViews.add(hsclLeft);

        hsclTitleRight = rootView.findViewById(R.id.hscl_title_right);
        hsclRight = rootView.findViewById(R.id.hscl_right);
        rightSyncViews.add(hsclTitleRight);
        rightSyncViews.add(hsclRight);

        lvLeft = rootView.findViewById(R.id.lv_left);
        lvMid = rootView.findViewById(R.id.lv_mid);
        lvRight = rootView.findViewById(R.id.lv_right);
        lvLeft.setOnScrollListener(this);
        lvMid.setOnScrollListener(this);
        lvRight.setOnScrollListener(this);

        titleLeftLayout = rootView.findViewById(R.id.ll_title_left);
        titleRightLayout = rootView.findViewById(R.id.ll_title_right);
        LinearLayout zxjLayout = rootView.findViewById(R.id.ll_zxj);
        RelativeLayout midGroupLayout = rootView.findViewById(R.id.ll_mid_group);

        monthText.setOnClickListener(this);
        entryLayout.setOnClickListener(this);

        // Reads an integer flag from the app's ini file, with 0 as default; only when it is not 1
        // does the header get its long-press order shortcut.
        int isHave = app.getMIniFile().ReadInt("HaveStock", "isHave", 0);
        if (isHave != 1) {
            entryLayout.setOnLongClickListener(entryLongClickListener);
        }

        tabRadioGroup = (RadioGroup) rootView.findViewById(R.id.rg_qqbd);
        cursorView = (ImageView) rootView.findViewById(R.id.cursor);

        riseTab = (TextView) rootView.findViewById(R.id.tv_rgu);
        fallTab = (TextView) rootView.findViewById(R.id.tv_rgou);

        /* 初始化期权类型切换的分页 */
        initTabRadioButtons();

        // Attached after the buttons are built, so the initial check in `initTabRadioButtons` does
        // not start a cursor animation.
        tabRadioGroup.setOnCheckedChangeListener(tabCheckListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Shows the right-hand views and `riseTab`, hides the left-hand views and `fallTab`, and
     * scrolls the right side back to its start. Used for tab 2 and right-only policy modes.
     */
    private void showTitleColumn() {
        riseTab.setVisibility(View.VISIBLE);
        fallTab.setVisibility(View.GONE);

        // Walks both sync lists by the same index, which relies on `leftSyncViews` and
        // `rightSyncViews` holding title and content in the same order.
        for (int i = 0; i < rightSyncViews.size(); i++) {
            rightSyncViews.get(i).setVisibility(View.VISIBLE);
            leftSyncViews.get(i).setVisibility(View.GONE);
            rightSyncViews.get(i).smoothScrollTo(0, 0);
        }
    }

    /**
     * Shows the left-hand views and `fallTab` and hides the right side. With `reset` true (from
     * `initView`) it skips the scroll to `scrollOffset`; tab 1 passes false.
     */
    private void showPanelColumn(boolean reset) {
        riseTab.setVisibility(View.GONE);
        fallTab.setVisibility(View.VISIBLE);

        for (int i = 0; i < rightSyncViews.size(); i++) {
            rightSyncViews.get(i).setVisibility(View.GONE);
            leftSyncViews.get(i).setVisibility(View.VISIBLE);
            if (!reset) {
                //非初始化时滚动到默认偏移位置
                leftSyncViews.get(i).smoothScrollTo(scrollOffset, 0);
            }
        }
    }

    /**
     * Used for tab 0. The scrolls are posted 5 ms later on `mainHandler` instead of being run
     * right after the views become visible.
     */
    private void showAllColumns() {
        riseTab.setVisibility(View.VISIBLE);
        fallTab.setVisibility(View.VISIBLE);

        for (int i = 0; i < rightSyncViews.size(); i++) {
            rightSyncViews.get(i).setVisibility(View.VISIBLE);
            leftSyncViews.get(i).setVisibility(View.VISIBLE);

            // Copied into a final local so the posted runnable reads the loop position it was
            // created for.
            final int index = i;
            mainHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    leftSyncViews.get(index).smoothScrollTo(scrollOffset, 0);
                    rightSyncViews.get(index).smoothScrollTo(0, 0);
                }
            }, 5);

        }
    }

    /**
     * 订阅行情、请求T型报价列表和合约信息
     */
    private void refreshData() {
        // Runs on every resume while the page is not hidden. It subscribes quotes, requests the
        // list for the current month, refreshes the month label and requests contract info;
        // nothing happens without a `currentMenu`.
        if (currentMenu != null) {
            // 行情数据
            subscribeHq();

            // Page 27 with refresh true; the reply and later pushes arrive as arg1 27 in
            // `dispatchMessage`.
            requestStockList(true, 27);

            // Guards only against an empty date list; a non-empty list still requires `monthIndex`
            // within range.
            if (!currentMenu.dateList.isEmpty()) {
                //设置月份显示
                monthText.setText(DateUtils.convertMonth(currentMenu.dateList.get(monthIndex)));
            }
            // 合约信息
            requestTmenuInfo();
        }
    }

    /* 重置列表数据 */
    public void loadTdata() {
        // `STD.resetTdatasAndHighLightIndex` refills the left, right and middle lists and the
        // per-row contract lists from `stockList`, and returns the row to highlight. Any exception
        // is logged, leaving adapters with whatever they held.
        try {
            highlightIndex = STD.resetTdatasAndHighLightIndex(getActivity(), stockList, leftItems, rightItems, midItems, fieldIds, leftStockInfos, rightStockInfos, priceTimes);
            //左右两侧的数据适配
            leftAdapter.setData(leftItems, highlightIndex);
            rightAdapter.setData(rightItems, highlightIndex);
            //中间列表数据设置
            zxjAdapter.setStockItems(midItems);
            //设置策略状态
            zxjAdapter.setPolicyStyle(visibleIndex, isPushData);

            // Both maps are rebuilt from scratch on each load, so row colors from an earlier
            // position reply are dropped until `updatePositionData` runs again.
            buyItemMap.clear();
            sellItemMap.clear();

            // Position tinting runs only when the config enables it and a trade login exists. The
            // maps must be filled before the position query, since the reply only colors codes
            // already present.
            if (app.mConfigInfo.isNetPositionTip() && app.isTradeLogin) {
                for (StockInfo si : stockList) {
                    if (si.stockType == 0) {
                        buyItemMap.put(si.zqdm, new StockItemData());
                    } else {
                        sellItemMap.put(si.zqdm, new StockItemData());
                    }
                }
                queryStockPosition();
            }
        } catch (Exception e) {
            L.e(TAG, "loadTdata--->" + e.toString());
        }
    }

    /**
     * 个股持仓查询
     */
    public void queryStockPosition() {
        // Sends position request 218 with the stored account and password; the reply comes back to
        // `dispatchMessage` as arg1 218 with an `MDBF` result.
        L.i(TAG, "[146,218] 个股持仓查询");
        TradePosition position = new TradePosition();
        position.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        position.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (null != app.mTradeqqNet) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendTradePosition218(position);
        }
    }

    /**
     * Each of the four horizontal views gets both sync lists, the left-side offset and a flag that
     * is true for the left views. Called once from `initView` after `scrollOffset` is known.
     */
    public void syncScrollViews() {
        titleHsclLeft.setSyncScrollViews(leftSyncViews, rightSyncViews, scrollOffset, true);
        hsclLeft.setSyncScrollViews(leftSyncViews, rightSyncViews, scrollOffset, true);
        hsclTitleRight.setSyncScrollViews(leftSyncViews, rightSyncViews, scrollOffset, false);
        hsclRight.setSyncScrollViews(leftSyncViews, rightSyncViews, scrollOffset, false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_month) {//选择月份
            // Opens the month picker only when the underlying has expiry dates, preselecting the
            // current month as the year-month plus the days from today to expiry in parentheses.
            if (currentMenu != null && currentMenu.dateList != null && !currentMenu.dateList.isEmpty()) {
                MonthPickerWindow.reset();
                MonthPickerWindow pickerWindow = MonthPickerWindow.getInstance(getContext(), currentMenu, "请选择月份");
                String currentY = DateUtils.convertYearMonth(currentMenu.dateList.get(monthIndex));
                String currentId = String.valueOf(currentMenu.dateList.get(monthIndex));
                pickerWindow.selectItem(currentY + "(" + DateUtils.daysBetween(currentId, DateUtils.getCurDate()) + "天)");
                pickerWindow.setOnSelectStockListener(index -> {
                    // A new expiry changes the strike rows, so the middle list's selection is
                    // cleared first.
                    if (null != zxjAdapter) {//切换到期月份时重置中间列表的选择
                        zxjAdapter.resetSelection();
                    }

                    // Sets both `firstLoad` and `needScrollToHighlight` and shows the progress
                    // bar, so the next page-27 reply repeats the first-load scroll and reveal.
                    monthIndex = index;
                    monthText.setText(DateUtils.convertMonth(currentMenu.dateList.get(monthIndex)));
                    needScrollToHighlight = true;
                    firstLoad = true;
                    progressBar.setVisibility(View.VISIBLE);
                    requestStockList(true, 27);
                    StockPickerWindow.setCanReset(true);
                });
                pickerWindow.setOnDismissListener(() -> setWindowDimmed(false));
                setWindowDimmed(true);
                pickerWindow.showAt(tabRadioGroup);
            }
        } else if (id == R.id.rl_entry) {
            if (null != selectedStock) {
                startStockActivity(false, 2, selectedStock);
            }
        }
    }

    /**
     * Dims the whole activity window to 70% alpha while the picker shows; the picker's dismiss
     * listener restores full alpha.
     */
    private void setWindowDimmed(boolean value) {
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (value)
            params.alpha = 0.7f;
        else
            params.alpha = 1f;
        getActivity().getWindow().setAttributes(params);
    }

    private RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Slides the cursor from the old tab's x to the new one, with `fillAfter` keeping it
            // at the end. For example, 360px tabs going from tab 0 to tab 2 move it from 0 to
            // 720px.
            Animation animation = new TranslateAnimation(pageWidth * tabIndex, pageWidth * checkedId, 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursorView.startAnimation(animation);

            tabIndex = checkedId;
            // Tab 0 shows both sides, tab 1 shows the left columns, and tab 2 shows the right
            // columns.
            switch (tabIndex) {
                case 0:
                    showAllColumns();
                    break;
                case 1:
                    showPanelColumn(false);
                    break;
                case 2:
                    showTitleColumn();
                    break;
            }
        }
    };

    /**
     * Runs on the main thread and ignores `null` events; each non-null event replays the
     * contract-update branch of `dispatchMessage`.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Hq26Event event) {
        MyOptional.ofNullable(event).ifPresent(this::handleHq26Event);
    }

    /**
     * Marks the page paused so later page-27 messages are dropped, then sends the page-28 request
     * that the log line describes as cancelling the page-27 push.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        L.i(TAG, "onPause:取消[145,27]推送");
        if (currentMenu != null) {
            requestStockList(false, 28);
        }
    }

    /**
     * Clears the paused flag and reloads only when the fragment is not hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (!isHidden()) {
            refreshData();
        }
    }

    /**
     * Only a touch-driven scroll records the source list; scrolls caused by `setSelectionFromTop`
     * never change `scrollRefList`.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            scrollRefList = (CustomListView) view;
        }
    }

    /**
     * Copies the dragged list's first visible position and its top pixel offset onto the other two
     * lists, so the left, middle and right rows stay aligned.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view != scrollRefList) {
            return;
        }
        int position = scrollRefList.getFirstVisiblePosition();
        // The top offset falls back to 0 when the list has no child views yet.
        int top = scrollRefList.getChildAt(0) == null ? 0 : scrollRefList.getChildAt(0).getTop();

        if (view == lvLeft) {
            lvMid.setSelectionFromTop(position, top);
            lvRight.setSelectionFromTop(position, top);
        }
        if (view == lvMid) {
            lvLeft.setSelectionFromTop(position, top);
            lvRight.setSelectionFromTop(position, top);
        }
        if (view == lvRight) {
            // On SDK 17 the updates for the left and middle lists are posted to `mainHandler`
            // instead of being applied inside this callback.
            if (Build.VERSION.SDK_INT == 17) {
                final int finalTop = top;
                final int finalPos = position;
                mainHandler.post(() -> {
                    lvLeft.setSelectionFromTop(finalPos, finalTop);
                    lvMid.setSelectionFromTop(finalPos, finalTop);
                });
            } else {
                lvLeft.setSelectionFromTop(position, top);
                lvMid.setSelectionFromTop(position, top);
            }
        }
    }

    /**
     * `what` 100 carries replies and 101 carries pushes, each with the interface id in arg1; 1234
     * is the delayed reveal scheduled after the first list load.
     */
    @Override
    public void dispatchMessage(Message aMessage) {
        L.i(TAG, "what:" + aMessage.what + " arg1:" + aMessage.arg1);
        switch (aMessage.what) {
            case 100:
                // 根据接口不同分别更新列表或刷新页面
                switch (aMessage.arg1) {
                    case 26:
                        // 合约信息更新后，若到期月份列表有变化，则沿用上一次选择的日期
                        try {
                            // Acts only on the menu entry with the same code, and only when its
                            // first expiry date differs from the current one. It then keeps the
                            // chosen date if it still exists. For example, old [A, B, C] with B
                            // chosen and new [B, C, D] gives `monthIndex` 0; if B were missing,
                            // the index falls back to 0.
                            boolean isEquals = false;
                            for (TypeTmenu zxMenu : app.mTMenu.menuList) {
                                if (TextUtils.equals(zxMenu.code, currentMenu.code)) {
                                    if (!TextUtils.equals("" + String.valueOf(currentMenu.dateList.get(0)),
                                            "" + String.valueOf(zxMenu.dateList.get(0)))) {
                                        int lastDate = currentMenu.dateList.get(monthIndex);
                                        for (int i = 0; i < zxMenu.dateList.size(); i++) {
                                            if (zxMenu.dateList.get(i) == lastDate) {
                                                isEquals = true;
                                                monthIndex = i;
                                                break;
                                            }
                                        }
                                        if (!isEquals) {
                                            monthIndex = 0;
                                        }
                                        // Copies the new dates into the current menu's own list,
                                        // then re-requests page 27 so rows match the month now
                                        // selected.
                                        currentMenu.dateList.clear();
                                        currentMenu.dateList.addAll(zxMenu.dateList);
                                        monthText.setText(DateUtils.convertMonth(currentMenu.dateList.get(monthIndex)));
                                        requestStockList(true, 27);
                                        L.i("===T型报价到期日更新");
                                    }
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            L.e(e.getMessage());
                        }
                        break;

                    case 10://合约基本信息
                        if (aMessage.obj instanceof StockInfo) {
                            selectedStock = (StockInfo) aMessage.obj;
                            loadMidData(selectedStock);
                        }
                        break;
                    case 27:// 股票列表
                        // Replies that arrive while paused are dropped, and so are list replies
                        // for any page other than 27.
                        if (paused) {
                            return;
                        }
                        if (aMessage.obj instanceof StockListData) {
                            isPushData = false;
                            StockListData stockListData = (StockListData) aMessage.obj;
                            if (stockListData.pageID != 27) {
                                return;
                            }

                            //获取到最新的行情信息，刷新列表
                            stockList.clear();
                            // `stockList` is replaced wholesale before rebuilding, so the policy
                            // listeners' index arithmetic always refers to the latest reply.
                            stockList.addAll(stockListData.mStockInfos);
                            loadTdata();
                            // On first load the left title strip is scrolled fully right.
                            if (firstLoad) {
                                titleHsclLeft.fullScroll(View.FOCUS_RIGHT);
                            }
                            // The highlight scroll is posted so it runs after the lists have laid
                            // out the new rows.
                            if (needScrollToHighlight) {
                                scrollView.post(() -> scrollToHighlight());
                                needScrollToHighlight = false;
                            }
                            // Besides scrolling, the first load delays the reveal of the content
                            // by 400 ms through message 1234.
                            if (firstLoad) {
                                scrollView.post(() -> scrollToHighlight());
                                firstLoad = false;
                                //延迟显示内容
                                mainHandler.sendEmptyMessageDelayed(1234, 400);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Checked after the inner switch, so position reply 218 is handled for any `what`
                // 100 message whose arg1 is 218.
                if (aMessage.arg1 == 218) {//处理账户持仓信息
                    if (aMessage.obj instanceof MDBF) {
                        updatePositionData((MDBF) aMessage.obj);
                    }
                }
                break;
            case 101:
                // 推送数据
                switch (aMessage.arg1) {
                    case 10://合约基本信息
                        if (aMessage.obj instanceof StockInfo) {
                            selectedStock = (StockInfo) aMessage.obj;
                            loadMidData(selectedStock);
                        }
                        break;
                    case 27:
                        //获取到服务端推送的最新行情信息
                        if (paused) {
                            return;
                        }
                        if (aMessage.obj instanceof StockListData) {
                            // Same refresh as the reply path but without the first-load scroll or
                            // reveal, and `isPushData` is set so the adapter knows the rows came
                            // from a push.
                            isPushData = true;
                            StockListData stockListData = (StockListData) aMessage.obj;
                            if (stockListData.pageID != 27) {
                                return;
                            }

                            //获取到最新的行情信息，刷新列表
                            stockList.clear();
                            stockList.addAll(stockListData.mStockInfos);
                            loadTdata(); //（更新T型报价表格数据）
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Ends the loading state begun in `onClick` or on first show.
            case 1234://隐藏加载进度条，显示内容
                contentLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 显示标的的现价、涨跌和涨跌幅
     */
    private void loadMidData(StockInfo stockInfo) {
        try {
            // Stored first so later `loadTdata` calls format option prices with the underlying's
            // scale.
            priceTimes = stockInfo.priceTimes;
            // The current price is colored against yesterday's close, and the change uses
            // `priceTimes` decimals.
            StockItemData nowItem =
                    STD.getStockItemByPrice(context, stockInfo.now, stockInfo.yesterday, stockInfo.priceTimes, stockInfo.priceTimes);
            nowPriceText.setText(nowItem.stockItem);
            nowPriceText.setTextColor(nowItem.colorId);
            StockItemData zdItem =
                    STD.getStockItemByPrice_QQ(stockInfo.zd, stockInfo.priceTimes, stockInfo.priceTimes, true);
            zdText.setText(zdItem.stockItem);
            zdText.setTextColor(zdItem.colorId);
            StockItemData fdItem =
                    STD.getStockItemByPrice_QQ(stockInfo.zf, 2, 2, true);
            // The change percent is always formatted with 2 decimals and gets a "%" suffix.
            fdText.setText(fdItem.stockItem + "%");
            fdText.setTextColor(fdItem.colorId);
        } catch (Exception e) {
            L.e(TAG, "loadMidData--->" + e.toString());
        }
    }

    /**
     * Builds per-contract quantities from the 218 reply and tints matching rows: gray when the two
     * totals are equal, rise color when the type-0 quantity is larger, fall color when it is
     * smaller. For example, type-0 quantity 5 against a summed 3 gives 2 and the rise color.
     */
    public void updatePositionData(MDBF aF) {
        buyItems.clear();
        sellItems.clear();
        int count = aF.getRecordCount();
        PositionInfo info;
        HashMap<String, PositionInfo> positionInfoMap = new HashMap<String, PositionInfo>(16);
        HashMap<String, PositionInfo> typeTpsjqcInfoMap = new HashMap<String, PositionInfo>(16);
        HashMap<String, PositionInfo> typeTsjccInfoMap = new HashMap<String, PositionInfo>(16);
        List<PositionInfo> values = new ArrayList<PositionInfo>();
        for (int i = 0; i < count; i++) {
            aF.seek(i);
            info = new PositionInfo();
            info.hyName = aF.getString(22);//合约名称
            info.hydm = aF.getString(20);//合约代码
            info.type = aF.getInt(26);
            info.bdFlag = aF.getInt(28);
            info.sjcc = aF.getString(34);//实际持仓

            // Records with no quantity are skipped; zero quantities are kept only when the setting
            // to show closed positions is on.
            if (TextUtils.isEmpty(info.sjcc)) {
                continue;
            }
            if (TextUtils.equals(info.sjcc, "0")) {
                if (!SPUtils.getInstance(context).isShowPingCangData()) {
                    continue;
                }
            }

            // For type 0, the last record per contract code wins.
            if (info.type == 0) {
                typeTpsjqcInfoMap.put(info.hydm, info);
            }

            // Records with `bdFlag` 1, or with type 1 and `bdFlag` 0, are summed per contract code
            // as doubles. For example, "3" plus "2" is stored as "5.0".
            if (info.bdFlag == 1) {
                PositionInfo positionInfo = typeTsjccInfoMap.get(info.hydm);
                if (null != positionInfo) {
                    positionInfo.sjcc = String.valueOf(Double.parseDouble(positionInfo.sjcc) + Double.parseDouble(info.sjcc));
                    typeTsjccInfoMap.put(info.hydm, positionInfo);
                } else {
                    typeTsjccInfoMap.put(info.hydm, info);
                }
            } else if (info.type == 1 && info.bdFlag == 0) {
                // The first record for a code becomes the accumulator, and later matches add into
                // its `sjcc` string.
                PositionInfo positionInfo = typeTsjccInfoMap.get(info.hydm);
                if (null != positionInfo) {
                    positionInfo.sjcc = String.valueOf(Double.parseDouble(positionInfo.sjcc) + Double.parseDouble(info.sjcc));
                    typeTsjccInfoMap.put(info.hydm, positionInfo);
                } else {
                    typeTsjccInfoMap.put(info.hydm, info);
                }
            }

            //存入持仓信息集合
            positionInfoMap.put(info.hydm, info);
        }

        // One entry per contract code; a later record with the same code replaced the earlier one
        // in `positionInfoMap`.
        for (Map.Entry<String, PositionInfo> entry : positionInfoMap.entrySet()) {
            values.add(entry.getValue());
        }

        for (PositionInfo item : values) {
            PositionInfo sjccItem = typeTsjccInfoMap.get(item.hydm);
            PositionInfo tpsjqcItem = typeTpsjqcInfoMap.get(item.hydm);
            int sjccItemValue = 0;
            if (null != sjccItem) {
                sjccItemValue = ValueOfUtils.intValueof(sjccItem.sjcc);
            }
            int tpsjqcItemValue = 0;
            if (null != tpsjqcItem) {
                tpsjqcItemValue = ValueOfUtils.intValueof(tpsjqcItem.sjcc);
            }
            // Contracts that fed neither total are left uncolored.
            if (sjccItem == null && tpsjqcItem == null) {
                continue;
            }
            int bgColor = -1;
            if (sjccItemValue - tpsjqcItemValue == 0) {
                bgColor = getResources().getColor(R.color.gray_2);
            } else {
                int value = tpsjqcItemValue - sjccItemValue;
                if (value > 0) {
                    bgColor = getResources().getColor(R.color.bg_rise_red);
                } else if (value < 0) {
                    bgColor = getResources().getColor(R.color.bg_fall_green);
                }
            }
            // The side is chosen by the contract name: "沽" updates `sellItemMap`, otherwise "购"
            // updates `buyItemMap`. Codes not in the current list are ignored.
            if (item.hyName.contains("沽")) {
                StockItemData stockItemData = sellItemMap.get(item.hydm);
                if (null != stockItemData) {
                    stockItemData.bgColorId = bgColor;
                }
            } else if (item.hyName.contains("购")) {
                StockItemData stockItemData = buyItemMap.get(item.hydm);
                if (null != stockItemData) {
                    stockItemData.bgColorId = bgColor;
                }
            }
        }

        // The lists keep the map insertion order, which follows `stockList` as loaded in
        // `loadTdata`.
        for (Map.Entry<String, StockItemData> entry : buyItemMap.entrySet()) {
            buyItems.add(entry.getValue());
        }

        for (Map.Entry<String, StockItemData> entry : sellItemMap.entrySet()) {
            sellItems.add(entry.getValue());
        }

        // Colors are handed to the middle adapter only for sides whose content view is visible; a
        // hidden side gets `null`.
        if (hsclLeft.getVisibility() == View.VISIBLE) {
            zxjAdapter.setLowerBgItems(buyItems);
        } else {
            zxjAdapter.setLowerBgItems(null);
        }

        if (hsclRight.getVisibility() == View.VISIBLE) {
            zxjAdapter.setUpperBgItems(sellItems);
        } else {
            zxjAdapter.setUpperBgItems((List<StockItemData>) null);
        }
    }

    /**
     * Inflated layout that supplies every view id bound in `initData`.
     */
    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_txbj;
    }

    /**
     * Receives single-contract picks from policy modes 0 to 5; `null` means picks are not
     * reported.
     */
    public void setLegPolicyDataListener(OnLegPolicyDataListener legPolicyListener) {
        this.legPolicyListener = legPolicyListener;
    }

    /**
     * Receives upper and leg contract pairs from policy modes 6 to 13.
     */
    public void setPolicyDataListener(OnPolicyDataListener policyListener) {
        this.policyListener = policyListener;
    }

    /**
     * 收到code为4且不带数据的事件时刷新页面
     */
    @Override
    public void onMultiEvent(MultiEvent event) {
        super.onMultiEvent(event);
        // Only a code-4 event without data reloads the page, by running `onResume` again.
        if (event.getCode() == 4 && event.getData() == null) {
            onResume();
        }
    }

    /**
     * Builds a reply-style message with arg1 26 and calls `dispatchMessage` directly, so the event
     * triggers the expiry-date reconciliation on the current thread.
     */
    public void handleHq26Event(Hq26Event hq26Event) {
        Message msg = new Message();
        msg.arg1 = 26;
        msg.arg2 = 145;
        msg.what = 100;
        dispatchMessage(msg);
    }

    /**
     * 认购期权
     */
    private AdapterView.OnItemClickListener leftItemClickListener = (parent, view, position, id) -> {
        // The row position indexes `leftStockInfos`; an out-of-range position throws and is only
        // logged.
        try {
            if (parent.getAdapter() instanceof TAdapterNew) {
                startStockActivity(true, 2, leftStockInfos.get(position));
            }
        } catch (Exception e) {
            L.d(TAG, "onItemClick: 索引越界异常" + e.getLocalizedMessage());
        }
    };
    /**
     * 认沽期权
     */
    private AdapterView.OnItemClickListener rightItemClickListener = (parent, view, position, id) -> {
        // Same as the left tap but reads `rightStockInfos`.
        try {
            if (parent.getAdapter() instanceof TAdapterNew) {
                startStockActivity(true, 2, rightStockInfos.get(position));
            }
        } catch (Exception e) {
            L.d(TAG, "onItemClick: 索引越界异常" + e.getLocalizedMessage());
        }
    };
    /**
     * 认购期权-长按
     */
    private AdapterView.OnItemLongClickListener leftItemLongClickListener = (parent, view, position, id) -> {
        // A long press goes to the order target (4) with the login check, and returning true
        // consumes it so no tap follows.
        try {
            if (parent.getAdapter() instanceof TAdapterNew) {
                startStockActivity(true, 4, leftStockInfos.get(position));
            }
        } catch (Exception e) {
            L.d(TAG, "onItemClick: 索引越界异常" + e.getLocalizedMessage());
        }
        return true;
    };
    /**
     * 认沽期权-长按
     */
    private AdapterView.OnItemLongClickListener rightItemLongClickListener = (parent, view, position, id) -> {
        // The right-side counterpart of the left long press, reading `rightStockInfos`.
        try {
            if (parent.getAdapter() instanceof TAdapterNew) {
                startStockActivity(true, 4, rightStockInfos.get(position));
            }
        } catch (Exception e) {
            L.d(TAG, "onItemClick: 索引越界异常" + e.getLocalizedMessage());
        }
        return true;
    };

    /**
     * 请求T型报价列表
     */
    private void requestStockList(boolean refresh, int pageId) {
        // Requires a non-null `currentMenu`. It clears the shared `app.mStockInfos` before every
        // request, including the page-28 cancel sent from `onPause`.
        app.mStockInfos.clear();
        TypeTmenu typeTmenu = new TypeTmenu();
        typeTmenu.market = currentMenu.market;
        typeTmenu.code = currentMenu.code;
        // Without expiry dates, the request carries the `TypeTmenu` default date.
        if (!currentMenu.dateList.isEmpty()) {
            typeTmenu.date = currentMenu.dateList.get(monthIndex);
        }
        // Asks for all rows from position 0, with -1 as the count; the field list decides which
        // columns come back.
        typeTmenu.startPos = 0;
        typeTmenu.num = -1;
        if (mainHandler != null) {
            if (null != app) {
                if (null != app.mHqNet) {
                    app.mHqNet.setHandler(mainHandler);
                    HqNetProcess.requestTypeMenuPage(app.mHqNet, typeTmenu, fieldIds, pageId, refresh);
                }
            }
        }
    }

    /**
     * 页面跳转公共方法
     *
     * @param isCheckLogin 是否检查登录状态
     * @param toWhere      到某处 2-行情 4-交易
     * @param stockInfo    数据实体类
     */
    private void startStockActivity(boolean isCheckLogin, int toWhere, StockInfo stockInfo) {
        // A `null` contract or an empty code shows a message dialog instead of navigating.
        if (null == stockInfo || StringUtils.isEmpty(stockInfo.zqdm)) {
            showMessageDialog("无合约信息");
            return;
        }
        // With the login check, the saved info also records "C" for `stockType` 0 and "P"
        // otherwise. Both paths save the info as JSON under "hyinfo" before starting the activity.
        if (isCheckLogin) {
            ZxStockInfo info = new ZxStockInfo();
            info.name = stockInfo.zqmc_qq;
            info.market = stockInfo.market;
            info.zqdm = stockInfo.zqdm;
            info.hytype = stockInfo.stockType == 0 ? "C" : "P";
            info.priceTimes = stockInfo.priceTimes;
            info.zqlb = stockInfo.zqlb;
            SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(info));
            Intent intent;
            // In the new quote mode, target 4 goes to the order screen or, without a trade login,
            // to the options login route with request code 1 and no further navigation. Any other
            // target opens the trend chart.
            if (QlMobileApp.getInstance().mConfigInfo.isNewHq()) {
                if (toWhere != 4) {
                    intent = new Intent(context, QLTrendKlineActivity.class);
                } else {
                    if (QlMobileApp.getInstance().isTradeLogin) {
                        intent = HqUtil.getIntent(new Intent(context, OrderActivity.class));
                    } else {
                        Postcard mPostcard = ARouter.getInstance().build("/options/activity/LoginForQQActivity");
                        mPostcard.withInt("from_which_page", 13);
                        mPostcard.navigation(getActivity(), 1);
                        return;
                    }
                }
            } else {
                // The old mode always opens `SubMainActivity` and passes the target through
                // `sub_index`.
                intent = new Intent(context, SubMainActivity.class);
                intent.putExtra("sub_index", toWhere);
            }
            startActivity(intent);
        } else {
            // The no-check path (header tap and long press) opens the order screen even without a
            // trade login and leaves `hytype` unset.
            ZxStockInfo info = new ZxStockInfo();
            info.name = stockInfo.zqmc_qq;
            info.market = stockInfo.market;
            info.zqdm = stockInfo.zqdm;
            info.priceTimes = stockInfo.priceTimes;
            info.zqlb = stockInfo.zqlb;
            SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(info));
            Intent intent;
            if (QlMobileApp.getInstance().mConfigInfo.isNewHq()) {
                if (toWhere != 4) {
                    intent = new Intent(context, QLTrendKlineActivity.class);
                } else {
                    intent = HqUtil.getIntent(new Intent(context, OrderActivity.class));
                }
            } else {
                intent = new Intent(getActivity(), SubMainActivity.class);
                intent.putExtra("sub_index", toWhere);
            }
            startActivity(intent);
        }
    }

    /**
     * 单腿策略：按策略类型取对应的认购/认沽合约
     */
    private TZxjAdapter.OnLegPolicySelectListener legPolicySelectListener = (index) -> {
        // Maps the middle row `index` to an entry of `stockList`: mode 0, 3 or 4 reads `index * 2
        // + 1`, and mode 1, 2 or 5 reads `index * 2`. For example, row 3 gives entry 7 or 6. Other
        // modes pass nothing.
        L.i(TAG, "策略index=" + index);
        StockInfo info = null;
        switch (visibleIndex) {
            case 0:
                info = stockList.get(index * 2 + 1);
                break;
            case 1:
            case 2:
            case 5:
                info = stockList.get(index * 2);
                break;
            case 3:
            case 4:
                info = stockList.get(index * 2 + 1);
                break;
        }
        if (null != legPolicyListener && null != info) {
            legPolicyListener.onLegPolicyData(info);
        }
    };
    /**
     * Reads two entries of `stockList`, one from `type` and one from `pos`, using `× 2` or `× 2 +
     * 1` depending on the mode. For example, mode 9 with type 1 and pos 4 reads entries 3 and 9.
     * Index errors are logged, and a mode outside 6 to 13 reports two `null` values.
     */
    private TZxjAdapter.OnPolicySelectListener policySelectListener = (type, pos) -> {
        try {
            StockInfo legInfo = null, upperInfo = null;
            switch (visibleIndex) {
                case 9:
                case 10:
                    upperInfo = stockList.get(type * 2 + 1);
                    legInfo = stockList.get(pos * 2 + 1);
                    break;
                case 8:
                case 11:
                    upperInfo = stockList.get(type * 2);
                    legInfo = stockList.get(pos * 2);
                    break;
                case 6:
                case 12:
                    upperInfo = stockList.get(type * 2);
                    legInfo = stockList.get(pos * 2 + 1);
                    break;
                case 7:
                case 13:
                    upperInfo = stockList.get(type * 2);
                    legInfo = stockList.get(pos * 2 + 1);
                    break;
            }

            if (null != policyListener) {
                policyListener.onPolicyData(upperInfo, legInfo);
            }
        } catch (Exception e) {
            L.e(TAG, e.toString());
        }
    };
}
