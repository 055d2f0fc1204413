/*
 * Shows a three-tab notice screen: tab 0 shows notices in a WebView, and tabs 1 and 2 fill a
 * two-layout list with reminder items from the SQLite helper. Checking a tab moves a cursor under
 * the tab bar and, 300 ms later, calls loadTabData, which empties the shared lists and the adapter
 * before loading. Tab 0 either loads a fixed web page or follows a message-server chain (replies
 * 112, 110 and 111 lead from registration to file requests), and a 116 reply is joined into HTML
 * for the WebView. Tab 1 sends position, account and combo-deposit queries; their replies come
 * through onReceiveMessage and trigger further per-contract and quote requests. The results are
 * written to the database and refresh the list through onTradeListLoaded, but only while
 * currentTab is 1.
 */
package com.sellalia.main.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.R;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.MultiItemTypeSupport;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.GroupDepositBean;
import com.sellalia.common.bean.GroupPositionInfo;
import com.sellalia.common.bean.QuerQqinforBean;
import com.sellalia.common.bean.ImprotantFileInfo;
import com.sellalia.common.bean.ItemInfo;
import com.sellalia.common.bean.OptionInfo;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.constant.SqliteOperation;
import com.sellalia.common.net.GlobalNetProcess;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.netty.common.ThreadPoolManager;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.TextSizeUtils;
import com.sellalia.utils.WebviewUrlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 重要通告
 */
public final class ImportantNoticeActivity extends BaseActivity {

    private static final String logTag = ImportantNoticeActivity.class.getSimpleName();

    private RadioGroup noticeTabGroup;
    private ImageView cursorView;
    private ProgressBar loadingBar;
    private WebView noticeWebView;
    private ListView noticeListView;
    private TextView resultView;
    /**
     * Read from the login section in requestMessageService and reused by requestFile, so the file
     * request carries the right value only after that method has run.
     */
    private int qsdm;
    private String noticeText;
    private SqliteOperation dbOperation;

    private QuickAdapter<ItemInfo> noticeAdapter;

    /**
     * Horizontal shift in pixels that centres the cursor image inside the first tab; set by
     * setupCursor.
     */
    private int cursorOffset = 0;

    /**
     * Cursor image width in dp, converted to pixels when cursorOffset is computed.
     */
    private int cursorWidthDp = 60;

    /**
     * Index of the tab last scheduled for loading; -1 until the first selection, which makes the
     * first cursor animation start one tab width left of tab 0.
     */
    private int selectedTab = -1;

    /**
     * Set to 1 only while the my-options tab is loading; every other tab leaves it at -1, and
     * onTradeListLoaded ignores trade replies unless it is 1.
     */
    private int currentTab;

    /**
     * Pixel width of one tab: screen width divided by the tab count, using integer division.
     */
    private int tabWidth = 0;

    /**
     * Each title's index doubles as its RadioButton id and as the tab number handled by
     * loadTabData.
     */
    private final String[] tabTitles = new String[]{"重要通告", "我的期权", " 全部 "};

    /**
     * Positions parsed from a 218 reply; cleared on every tab load and every reply, then saved to
     * the database.
     */
    private final List<PositionInfo> positionList = new ArrayList<>();

    /**
     * Contract details collected from 252 replies, one per queried position, and saved together
     * with positionList once all have arrived.
     */
    private final List<OptionInfo> optionList = new ArrayList<>();

    /**
     * Count of 252 replies still expected. handlePositionList sets it to the position count, each
     * reply lowers it by one, and the lists are stored only when it reaches exactly 0. Starting at
     * -1 means a stray reply takes it to -2, never to 0.
     */
    private int pendingCount = -1;

    /**
     * Combination positions from the combo reply, later given expiry dates from the quote reply
     * with page id 49.
     */
    private final List<GroupPositionInfo> groupPositionList = new ArrayList<>();

    /**
     * Boolean extra from the launching Intent, passed to the HqUtil check made on both exit paths.
     */
    private boolean fromTradePage = false;

    /**
     * Joined text of the shown 116 reply. A non-empty value means a reply was already displayed,
     * so later 116 replies are ignored until tab 0 is loaded again.
     */
    private String resultHtml = "";

