/*
 * Lets the user pick a start and end date and passes the range to a listener, while a
 * HistoryQueryFragment is hosted in fl_content. initData must run first: it binds the views,
 * creates queryBundle and wires the clicks. setUserVisibleHint then calls initView, which fills
 * queryBundle and swaps in a fresh HistoryQueryFragment each time the page becomes visible. Dates
 * exist in two forms: the TextViews show yyyy年MM月dd日, while startDate and endDate hold yyyy/MM/dd.
 * The picker callback writes both forms, so the query button reads the range the user sees.
 */
package com.sellalia.stock.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.view.DatePickerWindow;
import com.sellalia.hstrade.R;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.L;

import java.util.Calendar;

public final class StockHistoryQueryFragment extends BaseFragment implements View.OnClickListener{
    private BaseFragment historyFragment;
    private Bundle queryBundle;
    /**
     * Read from the have_data_select argument in onCreate; when true, initView seeds a default
     * date range and shows the date bar.
     */
    private boolean hasDataSelect = false;
    /**
     * Held as yyyy/MM/dd and set by initView or the picker callback; onClick parses it for the
     * query, so it must be set before the query button is pressed.
     */
    private String startDate;
    private String endDate;
    private LinearLayout ll_date;
    private RelativeLayout rl_title;
    private LinearLayout ll_root;
    private TextView tv_start;
    private TextView tv_end;
    private OnQueryClickListener queryListener;

    @SuppressLint("SetTextI18n")
    private void showDatePicker(String date, final TextView textView) {
        Calendar calendar = DateUtils.convertorCalendar(date, "yyyy年MM月dd日");
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.7f;
        getActivity().getWindow().setAttributes(lp);
        // Calendar.MONTH is zero-based, so a shown month of 03 is read back as 2 and passed to the
        // picker as 3.
        DatePickerWindow datePickerWindow = new DatePickerWindow(getContext(), calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), (year1, month, dayOfMonth) -> {
            textView.setText(year1 + "年" +
                    DateUtils.unitFormat(month) +
                    "月" + DateUtils.unitFormat(dayOfMonth) + "日");
            // The view id decides which stored field gets the chosen day; any view other than
            // tv_start updates endDate.
            if (textView.getId() == R.id.tv_start) {
                startDate = year1 + "/" +
                        DateUtils.unitFormat(month) +
                        "/" + DateUtils.unitFormat(dayOfMonth);
                L.e("StockHistoryQueryFragment",startDate);
            } else {
                endDate = year1 + "/" +
                        DateUtils.unitFormat(month) +
                        "/" + DateUtils.unitFormat(dayOfMonth);
                L.e("StockHistoryQueryFragment",endDate);
            }
        });
        datePickerWindow.togglePopup(ll_root);

