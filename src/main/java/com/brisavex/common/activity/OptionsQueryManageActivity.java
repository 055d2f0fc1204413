/*
 * Hosts one options query screen whose content fragment and toolbar depend on the query_type
 * string passed in the intent. initParams reads that type, initView binds the views and creates
 * the argument bundle, and initData picks one of three fragments, fills the bundle and, for some
 * types, builds the picker list or a default date range. Clicks then drive the fragment. The date
 * fields open a picker that updates both the shown text and the yyyyMMdd strings startDate and
 * endDate. The query buttons check that range before calling QueryFragment2.queryByDate, and the
 * stock button opens a picker whose choice is pushed to the position-summary or limited-warehouse
 * fragment.
 */
package com.brisavex.common.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import cn.seldato.skin.manager.util.StringUtils;

import com.brisavex.common.fragment.LimitedWarehouseQueryFragment;
import com.brisavex.common.fragment.QueryFragment2;
import com.brisavex.common.fragment.QueryPositionSummaryFragment;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.view.DatePickerWindow;
import com.sellalia.common.view.StockPickerWindow;
import com.sellalia.options.R;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class OptionsQueryManageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Anchor view passed to both the stock picker and the date picker when they are shown.
     */
    private LinearLayout rootLayout;
    /**
     * Made visible only for the date-range query types set up in initData.
     */
    private LinearLayout dateLayout;
    public TextView titleText;
    public TextView backButton;
    public TextView stockButton;
    public TextView startDateText;
    public TextView endDateText;
    public TextView queryButton;
    /**
     * Created in initView and filled in initData before being handed to the chosen fragment's
     * newInstance, so initView has to run before initData.
     */
    private Bundle fragmentArgs;
    /**
     * The fragment placed in fl_content; onClick and the stock picker test its type to decide
     * which method to call, and do nothing when the type doesn't match.
     */
    private BaseFragment currentFragment;
    /**
     * startDate and endDate hold yyyyMMdd strings; they stay null unless initData takes the date
     * branch or the user picks a date, and the search button uses that emptiness to skip the range
     * checks.
     */
    public String startDate;
    public String endDate;
    private String queryType;

    /**
     * Current picker choice; shown on stockButton and preselected by name when the picker reopens.
     */
    private TypeTmenu selectedStock;
    /**
     * Entries offered by the stock picker; empty unless initData took one of the two picker
     * branches, in which case showStockPicker returns at once.
     */
    private final List<TypeTmenu> stockList = new ArrayList<>();

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_options_query_manage);
    }

    @Override
    protected void initParams() {
        try {
            // Any exception while reading the extra is only logged, and initData relies on
            // queryType having been read here.
            queryType = getIntent().getStringExtra("query_type");
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    @Override
    protected void initView() {
        rootLayout = this.findViewById(R.id.ll_root);
        dateLayout = this.findViewById(R.id.ll_date);
        titleText = this.findViewById(R.id.tv_title);
        backButton = this.findViewById(R.id.tv_back);
        stockButton = this.findViewById(R.id.tv_bd);
        startDateText = this.findViewById(R.id.tv_start);
        endDateText = this.findViewById(R.id.tv_end);
        queryButton = this.findViewById(R.id.tv_query);
        this.findViewById(R.id.search_btn).setOnClickListener(this);
        fragmentArgs = new Bundle();
    }

    @Override
    protected void initData() {
        // Branches are tested in order with contains, so a type matching several keywords takes
        // the first branch; the limited-warehouse branch also needs clientId to be 11, otherwise
        // such a type falls through to the later checks.
        fragmentArgs.putString("query_type", queryType);
        if (queryType.contains("持仓汇总")) {
            currentFragment = QueryPositionSummaryFragment.newInstance(fragmentArgs);
            FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
            mTransaction.replace(R.id.fl_content, currentFragment);
            mTransaction.commit();
            stockButton.setVisibility(View.VISIBLE);
            StockPickerWindow.setCanReset(true);
            stockList.clear();
            // A leading entry named 全部 (all) with empty code and market 0 stands for every
            // underlying, and it is the initial selection.
            TypeTmenu typeTmenu = new TypeTmenu();
            typeTmenu.name = "全部";
            typeTmenu.code = "";
            typeTmenu.market = 0;
            stockList.add(typeTmenu);
            selectedStock = typeTmenu;
            stockList.addAll(sortStockList(app.mTMenu.menuList));
        } else if (queryType.contains("客户限仓信息查询") && clientId == 11) {
            currentFragment = LimitedWarehouseQueryFragment.newInstance(fragmentArgs);
            FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
            mTransaction.replace(R.id.fl_content, currentFragment);
            mTransaction.commit();
            stockButton.setVisibility(View.VISIBLE);
            StockPickerWindow.setCanReset(true);
            stockList.clear();
            // Here the default selection is built but not added to stockList; only the sorted menu
            // entries are offered, and the picker preselects by matching this name.
            TypeTmenu typeTmenu = new TypeTmenu();
            typeTmenu.name = "50ETF";
            typeTmenu.code = "510050";
            typeTmenu.market = 1;
            selectedStock = typeTmenu;
            stockList.addAll(sortStockList(app.mTMenu.menuList));
            stockButton.setText(selectedStock != null ? selectedStock.name : "");
        } else if (queryType.contains("历史") || queryType.contains("对账单资金流水")
                || queryType.contains("待交收查询") || queryType.contains("客户账单")) {
            if (app.getQSIDFromMIniFile() == 11) {
                // The start date is chosen by the same cascade here for the label and again below
                // for startDate; the check for the value 11 from getQSIDFromMIniFile wins over the
                // query-type checks, and both cascades must be changed together or the label and
                // the queried range will differ.
                startDateText.setText(DateUtils.convertorDate(DateUtils.getLastDayDate(1, "yyyyMMdd"), "yyyyMMdd", "yyyy年MM月dd日"));
            } else if (queryType.contains("客户账单")) {
                startDateText.setText(DateUtils.convertorDate(DateUtils.getCurDate(), "yyyyMMdd", "yyyy年MM月dd日"));
            } else if (queryType.contains("待交收查询") || queryType.contains("历史调拨")) {
                startDateText.setText(DateUtils.convertorDate(DateUtils.getLastDayDate(7, "yyyyMMdd"), "yyyyMMdd", "yyyy年MM月dd日"));
            } else {
                startDateText.setText(DateUtils.convertorDate(DateUtils.getLastMonthDate(1, "yyyyMMdd"), "yyyyMMdd", "yyyy年MM月dd日"));
            }
            endDateText.setText(DateUtils.convertorDate(DateUtils.getCurDate(), "yyyyMMdd", "yyyy年MM月dd日"));

            if (app.getQSIDFromMIniFile() == 11) {
                startDate = DateUtils.getLastDayDate(1, "yyyyMMdd");
            } else if (queryType.contains("客户账单")) {
                startDate = DateUtils.getCurDate();
            } else if (queryType.contains("待交收查询") || queryType.contains("历史调拨")) {
                startDate = DateUtils.getLastDayDate(7, "yyyyMMdd");
            } else {
                startDate = DateUtils.getLastMonthDate(1, "yyyyMMdd");
            }
            endDate = DateUtils.getCurDate();
            // The default range goes into the bundle before the fragment is created, so
            // QueryFragment2 receives it through newInstance.
            fragmentArgs.putString("startdate", startDate);
            fragmentArgs.putString("enddate", endDate);
            dateLayout.setVisibility(View.VISIBLE);

            currentFragment = QueryFragment2.newInstance(fragmentArgs);
            FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
            mTransaction.replace(R.id.fl_content, currentFragment);
            mTransaction.commit();
        } else {
            // Every other type gets QueryFragment2 with only query_type in its arguments and the
            // date fields left hidden.
            currentFragment = QueryFragment2.newInstance(fragmentArgs);
            FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
            mTransaction.replace(R.id.fl_content, currentFragment);
            mTransaction.commit();
        }
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        startDateText.setOnClickListener(this);
        endDateText.setOnClickListener(this);
        queryButton.setOnClickListener(this);
        stockButton.setOnClickListener(this);
    }

    @Override
    public void onReceiveMessage(Message msg) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            finish();
        } else if (v.getId() == R.id.search_btn) {
            // With both dates empty (no date branch and nothing picked) the fragment is queried
            // directly without the 60-day and order checks; otherwise the range is checked first.
            if (TextUtils.isEmpty(startDate) && TextUtils.isEmpty(endDate)) {
                if (currentFragment instanceof QueryFragment2) {
                    ((QueryFragment2) currentFragment).queryByDate(startDate, endDate);
                }
            } else {
                queryByDateRange();
            }
        } else if (v.getId() == R.id.tv_start) {
            showDatePicker(startDateText.getText().toString().trim(), startDateText);
        } else if (v.getId() == R.id.tv_end) {
            showDatePicker(endDateText.getText().toString().trim(), endDateText);
        } else if (v.getId() == R.id.tv_query) {
            queryByDateRange();
        } else if (v.getId() == R.id.tv_bd) {
            showStockPicker();
        }
    }

    private void queryByDateRange() {
        // Rejects a span of more than 60 days as measured by DateUtils.daysBetween(endDate,
        // startDate), before any date parsing.
        if (DateUtils.daysBetween(endDate, startDate) > 60) {
            showErrorMessage(getResources().getString(R.string.query_maxday_tip));
            return;
        }
        Calendar calendarStart = DateUtils.convertorCalendar(startDate, "yyyyMMdd");
        long startTime = calendarStart.getTimeInMillis();
        Calendar calendarEnd = DateUtils.convertorCalendar(endDate, "yyyyMMdd");
        long endTime = calendarEnd.getTimeInMillis();
        // Rejects only when the end instant is more than 1000 ms before the start, so equal start
        // and end dates pass.
        if (endTime - startTime < -1000) {
            Toast.makeText(this, "结束日期小于开始日期", Toast.LENGTH_LONG).show();
            return;
        }
        if (currentFragment instanceof QueryFragment2) {
            ((QueryFragment2) currentFragment).queryByDate(startDate, endDate);
        }
    }

    private void showStockPicker() {
        if (stockList.size() == 0) return;
        // Any earlier picker is released before getInstance so the window built here is given this
        // screen's current list and title.
        StockPickerWindow.release();
        StockPickerWindow stockPickerWindow = StockPickerWindow.getInstance(this, stockList, "请选择标的");
        if (selectedStock != null) {
            stockPickerWindow.selectItem(selectedStock.name);
        }
        stockPickerWindow.setOnSelectStockListener(new StockPickerWindow.OnSelectStockListener() {
            @Override
            public void onSelect(TypeTmenu stock) {
                // The choice is stored before being forwarded, so a reopened picker highlights it;
                // a null choice clears the button text.
                selectedStock = stock;
                stockButton.setText(stock == null ? "" : stock.name);
                if (currentFragment instanceof QueryPositionSummaryFragment) {
                    ((QueryPositionSummaryFragment) currentFragment).setMenu(selectedStock);
                } else if (currentFragment instanceof LimitedWarehouseQueryFragment) {
                    ((LimitedWarehouseQueryFragment) currentFragment).setType(selectedStock);
                }
            }
        });
        // The dim set below is undone by the dismiss listener, however the picker closes.
        stockPickerWindow.setOnDismissListener(() -> setWindowDim(false));
        setWindowDim(true);
        stockPickerWindow.show(rootLayout);
    }

    // Orders SH ETFs first (159919 placed right after 510300), then SZ ETFs, SH stocks and SZ stocks.
    private List<TypeTmenu> sortStockList(List<TypeTmenu> menuList) {
        // Entries with null or empty names are dropped; zqlb 5 goes to an ETF list by market (1 to
        // SH, anything else to SZ), the rest to the stock lists. For example, if the sorted SH
        // ETFs are [A, 510300, B] and 159919 was seen, the result starts A, 510300, 159919, B; if
        // no SH entry has code 510300, 159919 is sorted into the SZ ETF list instead.
        List<TypeTmenu> sortStockList = new ArrayList<>();
        List<TypeTmenu> shMarketEtfList = new ArrayList<>();
        List<TypeTmenu> shMarketStockList = new ArrayList<>();
        List<TypeTmenu> szMarketEtfList = new ArrayList<>();
        List<TypeTmenu> szMarketStockList = new ArrayList<>();
        TypeTmenu etf510300Menu = null;
        TypeTmenu etf159919Menu = null;

        if (menuList != null && menuList.size() > 0) {
            for (TypeTmenu stock : menuList) {
                if (stock == null || StringUtils.isEmpty(stock.name)) {
                    continue;
                }
                if (stock.zqlb == 5) {
                    if (stock.market == 1) {
                        shMarketEtfList.add(stock);
                        if ("510300".equals(stock.code)) {
                            etf510300Menu = stock;
                        }
                    } else {
                        if ("159919".equals(stock.code)) {
                            etf159919Menu = stock;
                        } else {
                            szMarketEtfList.add(stock);
                        }
                    }
                } else {
                    if (stock.market == 1) {
                        shMarketStockList.add(stock);
                    } else {
                        szMarketStockList.add(stock);
                    }
                }
            }
        }

        // Uses TypeTmenu's own ordering, and must happen before 510300 is looked up so the insert
        // lands next to it in the final order.
        Collections.sort(shMarketEtfList);
        if (etf159919Menu != null) {
            if (etf510300Menu != null) {
                int index = -1;
                // Scans the whole list and keeps the last index whose code is 510300.
                for (int i = 0; i < shMarketEtfList.size(); i++) {
                    TypeTmenu stock = shMarketEtfList.get(i);
                    if (stock == null || StringUtils.isEmpty(stock.code)) {
                        continue;
                    }
                    if (TextUtils.equals("510300", stock.code)) {
                        index = i;
                    }
                }
                if (index != -1) {
                    // Appending when 510300 is last keeps the insert directly after it, as
                    // add(index + 1) does in the other case.
                    if (index == shMarketEtfList.size() - 1) {
                        shMarketEtfList.add(etf159919Menu);
                    } else {
                        shMarketEtfList.add(index + 1, etf159919Menu);
                    }
                }
            } else {
                szMarketEtfList.add(etf159919Menu);
            }
        }

        // The other three lists are sorted after 159919 has been placed, so when it joins the SZ
        // ETF list it takes its sorted position there.
        Collections.sort(shMarketStockList);
        Collections.sort(szMarketEtfList);
        Collections.sort(szMarketStockList);

        if (shMarketEtfList.size() > 0) {
            sortStockList.addAll(shMarketEtfList);
        }
        if (szMarketEtfList.size() > 0) {
            sortStockList.addAll(szMarketEtfList);
        }
        if (shMarketStockList.size() > 0) {
            sortStockList.addAll(shMarketStockList);
        }
        if (szMarketStockList.size() > 0) {
            sortStockList.addAll(szMarketStockList);
        }
        return sortStockList;
    }

    private void showDatePicker(String initialDate, TextView textView) {
        // The picker opens on the date currently shown, parsed from the yyyy年MM月dd日 label;
        // Calendar.MONTH is zero-based, hence the +1 below, and the listener gets a 1-based month
        // back.
        Calendar calendar = DateUtils.convertorCalendar(initialDate, "yyyy年MM月dd日");
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the window directly; the dismiss listener set after the popup opens restores alpha
        // 1.
        params.alpha = 0.7f;
        getWindow().setAttributes(params);
        DatePickerWindow datePickerWindow = new DatePickerWindow(
                OptionsQueryManageActivity.this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
                new DatePickerWindow.OnSelectDateListener() {
                    @Override
                    public void onDateSelected(int year, final int month, final int day) {
                        // The label and the stored value are built from the same year, month and
                        // day, one as yyyy年MM月dd日 for display and the next reopen, one as yyyyMMdd
                        // for queries; which field is updated depends on whether the target view
                        // is tv_start.
                        textView.setText(year + "年" + DateUtils.unitFormat(month) + "月" + DateUtils.unitFormat(day) + "日");
                        if (textView.getId() == R.id.tv_start) {
                            startDate = year + DateUtils.unitFormat(month) + DateUtils.unitFormat(day);
                        } else {
                            endDate = year + DateUtils.unitFormat(month) + DateUtils.unitFormat(day);
                        }
                    }
                });
        datePickerWindow.togglePopup(rootLayout);
        datePickerWindow.setOnDismissListener(() -> {
            WindowManager.LayoutParams params1 = getWindow().getAttributes();
            params1.alpha = 1f;
            getWindow().setAttributes(params1);
        });
    }

    /**
     * Used around the stock picker: 0.7 while it shows, 1.0 after dismissal.
     */
    private void setWindowDim(boolean enabled) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (enabled) params.alpha = 0.7f;
        else params.alpha = 1.0f;
        getWindow().setAttributes(params);
    }
}
