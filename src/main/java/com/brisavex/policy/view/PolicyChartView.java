/*
 * Base chart canvas that sizes a plot area from the current view size, then draws a white plot
 * rectangle, two thick axis lines and a dashed grid. onDraw recomputes the layout on every pass,
 * so size changes are picked up without a separate layout hook. Code that draws after super.onDraw
 * can read the margin, plot size and step fields as they were computed for that frame.
 */
package com.brisavex.policy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

public class PolicyChartView extends View {
    public float  labelSize = 22;
    public int viewHeight;
    public int viewWidth;
    protected float bottomY;
    protected float leftMargin;
    protected float bottomMargin;
    protected float rightMargin;
    protected float topMargin;
    protected float plotHeight; //绘制高度
    protected float plotWidth;  //绘制宽度

    protected float stepY;      //纵坐标间距
    protected float stepX;      //横坐标间距

    /**
     * Dashes of 8 pixels with gaps of 6, started at phase 1.
     */
    private final static PathEffect dashEffect =
            new DashPathEffect(new float[]{8.0f, 6.0f, 8.0f, 6.0f}, 1f);

    public PolicyChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bottomMargin = 60;
        topMargin = 20;
        rightMargin = 20;
    }

    private void layoutChart() {
        viewHeight = getHeight();
        viewWidth = getWidth();
        // The left margin scales with the width while the other margins are fixed: an 800 by 600
        // view gives leftMargin 100, bottomY 540, plotWidth 680, plotHeight 520, stepX 85 and
        // stepY 52.
        leftMargin = viewWidth / 8.f;
        bottomY = viewHeight - bottomMargin;
        plotHeight = viewHeight - topMargin - bottomMargin;
        plotWidth = viewWidth - leftMargin - rightMargin;
        stepY = plotHeight / 10f;
        stepX = plotWidth / 8.f;
    }

    private void drawGrid(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStrokeWidth(1);
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setPathEffect(dashEffect);
        // Only interior lines are drawn, 7 vertical and 9 horizontal, splitting the plot into 8
        // columns and 10 rows; the outer edges are left out.
        for(int i = 1; i <= 7; i++) {
            canvas.drawLine(leftMargin + 2 + stepX * i, topMargin, leftMargin + 2 + stepX * i, bottomY, paint);
        }
        for(int i = 1; i <=9 ; i++) {
            // Horizontal lines run from just right of the y axis to the right margin.
            canvas.drawLine(leftMargin + 2, topMargin + stepY * i, viewWidth - rightMargin, topMargin + stepY * i, paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setBackgroundResource(android.R.color.transparent);
        layoutChart();
        drawAxes(canvas);
    }

    private void drawAxes(Canvas canvas) {
        // 坐标区域
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(leftMargin, topMargin, viewWidth - rightMargin, bottomY, paint);
        // 坐标线
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(4);
        // Y轴
        canvas.drawLine(leftMargin, topMargin, leftMargin, bottomY, paint);
        // X轴
        canvas.drawLine(leftMargin, bottomY, viewWidth - rightMargin, bottomY, paint);
        drawGrid(canvas);
    }

}
