/*
 * Shows a drop-down list of eight time rows plus a cancel row, with one highlighted row, and
 * reports the picked row to a TimeOnSelectItemListener. The constructor does all setup: it
 * inflates the layout, sends every row's clicks to onClick, and colors the preselected row. show
 * makes a caller-supplied mask view visible and then drops the window below an anchor. The dismiss
 * listener hides the mask again, so every close clears it. Picking a row recolors the rows, sends
 * that row's fixed type code and its position, and closes the window.
 */
package com.sellalia.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sellalia.R;

/**
 * 时间选择弹框
 */
public class ChoiceTimePoupWindow extends PopupWindow implements View.OnClickListener {
    private View contentView;
    private TextView cancelView,tvTime1,tvTime2,tvTime3,tvTime4,
            tvTime5,tvTime6,tvTime7,tvTime8;

    /**
     * Row to highlight on open, 0 to 7; any other value, such as the default -1, leaves every row
     * in the normal color.
     */
    private int selectedIndex = -1;
    TimeOnSelectItemListener listener;
    private Context context;
    /**
     * show and the dismiss listener both use this without a null check, so it must be set.
     */
    View maskView;

    public ChoiceTimePoupWindow(Context context, Activity activity,
                                 TimeOnSelectItemListener listener, int selectedIndex, View maskView) {
        // All fields are assigned before initViews, which reads context, selectedIndex and
        // maskView.
        this.context = context;
        this.listener = listener;
        this.selectedIndex = selectedIndex;
        this.maskView = maskView;
        initViews();
    }

    public static ChoiceTimePoupWindow create(Context context, Activity activity,
                                              TimeOnSelectItemListener listener, int selectedIndex, View maskView) {
        return new ChoiceTimePoupWindow(context, activity, listener, selectedIndex, maskView);
    }