        // restore the window's brightness once the picker closes
        datePickerWindow.setOnDismissListener(() -> {
            WindowManager.LayoutParams lp1 = getActivity().getWindow().getAttributes();
            lp1.alpha = 1f;
            getActivity().getWindow().setAttributes(lp1);
        });
    }

    private TextView backView;
    private TextView queryView;
    private String queryType;

    /**
     * Called from initData once the views are bound; onClick then dispatches on the view id.
     */
    public void setClickListeners() {
        backView.setOnClickListener(this);
        tv_start.setOnClickListener(this);
        tv_end.setOnClickListener(this);
        queryView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_start) {
            showDatePicker(tv_start.getText().toString().trim(), tv_start);
        } else if (view.getId() == R.id.tv_end) {
            showDatePicker(tv_end.getText().toString().trim(), tv_end);
        } else if (view.getId() == R.id.tv_query) {
            // Rejects any range where the day count from DateUtils.daysBetween is over 60; both
            // dates are first turned into yyyyMMdd strings, and end is passed first.
            if (DateUtils.daysBetween(
                    DateUtils.convertorDate(endDate,"yyyy/MM/dd","yyyyMMdd"),
                    DateUtils.convertorDate(startDate,"yyyy/MM/dd","yyyyMMdd"))
                    > 60) {
                showMessageDialog(getResources().getString(R.string.query_maxday_tip));
                return;
            }
            long start = DateUtils.convertorCalendar(startDate, "yyyy/MM/dd").getTimeInMillis();
            long end = DateUtils.convertorCalendar(endDate, "yyyy/MM/dd").getTimeInMillis();
            // A start after the end is refused, while the -1000 ms slack lets equal days through;
            // for the same day, end - start is 0, which passes.
            if (end - start < -1000L) {
                Toast.makeText(getContext(), "结束日期小于开始日期", Toast.LENGTH_LONG).show();
                return;
            }
            // Only a range that passed both checks reaches the listener, and nothing happens when
            // no listener is set.
            if (queryListener != null) {
                queryListener.onQuery(startDate, endDate);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            hasDataSelect = bundle.getBoolean("have_data_select", false);
            queryType = bundle.getString("queryType");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_activity_options_query_manage;
    }

    @Override
    public void initView() {
        // queryBundle exists only after initData has run, which is why setUserVisibleHint checks
        // it for null before calling here.
        queryBundle.putString("query_type", queryType);
        if (hasDataSelect) {
            // The default range starts at DateUtils.getLastMonthDate(1, ...) and ends today. It is
            // written once in display form for the TextViews and once as yyyy/MM/dd for the stored
            // fields and queryBundle.
            tv_start.setText(DateUtils.convertorDate(DateUtils.getLastMonthDate(1, "yyyyMMdd"),
                    "yyyyMMdd", "yyyy年MM月dd日"));
            tv_end.setText(DateUtils.convertorDate(DateUtils.getCurDate(), "yyyyMMdd", "yyyy年MM月dd日"));
            startDate = DateUtils.getLastMonthDate(1, "yyyy/MM/dd");
            endDate = DateUtils.convertorDate(DateUtils.getCurDate(), "yyyyMMdd", "yyyy/MM/dd");

            queryBundle.putString("startdate", startDate);
            queryBundle.putString("enddate", endDate);
            ll_date.setVisibility(View.VISIBLE);
            // replace drops any HistoryQueryFragment added on an earlier visit, so each call
            // leaves one child in fl_content, built from the current queryBundle.
            historyFragment = HistoryQueryFragment.newInstance(queryBundle);
            FragmentTransaction historyFragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            historyFragmentTransaction.replace(R.id.fl_content, historyFragment);
            historyFragmentTransaction.commit();
        } else {
            // Without date selection the child gets only query_type, and ll_date keeps the
            // visibility the layout gives it.
            historyFragment = HistoryQueryFragment.newInstance(queryBundle);
            FragmentTransaction historyFragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            historyFragmentTransaction.replace(R.id.fl_content, historyFragment);
            historyFragmentTransaction.commit();
        }
    }

    @Override
    public void initData() {
        rl_title = (RelativeLayout) rootView.findViewById(R.id.rl_title);
        rl_title.setVisibility(View.GONE);
        ll_root = (LinearLayout) rootView.findViewById(R.id.ll_root);
        ll_date = (LinearLayout) rootView.findViewById(R.id.ll_date);
        TextView tv_title = (TextView) rootView.findViewById(R.id.tv_title);
        backView = (TextView) rootView.findViewById(R.id.tv_back);
        tv_start = (TextView) rootView.findViewById(R.id.tv_start);
        tv_end = (TextView) rootView.findViewById(R.id.tv_end);
        queryView = (TextView) rootView.findViewById(R.id.tv_query);
        // Created here, after the views are bound, so a non-null queryBundle tells
        // setUserVisibleHint that the view is ready.
        queryBundle = new Bundle();
        setClickListeners();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Re-runs initView each time the page turns visible after initData. This rebuilds the
        // child fragment and, with date selection on, resets the range to the default.
        if (isVisibleToUser && queryBundle != null){
            initView();
        }
    }

    @Override
    public void dispatchMessage(Message msg) {

    }

    public interface OnQueryClickListener{
        void onQuery(String startDate, String endDate);
    }
}
