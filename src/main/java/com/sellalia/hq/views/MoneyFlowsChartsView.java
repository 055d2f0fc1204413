/*
 * Draws signed long values as bars around a horizontal zero line. Non-negative values rise from
 * the middle in the red column color and negatives drop below it in green, each with its number
 * drawn on the opposite side of the line. setData stores the array and invalidates. drawChart
 * scales every bar against the largest absolute value, so the bar for that value reaches the top
 * or bottom padding edge.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.R;
import com.sellalia.utils.CommonUtils;

public class MoneyFlowsChartsView extends View {

    /**
     * Null or empty draws nothing.
     */
    private long[] values;
    private int labelMaxLength = 6;

    public MoneyFlowsChartsView(Context context) {
        super(context);
    }

    public MoneyFlowsChartsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(long[] values, int labelMaxLength) {
        this.values = values;
        this.labelMaxLength = labelMaxLength;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawChart(canvas);
    }

    private void drawChart(Canvas canvas) {
        if (values != null && values.length != 0) {
            long max = 0;
            for (long value : values) {
                max = Math.max(max, Math.abs(value));
            }
            // With all values zero nothing is drawn, not even the zero line.
            if (max == 0) {
                return;
            }

            int size = values.length;
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(2);
            paint.setAntiAlias(true);

            int w = getWidth();
            int h = getHeight();
            int paddingTop = (int) getResources().getDimension(R.dimen.SPACE_10);
            int paddingBottom = (int) getResources().getDimension(R.dimen.SPACE_5);
            int columnWidth = (int) getResources().getDimension(R.dimen.SPACE_20);
            // Each value gets an equal slot with the bar centered in it: w 600 and three values
            // give 200 px slots, and a 60 px column gets offset 70, so bars span x 70..130,
            // 270..330 and 470..530.
            int plateWidth = w / size;
            int offset = (plateWidth - columnWidth) / 2;
            int colorRed = SkinManager.getInstance().getColor(R.color.qlColorColumnRed);
            int colorGreen = SkinManager.getInstance().getColor(R.color.qlColorColumnGreen);
            TextPaint textPaint = new TextPaint();
            textPaint.setTextSize(getResources().getDimension(R.dimen.font_money_flow));
            // The typeface is loaded from assets on every draw.
            textPaint.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/digital.ttf"));
            textPaint.setAntiAlias(true);
            textPaint.setColor(SkinManager.getInstance().getColor(R.color.qlColorTextmain));
            float textHeight = measureTextHeight(textPaint);

            int index = 0;
            float textX;
            float textY;
            float startY;
            float stopY;
            for (long value : values) {
                if (value >= 0) {
                    paint.setColor(colorRed);
                    startY = paddingTop + (h - paddingTop - paddingBottom) / 2F;
                    // With drawing height 200, paddingTop 20, max 100 and value 50: startY = 20 +
                    // 100 = 120 and stopY = 20 + 200 * 50 / 200 = 70, a 50 px bar above the line.
                    stopY = paddingTop + (h - paddingTop - paddingBottom) * (float) (max - value) / (max * 2F);
                    // The baseline sits one text height below the line, so a positive label
                    // appears under its bar.
                    textY = startY + textHeight;
                } else {
                    paint.setColor(colorGreen);
                    startY = paddingTop + (h - paddingTop - paddingBottom) * (float) (max - value) / (max * 2F);
                    stopY = paddingTop + (h - paddingTop - paddingBottom) / 2F;
                    // The baseline sits on the zero line, so a negative label sits just above it,
                    // opposite its bar.
                    textY = stopY;
                }
                canvas.drawRect(plateWidth * index + offset, stopY, plateWidth * index + offset + columnWidth, startY, paint);
                String txt = CommonUtils.limitStringWidth(String.valueOf(value), labelMaxLength);
                float textWidth = measureTextWidth(textPaint, txt);
                textX = (plateWidth - textWidth) / 2F + plateWidth * index;
                // The label is centered in its slot, and only the left edge is clamped to 0.
                canvas.drawText(txt, textX < 0 ? 0 : textX, textY, textPaint);
                index++;
            }

            paint.setStrokeWidth(1);
            paint.setColor(SkinManager.getInstance().getColor(R.color.qlColorDivider));
            int startX = 0;
            int stopX = w;
            float startStopY = paddingTop + (h - paddingTop - paddingBottom) / 2F;
            canvas.drawLine(startX, startStopY, stopX, startStopY, paint);
        }
    }

    public float measureTextWidth(Paint paint, String text) {
        return paint.measureText(text);
    }

    public float measureTextHeight(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Full line height: ascent is negative, so this adds both parts.
        return fontMetrics.descent - fontMetrics.ascent;
    }
}
