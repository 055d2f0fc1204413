/*
 * Abstract base for chart views that draws a bordered plot area with three dashed horizontal grid
 * lines, five Y-axis labels, and tick marks with labels along the X axis. onMeasure derives the
 * plot edges (right, bottom) and grid line positions from the measure spec and padding. setData
 * then sorts the inputs, derives the Y range and its five label values, computes label and tick
 * positions and invalidates, and onDraw paints from those lists. Because setData reads bottom,
 * right and the yLine fields, its positions match the view only after a measure pass. Subclasses
 * implement loadData and can use the public xPoints, xPositionMap, xStep and yLine fields for
 * their own drawing.
 */
package com.sellalia.statistics.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.R;
import com.sellalia.utils.ArrayListUtil;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.ScreenUtils;
import com.sellalia.utils.TextSizeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseStatisticsView extends View {

    public Context context;

    //    View的宽度
    public float right;
    //    View的高度
    public float bottom;

    /**
     * xStep is the horizontal space per X value, (right - paddingLeft) / count; gridStep is a
     * quarter of the plot height.
     */
    public float xStep;
    public float gridStep;

    private float textSize = 10;
    /**
     * These start out in dp and are converted to pixels in place by init, so after construction
     * they hold pixel values.
     */
    public float paddingLeft = 20, paddingTop = 10, paddingRight = 10, paddingBottom = 30;
    private final List<Double> labelValues = new ArrayList<>();
    public List<Double> xValues = new ArrayList<>();
    public double maxValue, minValue;
    //    格子线的位置
    //    x轴开始x,y,结束x,y
    private final List<float[]> gridLines = new ArrayList<>();
    //    坐标点的位置
//    x,y
    public List<float[]> xPoints = new ArrayList<>();

    /**
     * The grid lines sit one, two and three quarters of the way down from paddingTop to bottom.
     */
    public float yLine1, yLine2, yLine3;
    //    y轴坐标值的位置
//    x,y
    private final List<float[]> yLabelPositions = new ArrayList<>();
    //valueType == 5 时Y轴坐标值后加%
    public int valueType;
    //    保存X轴坐标值的位置
    //    key=Double->X轴文本值，value=Float->在X轴的位置
    public Map<Double, Float> xPositionMap = new HashMap<>();
    private Paint paint;
    private TextPaint textPaint;

    public BaseStatisticsView(Context context) {
        super(context);
        init(context);
    }

    public BaseStatisticsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseStatisticsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public abstract void loadData(List<Double> prices, List<Double> values, List<Double> yValues);

    /**
     * X labels use this as their baseline, halfway down the band below the plot.
     */
    private float getYTextCenter(){
        return bottom+paddingBottom/2;
    }

    public void init(Context context) {
        this.context = context;
        int screenWidth = ScreenUtils.getScreenWidth(context);
        paddingLeft = DensityUtils.dp2px(context, paddingLeft);
        paddingTop = DensityUtils.dp2px(context, paddingTop);
        paddingRight = DensityUtils.dp2px(context, paddingRight);
        paddingBottom = DensityUtils.dp2px(context, paddingBottom);
        paint = new Paint();
        paint.setDither(true);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        paint.setDither(true);
        // The 10 dp size is for Y labels; onDraw switches to 7 dp for X labels and then restores
        // this size.
        textPaint.setTextSize(DensityUtils.dp2px(getContext(), textSize));
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextScaleX(1.0f);
        textPaint.setSubpixelText(true);
    }


    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //--绘制边框start
        paint.setStrokeWidth(2.5f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        // right and bottom are the plot's far edges in view coordinates (measured size minus the
        // right or bottom padding), not a width and a height.
        canvas.drawRect(paddingLeft, paddingTop, this.right, this.bottom, paint);
        //--绘制边框end

        //--绘制格子线
        paint.setStrokeWidth(1);
        Path path = new Path();
        float[] lineWidth = new float[]{8f, 8f, 8f, 8f};
        // Dashes of 8 px drawn and 8 px skipped, with a phase of 1.
        DashPathEffect dashPathEffect = new DashPathEffect(lineWidth, 1);
        paint.setPathEffect(dashPathEffect);//添加虚线
        for (float[] line : gridLines) {
//            x轴开始x，y，结束x，y
            path.moveTo(line[0], line[1]);
            path.lineTo(line[2], line[3]);
            canvas.drawPath(path, paint);
        }
        paint.setPathEffect(null);//清除虚线，保持后面的线不变
        //--绘制格子线end

        //--绘制Y轴坐标值
        if (yLabelPositions.size() > 0) {
            int index = 0;
            for (float[] point : yLabelPositions) {
                String yValue = StringUtils.formatMoney(labelValues.get(index).doubleValue());
                if (valueType == 5) {
                    yValue += "%";
                }
                canvas.drawText(yValue, point[0], point[1], textPaint);
                index++;
            }
        }
        //--绘制Y轴坐标值end

        //--绘制X轴点坐标
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(DensityUtils.dp2px(getContext(), 7f));
        if (xPoints.size() > 0) {
            //根据X轴坐标点数量选择显示坐标值的位置
            List<Integer> simpleX = ArrayListUtil.createArrayList(1,4,7,10,13);
            List<Integer> fullX = ArrayListUtil.createArrayList(1,5,9,13,17);
            List<Integer> xLabels;
            if(xPoints.size()>=20){
                xLabels = fullX;
            }else{
                xLabels = simpleX;
            }
            int index = 0;
            // xValues and xPoints are filled together in setData, so index keeps them aligned.
            for (Double xValue : xValues) {
                float[] point = xPoints.get(index);
//              坐标点
                canvas.drawLine(point[0], bottom, point[0], bottom-5, paint);
//                X轴坐标值
                String xLabelValue = String.format("%.3f", xValue);
                if (xLabels.contains(index)) {
                    float x = point[0];
                    // When a step is wider than the label, the label moves right by a quarter
                    // step; otherwise it starts at the tick.
                    if(xStep>getTextWidth(xLabelValue)){
                        x = point[0]+xStep/4;
                    }
                    canvas.drawText(xLabelValue, x, point[1], textPaint);
                }
                index++;
            }
        }
        textPaint.setTextSize(DensityUtils.dp2px(getContext(), textSize));
        //--绘制X轴点坐标end
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredHeight = getMeasuredHeight();
        int measuredWidth = getMeasuredWidth();
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        // The edges come from the spec size rather than the measured size, and the int cast
        // truncates fractional pixels.
        this.right = (int) (MeasureSpec.getSize(widthMeasureSpec) - paddingRight);
        this.bottom = (int) (MeasureSpec.getSize(heightMeasureSpec) - paddingBottom);
        //**********计算网格线位置**********

        gridLines.clear();
        // Example: bottom 400 and paddingTop 20 give gridStep 95, so the grid lines are at 115,
        // 210 and 305.
        gridStep = (bottom - paddingTop) / 4f;
        yLine2 = paddingTop + gridStep * 2;
        yLine1 = paddingTop + gridStep * 1;
        yLine3 = paddingTop + gridStep * 3;
        float x0y0x1y1[] = new float[4];
        x0y0x1y1[0] = paddingLeft;
        x0y0x1y1[1] = yLine1;
        x0y0x1y1[2] = this.right;
        x0y0x1y1[3] = yLine1;
        gridLines.add(x0y0x1y1);

        float x2y2x3y3[] = new float[4];
        x2y2x3y3[0] = paddingLeft;
        x2y2x3y3[1] = yLine2;
        x2y2x3y3[2] = this.right;
        x2y2x3y3[3] = yLine2;
        gridLines.add(x2y2x3y3);

        float x4y4x5y5[] = new float[4];
        x4y4x5y5[0] = paddingLeft;
        x4y4x5y5[1] = yLine3;
        x4y4x5y5[2] = this.right;
        x4y4x5y5[3] = yLine3;
        gridLines.add(x4y4x5y5);

        //**********计算网格线位置**********

        L.e("YView", "---minimumWidth = " + this.right);
        L.e("YView", "---minimumHeight = " + this.bottom);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        float x = event.getX();
        L.e("YView", "---y = " + y);
        L.e("YView", "---x = " + x);
        // Every touch is consumed and only its coordinates are logged.
        return true;
    }


    /**
     * 数据加载
     * @param prices X轴坐标值
     * @param labels 用于计算Y轴坐标值范围的数据
     * @param valueType 数值类型
     */
    public void setData(List<Double> prices, List<Double> labels, int valueType) {
        this.valueType = valueType;
        labelValues.clear();
        xValues.clear();
        xPoints.clear();
        yLabelPositions.clear();
        xPositionMap.clear();
        // Both caller lists are sorted in place. An empty prices or labels list makes get(0) throw
        // IndexOutOfBoundsException.
        Collections.sort(labels);
        Collections.sort(prices);
        xValues.addAll(prices);
        double minX = xValues.get(0);
        double maxX = xValues.get(xValues.size() - 1);
        minValue = labels.get(0);
        maxValue = labels.get(labels.size() - 1);
        // With any negative label, the range becomes symmetric about zero using the larger
        // magnitude, e.g. -3..5 becomes -5..5; otherwise it starts at 0, e.g. 2..8 becomes 0..8.
        // The quarter points then give labels 0, 2, 4, 6, 8.
        if (minValue < 0) {
            double max = Math.max(Math.abs(maxValue), Math.abs(minValue));
            minValue = -max;
            maxValue = -minValue;
        }else{
            minValue = 0;
        }
        double v2 = (maxValue + minValue) / 2;
        double v1 = (v2 + minValue) / 2;
        double v3 = (maxValue + v2) / 2;
        labelValues.add(minValue);
        labelValues.add(v1);
        labelValues.add(v2);
        labelValues.add(v3);
        labelValues.add(maxValue);
//        y坐标值,x,y
        yLabelPositions.add(new float[]{getLabelWidth(minValue), getYPosition(bottom)});
        yLabelPositions.add(new float[]{getLabelWidth(v1), getYPosition(yLine3)});
        yLabelPositions.add(new float[]{getLabelWidth(v2), getYPosition(yLine2)});
        yLabelPositions.add(new float[]{getLabelWidth(v3), getYPosition(yLine1)});
        yLabelPositions.add(new float[]{getLabelWidth(maxValue), getYPosition(paddingTop)});

//        x轴坐标值
        xStep = (right - paddingLeft) / xValues.size();
        for (int i = 0; i < xValues.size(); i++) {
//            x坐标值
            xPoints.add(new float[]{getXPosition(i), getYTextCenter()});
//            key=Double->X轴文本值，value=Float->在X轴的位置
            xPositionMap.put(xValues.get(i), getXPosition(i));
        }
        invalidate();
    }

    /**
     * Y轴坐标值的x位置，按整数部分的位数计算
     *
     * @param value
     * @return
     */
    private float getLabelWidth(double value) {
        // Returns the label's left x by dividing paddingLeft by the digit count of the integer
        // part, with a minus sign counted as a digit. One digit counts as 2 and two digits as 3.
        // With paddingLeft 60: 5 gives 30, 42 and -7 give 20, and 1234 gives 15.
        String contentY = String.valueOf((int) value);
        int length = contentY.length();
        if (length < 2) {
            length = 2;
        } else if (length == 2) {
            length = 3;
        }
        return paddingLeft / length;
    }

    /**
     * 获取坐标值y坐标
     *
     * @param y
     * @return
     */
    private float getYPosition(float y) {
        return y + paddingBottom / 9;
    }

    private float getXPosition(int x) {
        return xStep * x + paddingLeft;
    }

    /**
     * 获取字体宽度
     *
     * @param text
     * @return
     */
    private float getTextWidth(String text) {
        TextSizeUtils.setTextSize(new TextView(context), context, R.dimen.dimen_10);
        // Measures with a new default Paint, so the result does not follow textPaint's size. The
        // pixel bounds width is then passed through dp2px as if it were in dp.
        Paint textPaint = new Paint();
        Rect rect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), rect);
        return DensityUtils.dp2px(context, rect.width());
    }


}