    private void initViews(){
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the popup holds the view, so the root's layout
        // parameters from XML are not applied.
        contentView = inflater.inflate(R.layout.choictime_poupwindow, null);
        tvTime1 = contentView.findViewById(R.id.tv_time1);
        tvTime2 = contentView.findViewById(R.id.tv_time2);
        tvTime3 = contentView.findViewById(R.id.tv_time3);
        tvTime4 = contentView.findViewById(R.id.tv_time4);
        tvTime5 = contentView.findViewById(R.id.tv_time5);
        tvTime6 = contentView.findViewById(R.id.tv_time6);
        tvTime7 = contentView.findViewById(R.id.tv_time7);
        tvTime8 = contentView.findViewById(R.id.tv_time8);
        cancelView = contentView.findViewById(R.id.tv_cancel);

        tvTime1.setOnClickListener(this);
        tvTime2.setOnClickListener(this);
        tvTime3.setOnClickListener(this);
        tvTime4.setOnClickListener(this);
        tvTime5.setOnClickListener(this);
        tvTime6.setOnClickListener(this);
        tvTime7.setOnClickListener(this);
        tvTime8.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        // Every row starts in the normal color, then the switch recolors the preselected one; for
        // example, selectedIndex 2 highlights the third row.
        resetTextColors();
        switch (selectedIndex) {
            case 0:
                tvTime1.setTextColor(ContextCompat.getColor(context, R.color.ql_kline_2));
                break;
            case 1:
                tvTime2.setTextColor(ContextCompat.getColor(context, R.color.ql_kline_2));
                break;
            case 2:
                tvTime3.setTextColor(ContextCompat.getColor(context, R.color.ql_kline_2));
                break;
            case 3:
                tvTime4.setTextColor(ContextCompat.getColor(context, R.color.ql_kline_2));
                break;
            case 4:
                tvTime5.setTextColor(ContextCompat.getColor(context, R.color.ql_kline_2));
                break;
            case 5:
                tvTime6.setTextColor(ContextCompat.getColor(context, R.color.ql_kline_2));
                break;
            case 6:
                tvTime7.setTextColor(ContextCompat.getColor(context, R.color.ql_kline_2));
                break;
            case 7:
                tvTime8.setTextColor(ContextCompat.getColor(context, R.color.ql_kline_2));
                break;
        }

        // 设置弹出窗体的宽和高
        this.setContentView(contentView);
        // Full width with height taken from the content, so the list spans the screen below the
        // anchor.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置弹出窗体可点击
        this.setFocusable(true);

        // 设置弹出窗体的动画效果
        this.setAnimationStyle(R.style.AnimTop);

        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0000000000);

        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // 弹框关闭时隐藏遮罩
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismiss, whether it comes from a row, cancel or any other close,
                // so the mask that show turned on is hidden again.
                maskView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Each row takes the same steps: reset all colors, highlight the tapped row, report (type,
     * pos), then dismiss. The type codes are fixed per row and do not follow row order. pos is the
     * row index 0 to 7, the same scale as the selectedIndex a caller can pass in next time.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_time1) {
            resetTextColors();
            tvTime1.setTextColor(ContextCompat.getColor(context, R.color.ql_kline_2));
            // The highlight set here is seen again only if this same window is shown again; a new
            // window takes its highlight from selectedIndex.
            listener.onTimeSelected(4,0);
            dismiss();
        } else if (id == R.id.tv_time2) {
            resetTextColors();
            tvTime2.setTextColor(ContextCompat.getColor(context, R.color.ql_kline_2));
            listener.onTimeSelected(6,1);
            dismiss();
        } else if (id == R.id.tv_time3) {
            resetTextColors();
            tvTime3.setTextColor(ContextCompat.getColor(context, R.color.ql_kline_2));
            listener.onTimeSelected(7,2);
            dismiss();
        } else if (id == R.id.tv_time4) {
            resetTextColors();
            tvTime4.setTextColor(ContextCompat.getColor(context, R.color.ql_kline_2));
            listener.onTimeSelected(5,3);
            dismiss();
        } else if (id == R.id.tv_time5) {
            resetTextColors();
            tvTime5.setTextColor(ContextCompat.getColor(context, R.color.ql_kline_2));
            listener.onTimeSelected(1,4);
            dismiss();
        } else if (id == R.id.tv_time6) {
            resetTextColors();
            tvTime6.setTextColor(ContextCompat.getColor(context, R.color.ql_kline_2));
            listener.onTimeSelected(2,5);
            dismiss();
        } else if (id == R.id.tv_time7) {
            resetTextColors();
            tvTime7.setTextColor(ContextCompat.getColor(context, R.color.ql_kline_2));
            listener.onTimeSelected(3,6);
            dismiss();
        } else if (id == R.id.tv_time8) {
            resetTextColors();
            tvTime8.setTextColor(ContextCompat.getColor(context, R.color.ql_kline_2));
            listener.onTimeSelected(12,7);
            dismiss();
            dismiss();
        } else if (id == R.id.tv_cancel) {
            // Cancel closes without calling the listener, so the listener hears only about row
            // picks.
            dismiss();
        }
    }

    /**
     * Shows the mask before the window. Calling showAsDropDown directly would skip the mask, even
     * though dismiss would still hide it.
     */
    public void show(View parent) {
        maskView.setVisibility(View.VISIBLE);
        showAsDropDown(parent);
    }

    public interface TimeOnSelectItemListener {
        /**
         * type is the row's fixed code and pos is its row index from 0 to 7.
         */
        void onTimeSelected(int type,int pos);
    }


    /**
     * Public, so a caller can clear the highlight; initViews and onClick also start from this
     * normal color.
     */
    public void resetTextColors() {
        tvTime1.setTextColor(ContextCompat.getColor(context, R.color.ql_more_list_bg));
        tvTime2.setTextColor(ContextCompat.getColor(context, R.color.ql_more_list_bg));
        tvTime3.setTextColor(ContextCompat.getColor(context, R.color.ql_more_list_bg));
        tvTime4.setTextColor(ContextCompat.getColor(context, R.color.ql_more_list_bg));
        tvTime5.setTextColor(ContextCompat.getColor(context, R.color.ql_more_list_bg));
        tvTime6.setTextColor(ContextCompat.getColor(context, R.color.ql_more_list_bg));
        tvTime7.setTextColor(ContextCompat.getColor(context, R.color.ql_more_list_bg));
        tvTime8.setTextColor(ContextCompat.getColor(context, R.color.ql_more_list_bg));
    }
}