    @Override
    protected void initParams() {
        // Any exception while reading the Intent is logged, and fromTradePage stays false.
        try {
            Intent intent = getIntent();
            if (intent != null) {
                fromTradePage = intent.getBooleanExtra("isFromHuaRongTradePage", false);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    @Override
    protected void setContentLayout(Bundle bundle) {
        setContentView(R.layout.ql_activity_notice);
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same call as the back-key path in onKeyDown, so both ways out run the same
                // check.
                HqUtil.judgeIsNeedCloseHq_HuaRong(fromTradePage);
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("通告");

        noticeTabGroup = findViewById(R.id.rl_notice_tab);
        cursorView = findViewById(R.id.iv_notice_cursor);
        noticeListView = findViewById(R.id.lv_notice_grid);
        noticeListView.setDividerHeight(0);
        loadingBar =  findViewById(R.id.pb_notice_bar);
        noticeWebView = findViewById(R.id.webview);
        resultView = (TextView) findViewById(R.id.tv_result);
        dbOperation = SqliteOperation.getInstance(this);

        // Order matters: initTabs checks tab 0, whose load is posted 300 ms later. It therefore
        // runs after initNoticeList has created the noticeAdapter that loadTabData clears.
        initTabs();
        setupCursor();
        loadLocalData();
        initNoticeList();
    }

    @Override
    protected void initData() {

    }

    /**
     * 初始化光标位置
     */
    private void setupCursor() {
        // Example: a 1080 px screen with 3 tabs gives 360 px per tab. If 60 dp is 180 px at
        // density 3, the offset is (360 - 180) / 2 = 90 px.
        tabWidth = screenWidth / tabTitles.length;
        cursorOffset = (int) ((tabWidth - DensityUtils.dp2px(context, cursorWidthDp)) / 2f);
        Matrix matrix = new Matrix();
        // The matrix sets only the starting offset; moves between tabs are done by the
        // TranslateAnimation in the listener.
        matrix.postTranslate(cursorOffset, 0);
        cursorView.setImageMatrix(matrix);
    }

    /**
     * 初始化通告列表
     */
    private void initNoticeList() {
        // Two row types, title rows and content rows, chosen by ItemInfo.isTitle.
        MultiItemTypeSupport multiItemTypeSupport = new MultiItemTypeSupport<ItemInfo>() {

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position, ItemInfo itemInfo) {
                if (itemInfo.isTitle) {
                    return 1;
                } else {
                    return 2;
                }
            }

            @Override
            public int getItemLayoutId(int position, ItemInfo itemInfo) {
                if (itemInfo.isTitle) {
                    return R.layout.ql_item_notice_title;
                } else {
                    return R.layout.ql_item_opquery_content;
                }
            }
        };
        noticeAdapter = new QuickAdapter<ItemInfo>(this, multiItemTypeSupport) {

            @Override
            protected void convert(BaseAdapterHelper helper, ItemInfo item) {
                // The helper's layout id tells which row type is being bound; both types show only
                // item.label, each in its own view.
                int layoutId = helper.layoutId;
                if (layoutId == R.layout.ql_item_notice_title) {
                    helper.setText(R.id.tv_notice_title, item.label);
                } else if (layoutId == R.layout.ql_item_opquery_content) {
                    helper.setText(R.id.tv_label, item.label);
                }
            }
        };
        noticeListView.setAdapter(noticeAdapter);
    }

    private void loadLocalData() {
        dbOperation.release();
    }

    private void initTabs() {
        // One colour state list is shared by all tabs, so the checked and unchecked text colours
        // come from the skin selector.
        ColorStateList tabTextColor = SkinManager.getInstance().getColorStateList(R.color.text_main_red_selector);
        int count = tabTitles.length;
        for (int i = 0; i < count; i++) {
            RadioButton radioButton = new RadioButton(context);
            // Ids 0 to n-1 equal the tab index, which the listener uses directly as the tab number
            // and as the cursor position multiplier.
            radioButton.setId(i);
            radioButton.setBackground(null);
            // A transparent drawable hides the radio circle, so each button looks like a plain
            // text tab.
            radioButton.setButtonDrawable(ResourcesCompat.getDrawable(getResources(), android.R.color.transparent, null));
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setText(tabTitles[i]);
            radioButton.setTextColor(tabTextColor);
            TextSizeUtils.setTextSize(radioButton, this, R.dimen.dimen_18);
            // Each tab gets an equal integer share of the screen width, the same width the cursor
            // moves by.
            noticeTabGroup.addView(radioButton, screenWidth / count, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // The listener is attached before checkTab(0), so checking the first tab runs the full
        // load path.
        noticeTabGroup.setOnCheckedChangeListener(new checkedChangeListener());
        checkTab(0);
    }

    private void initWebView() {

        WebSettings webSettings = noticeWebView.getSettings();
        // 设置JavaScript是否可用
        webSettings.setJavaScriptEnabled(true);
        // 设置dom storage是否可用
        webSettings.setDomStorageEnabled(true);
        // 设置AppCache最大容量
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        // 设置在WebView内部是否允许访问文件
        webSettings.setAllowFileAccess(false);

        // 设置数据库是否可用
        webSettings.setDatabaseEnabled(true);
        // 设置JavaScript是否支持自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);


        webSettings.setDefaultTextEncodingName("utf-8");

        // 把图片宽度适应屏幕宽度
        webSettings.setUseWideViewPort(true);
        // 将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);

        // 支持缩放
        webSettings.setSupportZoom(true);
        // 支持内置缩放控件
        webSettings.setBuiltInZoomControls(true);
        // 隐藏缩放控件
        webSettings.setDisplayZoomControls(false);


        noticeWebView.loadUrl("http://www.broker.example/main/xywzl/ggqqzl/qqgg/index.html");

        // Only shouldOverrideUrlLoading changes behaviour. It loads each link in this view and
        // returns true, so the page history feeds the back handling in onKeyDown; the other
        // overrides just call super.
        noticeWebView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(webView, request, error);
            }

            // 在当前WebView内打开链接
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String request) {
                view.loadUrl(request);
                return true;
            }
        });
        // 移除可能存在风险的js接口
        WebviewUrlUtils.removeJavascriptInterface(noticeWebView);
        WebviewUrlUtils.setMixedContentMode(noticeWebView);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 985 reruns the three trade queries to refresh tab 1; other result codes are
        // ignored.
        if (resultCode == 985) {
            queryStockHolding();
            queryAccountInfo();
            queryGroupDeposit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's history while the view is visible, and falls
        // through only when there is no history left.
        if (keyCode == KeyEvent.KEYCODE_BACK && noticeWebView != null && noticeWebView.getVisibility() == View.VISIBLE && noticeWebView.canGoBack()) {
            noticeWebView.goBack();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The exit check runs before the default back handling.
            HqUtil.judgeIsNeedCloseHq_HuaRong(fromTradePage);
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 请求通告文件
     */
    private void requestMessageService() {
        // The 110 reply is routed to mainHandler and reaches onReceiveMessage here.
        app.mMessageNet.setHandler(mainHandler);
        // Defaults to 0 when the key is missing; the value stays in qsdm for requestFile.
        qsdm = app.getMIniFile().ReadInt("login", "qsdm", 0);
        // 通告文件
        GlobalNetProcess.sendCode(app.mMessageNet, qsdm);
        L.i(logTag, "正在发送145,110 qsdm: " + qsdm);
    }

    /**
     * 连接资讯服务器
     */
    private void connectMessageServers() {
        try {
            List<String> addr = app.spUtils.getArray("addr_message");
            // Shows the progress bar over the WebView while the server chain runs; the list stays
            // hidden.
            setLoadingVisibility(View.VISIBLE, View.VISIBLE, View.GONE);

            // When a quote connection exists, it also gets an empty request, with its replies
            // routed here.
            if (app.mHqNet != null) {
                app.mHqNet.setHandler(mainHandler);
                GlobalNetProcess.sendEmptyRequest(app.mHqNet);
            }

            // Without stored addresses no message request is sent, and the progress bar set by the
            // tab listener stays up.
            if (addr != null && !addr.isEmpty()) {
                app.mMessageNet.setHandler(mainHandler);

                app.initMessageNet(addr);

                // The 500 ms pause runs on a pool thread, so the UI thread is not blocked before
                // the empty request is sent.
                ThreadPoolManager.getInstance().execute(() -> {
                    SystemClock.sleep(500);
                    GlobalNetProcess.sendEmptyRequest(app.mMessageNet);
                });
            }
        } catch (Exception e) {
            L.e(e.getMessage());
            // On failure the tip text replaces the progress bar.
            updateLoadingState(false, true);
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView's children are removed before the view is destroyed, and only if the view
        // was found.
        if (noticeWebView != null) {
            noticeWebView.removeAllViews();
            noticeWebView.destroy();
        }
    }

    /**
     * Chooses the tab 0 source from the QSID: 35 loads the web page, and any other value uses the
     * message-server chain.
     */
    private void loadByQsid() {
        if (app.getQSIDFromMIniFile() == 35) {// 该券商使用网页通告
            setLoadingVisibility(View.GONE, View.VISIBLE, View.GONE);
            // Hides both the progress bar and the tip before the page starts loading.
            updateLoadingState(false, false);
            initWebView();
        } else {
            connectMessageServers();
        }
    }

    /**
     * 查询组合保证金
     */
    private void queryGroupDeposit() {
        // onReceiveMessage passes the reply for arg1 114 to handleComboPositions only when arg2 is
        // 16.
        GroupDepositBean groupDepositBean = new GroupDepositBean();
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        groupDepositBean.zjzh = basicInfo.ZJZH;
        groupDepositBean.passWord = basicInfo.PassWord;
        groupDepositBean.comboCode = "";
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendGroupDeposit114(groupDepositBean);
        }
    }

    /**
     * 查询交易信息
     */
    private void queryTrade(int market, String hydm, String gdzh) {
        // Sent once per position from handlePositionList; each reply comes back as arg1 252 and
        // lowers pendingCount.
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            QuerQqinforBean bean = new QuerQqinforBean();
            bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
            bean.market = market;
            bean.hydm = hydm;
            bean.gdzh = gdzh;
            app.mTradeqqNet.queryQqInfo(bean);
        }
    }

    @Override
    public void onReceiveMessage(Message msg) {
        L.i(logTag, "what:" + msg.what + " arg1:" + msg.arg1);
        // what 100 carries replies keyed by arg1; what 102 with the same arg1 values only switches
        // to the tip text.
        switch (msg.what) {
            case 100:
                switch (msg.arg1) {
                    // Position list reply; it starts the per-contract queries.
                    case 218:
                        if (msg.obj instanceof MDBF) {
                            handlePositionList((MDBF) msg.obj);
                        }
                        break;
                    // Registration reply from the message server.
                    case 112:
                        if (msg.obj instanceof MDBF) {
                            L.e(logTag, "145,112");
                            handleRegisterResult((MDBF) msg.obj);
                        }
                        break;
                    case 110:
                        // 通告文件
                        if (msg.obj instanceof MDBF) {
                            L.e(logTag, "145,110");
                            handleFileList((MDBF) msg.obj);
                        }
                        break;
                    case 111:
                        // 服务器缓存的文本通告
                        if (msg.obj instanceof MDBF) {
                            L.e(logTag, "145,111");
                            loadMessageCache((MDBF) msg.obj);
                        }
                        break;
                    case 226:
                        if (msg.obj instanceof MDBF) {
                            MDBF mdbf = (MDBF) msg.obj;
                            // Each record becomes one OrderQueryInfo from fields 20, 23 and 53. An
                            // empty reply stores an empty list and still refreshes tab 1.
                            int count = mdbf.getRecordCount();
                            List<OrderQueryInfo> infos = new ArrayList<>();
                            for (int i = 0; i < count; i++) {
                                mdbf.seek(i);
                                OrderQueryInfo orderQueryInfo = new OrderQueryInfo();
                                orderQueryInfo.hydm = mdbf.getString(20);
                                orderQueryInfo.hyType = mdbf.getString(23);
                                orderQueryInfo.cjDate = mdbf.getString(53);
                                infos.add(orderQueryInfo);
                            }
                            dbOperation.setOrderQueryList(infos);
                            onTradeListLoaded(100,
                                    dbOperation.getMyReminderItems(app.isTradeLogin));
                        }
                        break;
                    case 252:
                        if (msg.obj instanceof MDBF) {
                            // The reply is counted before parsing, so the last expected reply
                            // triggers the save below.
                            pendingCount--;
                            MDBF mdbf = (MDBF) msg.obj;
                            OptionInfo optionInfo = new OptionInfo();
                            optionInfo.hydm = mdbf.getString(20);
                            optionInfo.zqdm = mdbf.getString(28);
                            optionInfo.zqmc = mdbf.getString(29);
                            optionInfo.dqDate = mdbf.getString(40);
                            // An empty strike field becomes 0; any other text is parsed as a
                            // double, and a non-numeric value throws NumberFormatException out of
                            // this handler.
                            if (TextUtils.isEmpty(mdbf.getString(27))) {
                                optionInfo.xqj = 0;
                            } else {
                                optionInfo.xqj = Double.parseDouble(mdbf.getString(27));
                            }
                            optionInfo.market = mdbf.getInt(7);
                            // "C" maps to type 0; every other value, including empty, maps to 1.
                            optionInfo.type = "C".equals(mdbf.getString(23)) ? 0 : 1;
                            optionList.add(optionInfo);
                            L.i(optionInfo.toString());
                            // Example: with 3 positions pendingCount starts at 3, and the third
                            // 252 reply brings it to 0, so both lists are stored and the list
                            // refreshes once.
                            if (pendingCount == 0) {
                                dbOperation.setOptionList(optionList);
                                dbOperation.setPositionList(positionList);
                                onTradeListLoaded(100,
                                        dbOperation.getMyReminderItems(app.isTradeLogin));
                            }
                        }
                        break;
                    case 116:
                        if (msg.obj instanceof MDBF) {
                            // Only the first non-empty 116 reply per tab-0 load is shown;
                            // loadTabData(0) resets resultHtml.
                            if (!TextUtils.isEmpty(resultHtml)) return;
                            MDBF mdbf = (MDBF) msg.obj;
                            int count = mdbf.getRecordCount();
                            StringBuilder resultBuilder = new StringBuilder();
                            // Field 22 of every record is joined in order into one text.
                            for (int i = 0; i < count; i++) {
                                mdbf.seek(i);
                                resultBuilder.append(mdbf.getString(22));
                            }
                            resultHtml = resultBuilder.toString();
                            if (!TextUtils.isEmpty(resultHtml)) {
                                // Text without an <html> tag keeps its line breaks by turning each
                                // newline into <br>, so "A\nB" becomes "A<br>B". Text that already
                                // contains <html> is loaded as it is.
                                if (!resultHtml.contains("<html>")) {
                                    if (resultHtml.contains("\n")) {
                                        resultHtml = resultHtml.replaceAll("\n", "<br>");
                                    }
                                }
                                // The text is loaded as an HTML string with no base URL, not
                                // fetched from an address.
                                noticeWebView.loadDataWithBaseURL(null, resultHtml, "text/html",
                                        "utf-8", null);
                                WebSettings webSettings = noticeWebView.getSettings();
                                // JavaScript is turned off after this server text is loaded,
                                // unlike the web-page path in initWebView, which turns it on.
                                webSettings.setJavaScriptEnabled(false);
                                resultBuilder.setLength(0);
                                updateLoadingState(false, false);
                            } else {
                                // If the joined text is empty, the tip is shown instead.
                                updateLoadingState(false, true);
                            }
                        }
                        break;
                    case 114:
                        // Only arg2 16 with an MDBFNew payload is treated as the combo position
                        // reply.
                        if (msg.arg2 == 16
                                && msg.obj instanceof MDBFNew) {
                            handleComboPositions((MDBFNew) msg.obj);
                        }
                        break;
                    case 36:
                        // Quote reply. arg2 145 and page id 49 on its first entry match the
                        // request from requestQuotes, so other quote pages are ignored.
                        if (msg.arg2 == 145) {
                            List<StockInfo> stockInfos = (List<StockInfo>) msg.obj;
                            if (stockInfos != null && stockInfos.size() != 0
                                    && stockInfos.get(0) != null) {
                                if (stockInfos.get(0).pageId == 49) {
                                    // Each combination takes the expiry date of a quote whose code
                                    // equals its first leg, or otherwise its second leg; when
                                    // several quotes match, the last one in the list wins.
                                    for (GroupPositionInfo groupPositionInfo : groupPositionList) {
                                        for (StockInfo stock : stockInfos) {
                                            if (groupPositionInfo != null
                                                    && stock != null
                                                    && !StringUtils.isEmpty(stock.zqdm)) {
                                                if (!StringUtils.isEmpty(groupPositionInfo.LegCode1) &&
                                                        TextUtils.equals(stock.zqdm, groupPositionInfo.LegCode1)) {
                                                    groupPositionInfo.dqDate = stock.dqDate;
                                                } else if (!StringUtils.isEmpty(groupPositionInfo.LegCode2) &&
                                                        TextUtils.equals(stock.zqdm, groupPositionInfo.LegCode2)) {
                                                    groupPositionInfo.dqDate = stock.dqDate;
                                                }

                                            }
                                        }
                                    }
                                    // Stored and shown even when no code matched; those dqDate
                                    // values keep whatever the combination already held.
                                    dbOperation.setGroupPositionList(groupPositionList);
                                    onTradeListLoaded(100,
                                            dbOperation.getMyReminderItems(app.isTradeLogin));
                                }
                            }
                        }
                        break;
                }
                break;
            case 102:
                // Trade failures end tab 1 loading with the tip; a 116 failure does the same for
                // tab 0.
                switch (msg.arg1) {
                    case 218:
                    case 252:
                    case 226:
                    case 36:
                        onTradeListLoaded(102, null);
                        break;
                    case 116:
                        updateLoadingState(false, true);
                        break;
                }
                break;
            default:
                break;
        }
    }

    private void loadTabData(int tab) {
        // The shared lists and the adapter are emptied first, so rows from the previous tab never
        // mix with the new ones.
        positionList.clear();
        optionList.clear();
        noticeAdapter.clearData();
        // Reset to -1 so trade replies still arriving from an earlier tab 1 load are ignored
        // unless tab 1 is chosen again.
        currentTab = -1;
        switch (tab) {
            case 0:
                // Cleared so the next 116 reply is accepted.
                resultHtml = "";
                loadByQsid();
                break;
            case 1:
                currentTab = 1;
                setLoadingVisibility(View.VISIBLE, View.GONE, View.VISIBLE);
                loadByTradeLogin();
                break;
            case 2:
                setLoadingVisibility(View.VISIBLE, View.GONE, View.VISIBLE);
                // All reminders come straight from the database; a null or empty list shows the
                // tip text.
                ArrayList<ItemInfo> infos = dbOperation.getReminderItems();
                noticeAdapter.replaceData(infos);
                updateLoadingState(false, infos == null || infos.size() == 0);
                break;
        }
    }

    /**
     * isLoading true shows only the progress bar. When false, the bar is hidden and the tip text
     * is shown only if isTip is true.
     */
    private void updateLoadingState(boolean isLoading, boolean isTip) {
        if (isLoading) {
            loadingBar.setVisibility(View.VISIBLE);
            resultView.setVisibility(View.GONE);
        } else {
            if (isTip) {
                loadingBar.setVisibility(View.GONE);
                resultView.setVisibility(View.VISIBLE);
            } else {
                loadingBar.setVisibility(View.GONE);
                resultView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Takes View visibility constants for the progress bar, the WebView and the list, in that
     * order.
     */
    private void setLoadingVisibility(int loading, int webView, int listView) {
        loadingBar.setVisibility(loading);
        noticeWebView.setVisibility(webView);
        noticeListView.setVisibility(listView);
    }

    private void checkTab(int position) {
        // Does nothing before initView has found the group, or when the child at the index is
        // missing or is not a RadioButton.
        if (noticeTabGroup == null) return;
        View childAt = noticeTabGroup.getChildAt(position);
        if (childAt instanceof RadioButton) {
            ((RadioButton) childAt).setChecked(true);
        }
    }

    /**
     * Moves the cursor and schedules loading whenever a tab is checked; checkedId serves as the
     * tab index because the tabs get ids 0 to 2.
     */
    private class checkedChangeListener implements RadioGroup.OnCheckedChangeListener {

        /**
         * Computed once when the listener is created; equal to tabWidth.
         */
        private int tabCellWidth = screenWidth / tabTitles.length;

        @Override
        public void onCheckedChanged(RadioGroup group, final int checkedId) {
            // Example with 360 px cells: going from tab 0 to tab 2 animates from 0 to 720 px, and
            // the first selection starts from -360 because selectedTab is -1.
            Animation animation = new TranslateAnimation(tabCellWidth * selectedTab, tabCellWidth
                    * checkedId, 0, 0);
            // Keeps the cursor at its end position after the animation.
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursorView.startAnimation(animation);

            // Checking the current tab again only replays the animation; data is reloaded only
            // when the tab actually changes.
            if (selectedTab != checkedId) {
                // Loading starts after 300 ms, the same as the animation duration.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadTabData(checkedId);
                    }
                }, 300);
                // Updated at once rather than when the delayed load runs, so a quick second switch
                // is compared against the new tab.
                selectedTab = checkedId;
            }
            // The progress bar appears immediately, before the delayed load.
            updateLoadingState(true, true);
        }
    }

    private void handleRegisterResult(MDBF mdbf) {
        // Field 25 holds the result: 1 goes on to the file request, 0 is logged, and any other
        // value is ignored.
        int result = mdbf.getInt(25);
        if (1 == result) {
            L.i(logTag, "注册文本资讯服务器成功");
            requestMessageService();
        } else if (result == 0) {
            L.e(logTag, "注册文本资讯服务器失败");
        }
    }

    private void handleFileList(MDBF mdbf) {
        ImprotantFileInfo fileInfo = new ImprotantFileInfo();
        fileInfo.fileName = mdbf.getString(20);
        // Only fileType 0 leads to a request in requestFile.
        fileInfo.fileType = mdbf.getInt(21);
        L.i(logTag, "fileInfo.fileName: " + fileInfo.fileName + " fileInfo.fileType:" + fileInfo.fileType);
        // An empty file name ends the chain here.
        if (!TextUtils.isEmpty(fileInfo.fileName))
            requestFile(fileInfo);
    }

    private void loadMessageCache(MDBF mdbf) {
        // A locally stored MESSAGE string takes priority over the server reply.
        noticeText = app.spUtils.getString("MESSAGE");
        L.i(logTag, "已获取到文本数据: " + noticeText);
        // 本地无缓存时使用服务器返回的数据
        if (TextUtils.isEmpty(noticeText)) {
            // Falls back to the reply's own toString text.
            noticeText = mdbf.toString();
        }
    }

    private void requestFile(ImprotantFileInfo fileInfo) {
        app.mMessageNet.setHandler(mainHandler);

        String filedName = fileInfo.fileName;
        // Other file types are ignored. The request carries the file name and the qsdm set by
        // requestMessageService.
        if (fileInfo.fileType == 0) {
            // 通告文件
            GlobalNetProcess.sendStringInt(app.mMessageNet, filedName, qsdm);
            L.i(logTag, "正在发送145,111 filedName: " + filedName + " qsdm: " + qsdm);
        }
    }

    private void loadByTradeLogin() {
        // Without a trade login no queries are sent; the stored reminders are shown, or the tip if
        // there are none.
        if (app != null && !app.isTradeLogin) {
            noticeAdapter.replaceData(dbOperation.getMyReminderItems(app.isTradeLogin));
            if (dbOperation.getMyReminderItems(app.isTradeLogin) != null && dbOperation.getMyReminderItems(app.isTradeLogin).size() != 0) {
                updateLoadingState(false, false);
            } else {
                updateLoadingState(false, true);
            }
            return;
        }
        // With a login, the three queries are sent back to back without waiting; each reply
        // refreshes tab 1 on its own through onTradeListLoaded.
        queryStockHolding();
        queryAccountInfo();
        queryGroupDeposit();
    }

    /**
     * 查询个股持仓
     */
    public void queryStockHolding() {
        try {
            L.i(logTag, "[146,218] 个股持仓查询");
            StockPosition stockPosition = new StockPosition();
            stockPosition.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            stockPosition.Pwd = app.qqAccountInfo.mBasicInfo.PassWord;
            // Its reply arrives as arg1 218 and is parsed by handlePositionList.
            if (app != null && app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendStockPosition(stockPosition);
            }

        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    public void queryAccountInfo() {
        try {
            TradeBaseBean baseBean = new TradeBaseBean();
            baseBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            baseBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
            // Its reply arrives as arg1 226 and is stored as the order query list.
            if (app != null && app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendAccountQuery226(baseBean);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    private void handlePositionList(MDBF mdbf) {
        // Cleared on each reply, so a repeated 218 reply replaces the positions rather than
        // appending to them.
        positionList.clear();
        // 提取行情查询所需信息
        List<StockInfo> stockInfos = new ArrayList<>();
        int count = mdbf.getRecordCount();
        // Each position below triggers one queryTrade, so this is the number of 252 replies to
        // wait for.
        pendingCount = count;
        // An empty reply ends tab 1 loading with the tip text.
        if (count < 1) {
            try {
                onTradeListLoaded(102, null);
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        } else {
            for (int i = 0; i < count; i++) {
                mdbf.seek(i);
                PositionInfo info = new PositionInfo();
                info.tradeMarket = mdbf.getInt(7);
                info.gdzh = mdbf.getString(5);
                info.bdFlag = mdbf.getInt(28);
                info.hydm = mdbf.getString(20);
                info.hyName = mdbf.getString(22).trim();
                info.nowPrice = mdbf.getString(41);
                info.hyType = mdbf.getString(23);
                info.type = mdbf.getInt(26);

                positionList.add(info);
                L.i(logTag, "持仓列表:" + info.tradeMarket + "," + info.gdzh + "," + info.hydm + "," + info.hyName);
                // 获取行情信息
                StockInfo stockInfo = new StockInfo();
                // Trade market 1 maps to quote market 18 and 2 to 19; other values keep
                // StockInfo's default.
                if (info.tradeMarket == 1) {
                    stockInfo.market = 18;
                } else if (info.tradeMarket == 2) {
                    stockInfo.market = 19;
                }
                stockInfo.zqdm = mdbf.getString(20);
                stockInfos.add(stockInfo);


                dbOperation.setPositionList(positionList);
                // One contract query per position, using that position's market, code and account.
                queryTrade(info.tradeMarket, info.hydm, info.gdzh);
            }
        }
    }

    /**
     * 请求行情
     */
    private void requestQuotes(List<StockInfo> stockInfos) {

        // A fixed list of quote field ids, sent as it is. The reply is matched by page id 49, not
        // by these fields.
        List<Integer> fields = new ArrayList<>();
        fields.add(10);
        fields.add(30);
        fields.add(19);
        fields.add(11);
        fields.add(5);
        fields.add(3);
        fields.add(4);
        fields.add(32);
        fields.add(9);
        fields.add(2);

        fields.add(170);
        fields.add(188);
        fields.add(72);
        fields.add(73);
        fields.add(163);
        fields.add(189);

        if (app != null && app.mHqNet != null) {
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestStockListPage(app.mHqNet, stockInfos, fields, 49);
        }
    }

    /**
     * Parses the combo reply, then requests quotes for one leg of each combination so the 36 reply
     * can fill in their expiry dates.
     */
    private void handleComboPositions(MDBFNew comboPositions) {
        groupPositionList.clear();
        List<StockInfo> stockInfos = new ArrayList<>();
        int count = comboPositions.getRecordCount();
        // xuhao is a 1-based sequence number, so the third record gets 3.
        for (int i = 0, xuhao = 1; i < count; i++, xuhao++) {
            comboPositions.seek(i);

            GroupPositionInfo groupPositionInfo = new GroupPositionInfo();
            groupPositionInfo.xuhao = xuhao;
            groupPositionInfo.comboName = comboPositions.getString(397);
            groupPositionInfo.market = comboPositions.getInt(22);
            groupPositionInfo.comboCode = comboPositions.getString(1767);
            groupPositionInfo.LegDirect1 = comboPositions.getInt(1770);
            groupPositionInfo.LegCode1 = comboPositions.getString(1769);
            groupPositionInfo.LegName1 = comboPositions.getString(1729);
            groupPositionInfo.LegType1 = comboPositions.getString(1727);
            groupPositionInfo.LegDirect2 = comboPositions.getInt(1700);
            groupPositionInfo.LegCode2 = comboPositions.getString(1771);
            groupPositionInfo.LegName2 = comboPositions.getString(1734);
            groupPositionInfo.LegType2 = comboPositions.getString(1732);
            groupPositionInfo.kysl = comboPositions.getString(212);
            groupPositionInfo.comboId = comboPositions.getString(1768);

            groupPositionList.add(groupPositionInfo);
            // 组装 StockInfo
            StockInfo stockInfo = new StockInfo();
            // The quote code is the first leg when present, otherwise the second; one quote is
            // requested per combination.
            if (!StringUtils.isEmpty(groupPositionInfo.LegCode1)) {
                stockInfo.zqdm = groupPositionInfo.LegCode1;
            } else {
                stockInfo.zqdm = groupPositionInfo.LegCode2;
            }
            int cc_market = groupPositionInfo.market;
            // Same market mapping as for positions (1 to 18, 2 to 19, others unchanged) before the
            // byte cast.
            if (cc_market == 1) {
                cc_market = 18;
            } else if (cc_market == 2) {
                cc_market = 19;
            }
            stockInfo.market = (byte) cc_market;
            stockInfos.add(stockInfo);

        }
        // Sent even when there are no records, with an empty list.
        requestQuotes(stockInfos);

    }

    /**
     * what 102 means a failed load and shows the tip. Otherwise infos replace the list, and the
     * tip appears only for null or empty data. Calls made outside tab 1 do nothing.
     */
    private void onTradeListLoaded(int what, List infos) {
        if (currentTab == 1) {
            if (what == 102) {
                updateLoadingState(false, true);
            } else {
                noticeAdapter.replaceData(infos);
                if (infos != null && infos.size() != 0) {
                    updateLoadingState(false, false);
                } else {
                    updateLoadingState(false, true);
                }
            }
        }
    }
}
