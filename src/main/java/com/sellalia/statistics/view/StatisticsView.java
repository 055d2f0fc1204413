/*
 * Draws two data series on top of what the base view draws, as side-by-side bars, stacked bars
 * with one highlighted column, or two polylines. loadData clears the cached geometry and picks a
 * layout by valueType: 5 for lines, 6 for stacked bars with a highlight, and any other value for
 * side-by-side bars. Each value becomes a y pixel through getLabelWidth, and each bar or line
 * piece is stored as one float[4] in upperSegments (l1) or lowerSegments (l2). onDraw only paints
 * those arrays, and drawSegments chooses by valueType again how to read them. The picture
 * therefore matches the data only while valueType, xPoints, xStep and the axis fields keep the
 * values they had at loadData.
 */
package com.sellalia.statistics.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.sellalia.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class StatisticsView extends BaseStatisticsView {

    /**
     * Per-slot sum of the l2 and l1 values, filled only in the stacked layout; TreeMap iterates
     * keys in ascending order, which decides ties after the sort in computeHighlight.
     */
    private Map<Integer, Double> sumByIndex = new TreeMap<>();
    /**
     * Entries of sumByIndex ordered by sum ascending; rebuilt on every loadData.
     */
    List<Map.Entry<Integer, Double>> sortedEntries = new ArrayList<>();

    public StatisticsView(Context context) {
        super(context);
    }

    public StatisticsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatisticsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    private Paint redPaint, bgPaint, highlightPaint, blackPaint;
    /**
     * Each float[] holds left, top, right, bottom for a bar, or startX, startY, endX, endY for a
     * line piece; upper holds l1 (drawn red) and lower holds l2 (drawn in the background colour).
     */
    private List<float[]> upperSegments = new ArrayList<>();
    private List<float[]> lowerSegments = new ArrayList<>();
    /**
     * Full-height rectangle behind the slot with the smallest stacked sum; null for every other
     * layout.
     */
    private float[] highlightRect;

    /**
     * The four paints are created here, and onDraw dereferences all of them, so this must have run
     * before the first draw.
     */
    @Override
    public void init(Context context) {
        super.init(context);
        redPaint = new Paint();
        bgPaint = new Paint();
        highlightPaint = new Paint();
        blackPaint = new Paint();

        redPaint.setStyle(Paint.Style.FILL);
        redPaint.setColor(Color.RED);
        redPaint.setStrokeWidth(2f);
        redPaint.setDither(true);

        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(ContextCompat.getColor(context,R.color.ql_txbj_put_bg));
        bgPaint.setStrokeWidth(2f);
        bgPaint.setDither(true);

        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setStrokeWidth(2f);
        highlightPaint.setDither(true);
        highlightPaint.setColor(ContextCompat.getColor(context,R.color.translucent_black));

        blackPaint.setStyle(Paint.Style.FILL);
        blackPaint.setStrokeWidth(2f);
        blackPaint.setDither(true);
        blackPaint.setColor(Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Painted first so the translucent highlight lies behind both bar series.
        if (highlightRect != null && valueType == 6) {
            canvas.drawRect(highlightRect[0], highlightRect[1], highlightRect[2], highlightRect[3], highlightPaint);
        }
        drawSegments(canvas, upperSegments, redPaint);
        drawSegments(canvas, lowerSegments, bgPaint);

        // The base drawing comes last, so whatever it paints sits above the bars.
        super.onDraw(canvas);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void loadData(List<Double> l1, List<Double> l2, List<Double> l3) {
        upperSegments.clear();
        lowerSegments.clear();
        sumByIndex.clear();
        sortedEntries.clear();
        // Clearing first makes a second call replace the geometry instead of appending to it, and
        // drops the highlight for the non-stacked layouts.
        highlightRect=null;
        if (valueType == 5) {  // 折线图
            buildLines(l1, l2);
        } else if (valueType == 6) {
            computeHighlight(l1, l2);
        } else {//柱形图
            buildBars(l1, l2);
        }
        // Schedules onDraw, which paints the freshly built segments.
        invalidate();
    }

    /**
     * Builds stacked bars: each l2 bar rises from the baseline in the middle half of its slot, its
     * l1 bar sits directly on top, and the slot with the smallest combined value gets
     * highlightRect. l2 must be non-empty and l1 no longer than l2, because lowerSegments.get,
     * sumByIndex.get and sortedEntries.get(0) index by position. Example: slot left 100 and xStep
     * 40 give quarter 10, so the bar spans x 111 to 130.
     */
    private void computeHighlight(List<Double> l1, List<Double> l2) {
        float bottom = getbottom();
        int index = 0;
        for (double value : l2) {
            float left = xPoints.get(index)[0];
            float right = left + xStep;
            float quarter = xStep / 4f;
            float top = getLabelWidth(value);

            lowerSegments.add(new float[]{quarter + left + 1, top, right - quarter, bottom});
            sumByIndex.put(index, value);
            index++;
        }
        index = 0;
        for (double value : l1) {
            float[] val = lowerSegments.get(index);
            float left = val[0];
            // getLabelWidth(value) minus the baseline is the bar height as a negative offset. Adding
            // it to the l2 bar's top places the l1 bar directly above it.
            float top = val[1] + getLabelWidth(value) - (minValue < 0 ? yLine2 : this.bottom);
            float right = val[2];
            float segmentBottom = val[1];
            upperSegments.add(new float[]{left, top, right, segmentBottom});
            sumByIndex.put(index, sumByIndex.get(index) + value);
            index++;
        }

        //根据元素值进行排序，升序
        sortedEntries.addAll(sumByIndex.entrySet());
        Collections.sort(sortedEntries, new Comparator<Map.Entry<Integer, Double>>() {
            @Override
            public int compare(Map.Entry<Integer, Double> o1, Map.Entry<Integer, Double> o2) {
                return o1.getValue().compareTo(o2.getValue());
            }
        });
        // Ascending order puts the smallest sum first; Collections.sort is stable and the entries
        // arrive in key order, so among equal sums the lowest index wins.
        int idx = sortedEntries.get(0).getKey();//取第一个元素，就是最小值元素
        float left = xPoints.get(idx)[0];
        float right = left + xStep;
        // The highlight spans the whole plot height, from paddingTop down to bottom, across the
        // full slot width.
        float top = paddingTop;
        highlightRect = new float[]{left, top, right, this.bottom};
    }

    /**
     * Bar baseline: yLine2 when minValue is negative, otherwise bottom, moved one pixel up.
     */
    private float getbottom() {
        return (minValue < 0 ? yLine2 : bottom) - 1;
    }

    /**
     * Side-by-side bars: l1 fills the left half of each slot starting 2 px in, and l2 fills the
     * right half ending 2 px before the next slot. With left 100 and xStep 40, l1 spans 102–120
     * and l2 spans 120–138. Both loops index xPoints by position, so neither list may be longer
     * than xPoints.
     */
    private void buildBars(List<Double> l1, List<Double> l2) {
        float bottom = getbottom();
        int index = 0;
        for (double value : l1) {
            float left = xPoints.get(index)[0];
            float right = left + xStep / 2f;
            float top = getLabelWidth(value);
            upperSegments.add(new float[]{left + 2, top, right, bottom});
            index++;
        }
        index = 0;
        for (double value : l2) {
            float left = xPoints.get(index)[0];
            float right = left + xStep / 2f;
            float top = getLabelWidth(value);
            lowerSegments.add(new float[]{right, top, left + xStep - 2, bottom});
            index++;
        }
    }

    /**
     * Maps a value to a y pixel on a linear scale where 0 sits on the baseline (yLine2 or bottom)
     * and maxValue sits on paddingTop, then adds one. Example: bottom 500, paddingTop 100,
     * maxValue 200 and value 50 give 500 − 400·50/200 = 400, returned as 401. Negative values land
     * below the baseline.
     */
    private float getLabelWidth(double value) {
        double label;
        if (minValue < 0) {
            label = yLine2 - (((yLine2 - paddingTop) * value) / maxValue);
        } else {
            label = bottom - (((bottom - paddingTop) * value) / maxValue);
        }
        return (float) (label + 1);
    }

    /**
     * n values give n−1 line pieces because the last index adds nothing; a list with exactly one
     * value fails, since index 0 also reads index 1.
     */
    private void buildLines(List<Double> l1, List<Double> l2) {
        for (int i = 0; i < l1.size(); i++) {
            addLinePoint(l1, upperSegments, i);
        }
        for (int i = 0; i < l2.size(); i++) {
            addLinePoint(l2, lowerSegments, i);
        }
    }

    /**
     * Point i sits at xPoints[i][0] + xStep. The first piece computes both ends, and each later
     * piece starts at the end of the previous one, so calls must run in index order on a list that
     * holds only the earlier pieces of this series.
     */
    private void addLinePoint(List<Double> l, List<float[]> segments, int index) {
        if (index == 0) {
            float left = xPoints.get(index)[0] + xStep;
            float right = xPoints.get(index + 1)[0] + xStep;
            float top = getLabelWidth(l.get(index));
            float bottom = getLabelWidth(l.get(index + 1));
            segments.add(new float[]{left, top, right, bottom});
        } else if (index != l.size() - 1) {
            float left = segments.get(index - 1)[2];
            float right = xPoints.get(index + 1)[0] + xStep;
            float top = segments.get(index - 1)[3];
            float bottom = getLabelWidth(l.get(index + 1));
            segments.add(new float[]{left, top, right, bottom});
        }
    }

    private void drawSegments(Canvas canvas, List<float[]> segments, Paint paint) {
        for (float[] segment : segments) {
            // Types 2 and 4 pass through drawSegment, 5 draws lines, and every other type,
            // including 6, draws each rectangle as stored.
            if (valueType == 2 || valueType == 4) {
                drawSegment(canvas, segment, paint);
            } else if (valueType == 5) {
                drawLineSegments(canvas, segment, paint);
            } else {
                canvas.drawRect(segment[0], segment[1], segment[2], segment[3], paint);
            }
        }
    }

    private void drawSegment(Canvas canvas, float[] segment, Paint paint) {
        // When the stored top lies at or below yLine2, top and bottom are swapped so the smaller y
        // is passed as top; for example top 420 and bottom 299 with yLine2 300 draw from 299 to
        // 420.
        if (segment[1] >= yLine2) {
            canvas.drawRect(segment[0], segment[3], segment[2], segment[1], paint);
        } else {
            canvas.drawRect(segment[0], segment[1], segment[2], segment[3], paint);
        }
    }

    /**
     * The 4 floats form one line from (x0, y0) to (x1, y1) for Canvas.drawLines.
     */
    private void drawLineSegments(Canvas canvas, float[] segment, Paint paint) {
        canvas.drawLines(segment, paint);
    }
}
