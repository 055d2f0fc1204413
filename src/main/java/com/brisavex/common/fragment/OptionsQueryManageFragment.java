/*
 * Hosts a date-range bar above a child QueryFragment2 and passes the chosen range to it. onCreate
 * reads the query type and the date-bar flag from the arguments. initData binds the views and
 * creates the queryArgs bundle, so it must run before initView, which uses that bundle and
 * dateLayout. Each time the fragment becomes visible, initView fills in default dates and swaps in
 * a new child. Clicking query checks the range and calls queryByDate. startDate and endDate hold
 * yyyyMMdd strings shared between initView, the date picker callback and the query click.
 */
package com.brisavex.common.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brisavex.common.activity.OptionsQueryManageActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.view.DatePickerWindow;
import com.sellalia.options.R;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.L;

import java.util.Calendar;

public class OptionsQueryManageFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = OptionsQueryManageActivity.class.getSimpleName();

    public TextView backButton;  // 返回按钮
    public TextView startDateView;  // 显示开始日期
    public TextView endDateView;  // 显示结束日期
    public TextView queryButton;  // 查询按钮
    private LinearLayout rootLayout;
    private LinearLayout dateLayout;
    private RelativeLayout titleLayout;

    public String startDate; // 开始日期
    public String endDate; // 结束日期

    private boolean haveDataSelect = false;
    private String queryType; // 查询类型
    private Bundle queryArgs;

    private QueryFragment2 queryFragment;

    /**
     * The argument keys must match those read in onCreate, where a missing flag defaults to false.
     */
    public static OptionsQueryManageFragment newInstance(String queryType, boolean haveDateSelect) {
        OptionsQueryManageFragment fragment = new OptionsQueryManageFragment();
        Bundle args = new Bundle();
        args.putBoolean("have_data_select", haveDateSelect);
        args.putString("queryType", queryType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Routes the back, start, end and query clicks to onClick; the views must already be bound by
     * initData.
     */
    public void initBase() {
        backButton.setOnClickListener(this);
        startDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);
        queryButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            // the back button does nothing here
        } else if (v.getId() == R.id.tv_start) {
            // The field shows the yyyy年MM月dd日 form, which showDatePicker parses back into a
            // Calendar.
            String startString = startDateView.getText().toString().trim();

            showDatePicker(startString, startDateView);

        } else if (v.getId() == R.id.tv_end) {
            String endString = endDateView.getText().toString().trim();
            showDatePicker(endString, endDateView);
        } else if (v.getId() == R.id.tv_query) {
            // A range longer than 60 days, as DateUtils.daysBetween counts it, shows the tip
            // dialog and stops the query.
            long days = DateUtils.daysBetween(endDate, startDate);
            if (days > 60) {
                String message = getResources().getString(R.string.query_maxday_tip);
                showMessageDialog(message);
                return;
            }
            // Both dates are parsed as whole days, so equal dates give a difference of 0 and pass;
            // an end one day before the start gives -86,400,000 ms, which is below -1000, so a
            // toast is shown.
            long dstart = DateUtils.convertorCalendar(startDate, "yyyyMMdd").getTimeInMillis();
            long dend = DateUtils.convertorCalendar(endDate, "yyyyMMdd").getTimeInMillis();
            long result = dend - dstart;
            if (result < -1000) {
                Toast.makeText(context, "结束日期小于开始日期", Toast.LENGTH_LONG).show();
                return;
            }
            // queryFragment is the child created by the latest initView call.
            queryFragment.queryByDate(startDate, endDate);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        haveDataSelect = getArguments().getBoolean("have_data_select", false);
        queryType = getArguments().getString("queryType");
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_activity_options_query_manage;
    }

    @Override
    public void initView() {
        // queryArgs is created in initData, so initData must already have run.
        queryArgs.putString("query_type", queryType);
        if (haveDataSelect) {
            // The text fields show the 年月日 form, while startDate and endDate keep yyyyMMdd for
            // DateUtils and the child.
            startDateView.setText(DateUtils.convertorDate(DateUtils.getLastMonthDate(1, "yyyyMMdd"), "yyyyMMdd", "yyyy年MM月dd日"));
            endDateView.setText(DateUtils.convertorDate(DateUtils.getCurDate(), "yyyyMMdd", "yyyy年MM月dd日"));
            startDate = DateUtils.getLastMonthDate(1, "yyyyMMdd");
            endDate = DateUtils.getCurDate();
            queryArgs.putString("startdate", startDate);
            queryArgs.putString("enddate", endDate);
            // Without the date-bar flag the dates stay null and are not put into the arguments.
            dateLayout.setVisibility(View.VISIBLE);
        }
        // A new child is built and replaces fl_content through the activity's fragment manager on
        // every call, so the dates reset to their defaults each time the fragment becomes visible.
        queryFragment = QueryFragment2.newInstance(queryArgs);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fl_content, queryFragment);
        fragmentTransaction.commit();

    }

    @Override
    public void initData() {
        rootLayout = rootView.findViewById(R.id.ll_root);
        dateLayout = rootView.findViewById(R.id.ll_date);
        titleLayout = rootView.findViewById(R.id.rl_title);
        // The title bar in the shared layout is hidden in this fragment.
        titleLayout.setVisibility(View.GONE);
        TextView tvTitle = rootView.findViewById(R.id.tv_title);
        backButton = rootView.findViewById(R.id.tv_back);
        startDateView = rootView.findViewById(R.id.tv_start);
        endDateView = rootView.findViewById(R.id.tv_end);
        queryButton = rootView.findViewById(R.id.tv_query);

        queryArgs = new Bundle();
        initBase();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Rebuilds the date defaults and the child query fragment whenever this fragment is shown
        // to the user.
        if (isVisibleToUser) {
            initView();
        }
    }

    @Override
    public void dispatchMessage(Message msg) {

    }

    private void showDatePicker(String dateString, final TextView textView) {
        // Parses the displayed text, so it must be in the yyyy年MM月dd日 form that this class writes.
        Calendar calendar = DateUtils.convertorCalendar(dateString, "yyyy年MM月dd日");

        // dim the window while the picker is shown
        final WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // Dims the activity window; the dismiss listener below sets alpha back to 1.
        lp.alpha = 0.7f;
        getActivity().getWindow().setAttributes(lp);

        // Calendar months start at 0, so one is added before the picker gets the month, and the
        // callback's month is used as it comes.
        DatePickerWindow datePickerWindow = new DatePickerWindow(context, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), new DatePickerWindow.OnSelectDateListener() {
            @Override
            public void onDateSelected(int year, int month, int day) {
                textView.setText(year + "年" + DateUtils.unitFormat(month) + "月" + DateUtils.unitFormat(day) + "日");
                // The view id tells whether the picked date replaces startDate or endDate; any
                // other view updates endDate.
                if (textView.getId() == R.id.tv_start) {
                    startDate = year + DateUtils.unitFormat(month) + DateUtils.unitFormat(day);
                    L.e(TAG, startDate);
                } else {
                    endDate = year + DateUtils.unitFormat(month) + DateUtils.unitFormat(day);
                    L.e(TAG, endDate);
                }

            }
        });
        datePickerWindow.togglePopup(rootLayout);
        // Restores full window opacity when the popup closes, undoing the dimming set above.
        datePickerWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }
}
