/*
 * Runs a screen for locking or unlocking holdings: a two-tab radio group picks the mode, a list
 * shows eligible holdings, and a form sends a quantity for the selected row. Data moves in stages
 * through replies to mainHandler. requestPrimaryFunc fetches the list, and an empty reply falls
 * back to requestSecondaryFunc. Each list reply is parsed into lockList and then requestQuotes
 * asks for names, which matchStockNames merges in before it redraws the list. Choosing a row or
 * typing a matching code runs queryTransferNum, whose reply stores the available count on
 * selectedLock and fills the form. handlePerform validates the quantity, showOrderConfirm
 * optionally confirms, and submitEntrust sends the order, whose reply schedules a reload.
 */
package com.brisavex.common.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.CoveredEnableLock;
import com.sellalia.common.bean.CoveredEntrust;
import com.sellalia.common.bean.QueryTransferNumBean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.IMDBF;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.options.R;
import com.sellalia.stockmarket.SM_Define;
import com.sellalia.utils.L;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.sellalia.utils.MIniFile;

/**
 * 锁定解锁
 */

public class LockUnlockActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Trade configuration assigned in loadFieldConfig; both request methods read their function
     * numbers from it, so they need loadFieldConfig to have run first.
     */
    private MIniFile tradeCfg;

    private static final String TAG = LockUnlockActivity.class.getSimpleName();

    private RadioGroup tabGroup;
    private TextView titleView;
    private TextView availableLabel;
    private TextView quantityLabel;
    private EditText quantityEdit;
    private EditText codeEdit;
    private TextView nameView;
    private TextView availableView;
    private Button performButton;
    private ListView listView;
    private ImageView refreshIcon;

    /**
     * Backing list handed to the adapter and refilled in place by both list parsers, so ListView
     * positions index straight into it.
     */
    private final List<CoveredEnableLock> lockList = new ArrayList<>();
    private QuickAdapter<CoveredEnableLock> adapter;

    /**
     * True only while the first tab (rbtn_1) is checked; decides whether canlockNum or lockedNum
     * is read and written, and sends mmlb 43 (lock) or 44 (unlock).
     */
    private boolean isLockMode = true;
    /**
     * One-shot flag: matchStockNames selects the first row only on the first quote reply, so later
     * reloads keep whatever row the user picked.
     */
    private boolean autoSelectFirst = true;

    /**
     * Overwritten from the "func1" entry on every list request; a first value of 146 goes out with
     * sendWithPackage, any other value with sendWithNewPackage.
     */
    private int primaryFuncKey;
    private int secondaryFuncKey;

    /**
     * Row the form and orders refer to; while null, queryTransferNum, submitEntrust, refreshDetail
     * and showOrderConfirm all return without acting.
     */
    private CoveredEnableLock selectedLock = null;
    /**
     * Quote results carrying names; refreshDetail does nothing while this is empty, so the form
     * waits for the first quote reply.
     */
    private List<StockInfo> stockList;

    /**
     * Starts false so that the first change to the code field, and each change made by
     * refreshDetail, skips the code lookup; codeWatcher sets it back to true after every change.
     */
    private boolean textChangeQueryEnabled = false;

    /**
     * Field ids read from each row of the primary and secondary list replies, in config order
     * c1..cn; headerLabels holds the column titles built from the primary labels only.
     */
    private final List<Integer> primaryFieldKeys   = new ArrayList<>();
    private final List<Integer> secondaryFieldKeys = new ArrayList<>();
    private final List<String>  headerLabels       = new ArrayList<>();

    /**
     * Copy of whichever key list the latest list reply used; the adapter fills its four row cells
     * from entries 0 to 3, so each list needs at least four configured fields.
     */
    private final List<Integer> activeFieldKeys = new ArrayList<>();
    /**
     * The four column header views; loadFieldConfig writes headerLabels[i] into headerViews[i].
     */
    private final List<TextView> headerViews    = new ArrayList<>();

    @Override protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_lockunlock);
    }

    @Override protected void initParams() {
        // no-op
    }

    /**
     * Relies on initView having bound titleView, tabGroup, refreshIcon and headerViews, because
     * loadFieldConfig writes the header titles into those views.
     */
    @Override protected void initData() {
        titleView.setText("锁定解锁");
        refreshIcon.setVisibility(View.VISIBLE);
        // 加载配置文件中的字段
        loadFieldConfig();
        // 默认选中第一个标签
        View child = tabGroup.getChildAt(0);
        if (child instanceof RadioButton) {
            ((RadioButton) child).setChecked(true);
        }
        // The adapter is attached before any reply arrives; stockList is created just after and
        // only read once quote or list replies come in.
        setupAdapter();
        // 行情返回的股票数据
        stockList = new ArrayList<>();
    }

    @Override protected void initView() {
        // Binds the form widgets: the code input, the name and available-count displays, and the
        // quantity input, along with their two mode-dependent labels.
        tabGroup      = (RadioGroup) findViewById(R.id.rg_tab);
        titleView     = (TextView)   findViewById(R.id.tv_title);
        performButton = (Button)     findViewById(R.id.btn_perform);
        listView      = (ListView)   findViewById(R.id.listview);
        refreshIcon   = (ImageView)  findViewById(R.id.iv_refresh);

        codeEdit      = (EditText)   findViewById(R.id.et_zqdm);
        nameView      = (TextView)   findViewById(R.id.et_zqmc);
        availableView = (TextView)   findViewById(R.id.et_kssl);
        quantityEdit  = (EditText)   findViewById(R.id.et_sdsl);

        availableLabel = (TextView) findViewById(R.id.tv_kssl);
        quantityLabel  = (TextView) findViewById(R.id.tv_sdsl);

        // 动态调整显示的字段
        headerViews.add((TextView) findViewById(R.id.tv_filed1));
        // Order of these adds fixes which header title lands in which column.
        headerViews.add((TextView) findViewById(R.id.tv_filed2));
        headerViews.add((TextView) findViewById(R.id.tv_filed3));
        headerViews.add((TextView) findViewById(R.id.tv_filed4));
    }

    @Override protected void initListener() {
        tabGroup.setOnCheckedChangeListener(this);
        // initData checked the first tab before this listener was set: take its side now.
        onCheckedChanged(tabGroup, tabGroup.getCheckedRadioButtonId());
        performButton.setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        refreshIcon.setOnClickListener(this);
        findViewById(R.id.ll_hand_del).setOnClickListener(this);
        findViewById(R.id.ll_hand_add).setOnClickListener(this);
        // Because textChangeQueryEnabled starts false, the first edit after this point never
        // triggers a lookup, whoever makes it.
        codeEdit.addTextChangedListener(codeWatcher);
    }

    /**
     * Relabels the form for the new mode, then rereads the available count for the current
     * selection in that mode (a no-op with no selection) and reloads the list.
     */
    @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
        hideSoftInput();
        isLockMode = checkedId == R.id.rbtn_1;
        availableLabel.setText(isLockMode ? "可锁数量" : "可解数量");
        quantityLabel.setText(isLockMode ? "锁定数量" : "解锁数量");
        performButton.setText(isLockMode ? "锁定" : "解锁");
        queryTransferNum();
        requestPrimaryFunc();
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_perform) {
            handlePerform();
        } else if (id == R.id.tv_back) {
            finish();
        } else if (id == R.id.iv_refresh) {
            // Refresh is ignored when not logged in to trading.
            if (!app.isTradeLogin) { return; }
            // The spin runs until a list reply, or a what-102 reply with arg1 245, calls
            // clearAnimation.
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.refresh);
            LinearInterpolator lir = new LinearInterpolator();
            anim.setInterpolator(lir);
            if (anim != null) { refreshIcon.startAnimation(anim); }

            queryTransferNum();
            requestPrimaryFunc();
        } else if (id == R.id.ll_hand_add) {
            // Steps the quantity up by 10000, capped at the selected row's count for the current
            // mode. Example: quantity 25000 with canlockNum "30000" gives 35000, which is >=
            // 30000, so 30000 is shown. With an empty field or no selection nothing happens.
            if (!TextUtils.isEmpty(quantityEdit.getText().toString().trim())) {
                if (quantityEdit.getText().toString().trim().length() > 0 && selectedLock != null) {
                    try {
                        int q = Integer.parseInt(quantityEdit.getText().toString().trim());
                        q += 10000;
                        // Throws NumberFormatException if the stored count or the typed value is
                        // not a plain int, for example a value too large for int; the catch below
                        // logs it and shows a toast.
                        int max = Integer.parseInt(isLockMode ? selectedLock.canlockNum : selectedLock.lockedNum);
                        if (q >= max) { q = max; }

                        quantityEdit.setText(String.valueOf(q));
                        // Moves the cursor to the end of the new text.
                        quantityEdit.setSelection(quantityEdit.getText().toString().trim().length());

                    } catch (NumberFormatException e) {
                        L.e(e.getMessage());
                        showToast("输入数值大于最大值");
                    }
                }
            }
        } else if (id == R.id.ll_hand_del) {
            // Steps the quantity down by 10000, floored at zero. Example: 8000 becomes -2000 and
            // is clamped to 0.
            if (!TextUtils.isEmpty(quantityEdit.getText().toString().trim())) {
                if (quantityEdit.getText().toString().trim().length() > 0 && selectedLock != null) {
                    try {
                        int q = Integer.parseInt(quantityEdit.getText().toString().trim());
                        q -= 10000;
                        if (q <= 0) { q = 0; }

                        quantityEdit.setText(String.valueOf(q));
                        quantityEdit.setSelection(quantityEdit.getText().toString().trim().length());

                    } catch (NumberFormatException e) {
                        L.e(e.getMessage());
                        showToast("输入数值大于最大值");
                    }
                }
            }
        }
    }

    /**
     * Detaches both network handlers so replies arriving after the screen leaves the foreground do
     * not reach this activity; every request method reattaches mainHandler before it sends.
     */
    @Override protected void onPause() {
        super.onPause();
        app.mHqNet.setHandler(null);
        app.mTradeqqNet.setHandler((Handler) null);
        dismissProgressDialog();
    }

    /**
     * Dispatches network replies: what 100 carries reply data, told apart by arg1/arg2, and what
     * 102 with arg1 245 makes the screen try the secondary list instead.
     */
    @Override public void onReceiveMessage(Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                IMDBF qqMDBFData = null;
                // These arg2/arg1 pairs are the ones handled as primary list replies; either
                // record format is read through IMDBF.
                if ((msg.arg2 == 146 && msg.arg1 == 245)
                        || (msg.arg2 == 16 && msg.arg1 == 57)) {
                    Object obj = msg.obj;
                    if (obj instanceof MDBF) {
                        qqMDBFData = (MDBF) obj;
                    } else if (obj instanceof MDBFNew) {
                        qqMDBFData = (MDBFNew) obj;
                    }

                    if (qqMDBFData == null) { return; }
                    // An empty primary list falls through to the secondary list query; the spinner
                    // keeps turning until that reply arrives.
                    if (0 == qqMDBFData.getRecordCount()) {
                        // 二级列表的功能号
                        requestSecondaryFunc();
                    } else {
                        // 处理一级列表
                        processPrimaryList(qqMDBFData);
                        refreshIcon.clearAnimation();
                    }
                } else if (msg.arg1 == 216) {
                    // Reply to submitEntrust: field 24 is shown as the entrust number, then the
                    // count and the list are reloaded after 1000 ms on mainHandler.
                    Object obj = msg.obj;
                    if (obj instanceof MDBF) {
                        String entrustid = ((MDBF) obj).getString(24);
                        Toast.makeText(context, "委托成功！委托编号：" + entrustid, Toast.LENGTH_LONG).show();
                        // 刷新下当前列表
                        mainHandler.postDelayed(new Runnable() {
                            @Override public void run() {
                                queryTransferNum();
                                requestPrimaryFunc();
                            }
                        }, 1000L);
                    }
                } else if (msg.arg1 == 215) {
                    // Reply to queryTransferNum. Field 22 holds the count; empty becomes "0" and
                    // any decimal part is cut, so "1500.00" becomes "1500". The mode at reply time
                    // decides whether canlockNum or lockedNum receives it, and the form is then
                    // refilled.
                    Object obj = msg.obj;
                    if (obj instanceof MDBF) {
                        String num = ((MDBF) obj).getString(22);
                        if (TextUtils.isEmpty(num)) { num = "0"; }
                        if (num.contains(".")) { num = num.substring(0, num.indexOf(".")); }
                        if (isLockMode) {
                            selectedLock.canlockNum = num;
                        } else {
                            selectedLock.lockedNum = num;
                        }
                        refreshDetail();
                    }
                } else if ((msg.arg1 == 228 && msg.arg2 == 146)
                        || (msg.arg1 == 17 && msg.arg2 == 16)) {
                    // These pairs are handled as secondary list replies and are parsed with the
                    // secondary field keys.
                    Object obj = msg.obj;
                    if (obj instanceof MDBF) {
                        qqMDBFData = (MDBF) obj;
                    } else if (obj instanceof MDBFNew) {
                        qqMDBFData = (MDBFNew) obj;
                    }
                    if (qqMDBFData == null) { return; }
                    processSecondaryList(qqMDBFData);
                    refreshIcon.clearAnimation();
                } else if (msg.arg1 == 36) {
                    // Takes the quote list requested by requestQuotes and replaces stockList with
                    // it before the names are merged into the rows.
                    stockList.clear();
                    stockList.addAll((List<StockInfo>) msg.obj);
                    matchStockNames(stockList);
                } else if (msg.arg1 == 11) {
                    // Reply to the code lookup from codeWatcher. Only the first returned stock is
                    // compared with the rows by code. A match becomes the selection and its count
                    // is queried. With no match the selection is cleared and the form shows the
                    // name with zero counts.
                    if (msg.obj instanceof StockListData) {
                        StockListData data = (StockListData) msg.obj;
                        List<StockInfo> stocks = data.mStockInfos;
                        if (stocks != null && stocks.size() > 0) {
                            boolean hasMatched = false;
                            StockInfo target = stocks.get(0);
                            for (CoveredEnableLock it : lockList) {
                                if (TextUtils.equals(target.zqdm, it.zqdm)) {
                                    hasMatched = true;
                                    selectedLock = it;
                                    queryTransferNum();
                                    break;
                                }
                            }
                            if (!hasMatched) {
                                selectedLock = null;
                                nameView.setText(target.zqmc);
                                availableView.setText("0");
                                quantityEdit.setText("0");
                            }
                        }
                    }
                }
                break;
            case 102:
                if (msg.arg1 == 245) {
                    refreshIcon.clearAnimation();
                    requestSecondaryFunc();
                }
                break;
        }
    }

    @Override @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent responseEvent) {
        // no-op
    }

    /**
     * Rebuilds lockList from a primary list reply and switches activeFieldKeys to the primary keys
     * so the adapter reads matching values. MDBFNew and MDBF keep name, code and market under
     * different field ids. Each row stores every configured key's trimmed string. The list is not
     * redrawn here; that happens in matchStockNames once the quote reply for these codes arrives.
     */
    private void processPrimaryList(IMDBF qqMDBFData) {
        lockList.clear();
        activeFieldKeys.clear();
        activeFieldKeys.addAll(primaryFieldKeys);

        int nTempRecord = qqMDBFData.getRecordCount();
        List<StockInfo> stocks = new ArrayList<>();
        for (int i = 0; i < nTempRecord; i++) {
            qqMDBFData.seek(i);
            CoveredEnableLock item = new CoveredEnableLock();
            if (qqMDBFData instanceof MDBFNew) {
                item.zqmc   = qqMDBFData.getString(184);
                item.zqdm   = qqMDBFData.getString(183);
                item.market = qqMDBFData.getInt(22);
            } else if (qqMDBFData instanceof MDBF) {
                item.zqmc   = qqMDBFData.getString(21);
                item.zqdm   = qqMDBFData.getString(20);
                item.market = qqMDBFData.getInt(7);
            }
            for (Integer key : primaryFieldKeys) {
                item.reponseValues.put(key, qqMDBFData.getString(key).trim());
            }
            item.gdzh = qqMDBFData.getString(5);

            lockList.add(item);

            StockInfo stock = new StockInfo();
            stock.zqdm = item.zqdm;
            // StockInfo stores the market as a byte, so the int is narrowed.
            stock.market = (byte) item.market;
            stocks.add(stock);
        }

        requestQuotes(stocks);
    }

    /**
     * Same parsing as processPrimaryList but with the secondary keys; the column headers keep the
     * primary labels.
     */
    private void processSecondaryList(IMDBF qqMDBFData) {
        lockList.clear();
        activeFieldKeys.clear();
        activeFieldKeys.addAll(secondaryFieldKeys);

        int nTempRecord = qqMDBFData.getRecordCount();
        List<StockInfo> stocks = new ArrayList<>();
        for (int i = 0; i < nTempRecord; i++) {
            qqMDBFData.seek(i);
            CoveredEnableLock item = new CoveredEnableLock();
            if (qqMDBFData instanceof MDBFNew) {
                item.zqmc   = qqMDBFData.getString(184);
                item.zqdm   = qqMDBFData.getString(183);
                item.market = qqMDBFData.getInt(22);
            } else if (qqMDBFData instanceof MDBF) {
                item.zqmc   = qqMDBFData.getString(21);
                item.zqdm   = qqMDBFData.getString(20);
                item.market = qqMDBFData.getInt(7);
            }
            for (Integer key : secondaryFieldKeys) {
                item.reponseValues.put(key, qqMDBFData.getString(key).trim());
            }
            item.gdzh = qqMDBFData.getString(5);

            lockList.add(item);

            StockInfo stock = new StockInfo();
            stock.zqdm = item.zqdm;
            stock.market = (byte) item.market;
            stocks.add(stock);
        }

        requestQuotes(stocks);
    }

    /**
     * Asks for the count the selected row can be locked or unlocked by. The holder account comes
     * from the row, or from the account for its market when the row has none. The reply is handled
     * in the arg1 215 branch.
     */
    private void queryTransferNum() {
        if (selectedLock == null) { return; }

        QueryTransferNumBean bean = new QueryTransferNumBean();
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        bean.zjzh    = basicInfo.ZJZH;
        bean.tradePwd = basicInfo.PassWord;
        bean.market  = selectedLock.market;
        bean.gdzh     = TextUtils.isEmpty(selectedLock.gdzh)
                ? app.qqAccountInfo.getAccount(selectedLock.market)
                : selectedLock.gdzh;
        bean.zqdm    = selectedLock.zqdm;
        bean.mmlb    = isLockMode ? 43 : 44;

        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendTransferNum(bean);
        }
    }

    // 请求二级列表
    private void requestSecondaryFunc() {
        // Reads "func1" from the "opt_锁定2" section and sends the values at positions 1 and 2 of
        // that comma-separated entry as the function pair.
        app.mTradeqqNet.setHandler(mainHandler);

        String reponse = tradeCfg.ReadString("opt_锁定2", "func1", "");
        primaryFuncKey = STD.getValueInt(reponse, 1, ',');
        secondaryFuncKey = STD.getValueInt(reponse, 2, ',');
        if (primaryFuncKey != 146) {
            TradeNetProcess.sendWithNewPackage(app.mTradeqqNet, primaryFuncKey, secondaryFuncKey);
        } else {
            TradeNetProcess.sendWithPackage(app.mTradeqqNet, primaryFuncKey, secondaryFuncKey);
        }
    }

    // 请求一级列表
    private void requestPrimaryFunc() {
        // Same as requestSecondaryFunc but reads the "opt_锁定" section; called on tab change, on
        // refresh and after an order succeeds.
        app.mTradeqqNet.setHandler(mainHandler);

        String reponse = tradeCfg.ReadString("opt_锁定", "func1", "");
        primaryFuncKey = STD.getValueInt(reponse, 1, ',');
        secondaryFuncKey = STD.getValueInt(reponse, 2, ',');
        if (primaryFuncKey != 146) {
            TradeNetProcess.sendWithNewPackage(app.mTradeqqNet, primaryFuncKey, secondaryFuncKey);
        } else {
            TradeNetProcess.sendWithPackage(app.mTradeqqNet, primaryFuncKey, secondaryFuncKey);
        }
    }

    /**
     * Each row fills its four cells from activeFieldKeys entries 0 to 3, with decimals cut so
     * "2000.00" shows as "2000". Market 1 shows the Shanghai label and any other value shows
     * Shenzhen.
     */
    private void setupAdapter() {
        adapter = new QuickAdapter<CoveredEnableLock>(this, R.layout.ql_item_listview_lockunlock, lockList) {
            @Override protected void convert(BaseAdapterHelper helper, CoveredEnableLock item) {
                List<TextView> views = new ArrayList<>();
                views.add((TextView) helper.getView(R.id.tv_name));
                views.add((TextView) helper.getView(R.id.tv_zqdm));
                views.add((TextView) helper.getView(R.id.tv_locked));
                views.add((TextView) helper.getView(R.id.tv_lock));

                int index = 0;
                for (TextView iv : views) {
                    // Every active key has a value here because both parsers store one per
                    // configured key, and activeFieldKeys is switched to the same key list the
                    // rows were built from.
                    String value = item.reponseValues.get(activeFieldKeys.get(index));
                    if (value.contains(".")) { value = value.substring(0, value.indexOf(".")); }
                    iv.setText(value);
                    index++;
                }
                helper.setText(R.id.tv_market, item.market == 1 ? "上海" : "深圳");
            }
        };

        listView.setAdapter(adapter);
        // Row clicks go to onItemClickListener, which selects lockList at the clicked position.
        listView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Reads both config sections. For each c1..cn entry, the label is comma value 1 and the field
     * id is the first colon part of comma value 3. Example: "Code,x,20:y" gives label "Code" and
     * key 20. The header views must already be bound.
     */
    private void loadFieldConfig() {
        tradeCfg = app.getTradeCfg();

        int nKeyCount, filedKey;
        String label, strKey;
        String strReponse;

        primaryFieldKeys.clear();
        headerLabels.clear();
        secondaryFieldKeys.clear();
        activeFieldKeys.clear();

        StringBuilder builder = new StringBuilder();
        nKeyCount = tradeCfg.ReadInt("opt_锁定", "cn", 0);
        for (int i = 0; i < nKeyCount; i++) {
            strKey = "c" + (i + 1);
            strReponse = tradeCfg.ReadString("opt_锁定", strKey, "");
            label = STD.getValue(strReponse, 1, ',');
            filedKey = STD.getValueInt(STD.getValue(strReponse, 3, ','), 1, ':');
            L.i(TAG, "245->label:" + label + ",filedKey:" + filedKey);
            primaryFieldKeys.add(filedKey);

            // 第一个字段与下一个字段合并为一个表头
            if (i == 0) {
                builder.append(label);
                builder.append("/");
            } else {
                builder.append(label);
                headerLabels.add(builder.toString());
                builder.delete(0, builder.length());
            }
        }

        // The secondary section supplies only field keys; its labels are logged but not shown.
        nKeyCount = tradeCfg.ReadInt("opt_锁定2", "cn", 0);
        for (int i = 0; i < nKeyCount; i++) {
            strKey = "c" + (i + 1);
            strReponse = tradeCfg.ReadString("opt_锁定2", strKey, "");
            label    = STD.getValue(strReponse, 1, ',');
            filedKey = STD.getValueInt(STD.getValue(strReponse, 3, ','), 1, ':');
            L.i(TAG, "228->label:" + label + ",filedKey:" + filedKey);
            secondaryFieldKeys.add(filedKey);
        }

        // 根据表头字段刷新
        for (int i = 0; i < headerViews.size(); i++) {
            // Needs at least four entries in headerLabels, which means cn of 5 or more in the
            // primary section.
            headerViews.get(i).setText(headerLabels.get(i));
        }
    }

    /**
     * Fills the form from selectedLock: code, name looked up in stockList, and the available count
     * for the current mode, with the quantity reset to "0" and focused. It returns early until a
     * selection and quote data both exist.
     */
    private void refreshDetail() {
        if (selectedLock == null) { return; }

        if (stockList.size() <= 0) { return; }

        // Turns off the lookup for the following setText, so a code set here does not trigger a
        // code-market request; codeWatcher turns it back on.
        textChangeQueryEnabled = false;
        codeEdit.setText(selectedLock.zqdm);
        if (!TextUtils.isEmpty(selectedLock.zqdm)) {
            codeEdit.setSelection(selectedLock.zqdm.length());
        }

        for (int i = 0; i < stockList.size(); i++) {
            if (stockList.get(i).zqdm.equals(selectedLock.zqdm)) {
                nameView.setText(stockList.get(i).zqmc);
                break;
            }
        }

        availableView.setText(isLockMode ? ("" + selectedLock.canlockNum) : ("" + selectedLock.lockedNum));

        // Reset to "0"; handlePerform rejects text starting with "0", so the user must enter a
        // number before sending.
        quantityEdit.setText("0");
        quantityEdit.setSelection(quantityEdit.getText().toString().trim().length());
        quantityEdit.setFocusable(true);
        quantityEdit.setFocusableInTouchMode(true);
        quantityEdit.requestFocus();
    }

    /**
     * Builds the order with the same account fields as queryTransferNum plus the quantity string;
     * its reply is handled in the arg1 216 branch. The log line masks the password.
     */
    private void submitEntrust(String quantity) {
        if (selectedLock == null) { return; }

        CoveredEntrust bean = new CoveredEntrust();
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        bean.zjzh    = basicInfo.ZJZH;
        bean.tradePwd = basicInfo.PassWord;
        bean.market  = selectedLock.market;
        bean.gdzh     = TextUtils.isEmpty(selectedLock.gdzh)
                ? app.qqAccountInfo.getAccount(selectedLock.market) : selectedLock.gdzh;
        bean.zqdm    = selectedLock.zqdm;
        bean.mmlb    = isLockMode ? 43 : 44;
        bean.wtsl    = quantity;

        L.d(TAG, "zjzh:" + bean.zjzh + " pwd:" + "******" + "market:" + bean.market
                + " gdzh:" + bean.gdzh + " zqdm:" + bean.zqdm + " mmlb" + bean.mmlb
                + " wtsl:" + bean.wtsl);

        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendCoveredEntrust(bean);
        }
    }

    /**
     * Checks the quantity in order: empty, then a leading "0" (which rejects "0" and "007"), then
     * anything not parseable as an int, then zero. Only a value that passes all of these reaches
     * the confirm step.
     */
    private void handlePerform() {
        String quantity = quantityEdit.getText().toString().trim();
        if (TextUtils.isEmpty(quantity)) {
            showToast(isLockMode ? "请输入锁定量" : "请输入解锁量");
            return;
        }

        if (quantity.startsWith("0")) {
            showToast("请输入正确的数字");
            return;
        }

        try {
            int num = Integer.parseInt(quantity);
            if (num == 0) {
                showToast(isLockMode ? "锁定数量不能为0" : "解锁数量不能为0");
                return;
            }
        } catch (NumberFormatException e) {
            L.e(e.getMessage());
            showToast("输入数值大于最大值");
            return;
        }

        showOrderConfirm(isLockMode, quantity);
    }

    /**
     * Builds the confirmation text and hands the same quantity string to submitEntrust on confirm.
     * When the "is_order_confirm" preference is false (it defaults to true), the order is sent at
     * once without a dialog.
     */
    private void showOrderConfirm(boolean isLock, final String quantity) {
        List<String> content   = new ArrayList<>();
        String name, opType;
        Bundle   bundle = new Bundle();

        if (isLock) {
            name   = "锁定";
            opType = "操作类别:锁定";
        } else {
            name   = "解锁";
            opType = "操作类别:解锁";
        }

        // Checked before anything is put into the bundle, so no dialog is built without a
        // selection.
        if (selectedLock == null) { return; }

        bundle.putString("order_name", name);
        content.add("资金账号：" + app.qqAccountInfo.mBasicInfo.ZJZH);
        content.add("股东账号：" + (TextUtils.isEmpty(selectedLock.gdzh)
                ? app.qqAccountInfo.getAccount(selectedLock.market) : selectedLock.gdzh));
        content.add("证券代码：" + selectedLock.zqdm + " (" + selectedLock.zqmc + ")" );
        content.add(opType);
        content.add("委托数量：" + quantity);

        bundle.putStringArrayList("order_content", (ArrayList<String>) content);

        OrderConfirmDialog fragment = OrderConfirmDialog.newInstance(bundle);
        fragment.setConfirmListener(new OrderConfirmDialog.OrderConfirmListerner() {
            @Override public void onConfirm() {
                submitEntrust(quantity);
            }
        });

        if (app.spUtils.getBoolean("is_order_confirm", true)) {
            fragment.show(getSupportFragmentManager(), "orderConfirmDialog");
        } else {
            submitEntrust(quantity);
        }
    }

    /**
     * Linear search by code; returns the first match, or null when none is found.
     */
    private StockInfo findStockInfo(String zqdm, List<StockInfo> stocks) {
        for (StockInfo stock : stocks) {
            if (TextUtils.equals(stock.zqdm, zqdm)) {
                return stock;
            }
        }
        return null;
    }

    private OrderConfirmDialog.OrderConfirmListerner listerner = new OrderConfirmDialog.OrderConfirmListerner() {
        @Override public void onConfirm() {
            // no-op
        }
    };

    /**
     * Position indexes lockList directly because the adapter is backed by it; the form is filled
     * only when the count reply for the new selection arrives.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedLock = lockList.get(position);
            queryTransferNum();
        }
    };

    /**
     * After each change that is not skipped, a six-character code asks the quote server for its
     * market (answered in the arg1 11 branch), while any other length clears the name and counts.
     */
    private TextWatcher codeWatcher = new TextWatcher() {
        @Override public void afterTextChanged(Editable s) {
            if (textChangeQueryEnabled) {
                if (s.toString().length() == 6) {
                    if (app != null && app.mHqNet != null) {
                        app.mHqNet.setHandler(mainHandler);
                        HqNetProcess.requestCodeMarket(app.mHqNet, s.toString(), SM_Define.EXTENDED_TYPES);
                    }
                } else {
                    nameView.setText("");
                    availableView.setText("0");
                    quantityEdit.setText("0");
                }
            }
            // Re-enabled after every change, so only the single change right after it was turned
            // off is skipped.
            textChangeQueryEnabled = true;
        }

        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            L.d(TAG, "onTextChanged s--->" + s.toString());
        }
    };

    /**
     * Copies names from the quote list into each row's zqmc and into reponseValues under key 21,
     * the field id the MDBF parser reads names from. On the first reply only, it selects row 0 and
     * queries its count. A failure on one row is logged and the loop moves on, and the list is
     * redrawn at the end.
     */
    private void matchStockNames(List<StockInfo> stocks) {
        if (stocks == null || stocks.isEmpty()) { return; }

        StockInfo stock;
        int index = 0;
        for (CoveredEnableLock item : lockList) {
            try {
                stock = findStockInfo(item.zqdm, stocks);
                if (stock != null) {
                    item.zqmc = stock.zqmc;
                    item.reponseValues.put(21, stock.zqmc);
                }

                // 首次加载时默认选中第一条
                if (index == 0 && autoSelectFirst) {
                    selectedLock      = item;
                    autoSelectFirst   = false;
                    queryTransferNum();
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
            index++;
        }
        adapter.replaceData(lockList);
    }

    /**
     * Asks the quote server for fields 9, 10 and 30 of the given codes; the returned StockInfo
     * list feeds matchStockNames.
     */
    private void requestQuotes(List<StockInfo> stocks) {
        List<Integer> fieldKeys = new ArrayList<>();
        fieldKeys.add(9);
        fieldKeys.add(10);
        fieldKeys.add(30);
        if (app != null && app.mHqNet != null) {
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestStockList(app.mHqNet, stocks, fieldKeys);
        }
    }

}
