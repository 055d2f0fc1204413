/*
 * Builds a stock chart screen from one frame: a KLineView fills it and four text buttons are
 * stacked on top, each wired to one shared listener class through an action code. The period and
 * indicator buttons open a choice dialog. A pick updates periodId or targetId and the button
 * label; for indicators it also updates the chart's drawType and redraws. Each pick is then passed
 * to the registered PeriodClickListener. The zoom buttons step the chart's rectWidth by 2 and
 * redraw. Button positions are computed in onLayout from the chart's margins and the static
 * KLineBgView.chartBottom, which are read at layout time.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.view.MultifunctionDialog;
import com.sellalia.utils.DensityUtils;

/**
 * Frame holding a KLineView with four overlay buttons: the period picker above the plot, the
 * indicator picker below it, and zoom out/in at the lower right. init, which creates the chart and
 * the buttons, runs from every constructor.
 */
@Deprecated
public class KLineLayout extends FrameLayout {

    /**
     * Receives both period and indicator picks; while null, picks only change this view.
     */
    private PeriodClickListener periodClickListener;
    private TextView zoomInButton, zoomOutButton, indicatorButton, periodButton;
    private int coordinateTextSize;
    private int buttonWidth, buttonTextSize, spacing;
    /**
     * periodId indexes this array, so it must stay in 0..5 or setPeriodId throws
     * ArrayIndexOutOfBoundsException.
     */
    private final String[] periodNames = {"5分钟", "15分钟", "30分钟", "60分钟", "日K", "周K"};
    private final String[] indicatorNames = {"成交量", "MACD", "KDJ", "RSI"};
    /**
     * Starts on the fifth period label.
     */
    private int periodId = 4;
    /**
     * The same index picks the indicator label and is copied into kLineView.drawType, so label
     * order and chart drawType values line up one to one.
     */
    private int targetId = 0;
    private Context context;
    private KLineView kLineView;

