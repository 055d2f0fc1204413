/*
 * Settings screen for K-line charts that keeps every choice in one KLineSettingInfo, serialized
 * with Gson as JSON in shared preferences under "k_setingdata". Each handler (period popup,
 * power-type radio group, buy/sell-point switch, the six numbered switches and their edit fields)
 * reloads that JSON, changes some fields and writes it back at once, so no separate save step is
 * needed. The six numbered items are kept separately for each chart period, and picking a new
 * period reloads and redraws them. A global-layout listener works out the soft keyboard height so
 * the edit fields can show cursors and refill invalid values. Leaving the screen can post a sticky
 * EventBus event that names the chosen chart page.
 */
package com.sellalia.hq.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.KLineSettingInfo;
import com.sellalia.common.bean.TrendKlinePageEvent;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.hq.R;
import com.sellalia.hq.views.ChooseSingleItemPopUpWindow;
import com.sellalia.hq.views.SwitchView;
import com.sellalia.utils.KcbCybUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.SPUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * k线设定
 */
public class KlingSetingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = KlingSetingActivity.class.getSimpleName();

    /**
     * Holds "0" or "1", written by the radio group listener and applied to the radio group by
     * applyPowerType.
     */
    public String powerType;//复权类型
    /**
     * Holds "0" or "1", stored in KLineSettingInfo.isSettingPoint whenever the buy/sell-point
     * switch changes.
     */
    public String isSettingPoint;//选中后是否显示买卖点
    /**
     * period is the stored period code (4, 6, 7, 5 for the 5/15/30/60-minute lines, then 1, 2, 3,
     * 12 for day, week, month, year); periodPosition is the matching row 0-7 in the period popup.
     */
    public int period, periodPosition;     //k线周期
    /**
     * Index 0 to 5 matches the 5, 10, 20, 42, 60 and 120 fields and switches in that order;
     * restoreItems can replace this array with the one loaded from the stored settings.
     */
    public boolean[] selectedFlags = {false, false, false, false, false, false};
    //5,10,20,42,60,120项被选中的状态数组
    public List<String> selectedItems = new ArrayList<String>();     //被选中的5,10,20,42,60,120项
    /**
     * Filled by collectItemNames with the current text of all six edit fields, whether or not
     * their switch is on.
     */
    public List<String> selectedItemNames = new ArrayList<String>(); //所有的5,10,20,42,60,120名称项
    private boolean isFromTrend = false;     //是否从走势界面进入
    
    private TextView tvBack;    //返回
    private TextView tvTitle;   //标题
    private RadioGroup radioGroup;
    private RelativeLayout qfqLayout;
    private SwitchView settingPointSwitch;
    private FrameLayout frameLayout1;
    private RelativeLayout phLayout;
    private SwitchView phSwitch;
    private RelativeLayout klineTermLayout;
    private TextView klineTermText;
    private EditText edit5Minute;
    private EditText edit10Minute;
    private EditText edit20Minute;
    private EditText edit42Minute;
    private EditText edit60Minute;
    private EditText edit120Minute;
    private SwitchView switch5;
    private SwitchView switch10;
    private SwitchView switch20;
    private SwitchView switch42;
    private SwitchView switch60;
    private SwitchView switch120;

    /**
     * Rebuilt on each click of the period row, so the popup always starts from the currently
     * stored period.
     */
    ChooseSingleItemPopUpWindow klineTermPopUp;
    /**
     * Reloaded from preferences before most changes, so it reflects the last saved JSON and not a
     * long-lived in-memory copy.
     */
    KLineSettingInfo klineSettingInfo;

    //计算弹中键盘高度相关参数=========================================================================
    private int initialWindowHeight = 0;
    /**
     * Set to 0 when the visible height equals the first measured height, otherwise to the shrink
     * in pixels; the layout listener uses it to choose between the keyboard-open and
     * keyboard-closed branches.
     */
    int softKeyboardHeight = 0;

    /**
     * Runs on each layout pass of the decor view. The first pass records the full visible height,
     * and later passes take any smaller height as the keyboard height. For example, a first height
     * of 1920 and a current one of 1100 give softKeyboardHeight 820.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                    int currentVisibleHeight = r.height(); //获取当前界面可视部分高度

                    // The first measurement is taken as the height with no keyboard, so this
                    // depends on the keyboard being closed when the first layout pass runs.
                    if (initialWindowHeight == 0) {
                        initialWindowHeight = currentVisibleHeight;
                    } else if (initialWindowHeight != currentVisibleHeight) {
                        //如果两次高度不一致，说明被软键盘遮挡了部分
                        softKeyboardHeight = initialWindowHeight - currentVisibleHeight;
                        System.out.println("SoftKeyboard height = " + softKeyboardHeight);
                    } else {
                        softKeyboardHeight = 0;
                    }
                    // Keyboard closed: cursors are hidden and one empty or "0" field is refilled
                    // with its default. If the 5 field is empty and the 20 field holds "0", this
                    // pass sets only the 5 field to "5". A text like "00" does not match this
                    // check.
                    if (softKeyboardHeight == 0) {
                        edit5Minute.setCursorVisible(false);
                        edit10Minute.setCursorVisible(false);
                        edit20Minute.setCursorVisible(false);
                        edit42Minute.setCursorVisible(false);
                        edit60Minute.setCursorVisible(false);
                        edit120Minute.setCursorVisible(false);

                        String min5 = edit5Minute.getText().toString();
                        String min10 = edit10Minute.getText().toString();
                        String min20 = edit20Minute.getText().toString();
                        String min42 = edit42Minute.getText().toString();
                        String min60 = edit60Minute.getText().toString();
                        String min120 = edit120Minute.getText().toString();
                        //不能为空和0，每次只恢复第一个无效项
                        if (StringUtils.isEmpty(min5) || StringUtils.equals("0", min5)) edit5Minute.setText("5");
                        else if (StringUtils.isEmpty(min10) || StringUtils.equals("0", min10)) edit10Minute.setText("10");
                        else if (StringUtils.isEmpty(min20) || StringUtils.equals("0", min20)) edit20Minute.setText("20");
                        else if (StringUtils.isEmpty(min42) || StringUtils.equals("0", min42)) edit42Minute.setText("42");
                        else if (StringUtils.isEmpty(min60) || StringUtils.equals("0", min60)) edit60Minute.setText("60");
                        else if (StringUtils.isEmpty(min120) || StringUtils.equals("0", min120)) edit120Minute.setText("120");
                    } else {
                        // Keyboard open: cursors are shown only on fields that can take focus.
                        if (edit5Minute.isFocusable()) {
                            edit5Minute.setCursorVisible(true);
                        }
                        if (edit10Minute.isFocusable()) {
                            edit10Minute.setCursorVisible(true);
                        }
                        if (edit20Minute.isFocusable()) {
                            edit20Minute.setCursorVisible(true);
                        }
                        if (edit42Minute.isFocusable()) {
                            edit42Minute.setCursorVisible(true);
                        }
                        if (edit60Minute.isFocusable()) {
                            edit60Minute.setCursorVisible(true);
                        }
                        if (edit120Minute.isFocusable()) {
                            edit120Minute.setCursorVisible(true);
                        }
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and removed in onDestroy, so the listener, which reads the edit-field
        // references, is attached only while the activity exists.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removing the same listener instance stops layout callbacks from reaching a destroyed
        // activity.
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }
    //结束 计算弹中键盘高度相关参数--------------------------------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tv_back) {
            finishWithResult();
        } else if (viewId == R.id.re_klineterm) {
            // The order of these eight labels must match the positions handled in onPeriodSelected
            // and returned by getPeriodIndex: rows 0-3 are the 5/15/30/60-minute lines, rows 4-7
            // are day, week, month and year.
            List<String> itemlist = new ArrayList<>();
            itemlist.add("5分钟线");
            itemlist.add("15分钟线");
            itemlist.add("30分钟线");
            itemlist.add("60分钟线");
            itemlist.add("日线");
            itemlist.add("周线");
            itemlist.add("月线");
            itemlist.add("年线");


            // getPeriodIndex preselects the row of the stored period. The callback shows the
            // picked label and then stores the matching period code through onPeriodSelected.
            klineTermPopUp = ChooseSingleItemPopUpWindow.getInstance(context, itemlist, new ChooseSingleItemPopUpWindow.OnSelectItemListener() {
                @Override
                public void onItemSelected(String item, int position) {
                    klineTermText.setText(item);
                    onPeriodSelected(position);
                }
            }, getPeriodIndex(), "请选择均线周期");
            // Clearing the dim on dismiss covers every way the popup closes, including a selection
            // or a tap outside.
            klineTermPopUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setWindowDimmed(false);
                }
            });
            // The window is dimmed before the popup is shown, so both happen together.
            setWindowDimmed(true);
            klineTermPopUp.show(klineTermLayout);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key goes through the same path as the on-screen back button, so both
        // can post the page event before closing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    
    /**
     * Reads the JSON string stored under "k_setingdata" and rebuilds a new KLineSettingInfo from
     * it. Each caller gets its own fresh object, and nothing it changes is kept until
     * saveKLineSetting writes it back.
     */
    private KLineSettingInfo loadKLineSetting() {
        String str = SPUtils.getInstance(context).getString("k_setingdata");
        Gson gson = new Gson();
        return gson.fromJson(str, KLineSettingInfo.class);
    }

    /**
     * 获取证券信息数据
     */
    public ZxStockInfo getHyInfo() {
        // Market and security-type data for the current security are read from app preferences. An
        // empty string gives a blank ZxStockInfo instead of parsing.
        String strHyInfo = app.spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(strHyInfo)) {
            return new ZxStockInfo();
        }
        Gson gson = new Gson();
        return gson.fromJson(strHyInfo, ZxStockInfo.class);
    }

    /**
     * Turns the stored period code back into a popup row, the reverse of onPeriodSelected. For
     * example, code 5 gives row 3 (60-minute line) and code 12 gives row 7. Code 4 and any code
     * not listed keep the starting value 0.
     */
    private int getPeriodIndex() {
        klineSettingInfo = loadKLineSetting();
        int termIndex = 0;
        switch (klineSettingInfo.period) {
            case 1:
                termIndex = 4;
                break;
            case 2:
                termIndex = 5;
                break;
            case 3:
                termIndex = 6;
                break;
            case 5:
                termIndex = 3;
                break;
            case 6:
                termIndex = 1;
                break;
            case 7:
                termIndex = 2;
                break;
            case 12:
                termIndex = 7;
                break;
        }
        return termIndex;
    }
    /**
     * 将六项名称存入数组
     */
    private void collectItemNames() {
        // Clearing first keeps the list at exactly six entries, in the same order as
        // selectedFlags.
        selectedItemNames.clear();
        selectedItemNames.add(edit5Minute.getText().toString());
        selectedItemNames.add(edit10Minute.getText().toString());
        selectedItemNames.add(edit20Minute.getText().toString());
        selectedItemNames.add(edit42Minute.getText().toString());
        selectedItemNames.add(edit60Minute.getText().toString());
        selectedItemNames.add(edit120Minute.getText().toString());
    }

    // 返回时按所选周期发送页面切换事件并关闭页面
    private void finishWithResult() {

        // The page-switch event is built only when the app config reports the new market-data
        // layout. Otherwise the screen just closes.
        if (app.mConfigInfo.isNewHq()) {
            TrendKlinePageEvent event = null;
            String mTerm = klineTermText.getText().toString().trim();
            if (!StringUtils.isEmpty(mTerm)) {
                // When the screen was opened from the intraday chart, the event always points back
                // to the trend page, whatever period is shown.
                if (isFromTrend) {
                    event = new TrendKlinePageEvent(TrendKlinePageEvent.INDEX_TREND);
                } else {
                    int index = 0;
                    // Maps the label shown in klineTermText to a page: day, week, month and year
                    // each have their own index, and every other label falls to -1.
                    switch (mTerm) {
                        case "日线":
                            index = 0;
                            break;
                        case "周线":
                            index = 1;
                            break;
                        case "月线":
                            index = 2;
                            break;
                        case "年线":
                            index = 3;
                            break;
                        default:
                            index = -1;
                            break;
                    }

                    // The four named pages get their own event constants. The minute lines use
                    // INDEX_KLINE_MORE with a shorter label, for example "30分钟线" becomes "30分钟".
                    switch (index) {
                        case 0:
                            event = new TrendKlinePageEvent(TrendKlinePageEvent.INDEX_KLINE_DAY);
                            break;
                        case 1:
                            event = new TrendKlinePageEvent(TrendKlinePageEvent.INDEX_KLINE_WEEK);
                            break;
                        case 2:
                            event = new TrendKlinePageEvent(TrendKlinePageEvent.INDEX_KLINE_MONTH);
                            break;
                        case 3:
                            event = new TrendKlinePageEvent(TrendKlinePageEvent.INDEX_KLINE_YEAR);
                            break;
                        default:
                            // "更多" stays as the label only when the text matches none of the four
                            // minute labels.
                            String items = "更多";
                            switch (mTerm) {
                                case "5分钟线":
                                    items = "5分钟";
                                    break;
                                case "15分钟线":
                                    items = "15分钟";
                                    break;
                                case "30分钟线":
                                    items = "30分钟";
                                    break;
                                case "60分钟线":
                                    items = "60分钟";
                                    break;
                            }
                            event = new TrendKlinePageEvent(TrendKlinePageEvent.INDEX_KLINE_MORE, items);
                            break;
                    }
                }
            }

            // Posted as sticky, so a subscriber that registers after this activity finishes still
            // receives the last page event.
            if (event != null)
                EventBus.getDefault().postSticky(event);
        }
        // finish runs whether or not an event was posted.
        finish();
    }

    @Override
    public void onReceiveMessage(Message msg) {

    }

    /**
     * Closes all six numbered switches so that restoreItems only has to reopen the ones whose flag
     * is set.
     */
    public void resetSwitches() {
        switch5.setOpened(false);
        switch10.setOpened(false);
        switch20.setOpened(false);
        switch42.setOpened(false);
        switch60.setOpened(false);
        switch120.setOpened(false);
    }
    /**
     * 保存内容到SP
     */
    public void saveSettings() {
        // Saves the six numbered items for the current period. Names hold all six field texts,
        // items hold only the values whose switch is on, and each empty or zero value is replaced
        // by its default. For example, if flags are on only for index 0 and 2 and the 5 field
        // holds "00", selectedItems becomes ["5", text of the 20 field].
        collectItemNames();
        selectedItems.clear();
        // The switch on i keeps each flag paired with its own edit field and default value, index
        // 0 with the 5 field up to index 5 with the 120 field.
        for (int i = 0; i < selectedFlags.length; i++) {
            switch (i) {
                case 0:
                    // Integer.parseInt makes "0" and "00" count as zero, unlike the plain string
                    // check in the layout listener.
                    if (selectedFlags[0]) {
                        String m5 = edit5Minute.getText().toString();
                        //不能为空和0
                        if (TextUtils.isEmpty(m5) || Integer.parseInt(m5) == 0)
                            m5 = "5";
                        selectedItems.add(m5);
                    }
                    break;
                case 1:
                    if (selectedFlags[1]) {
                        String m10 = edit10Minute.getText().toString();
                        //不能为空和0
                        if (TextUtils.isEmpty(m10) || Integer.parseInt(m10) == 0)
                            m10 = "10";
                        selectedItems.add(m10);
                    }
                    break;
                case 2:
                    if (selectedFlags[2]) {
                        String m20 = edit20Minute.getText().toString();
                        //不能为空和0
                        if (TextUtils.isEmpty(m20) || Integer.parseInt(m20) == 0)
                            m20 = "20";
                        selectedItems.add(m20);
                    }
                    break;
                case 3:
                    if (selectedFlags[3]) {
                        String m42 = edit42Minute.getText().toString();
                        //不能为空和0
                        if (TextUtils.isEmpty(m42) || Integer.parseInt(m42) == 0)
                            m42 = "42";
                        selectedItems.add(m42);
                    }
                    break;
                case 4:
                    if (selectedFlags[4]) {
                        String m60 = edit60Minute.getText().toString();
                        //不能为空和0
                        if (TextUtils.isEmpty(m60) || Integer.parseInt(m60) == 0)
                            m60 = "60";
                        selectedItems.add(m60);
                    }
                    break;
                case 5:
                    if (selectedFlags[5]) {
                        String m120 = edit120Minute.getText().toString();
                        //不能为空和0
                        if (TextUtils.isEmpty(m120) || Integer.parseInt(m120) == 0)
                            m120 = "120";
                        selectedItems.add(m120);
                    }
                    break;

            }
        }
        // The stored settings are reloaded here so that fields saved by other handlers, such as
        // powerType, are not lost when this write happens.
        klineSettingInfo = loadKLineSetting();
        // Each period code has its own three fields. The switch uses the same codes as
        // onPeriodSelected, so the 5-minute line (code 4) writes the 5Minute fields and code 5
        // writes the 60Minute fields.
        switch (klineSettingInfo.period) {
            case 1:
                klineSettingInfo.openItemListDay = copyStringList(selectedItems);
                klineSettingInfo.isOpenDay = copyFlags(selectedFlags);
                klineSettingInfo.itemListDayName = copyStringList(selectedItemNames);
                break;
            case 2:
                klineSettingInfo.openItemListWeek = copyStringList(selectedItems);
                klineSettingInfo.isOpenWeek = copyFlags(selectedFlags);
                klineSettingInfo.itemListWeekName = copyStringList(selectedItemNames);
                break;
            case 3:
                klineSettingInfo.openItemListMonth = copyStringList(selectedItems);
                klineSettingInfo.isOpenMonth = copyFlags(selectedFlags);
                klineSettingInfo.itemListMonthName = copyStringList(selectedItemNames);
                break;
            case 12:
                klineSettingInfo.openItemListYear = copyStringList(selectedItems);
                klineSettingInfo.isOpenYear = copyFlags(selectedFlags);
                klineSettingInfo.itemListYearName = copyStringList(selectedItemNames);
                break;
            case 4:
                klineSettingInfo.openItemList5Minute = copyStringList(selectedItems);
                klineSettingInfo.isOpen5Minute = copyFlags(selectedFlags);
                klineSettingInfo.itemList5MinuteName = copyStringList(selectedItemNames);
                break;
            case 6:
                klineSettingInfo.openItemList15Minute = copyStringList(selectedItems);
                klineSettingInfo.isOpen15Minute = copyFlags(selectedFlags);
                klineSettingInfo.itemList15MinuteName = copyStringList(selectedItemNames);
                break;
            case 7:
                klineSettingInfo.openItemList30Minute = copyStringList(selectedItems);
                klineSettingInfo.isOpen30Minute = copyFlags(selectedFlags);
                klineSettingInfo.itemList30MinuteName = copyStringList(selectedItemNames);
                break;
            case 5:
                klineSettingInfo.openItemList60Minute = copyStringList(selectedItems);
                klineSettingInfo.isOpen60Minute = copyFlags(selectedFlags);
                klineSettingInfo.itemList60MinuteName = copyStringList(selectedItemNames);
                break;
        }
        // Any unlisted period code leaves the item fields unchanged, but the reloaded settings are
        // still written back.
        saveKLineSetting(klineSettingInfo);
    }

    /**
     * 按全局设置更新PH开关状态
     */
    public void updatePhSwitch() {
        // Mirrors the app-wide isShowPHFS flag. The switch listener keeps that flag and the
        // "show_ph_fs" preference in step.
        if (QlMobileApp.getInstance().isShowPHFS)
            phSwitch.setOpened(true);
        else
            phSwitch.setOpened(false);
    }

    /**
     * Shows the saved items of the stored period. It is called at start-up and after each period
     * change, so the six fields always show the current period's values.
     */
    public void refreshItemViews() {
        // 刷新选中的5,10,20,42,60,120项
        klineSettingInfo = loadKLineSetting();
        switch (klineSettingInfo.period) {
            case 1:
                restoreItems(klineSettingInfo.openItemListDay, klineSettingInfo.isOpenDay, klineSettingInfo.itemListDayName);
                break;
            case 2:
                restoreItems(klineSettingInfo.openItemListWeek, klineSettingInfo.isOpenWeek, klineSettingInfo.itemListWeekName);
                break;
            case 3:
                restoreItems(klineSettingInfo.openItemListMonth, klineSettingInfo.isOpenMonth, klineSettingInfo.itemListMonthName);
                break;
            case 12:
                restoreItems(klineSettingInfo.openItemListYear, klineSettingInfo.isOpenYear, klineSettingInfo.itemListYearName);
                break;
            case 4:
                restoreItems(klineSettingInfo.openItemList5Minute, klineSettingInfo.isOpen5Minute, klineSettingInfo.itemList5MinuteName);
                break;
            case 6:
                restoreItems(klineSettingInfo.openItemList15Minute, klineSettingInfo.isOpen15Minute, klineSettingInfo.itemList15MinuteName);
                break;
            case 7:
                restoreItems(klineSettingInfo.openItemList30Minute, klineSettingInfo.isOpen30Minute, klineSettingInfo.itemList30MinuteName);
                break;
            case 5:
                restoreItems(klineSettingInfo.openItemList60Minute, klineSettingInfo.isOpen60Minute, klineSettingInfo.itemList60MinuteName);
                break;

        }
    }


    /**
     * One shared listener for the buy/sell-point switch, the PH switch and the six numbered
     * switches, told apart by view id.
     */
    public class MyOnStateChangedListener implements SwitchView.OnStateChangedListener {
        @Override
        public void onOpened(View view) {
            int viewId = view.getId();
            // The buy/sell-point switch writes only isSettingPoint, so the other stored fields
            // stay as they were.
            if (viewId == R.id.switchButton) {
                settingPointSwitch.setOpened(true);
                isSettingPoint = "1";
                klineSettingInfo = loadKLineSetting();
                klineSettingInfo.isSettingPoint = isSettingPoint;
                saveKLineSetting(klineSettingInfo);
            } else if (viewId == R.id.switchPH) {
                phSwitch.setOpened(true);
                QlMobileApp.getInstance().isShowPHFS = true;
                SPUtils.getInstance(context).putBoolean("show_ph_fs", true);
            } else if (viewId == R.id.switchButton5) {
                selectedFlags[0] = true;
                switch5.setOpened(true);
            } else if (viewId == R.id.switchButton10) {
                selectedFlags[1] = true;
                switch10.setOpened(true);
            } else if (viewId == R.id.switchButton20) {
                selectedFlags[2] = true;
                switch20.setOpened(true);
            } else if (viewId == R.id.switchButton42) {
                selectedFlags[3] = true;
                switch42.setOpened(true);
            } else if (viewId == R.id.switchButton60) {
                selectedFlags[4] = true;
                switch60.setOpened(true);
            } else if (viewId == R.id.switchButton120) {
                selectedFlags[5] = true;
                switch120.setOpened(true);
            }
            // saveSettings runs after every switch event, including the buy/sell-point and PH
            // switches, so the numbered items are saved again from the current fields each time.
            saveSettings();
        }

        @Override
        public void onClosed(View view) {
            int viewId = view.getId();
            if (viewId == R.id.switchButton) { //是否设置买卖点
                settingPointSwitch.setOpened(false);
                isSettingPoint = "0";
                klineSettingInfo = loadKLineSetting();
                klineSettingInfo.isSettingPoint = isSettingPoint;
                saveKLineSetting(klineSettingInfo);
            } else if (viewId == R.id.switchPH) {
                phSwitch.setOpened(false);
                QlMobileApp.getInstance().isShowPHFS = false;
                SPUtils.getInstance(context).putBoolean("show_ph_fs", false);
            } else if (viewId == R.id.switchButton5) {
                selectedFlags[0] = false;
                switch5.setOpened(false);
            } else if (viewId == R.id.switchButton10) {
                selectedFlags[1] = false;
                switch10.setOpened(false);
            } else if (viewId == R.id.switchButton20) {
                selectedFlags[2] = false;
                switch20.setOpened(false);
            } else if (viewId == R.id.switchButton42) {
                selectedFlags[3] = false;
                switch42.setOpened(false);
            } else if (viewId == R.id.switchButton60) {
                selectedFlags[4] = false;
                switch60.setOpened(false);
            } else if (viewId == R.id.switchButton120) {
                selectedFlags[5] = false;
                switch120.setOpened(false);
            }
            saveSettings();
        }
    }

    // 复权切换监听
    public class MyOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Any other checked id keeps the previous powerType, which is then saved again
            // unchanged.
            if (checkedId == R.id.radiobtn_1) {
                powerType = "0";
            } else if (checkedId == R.id.radiobtn_2) {
                powerType = "1";
            }
            // Load, change powerType, then save, so only this field changes in the stored JSON.
            klineSettingInfo = loadKLineSetting();
            klineSettingInfo.powerType = powerType;
            saveKLineSetting(klineSettingInfo);
        }
    }

    /**
     * Writes the whole object back as JSON under "k_setingdata", the same key loadKLineSetting
     * reads, replacing the previous value.
     */
    private void saveKLineSetting(KLineSettingInfo klineSettingInfo) {
        Gson gson = new Gson();
        String s = gson.toJson(klineSettingInfo);
        SPUtils.getInstance(context).putString("k_setingdata", s);
    }

    /**
     * Changes the alpha of the whole activity window, 0.7 while the period popup is open and 1.0
     * otherwise.
     */
    private void setWindowDimmed(boolean dimmed) {
        WindowManager.LayoutParams l = getWindow().getAttributes();
        if (dimmed) {
            l.alpha = 0.7f;
        } else {
            l.alpha = 1.0f;
        }
        getWindow().setAttributes(l);
    }

    /**
     * 复制一个选中状态数组
     */
    private boolean[] copyFlags(boolean[] flg) {
        // 先转成json字符串
        Gson mGson = new Gson();
        // A JSON round trip returns a new array, so the stored object does not share the live
        // selectedFlags array that later switch events change.
        String mJson = mGson.toJson(flg);
        // 通过Gson的fromJson方法从json字符串生成目标的集合对象
        Type mType = new TypeToken<boolean[]>() {
        }.getType();
        return mGson.fromJson(mJson, mType);
    }

    /**
     * 复制一个字符串列表
     */
    private List<String> copyStringList(List<String> l) {
        // 先转成json字符串
        Gson mGson = new Gson();
        // The same round trip gives the stored object its own list, so clearing and refilling
        // selectedItems or selectedItemNames later does not change it.
        String mJson = mGson.toJson(l);
        // 通过Gson的fromJson方法从json字符串生成目标的集合对象
        Type mType = new TypeToken<List<String>>() {
        }.getType();
        return mGson.fromJson(mJson, mType);
    }

    /**
     * 恢复指定项
     *
     * @param items 选中的项
     * @param flags 六项选中状态
     * @param names 六项名称
     */
    public void restoreItems(List<String> items, boolean[] flags, List<String> names) {

        // Returns without changing anything unless both the flags and the names hold exactly six
        // entries, for example when a period has never been saved.
        if (flags == null || flags.length != 6 || names == null || names.size() != 6)
            return;
        // Switches are closed first because the loop below only opens switches and never closes
        // them.
        resetSwitches();
        // From here on the shared fields point at the loaded arrays, so later switch events change
        // and save these objects.
        selectedFlags = flags;
        selectedItems = items;
        // Each setText fires the text watcher, which calls saveSettings and rewrites the stored
        // settings while the loop is still running.
        for (int i = 0; i < 6; i++) {
            // 恢复名称
            if (i == 0) {
                edit5Minute.setText(names.get(i));
                if (flags[i])
                    switch5.setOpened(true);
            } else if (i == 1) {
                edit10Minute.setText(names.get(i));
                if (flags[i])
                    switch10.setOpened(true);
            } else if (i == 2) {
                edit20Minute.setText(names.get(i));
                if (flags[i])
                    switch20.setOpened(true);
            } else if (i == 3) {
                edit42Minute.setText(names.get(i));
                if (flags[i])
                    switch42.setOpened(true);
            } else if (i == 4) {
                edit60Minute.setText(names.get(i));
                if (flags[i])
                    switch60.setOpened(true);
            } else {
                edit120Minute.setText(names.get(i));
                if (flags[i])
                    switch120.setOpened(true);
            }
        }
    }

    /**
     * Values other than "0" and "1" leave the radio group as it is.
     */
    public void applyPowerType(String powerType) {
        switch (powerType) {
            case "0":
                radioGroup.check(R.id.radiobtn_1);
                break;
            case "1":
                radioGroup.check(R.id.radiobtn_2);
                break;
        }
    }

    /**
     * Values other than "0" and "1" leave the switch in its current state.
     */
    public void applySettingPoint(String isSettingPoint) {
        switch (isSettingPoint) {
            case "0":
                settingPointSwitch.setOpened(false);
                break;
            case "1":
                settingPointSwitch.setOpened(true);
                break;
        }
    }

    private void onPeriodSelected(int i) {
        // Turns a popup row into the stored period code, for example row 1 gives code 6 (15-minute
        // line) and row 4 gives code 1 (day line). An unlisted row keeps the previous period and
        // position.
        switch (i) {
            case 0:
                period = 4;
                periodPosition = 0;
                break;
            case 1:
                period = 6;
                periodPosition = 1;
                break;
            case 2:
                period = 7;
                periodPosition = 2;
                break;
            case 3:
                period = 5;
                periodPosition = 3;
                break;
            case 4:
                period = 1;
                periodPosition = 4;
                break;
            case 5:
                period = 2; //周线
                periodPosition = 5;
                break;
            case 6:
                period = 3;
                periodPosition = 6;
                break;
            case 7:
                period = 12;
                periodPosition = 7;
                break;
        }
        // The new code and row are saved before refreshItemViews, because it reloads the settings
        // and picks the item set by the stored period.
        klineSettingInfo = loadKLineSetting();
        klineSettingInfo.period = period;
        klineSettingInfo.periodPositon = periodPosition;
        saveKLineSetting(klineSettingInfo);
        refreshItemViews();
    }


    /**
     * Gives the label for a period code so klineTermText matches the popup labels that
     * finishWithResult compares against. Codes not listed give "日线".
     */
    private String getPeriodName(int period) {
        String stPeriod = "日线";
        switch (period) {
            case 4:
                stPeriod = "5分钟线";
                break;
            case 5:
                stPeriod = "60分钟线";
                break;
            case 6:
                stPeriod = "15分钟线";
                break;
            case 7:
                stPeriod = "30分钟线";
                break;
            case 1:
                stPeriod = "日线";
                break;
            case 2:
                stPeriod = "周线";
                break;
            case 3:
                stPeriod = "月线";
                break;
            case 12:
                stPeriod = "年线";
                break;
        }
        return stPeriod;
    }


    @Override
    protected void initParams() {
        // "isFromTren" is the exact extra key read here, and the flag defaults to false when the
        // extra is missing.
        Intent intent = getIntent();
        if (intent != null) {
            isFromTrend = intent.getBooleanExtra("isFromTren", false); //是否从分时进入
        }
    }

    @Override
    protected void initData() {
        // Loads the stored settings once and pushes them into the radio group, the switches, the
        // period label and the six item fields.
        tvTitle.setText("设置");
        klineSettingInfo = loadKLineSetting();
        powerType = klineSettingInfo.powerType;  //复权类型
        isSettingPoint = klineSettingInfo.isSettingPoint; //是否显示买卖点
        period = klineSettingInfo.period;
        periodPosition = klineSettingInfo.periodPositon;
        L.d("k线信息", "k线信息------------------：" + klineSettingInfo.toString());

        powerType = klineSettingInfo.powerType;
        applyPowerType(powerType);
        isSettingPoint = klineSettingInfo.isSettingPoint;
        applySettingPoint(isSettingPoint);
        
        updatePhSwitch();

        period = klineSettingInfo.period;
        // Showing the stored period label here is what lets finishWithResult post the right page
        // even if the user never opens the popup.
        klineTermText.setText(getPeriodName(period));
        refreshItemViews();
    }

    @Override
    protected void initView() {
        // Looks up every view used later by the listeners and initData. These fields must be set
        // before initListener and initData use them.
        tvBack = (TextView) findViewById(R.id.tv_back);
        tvBack.setText("");
        tvTitle = (TextView) findViewById(R.id.tv_title);
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        qfqLayout = (RelativeLayout) findViewById(R.id.rl_qfq);
        RadioButton radioButton_1 = (RadioButton) findViewById(R.id.radiobtn_1);
        RadioButton radioButton_2 = (RadioButton) findViewById(R.id.radiobtn_2);
        settingPointSwitch = (SwitchView) findViewById(R.id.switchButton);
        frameLayout1 = (FrameLayout) findViewById(R.id.fram_1);
        phLayout = (RelativeLayout) findViewById(R.id.re_ph);
        phSwitch = (SwitchView) findViewById(R.id.switchPH);
        klineTermLayout = (RelativeLayout) findViewById(R.id.re_klineterm);
        klineTermText = (TextView) findViewById(R.id.tv_klineterm);
        edit5Minute = (EditText) findViewById(R.id.edt_5minute);
        edit10Minute = (EditText) findViewById(R.id.edt_10minute);
        edit20Minute = (EditText) findViewById(R.id.edt_20minute);
        edit42Minute = (EditText) findViewById(R.id.edt_42minute);
        edit60Minute = (EditText) findViewById(R.id.edt_60minute);
        edit120Minute = (EditText) findViewById(R.id.edt_120minute);
        switch5 = (SwitchView) findViewById(R.id.switchButton5);
        switch10 = (SwitchView) findViewById(R.id.switchButton10);
        switch20 = (SwitchView) findViewById(R.id.switchButton20);
        switch42 = (SwitchView) findViewById(R.id.switchButton42);
        switch60 = (SwitchView) findViewById(R.id.switchButton60);
        switch120 = (SwitchView) findViewById(R.id.switchButton120);
        
        getIntent().getBooleanExtra("supportQfq", false);
        // The power-type row stays hidden whatever the intent contains.
        qfqLayout.setVisibility(View.GONE);
        // The PH row and its frame are shown only when KcbCybUtil reports the current security's
        // market and type as KCB or CYB.
        boolean isKcbZqdm = KcbCybUtil.isKCB(getHyInfo().market, getHyInfo().zqlb);
        boolean isCybZqdm = KcbCybUtil.isCYB(getHyInfo().market, getHyInfo().zqlb);
        if (isKcbZqdm || isCybZqdm) {
            frameLayout1.setVisibility(View.VISIBLE);
            phLayout.setVisibility(View.VISIBLE);
        } else {
            frameLayout1.setVisibility(View.GONE);
            phLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListener() {
        // The back button and the period row share this activity's onClick, which tells them apart
        // by view id.
        tvBack.setOnClickListener(this);
        klineTermLayout.setOnClickListener(this);

        // A single listener instance handles all eight switches.
        MyOnStateChangedListener stateChangedListener = new MyOnStateChangedListener();
        settingPointSwitch.setOnStateChangedListener(stateChangedListener);
        phSwitch.setOnStateChangedListener(stateChangedListener);

        // One watcher on all six fields, so any edit saves every field at once and not just the
        // edited one.
        edit5Minute.addTextChangedListener(textWatcher);
        edit10Minute.addTextChangedListener(textWatcher);
        edit20Minute.addTextChangedListener(textWatcher);
        edit42Minute.addTextChangedListener(textWatcher);
        edit60Minute.addTextChangedListener(textWatcher);
        edit120Minute.addTextChangedListener(textWatcher);
        switch5.setOnStateChangedListener(stateChangedListener);
        switch10.setOnStateChangedListener(stateChangedListener);
        switch20.setOnStateChangedListener(stateChangedListener);
        switch42.setOnStateChangedListener(stateChangedListener);
        switch60.setOnStateChangedListener(stateChangedListener);
        switch120.setOnStateChangedListener(stateChangedListener);


        // The radio group has its own listener because its changes touch only powerType.
        radioGroup.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        // The layout set here must contain every view id that initView looks up.
        setContentView(R.layout.ql_activity_klineseting);
    }

    /**
     * Saves after every text change, so edits in the six fields are written with no explicit save
     * action.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only logs each change; the save happens after the text is updated.
            L.d(TAG, "onTextChanged s--->" + s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
            // saveSettings reads all six fields itself, so the edited text passed in is not
            // needed.
            saveSettings();
        }
    };

}
