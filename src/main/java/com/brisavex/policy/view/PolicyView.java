/*
 * Draws the shared parts of a chart. X-axis text labels go below the plot and Y-axis labels to its
 * left, and helpers map data points into the plot and fill them. onDraw lets PolicyChartView draw
 * first, then draws the X labels through drawAxes and the Y labels through drawGrid. Subclasses
 * fill xLabels and yLabels and set minX, maxX, maxY and rangeY before invalidating. drawCurve
 * reads those fields, so they must be set before any curve is drawn.
 */
package com.brisavex.policy.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;

import cn.seldato.skin.manager.loader.SkinManager;

import com.brisavex.policy.Presenter.PolicyShowResult;
import com.brisavex.policy.Presenter.PolicyValue;
import com.sellalia.R;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.List;

public class PolicyView extends PolicyChartView {
    private static final String TAG = PolicyView.class.getSimpleName();
    protected int minX;// X轴最小数
    protected int maxX;// X轴最大数
    protected int maxY;// Y轴最大数
    /**
     * drawCurve divides plotHeight by rangeY, so rangeY acts as the whole span of Y values shown,
     * measured down from maxY.
     */
    protected int rangeY;// Y轴等分数
    public List<String> xLabels;
    public List<String> yLabels;
    /**
     * One instance is reused for the life of the view, so each listener callback receives the same
     * object with its fields overwritten.
     */
    protected PolicyShowResult showResult = new PolicyShowResult(); // 需要显示的信息
    protected OnResultListener resultListener;
    protected Resources resources;

    public PolicyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resources = context.getResources();
        xLabels = new ArrayList<>();
        yLabels = new ArrayList<>();
    }

    /**
     * 画X轴坐标
     *
     * @param canvas
     */
    private void drawAxes(Canvas canvas) {
        // Empty or null labels draw nothing, so the view can render before any result arrives.
        if (xLabels == null || xLabels.size() == 0) return;
        L.i(TAG, "----绘制X轴坐标----");
        Paint paintX = new Paint();
        paintX.setColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
        paintX.setTextSize(labelSize);
        paintX.setAntiAlias(true);
        float mTextHeight = getTextHeight(paintX);
        // X轴显示字符串的Y值
        float xLabelsY = bottomY + (bottomMargin - mTextHeight) / 2 + labelSize;
        int labelIndex = 0;
        int labelCount = xLabels.size();
        // 绘制X坐标，最后一个标签右对齐，其余居中
        for (String label : xLabels) {
            labelIndex++;
            if (labelIndex == labelCount) {
                // labelIndex is 1-based, so label n sits at leftMargin + 2 * stepX * n. With leftMargin 40
                // and stepX 30, label 1 is at 100 and label 3 at 220. Right-aligning the last
                // label keeps its text from running past its tick.
                float startX_label = leftMargin + stepX * 2.0f * labelIndex
                        - measureTextWidth(paintX, label);
                canvas.drawText(label, startX_label, xLabelsY, paintX);
            } else {
                float startX_label_x = leftMargin + stepX * 2.0f * labelIndex
                        - measureTextWidth(paintX, label) / 2;
                canvas.drawText(label, startX_label_x, xLabelsY, paintX);
            }
        }
    }

    /**
     * 画Y轴坐标
     *
     * @param canvas
     */
    private void drawGrid(Canvas canvas) {
        if (yLabels == null || yLabels.size() == 0) return;
        L.i(TAG, "----绘制Y轴坐标----");
        Paint paintY = new Paint();
        paintY.setTextSize(labelSize);
        paintY.setAntiAlias(true);

        int i = 0;
        for (String label : yLabels) {
            // Right-aligns each label so its end sits 6px left of the plot's left edge.
            float x = leftMargin - measureTextWidth(paintY, label) - 6.0f;
            // Row i sits stepY * i below topMargin, shifted by half the text height so the label
            // is roughly centred on its grid line.
            float y = this.topMargin + stepY * i + getTextHeight(paintY) / 2 - 6.0f;
            // Any label containing a minus sign gets the price-down colour, and "0" or the label
            // 损益值 get the main text colour. Every other label gets the price-up colour.
            if (label.contains("-")) {
                paintY.setColor(resources.getColor(R.color.ql_price_down));
            } else if (TextUtils.equals(label, "0") || TextUtils.equals(label, "损益值")) {
                paintY.setColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
            } else {
                paintY.setColor(resources.getColor(R.color.ql_price_up));
            }
            canvas.drawText(label, x, y, paintY);
            i++;
        }
    }

    /**
     * Returns a fresh Paint on each call, so callers can change its colour and text size without
     * affecting other drawing.
     */
    protected Paint getFillPaint() {
        Paint mPaint = new Paint();
        // 可消除曲线毛刺
        mPaint.setPathEffect(new CornerPathEffect(2));
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(2);
        return mPaint;
    }

    protected float measureTextWidth(Paint paint, String text) {
        return paint.measureText(text);
    }

    /**
     * Ascent is negative, so descent minus ascent gives the full line height of the paint's font.
     */
    protected float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The chart base draws first, so these labels are painted on top of it.
        super.onDraw(canvas);
        // draw axes
        drawAxes(canvas);
        drawGrid(canvas);
    }

    public void setOnResultListener(OnResultListener listener) {
        this.resultListener = listener;
    }

    protected void drawCurve(Canvas canvas, Paint paint, List<PolicyValue> pointList) {
        // Null or empty point lists are skipped, so subclasses can pass every list without
        // checking it first.
        if (pointList == null || pointList.size() == 0) return;
        Path path = new Path();
        int i = 0;
        for (PolicyValue pvalue : pointList) {
            float pointX, pointY;
            // X maps linearly from [minX, maxX] onto plotWidth, with a 2px inset. For example,
            // with minX 100, maxX 200 and plotWidth 500, each unit is 5px, so xValue 150 lands at
            // leftMargin + 2 + 250.
            pointX = leftMargin + 2 + plotWidth / (maxX - minX) * (pvalue.xValue - minX);
            // Y is inverted, so larger values go higher. With plotHeight 400, rangeY 100 and maxY
            // 50, each unit is 4px, so yValue 0 lands at topMargin + 200 and yValue 50 at
            // topMargin.
            pointY = topMargin + plotHeight / rangeY * (maxY - pvalue.yValue);

            if (i == 0) {
                path.moveTo(pointX, pointY);
            } else {
                path.lineTo(pointX, pointY);
            }
            i++;
        }
        // Closing joins the last point back to the first, so the fill paint shades the enclosed
        // region instead of stroking a line.
        path.close();
        canvas.drawPath(path, paint);
    }

    public interface OnResultListener {
        void onResult(PolicyShowResult showResult);
    }

}