    public KLineLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public KLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KLineLayout(Context context) {
        super(context);
        init(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed only when the frame's own bounds change; a relayout with the same
        // bounds keeps the earlier positions.
        if (changed) {
            int w = kLineView.getMeasuredWidth();
            int h = kLineView.getMeasuredHeight();
            kLineView.layout(0, 0, 0 + w, 0 + h);

            w = periodButton.getMeasuredWidth();
            h = periodButton.getMeasuredHeight();
            int x = (int) kLineView.plotLeft;
            t = (int) kLineView.topMargin;
            // Centers the button in the chart's top margin, for example topMargin 60 and height 40
            // give top (60 - 40) / 2 = 10.
            t = (t - h) / 2;
            periodButton.layout(x, t, x + w, t + h);

            w = indicatorButton.getMeasuredWidth();
            h = indicatorButton.getMeasuredHeight();
            x = (int) kLineView.plotLeft;
            // Centers the indicator button in the band of height bottomMargin that starts at
            // chartBottom.
            t = (int) KLineBgView.chartBottom + ((int) kLineView.bottomMargin - h) / 2;
            indicatorButton.layout(x, t, x + w, t + h);

            w = zoomOutButton.getMeasuredWidth();
            h = zoomOutButton.getMeasuredHeight();
            // Zoom-out sits two slots of buttonWidth + spacing left of the right margin; with
            // width 1000, rightMargin 50 and a 50 px slot, l = 1000 - 50 - 100 = 850 and zoom-in
            // below gets 900.
            l = kLineView.width - (int) kLineView.rightMargin - (buttonWidth + spacing) * 2;
            // Both zoom buttons sit one slot above chartBottom, so they overlap the bottom of the
            // plot.
            t = (int) KLineBgView.chartBottom - (buttonWidth + spacing);
            zoomOutButton.layout(l, t, l + w, t + h);

            w = zoomInButton.getMeasuredWidth();
            h = zoomInButton.getMeasuredHeight();
            l = kLineView.width - (int) kLineView.rightMargin - (buttonWidth + spacing);
            t = (int) KLineBgView.chartBottom - (buttonWidth + spacing);
            zoomInButton.layout(l, t, l + w, t + h);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Takes the spec sizes as given, ignoring the mode, then measures each child against its
        // own LayoutParams.
        setMeasuredDimension(widthSize, heightSize);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setOnPeriodClickListerner(PeriodClickListener periodClickListerner) {
        this.periodClickListener = periodClickListerner;
    }

    /**
     * Only sets the label and the field; it neither redraws the chart nor calls the listener.
     */
    public void setPeriodId(int periodId) {
        this.periodId = periodId;
        periodButton.setText(periodNames[periodId]);
    }

    public void setPriceTimes(int times, byte priceType) {
        kLineView.setPriceTimes(times, priceType);
    }

    /**
     * Unlike a dialog pick, this sets drawType without calling refresh, so the chart changes on
     * its next draw.
     */
    public void setTargetId(int targetId) {
        this.targetId = targetId;
        indicatorButton.setText(indicatorNames[targetId]);
        kLineView.drawType = targetId;
    }

    /***
     * 初始化自定义控件。
     * 
     */
    public void init(Context context) {
        setFocusable(true);
        setFocusableInTouchMode(true);
        context.getResources();
        this.context = context;

        // Dimensions are read in pixels and truncated to int.
        coordinateTextSize = (int) context.getResources().getDimension(R.dimen.text_coordinate);
        buttonWidth = (int) context.getResources().getDimension(R.dimen.SPACE_40);
        spacing = (int) context.getResources().getDimension(R.dimen.SPACE_10);
        buttonTextSize = (int) context.getResources().getDimension(R.dimen.magnify_shrink);

        // FrameLayout draws children in the order they are added, so the buttons added after the
        // chart appear above it.
        kLineView = new KLineView(context);
        addView(kLineView);

        zoomInButton = new TextView(context); // 放大
        addView(zoomInButton);

        zoomOutButton = new TextView(context); // 缩小
        addView(zoomOutButton);

        indicatorButton = new TextView(context); // 成交量和指标
        addView(indicatorButton);

        periodButton = new TextView(context); // k线周期控制
        addView(periodButton);

        // Action codes: 0 period, 1 indicator, 2 zoom in, 3 zoom out, matching the switch in
        // MyOnClickListener.
        zoomInButton.setOnClickListener(new MyOnClickListener(2));
        zoomOutButton.setOnClickListener(new MyOnClickListener(3));
        indicatorButton.setOnClickListener(new MyOnClickListener(1));
        periodButton.setOnClickListener(new MyOnClickListener(0));

        // Finds the longest label in characters across both arrays, so both picker buttons get the
        // same width; here that is 4, giving 4 * coordinateTextSize pixels.
        int contentLength = 0;
        for (String str : periodNames)
            contentLength = Math.max(contentLength, str.length());
        for (String str : indicatorNames)
            contentLength = Math.max(contentLength, str.length());

        int perimiterWidth = contentLength * coordinateTextSize;
        // Height is bottomMargin minus 8 px, so the button fits inside the margin band it is
        // centered in.
        styleButton(periodButton, perimiterWidth, (int) kLineView.bottomMargin - 8, periodNames[periodId],
                coordinateTextSize, R.color.ql_page_bg, R.drawable.btn_bg_selector);
        styleButton(indicatorButton, perimiterWidth, (int) kLineView.bottomMargin - 8, indicatorNames[targetId],
                coordinateTextSize, R.color.ql_page_bg, R.drawable.btn_bg_selector);
        styleButton(zoomInButton, buttonWidth, buttonWidth, "+", buttonTextSize, R.color.blue_text_selector,
                R.drawable.btn_ring_selector);
        styleButton(zoomOutButton, buttonWidth, buttonWidth, "—", buttonTextSize, R.color.blue_text_selector,
                R.drawable.btn_ring_selector);

        // Shifts the chart's offset by the picker width plus 10 px.
        kLineView.offset = perimiterWidth + 10;
    }

    /***
     * 设置对象的UI样式。
     */
    private void styleButton(TextView v, int width, int height, String content, float fontSize, int textcolor,
            int backgroundDrawable) {
        // Fixed pixel size as FrameLayout.LayoutParams; onLayout later places the view by hand.
        LayoutParams params = new LayoutParams(width, height);
        v.setText(content);
        v.setGravity(Gravity.CENTER);
        // fontSize is in pixels and TextView.setTextSize(float) takes sp, hence the conversion.
        v.setTextSize(DensityUtils.px2sp(context, fontSize));
        v.setBackgroundResource(backgroundDrawable);
        // textcolor must be a color state list resource so the text can change with pressed or
        // selected state.
        v.setTextColor(context.getResources().getColorStateList(textcolor));
        v.setLayoutParams(params);
    }

    /**
     * type 0 means the period list; any other value is treated as the indicator list.
     */
    private void showOptionDialog(final String[] items, final int type) {
        MultifunctionDialog dialog = new MultifunctionDialog(context);
        if (type == 0)
            dialog.setMessageTitle("设置K线周期");
        else
            dialog.setMessageTitle("设置技术指标");
        dialog.showChoice(items, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String str, int index) {
                if (type == 0) {
                    // The chart is not redrawn here for a period pick; only the label, field and
                    // listener are updated.
                    periodId = index;
                    periodButton.setText(str);
                    if (periodClickListener != null)
                        periodClickListener.onPeriodSelected(index);
                } else {
                    targetId = index;
                    indicatorButton.setText(str);
                    // The indicator switch is applied and redrawn before the listener is notified.
                    kLineView.drawType = index;
                    kLineView.refresh();
                    if (periodClickListener != null)
                        periodClickListener.onIndicatorSelected(index);
                }
            }
        });
        dialog.show();
    }

    /**
     * 按钮点击事件
     * 
     */
    class MyOnClickListener implements View.OnClickListener {
        /**
         * Same codes as assigned in init: 0 to 3.
         */
        private int action; // 按钮的类型

        public MyOnClickListener(int action) {
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            switch (action) {
            case 0:
                showOptionDialog(periodNames, action);
                break;
            case 1:
                showOptionDialog(indicatorNames, action);
                break;
            case 2:
                // Grows only while rectWidth is at most 30, so the widest is 32 (30 becomes 32,
                // then the check fails).
                if (kLineView.rectWidth <= 30) {
                    kLineView.rectWidth = kLineView.rectWidth + 2;
                    kLineView.refresh();
                }
                break;
            case 3:
                // Shrinks only while rectWidth is at least 10, so the narrowest is 8.
                if (kLineView.rectWidth >= 10) {
                    kLineView.rectWidth = kLineView.rectWidth - 2;
                    kLineView.refresh();
                }
                break;
            default:
                break;
            }
        }
    }

    public interface PeriodClickListener {
        void onIndicatorSelected(int indicatorType);

        void onPeriodSelected(int periodType);
    }
}
