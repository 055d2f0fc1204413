/*
 * Draws the gray outline behind a K-line chart: a main box split by three dashed lines, and a
 * second box below it for the sub chart. Every onDraw recomputes the geometry from the current
 * size through updateLayout, which also writes static fields (unit heights, chart and volume
 * edges) that are shared by all instances and readable from other classes. Margins come from
 * dimension resources and are larger when the saved font size setting is "2".
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.sellalia.R;
import com.sellalia.utils.SPUtils;

public class KLineBgView extends View {
    public int height;
    public int width;
    /**
     * Static, so each call to updateLayout on any instance overwrites the values every other
     * reader sees.
     */
    public static float fourUnitHeight;   // 主视图高度
    public static float threeUnitHeight;  // 副视图高度
    public static float volumeTop;
    public static float volumeBottom;
    public  static float chartTop;
    public static float chartBottom;
    protected float rightMargin;  // 右边坐标与右边框的距离
    protected float topMargin;  // 上边框与坐标的垂直距离
    protected float bottomMargin;  // 下边框与坐标的垂直距离
    public float offset;
    protected float plotWidth;   // 绘图区宽度
    public float centerX;  // 坐标中心
    protected float unitHeight;  // 单位高度
    public Rect bounds;
    protected float plotLeft;
    public float textSize;

    // 曲线的虚线效果
    protected final static PathEffect dashPathEffect = new DashPathEffect(
            new float[]{8, 8, 8, 8}, 1);
    private Context context;

    {
        // These defaults apply only until initDimensions runs from a constructor, which replaces
        // all but offset.
        textSize = 22f;
        offset = 0f;
        rightMargin = 10f;
        topMargin = 50f;
        bottomMargin = 40f;
    }

    public KLineBgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDimensions(context);
    }

    private void initDimensions(Context context) {
        this.context = context;
        textSize = context.getResources().getDimension(R.dimen.text_coordinate);
        rightMargin = 3f;

        if (isLargeFont()) {
            topMargin = context.getResources().getDimension(R.dimen.SPACE_40);
            bottomMargin = context.getResources().getDimension(R.dimen.SPACE_45);
        } else {
            topMargin = context.getResources().getDimension(R.dimen.SPACE_35);
            bottomMargin = context.getResources().getDimension(R.dimen.SPACE_40);
        }
        bounds = new Rect();
    }

    private boolean isLargeFont() {
        String size = SPUtils.getInstance(context).getString("font_size_type");
        // Large font applies only when the stored value is exactly "2"; a missing or empty value
        // means normal size.
        return !TextUtils.isEmpty(size) && TextUtils.equals(size, "2");
    }

    public KLineBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimensions(context);
    }

    public KLineBgView(Context context) {
        super(context);
        initDimensions(context);
    }

    public void updateLayout(int w, int h) {
        height = h;
        width = w;
        plotLeft = 3f;
        plotWidth = this.width - plotLeft - rightMargin;
        // After the margins and a fixed 20 reserve, the height is cut into 7 units, 4 for the main
        // chart and 3 for the sub chart. Example: height 795, top 35, bottom 40 gives
        // (795-35-40-20)/7 = 100, so the main chart spans 35 to 435.
        unitHeight = (height - topMargin - bottomMargin - 20.0f) / 7.0f; // 7:4:3

        chartTop = topMargin;
        fourUnitHeight = 4 * unitHeight;

        chartBottom = fourUnitHeight + topMargin;
        threeUnitHeight = 3 * unitHeight;

        // The gap between the two boxes equals bottomMargin; in the example the sub chart spans
        // 475 to 775, leaving the 20 reserve below it.
        volumeTop = bottomMargin + chartBottom;
        volumeBottom = volumeTop + 3 * unitHeight;

        // bounds covers only the main chart box, not the sub chart.
        bounds.left = (int) plotLeft;
        bounds.right = (int) (w - rightMargin);
        bounds.top = (int) topMargin;
        bounds.bottom = (int) chartBottom;

        centerX = plotLeft + plotWidth / 2f;
    }

    /**
     * 绘制K线背景
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setBackgroundResource(android.R.color.transparent);
        // Geometry is recomputed on every draw, so size changes need no separate layout callback.
        updateLayout(getWidth(), getHeight());
        // 绘制框架图
        drawChartFrame(canvas);

        // 绘制副图框架
        drawAxisLines(canvas);
    }

    // 副图的框架
    private void drawAxisLines(Canvas canvas) {
        Paint mPaint = new Paint();
        mPaint.setColor(Color.GRAY);
        mPaint.setStrokeWidth(2);
        // 上横线
        canvas.drawLine(plotLeft, volumeTop, width - rightMargin,
                volumeTop, mPaint);
        // 左竖线
        canvas.drawLine(plotLeft, volumeTop, plotLeft, volumeBottom,
                mPaint);
        // 右竖线
        canvas.drawLine(width - rightMargin, volumeTop, width
                - rightMargin, volumeBottom, mPaint);
        // 下横线
        canvas.drawLine(plotLeft, volumeBottom, width - rightMargin,
                volumeBottom, mPaint);
        mPaint.reset();
        mPaint.setAntiAlias(true);  // 抗锯齿
        mPaint.setColor(Color.GRAY); // 灰色
        mPaint.setStyle(Style.STROKE);  //设置空心
        mPaint.setPathEffect(dashPathEffect); // 虚线
    }

    // 绘制表格的框架
    private void drawChartFrame(Canvas canvas) {
        Paint mPaint = new Paint();
        mPaint.setColor(Color.GRAY);
        mPaint.setStrokeWidth(2);
        // 上横线
        canvas.drawLine(plotLeft, topMargin, width - rightMargin, topMargin,
                mPaint);
        // 左竖线
        canvas.drawLine(plotLeft, topMargin, plotLeft, chartBottom,
                mPaint);
        // 右竖线
        canvas.drawLine(width - rightMargin, chartBottom, width
                - rightMargin, topMargin, mPaint);
        // 下横线
        canvas.drawLine(width - rightMargin, chartBottom, plotLeft, chartBottom,
                mPaint);
        drawGridLines(canvas);
    }

    /**
     * 绘制表格的网格虚线
     */
    private void drawGridLines(Canvas canvas) {
        Paint mPaint = new Paint();
        mPaint.setColor(Color.GRAY); // 灰色
        mPaint.setStyle(Style.STROKE);  //设置空心
        mPaint.setAntiAlias(true);
        mPaint.setPathEffect(dashPathEffect);

        // 绘制3条横线，列出4个单位刻度
        for (int i = 1; i <= 3; i++) {
            Path path = new Path();
            path.moveTo(plotLeft, topMargin + unitHeight * i);
            path.lineTo(width - rightMargin, topMargin + unitHeight
                    * i);
            canvas.drawPath(path, mPaint);
        }

    }

    public float measureTextWidth(Paint paint, String text) {
        return paint.measureText(text);
    }

    /**
     * 获取文本高度
     */
    public float getTextHeight(Paint mPaint) {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Ascent is negative, so descent minus ascent gives the full glyph height without leading.
        return fm.descent - fm.ascent;
    }

}
