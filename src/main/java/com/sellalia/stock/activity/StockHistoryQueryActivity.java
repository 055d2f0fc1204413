/*
 * Hosts a HistoryQueryFragment for the query type passed as "query_type", with an optional
 * date-range row. initView creates the bundle and sets the title, so initParams must run before
 * it, and initView before initData. For types containing either of two literal markers, initData
 * prefills the range and passes it to the fragment. The date views open a picker that updates both
 * the displayed text and the yyyy/MM/dd fields. The query buttons hand those fields to the
 * listener registered through setOnQueryClickListener.
 */
package com.sellalia.stock.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.view.DatePickerWindow;
import com.sellalia.hstrade.R;
import com.sellalia.stock.fragment.HistoryQueryFragment;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.L;

import java.util.Calendar;

/**
 * @描述: 股票历史查询
 */
public final class StockHistoryQueryActivity extends BaseActivity implements View.OnClickListener {

    private String queryType;
    private TextView backView, startDateView, endDateView, queryView;
    private BaseFragment fragment;
    private Bundle bundle;
    /**
     * Kept as yyyy/MM/dd, while the views show yyyy年MM月dd日; showDatePicker updates both together.
     * Both stay null for query types without the date row.
     */
    private String startDate, endDate;
    /**
     * Null until setOnQueryClickListener is called; onClick calls it without a check, so it must
     * be registered before any query tap.
     */
    private OnQueryClickListener queryListener;
    private LinearLayout rootLayout,dateLayout;

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_options_query_manage);
    }

    @Override
    protected void initParams() {
        queryType = getIntent().getStringExtra("query_type");
    }

    @Override
    protected void initData() {

        // bundle is created in initView, so that call must come first.
        bundle.putString("query_type", queryType);
        if (queryType.contains("历史") || queryType.contains("客户账单")){
            // The bill type starts and ends on the current date. Other matching types start from
            // getLastMonthDate(1, ...) and end today.
            if(queryType.contains("客户账单")){
                String title = DateUtils.convertorDate(DateUtils.getCurDate(),"yyyyMMdd","yyyy年MM月dd日");
                String content = DateUtils.convertorDate(DateUtils.getCurDate(),"yyyyMMdd","yyyy/MM/dd");
                startDateView.setText(title);
                endDateView.setText(title);
                startDate = content;
                endDate = content;
            }else {
                String dateTitleStart = DateUtils.convertorDate(DateUtils.getLastMonthDate(1,"yyyyMMdd"),"yyyyMMdd","yyyy年MM月dd日");
                String dateTitleNow = DateUtils.convertorDate(DateUtils.getCurDate(),"yyyyMMdd","yyyy年MM月dd日");
                startDateView.setText(dateTitleStart);
                endDateView.setText(dateTitleNow);
                startDate = DateUtils.getLastMonthDate(1,"yyyy/MM/dd");
                endDate = DateUtils.convertorDate(DateUtils.getCurDate(),"yyyyMMdd","yyyy/MM/dd");
            }
            // Only matching types get dates in the bundle; others pass just query_type and keep
            // the date row in its layout default.
            bundle.putString("startdate", startDate);
            bundle.putString("enddate", endDate);
            dateLayout.setVisibility(View.VISIBLE);
        }
        fragment = HistoryQueryFragment.newInstance(bundle);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fl_content, fragment);
        ft.commit();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            finish();

        } else if (v.getId() == R.id.search_btn) {
            // search_btn forwards the current dates as they are, skipping the span and order
            // checks that tv_query applies.
            queryListener.onQuery(startDate, endDate);

        } else if (v.getId() == R.id.tv_start){
            String date = startDateView.getText().toString().trim();
            showDatePicker(date,startDateView);
        }else if (v.getId() == R.id.tv_end){
            String date = endDateView.getText().toString().trim();
            showDatePicker(date,endDateView);
        }else if (v.getId() == R.id.tv_query){
            // Any daysBetween(end, start) result above 60 shows the max-days tip and stops. The
            // millisecond check then rejects an end before the start. End one day before start
            // gives -86,400,000, which is below -1000, so it is rejected; equal dates give 0 and
            // pass.
            long days = DateUtils.daysBetween(DateUtils.convertorDate(endDate,"yyyy/MM/dd","yyyyMMdd"),DateUtils.convertorDate(startDate,"yyyy/MM/dd","yyyyMMdd"));
            if(days > 60){
                showToast(getResources().getString(R.string.query_maxday_tip));
                return;
            }
            Calendar startCalendar = DateUtils.convertorCalendar(startDate,"yyyy/MM/dd");
            long s = startCalendar.getTimeInMillis();
            Calendar endCalendar = DateUtils.convertorCalendar(endDate,"yyyy/MM/dd");
            long e = endCalendar.getTimeInMillis();
            long time = e - s;
            if(time < -1000){
                Toast.makeText(this,"结束日期小于开始日期",Toast.LENGTH_LONG).show();
                return;
            }
            queryListener.onQuery(startDate, endDate);
        }
    }

    @Override
    protected void initView() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        dateLayout = (LinearLayout) findViewById(R.id.ll_date);
        TextView mTitleTv = (TextView) this.findViewById(R.id.tv_title);
        backView = (TextView) this.findViewById(R.id.tv_back);
        startDateView = (TextView) this.findViewById(R.id.tv_start);
        endDateView = (TextView) this.findViewById(R.id.tv_end);
        queryView = (TextView) this.findViewById(R.id.tv_query);
        // Drops the first six characters of queryType for the title, so the type must be non-null
        // and at least six characters long, or substring throws.
        mTitleTv.setText(queryType.substring(6));
        findViewById(R.id.search_btn).setOnClickListener(this);
        bundle = new Bundle();
    }

    @Override
    protected void initListener() {
        backView.setOnClickListener(this);
        startDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);
        queryView.setOnClickListener(this);
    }

    @SuppressLint("SetTextI18n")
    private void showDatePicker(String date,final TextView dateView){
        // Parses the displayed text back to a Calendar. The +1 on MONTH turns Calendar's
        // zero-based month into the picker's one-based month.
        Calendar c = DateUtils.convertorCalendar(date,"yyyy年MM月dd日");
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the window to 0.7 while the picker is open; the dismiss listener below restores it
        // to 1.
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        DatePickerWindow popwindow = new DatePickerWindow(this,c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DATE), (mYear, mMonth, mDay) -> {// 选择时间的监听
            dateView.setText(mYear + "年" + DateUtils.unitFormat(mMonth) + "月"
                    + DateUtils.unitFormat(mDay) + "日");
            // The callback picks a field by view id: tv_start updates startDate, and any other
            // view updates endDate. unitFormat pads the month and day to match the yyyy/MM/dd
            // parsing in onClick.
            if(dateView.getId() == R.id.tv_start){
                startDate = mYear+"/" + DateUtils.unitFormat(mMonth) + "/" + DateUtils.unitFormat(mDay);
                L.e("StockHistoryQueryActivity", startDate);
            }else {
                endDate = mYear+"/" + DateUtils.unitFormat(mMonth) + "/" + DateUtils.unitFormat(mDay);
                L.e("StockHistoryQueryActivity", endDate);
            }
        });
        popwindow.togglePopup(rootLayout);
        popwindow.setOnDismissListener(() -> {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 1f;
            getWindow().setAttributes(params);
        });
    }

    public void setOnQueryClickListener(OnQueryClickListener l){
        this.queryListener = l;
    }

    public interface OnQueryClickListener{
        void onQuery(String startDate, String endDate);
    }

    @Override
    public void onReceiveMessage(Message msg) {

    }
}
