/*
 * Draws an intraday stock chart: a price line and average line over a five-row upper area, volume
 * or amount bars with a ccl line in a lower two-row area, axis labels, an optional reference-price
 * header and a touch-driven crosshair. setRealStock stores the StockInfo and session flags.
 * setTrendData then builds the axis and label texts and requests a redraw, so setRealStock must
 * come first. onDraw renders everything from those texts; drawPriceLines also records endX, which
 * touch handling uses to clamp the crosshair. A long press starts dragging, each move updates the
 * selected minute and reports it through MoveListener, and lifting hides the crosshair and checks
 * for a double tap.
 */
package com.sellalia.hq.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.PageEvent;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TrendData;
import com.sellalia.common.bean.TrendInfo;
import com.sellalia.common.view.TrendGridChart;
import com.sellalia.hq.activity.LandscapeActivity;
import com.sellalia.stockmarket.SM_Define;
import com.sellalia.utils.CommonUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.KcbCybUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 分时走势图
 */
public class TrendView extends TrendGridChart {

    private Resources resources;
    /**
     * Called with true and the selected point while a long press or drag moves the crosshair, and
     * with false when the finger lifts or the gesture is cancelled; item can be null if no point
     * was ever selected, and xmid and ytop pass on the chart's midX and topPadding.
     */
    public interface MoveListener {
        void onMove(boolean isMove, TrendInfo item, float touchX, float xmid, float ytop);
    }

    private List<String> priceLabels; // 持仓量坐标轴标签
    private List<String> volumeLabels; // 成交量坐标轴标签
    private List<String> amountLabels; // 成交额坐标轴标签
    private List<String> priceAxisTexts; // 左侧行情值
    private List<String> rightAxisTexts; // 右侧百分比
    /**
     * Copied from stockInfo.priceTimes in updateAxisRange; axis texts are multiplied by
     * 10^priceDecimals so they match the integer units of TrendInfo.now.
     */
    private int priceDecimals = 0; // 价格精度（如2表示两位小数）
    /**
     * Set from stockInfo.VOLUNIT in updateAxisRange and used to scale ccl values; it stays 1 until
     * that method has run with both stock info and trend data.
     */
    private int volumeUnit = 1; // 成交量单位（默认1手）


    /**
     * Shared by the long-press handler, drags, getCurrentKLine and drawCrosshair; long presses and
     * drags clamp it to endX.
     */
    private float touchX = 0; //手指按下X轴坐标
    private float touchY = 0; //手指按下Y轴坐标

    private TrendData trendData;        // 当前分时数据
    private boolean isDragging;             // 是否处于拖动状态
    private boolean showCrosshair = false; // 是否显示十字线
    /**
     * Pixel x of the last plotted price point, recomputed on every drawPriceLines pass; the
     * crosshair cannot be dragged past the newest minute.
     */
    public float endX;
    public TrendInfo currentInfo = null; // 当前选中数据点

    /**
     * Kept between 0 and mTrendInfos.size()-1 by getCurrentKLine; drawCrosshair places its dot at
     * this index rather than at touchX.
     */
    private int currentIndex = 0; // 选中数据索引
    private Context context;
    private  MoveListener mMoveListener;
    private boolean isAmountMode;// true=金额模式
    /**
     * Taken from stockInfo.minuteCount; it is only checked for zero in drawTimeLabels, which then
     * draws nothing.
     */
    private int minuteCount = 241;// 分时点数

    private StockInfo stockInfo; // 股票常规信息

    private boolean showUnitLabel; // 是否显示"成交量/金额"单位标签

    /**
     * Static, so every TrendView instance shares it: a lift on one chart followed within 300 ms by
     * a lift on another also counts as a double tap.
     */
    private static long lastClickTime;
    public TrendView(Context context) {
        super(context);
        initDimens(context);
    }

    public TrendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimens(context);

    }

    public TrendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDimens(context);
    }

    /**
     * Shared by all constructors. The long-click listener is fired by View's own long-press
     * detection, which runs because onTouchEvent always passes events to super; it reuses the
     * coordinates stored on ACTION_DOWN and returns false, so the long click is reported as not
     * handled.
     */
    private void initDimens(Context context){
        this.context = context;
        resources = context.getResources();
        setOnLongClickListener(v -> {
            // Only a press inside the plot area starts dragging; elsewhere the long press does
            // nothing and later moves are ignored.
            if (plotRect.contains((int) touchX, (int) touchY)) {
                isDragging = true;
                touchX = touchX > endX ? endX : touchX;
                showCrosshair = true;
                // 计算当前数据索引并更新选中项
                getCurrentKLine();
                // mMoveListener is called directly here and in onTouchEvent, so setOnMoveListener
                // has to be called before the chart can receive touches.
                mMoveListener.onMove(showCrosshair, currentInfo, touchX, midX, topPadding);
                invalidate();
            }
            return false;
        });
    }

    /**
     * Draws one vertical bar per minute from its volume down to chartBottom, plus the ccl line, in
     * the lower chart; it needs both label lists built by updateLabels.
     */
    private void drawVolume(Canvas canvas) {
        if(trendData == null || trendData.mTrendInfos == null || trendData.mTrendInfos.size() == 0) {
            return;
        }
        if ( volumeLabels == null || volumeLabels.size() != 3 ) {
            return;
        }
        if (priceLabels == null || priceLabels.size() != 3 ) {
            return;
        }
        // The scale top is the largest volume already divided by VOLUNIT, so the busiest minute's
        // bar reaches timeAxisTop; maxPrice and minPrice here are the ccl range, not prices.
        float maxHand = Float.parseFloat(volumeLabels.get(0));
        float maxPrice = Float.parseFloat(priceLabels.get(0));
        float minPrice = Float.parseFloat(priceLabels.get(2));
        Paint paint = new Paint();
        paint.setPathEffect(new CornerPathEffect(2));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);// 设置空心
        paint.setStrokeWidth(2);//画笔宽度

        Path path = new Path();


        int i = 0;
        float startX = 0;
        float startY = 0;
        float endY = chartBottom;
        for (TrendInfo item : trendData.mTrendInfos) {
            // Wide sessions spread 266 slots and short sessions 271 slots over the plot width;
            // otherwise each minute takes columnWidth/60 pixels plus 2 px. Example: plot width
            // 1040 from x 20, wide session, i 133 gives 20 + 1040*133/266 = 540.
            if(isWideSession){
                startX = leftPadding + (viewWidth - leftPadding - rightPadding) * i / 266f;
            }else{
                if(isShortSession){
                    startX = leftPadding + (viewWidth - leftPadding - rightPadding) * i / 271f;
                }else{
                    startX = leftPadding + columnWidth / 60f * i + 2;
                }
            }
            // With maxHand 500, volume 25000 and VOLUNIT 100 the bar is 250 hands, so its top sits
            // halfway down twoRowHeight.
            startY = timeAxisTop + twoRowHeight / (float)(maxHand - 0) * (float)(maxHand - item.volume / stockInfo.VOLUNIT.shortValue());

            // Bars 0 and 1 keep the Paint's default color; from index 2 on, a bar is up-colored
            // when its volume exceeds the previous minute's and down-colored otherwise.
            if(i>1){
                if(trendData.mTrendInfos.get(i-1).volume < item.volume){
                    paint.setColor(resources.getColor(R.color.ql_price_up));
                } else{
                    paint.setColor(resources.getColor(R.color.ql_price_down));
                }
            }
            canvas.drawLine(startX, startY, startX, endY, paint);

            // The ccl line shares the bar x and is scaled between the ccl max and min labels, so
            // the largest value touches timeAxisTop.
            float priceStartY = timeAxisTop + twoRowHeight / (float)(maxPrice - minPrice) * (maxPrice - item.ccl / volumeUnit);
            if(i==0){
                path.moveTo(startX, priceStartY);
            }else{
                path.lineTo(startX, priceStartY);
            }

            i++;
        }
        // The path is stroked with this color when drawn, whatever color the last bar used.
        paint.setColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
        canvas.drawPath(path, paint);
    }

    /**
     * Axis bounds are the top and bottom axis texts times 10^priceDecimals: with texts 10.40 and
     * 9.60 and priceDecimals 2 the scale runs 1040 to 960, and a now of 1000 lands halfway down
     * fourRowHeight.
     */
    private void drawPriceLines(Canvas canvas) {
        if (trendData == null || trendData.mTrendInfos == null || trendData.mTrendInfos.size() == 0 || priceAxisTexts == null || priceAxisTexts.size() != 5) {
            return;
        }

        int i = 0;
        float x = 0, y = 0, ay = 0;

        float pVallue = (float) (Float.parseFloat(priceAxisTexts.get(0)) * Math.pow(10, priceDecimals));
        float dminP = (float) (Float.parseFloat(priceAxisTexts.get(priceAxisTexts.size()- 1)) * Math.pow(10, priceDecimals));

        Path linePath1 = new Path();
        Path linePath2 = new Path();
        Path averagePath = new Path();

        for (TrendInfo item : trendData.mTrendInfos) {

            // Minutes without a price are skipped without advancing i, so later points take their
            // slots and the first priced minute starts every path.
            if (item.now == 0) {
                continue;
            }

            if(isWideSession){
                x = leftPadding + (viewWidth - leftPadding - rightPadding) * i / 266f;
            }else if(isShortSession){
                x = leftPadding + (viewWidth - leftPadding - rightPadding) * i / 271f;
            } else{
                x = leftPadding + (float) columnWidth / 60 * i;
            }
            y = topPadding + fourRowHeight / (pVallue - dminP) * (pVallue - item.now);
            // average is divided by 10^(4 - priceDecimals) to reach the units of now; with
            // priceDecimals 2, an average of 100000 becomes 1000.
            ay = (float) (topPadding + fourRowHeight / (pVallue - dminP) * (pVallue - item.average / Math.pow(10, 4 - priceDecimals)));
            L.d("drawLines","i: "+i+", mViewWidth: "+viewWidth+", 现价x: "+x+", y: "+y+", ay: "+ ay+",info.now:"+item.now);
            if (i == 0) {
                linePath2.moveTo(x, y);
                linePath1.moveTo(x, y);
                averagePath.moveTo(x, ay);
            } else {
                linePath2.lineTo(x, y);
                linePath1.lineTo(x, y);
                // In wide sessions the average line stops after index 240, the same 241-point
                // limit updateAxisRange uses when widening the range by averages.
                if(!isWideSession || (isWideSession && i < 241)){
                    averagePath.lineTo(x, ay);
                }
            }
            i++;
        }

        // i now indexes the last drawn point; if every now was zero it is -1 and endX falls left
        // of leftPadding.
        i = i-1;
        if(isWideSession){
            endX = leftPadding + (viewWidth - leftPadding - rightPadding) * i / 266f;
        }else if(isShortSession){
            endX = leftPadding + (viewWidth - leftPadding - rightPadding) * i / 271f;
        } else{
            endX = leftPadding + (float) columnWidth / 60 * i;
        }

        Paint averagePaint = new Paint();
        averagePaint.setPathEffect(new CornerPathEffect(2));
        averagePaint.setAntiAlias(true);
        averagePaint.setStyle(Paint.Style.STROKE);// 设置空心
        averagePaint.setStrokeWidth(2);//画笔宽度
        averagePaint.setColor(resources.getColor(R.color.ql_yellow));
        // The average line is drawn first so the price line is painted over it.
        canvas.drawPath(averagePath, averagePaint);

        Paint paint = new Paint();
        paint.setPathEffect(new CornerPathEffect(2));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);// 设置空心
        paint.setStrokeWidth(2);//画笔宽度
        paint.setColor(SkinManager.getInstance().getColor(R.color.qlColorTrendPriceUp));
        canvas.drawPath(linePath2, paint);

    }

    private void drawLabels(Canvas canvas) {
        // Left labels come from volumeLabels or amountLabels depending on isAmountMode; the third
        // entry of each is empty, so only the top two rows get text.
        if (!isAmountMode && (volumeLabels == null || volumeLabels.size() != 3)) {
            return;
        }
        if (isAmountMode && (amountLabels == null || amountLabels.size() != 3)) {
            return;
        }

        Paint paint = new Paint();
        paint.setColor(resources.getColor(R.color.ql_trend_line_cc));
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);

        // 绘制成交量/金额轴标签
        for (int i = 0; i < 3; i++) {
            float x = leftPadding + 6;
            float y = timeAxisTop + rowHeight * i + measureTextHeight(paint) + 6;
            if (isAmountMode && !StringUtils.isEmpty(amountLabels.get(i))) {
                canvas.drawText(CommonUtils.limitStringWidth(amountLabels.get(i),1), x, y, paint);
            } else if (!StringUtils.isEmpty(volumeLabels.get(i))) {
                canvas.drawText(CommonUtils.limitStringWidth(volumeLabels.get(i),1), x, y, paint);
            }
        }

        // 绘制单位标签（居右）
        if (showUnitLabel) {
            String unitText = isAmountMode ? "金额" : "成交量";
            // The unit text sits a fixed 115 px left of the right plot edge, whatever its measured
            // width.
            float unitX = viewWidth - rightPadding - 100 - 15;
            float unitY = timeAxisTop + measureTextHeight(paint) + 6;
            paint.setColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
            canvas.drawText(unitText, unitX, unitY, paint);
        }

        // 绘制右侧持仓量轴标签
        if (priceLabels != null && priceLabels.size() == 3 && !TextUtils.equals(priceLabels.get(0), "0")) {
            // ccl labels are skipped when the maximum is "0", and only the first two of the three
            // are drawn.
            paint.setColor(SkinManager.getInstance().getColor(R.color.ql_text_main));

            int maxTextLength = 0;
            for (String text : priceLabels) {
                maxTextLength = Math.max(maxTextLength, CommonUtils.limitStringWidth(text,1).length());
            }
            // Width is estimated as half the text size per character of the longest label, so
            // every label shares one x and they line up on the left.
            int maxTextWidth = (int) (paint.getTextSize() * maxTextLength) / 2;

            for (int i = 0; i < 2; i++) {
                String text = CommonUtils.limitStringWidth(priceLabels.get(i),1);
                float x = viewWidth - rightPadding - maxTextWidth - 15;
                float y = timeAxisTop + rowHeight * i + measureTextHeight(paint) + 6;
                canvas.drawText(text, x, y, paint);
            }
        }
    }

    // 绘制十字线和选中点
    private void drawCrosshair(Canvas canvas) {
        // The vertical line follows touchX, but the dot uses currentIndex's x and currentInfo.now,
        // so it snaps to the selected minute. priceAxisTexts must already be built by
        // setTrendData.
        if (currentInfo == null) {
            return;
        }

        Paint paint = new Paint();
        paint.setStrokeWidth(2);
        paint.setColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
        canvas.drawLine(touchX, topPadding, touchX, gridBottom, paint);

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setColor(resources.getColor(R.color.ql_price_up));

        float pVallue = (float) (Float.parseFloat(priceAxisTexts.get(0)) * Math.pow(10, priceDecimals));
        float dminP = (float) (Float.parseFloat(priceAxisTexts.get(priceAxisTexts.size()-1)) * Math.pow(10, priceDecimals));


        float x =0, y=0;

        if(isWideSession){
            x = leftPadding + (viewWidth - leftPadding - rightPadding) * currentIndex / 266f;
        }else{
            if(!isShortSession){
                x = leftPadding + (float) columnWidth / 60 * currentIndex;
            }else{
                x = leftPadding + (viewWidth - leftPadding - rightPadding) * currentIndex / 271f;
            }
        }
        // Same price-to-y mapping as drawPriceLines, so the dot sits on the price line.
        y = topPadding + fourRowHeight / (pVallue - dminP) * (pVallue - currentInfo.now);

        paint.setStyle(Paint.Style.FILL); // 设置样式为填充
        paint.setStrokeWidth(1);
        // 绘制实心点
        canvas.drawCircle(x, y, 5f, paint); // 实心点的半径

        // 绘制空心圆圈
        paint.setStyle(Paint.Style.STROKE); // 设置样式为描边
        paint.setStrokeWidth(2); // 设置圆圈的宽度
        canvas.drawCircle(x, y, 10f, paint); // 绘制空心圆


    }

    // 绘制熔断参考价及上下熔断价格
    private void drawLimitPrices(Canvas canvas) {
        // Values stay "--" when there is no stock or the reference price is zero.
        String upPrice ="--", downPrice = "--", lastPrice="--";
        if(stockInfo != null && stockInfo.rdckPrice != 0){
            lastPrice = NumConverter.Int2Decimal(stockInfo.rdckPrice, stockInfo.priceTimes, stockInfo.priceTimes);
            // The lower bound is the smaller of half the reference and the reference minus
            // VOLUNIT*0.001; the upper is the larger of 1.5 times it and the reference plus that
            // amount. With rdckPrice 1000 and VOLUNIT 100 this picks 500 over 999.9 and 1500 over
            // 1000.1.
            float fDownPrice = (float) Math.min((float) stockInfo.rdckPrice * 0.5, stockInfo.rdckPrice - stockInfo.VOLUNIT.shortValue() * 0.001);
            String strDownPrice = NumConverter.Int2Decimal(fDownPrice, stockInfo.priceTimes, stockInfo.priceTimes);
            // A lower bound that formats to zero or less is not shown.
            if (Double.parseDouble(strDownPrice) > 0) {
                downPrice = strDownPrice;
            }
            L.d("TrendView", "自定义View内部 熔断参考价 下熔："+ downPrice);
            float fUpPrice = (float) Math.max((float) stockInfo.rdckPrice * 1.5, stockInfo.rdckPrice + stockInfo.VOLUNIT.shortValue() * 0.001);
            upPrice = NumConverter.Int2Decimal(fUpPrice, stockInfo.priceTimes, stockInfo.priceTimes);
            L.d("TrendView", "自定义View内部 熔断参考价 上熔："+ upPrice);
        }

        float xStart=leftPadding + 6;
        Paint paint=new Paint();
        paint.setTextSize(context.getResources().getDimension(R.dimen.text_coordinate1));
        // 抗锯齿
        paint.setAntiAlias(true);

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();

        // Baseline that centres the font box vertically inside the topPadding band reserved by
        // onDraw.
        float offY = topPadding / 2 - fontMetrics.top / 2 - fontMetrics.bottom / 2;
        paint.setColor(Color.parseColor("#303030"));
        canvas.drawText(String.format(getResources().getString(R.string.rdck_price_item_1),lastPrice), xStart,  offY, paint);
        // Moving x by the drawn width puts the up and down prices on the same line, right after
        // the reference text.
        xStart += paint.measureText(String.format(getResources().getString(R.string.rdck_price_item_1),lastPrice));
        paint.setColor(Color.parseColor("#6376A2"));
        canvas.drawText("  "+String.format(getResources().getString(R.string.rdck_price_item_3),upPrice)+"  "+String.format(getResources().getString(R.string.rdck_price_item_2),downPrice), xStart, offY, paint);


    }

    private void drawAxisLabels(Canvas canvas) {
        // 绘制价格和涨跌幅轴
        if(priceAxisTexts == null || priceAxisTexts.size() != 5) {
            return;
        }

        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        for(int i = 0; i < 5; i++) {
            float leftX = leftPadding + 6;
            // Right texts are measured so they end 6 px inside the right padding.
            float rightX = getWidth() - rightPadding - measureTextWidth(paint, rightAxisTexts.get(i)) - 6;
            // Text sits 3 px above each grid line; only the top row is pushed below the top edge
            // so it stays visible.
            float y = topPadding + rowHeight * i - 3;
            // The upper two rows use the up color, the middle the main text color and the lower
            // two the down color.
            if(i < 2) {
                if(i == 0) {
                    y = topPadding + rowHeight * i + measureTextHeight(paint) / 1.5f + 3;
                }
                paint.setColor(resources.getColor(R.color.ql_price_up));
            }else if(i == 2) {
                paint.setColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
            }else {
                paint.setColor(resources.getColor(R.color.ql_price_down));
            }

            // 绘制价格
            // 绘制涨跌幅
            if (context instanceof  LandscapeActivity){
                // In LandscapeActivity only the top, middle and bottom rows are drawn.
                if (i == 0 || i== 2 || i == 4){
                    canvas.drawText(priceAxisTexts.get(i), leftX, y, paint);
                    canvas.drawText(rightAxisTexts.get(i), rightX, y, paint);
                }
            }else {
                canvas.drawText(priceAxisTexts.get(i), leftX, y, paint);
                canvas.drawText(rightAxisTexts.get(i), rightX, y, paint);
            }

        }
    }

    // 计算当前选中的数据索引
    public void getCurrentKLine() {
        // 确定分钟数
        int krow = isWideSession ? 266 : (isShortSession ? 271 : 241);

        // Inverts the drawing's x mapping: the offset from leftPadding is scaled by krow slots
        // over the plot width and truncated, then clamped. Example: width 1080, paddings 20,
        // touchX 540, normal session gives 520*241/1040 = 120.5, so index 120. Empty data leaves
        // currentIndex and currentInfo unchanged.
        if (trendData == null || trendData.mTrendInfos == null || trendData.mTrendInfos.isEmpty()) {
            return;
        }

        // 计算当前选中数据点
        currentIndex =  (int)((touchX - leftPadding) * krow / (getWidth() - rightPadding - leftPadding));
        if (currentIndex <= 0) {
            currentIndex = 0;
        }
        // Clamping to the last loaded minute keeps the selection valid while the day's data is
        // still partial.
        if (currentIndex >= trendData.mTrendInfos.size() - 1) {
            currentIndex = trendData.mTrendInfos.size() - 1;
        }
        L.i("TrendView", "当前按下241(266,271)分钟的 第几分钟" + currentIndex);
        currentInfo = trendData.mTrendInfos.get(currentIndex);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean isShowTopInfo = QlMobileApp.getInstance().mConfigInfo.isShowRdckPrice();
        if (isShowTopInfo) {
            // topPadding is enlarged before super.onDraw so the grid is laid out below the
            // reference-price header band.
            topPadding = context.getResources().getDimension(R.dimen.SPACE_20);
        }

        super.onDraw(canvas);

        if (isShowTopInfo) {
            drawLimitPrices(canvas);
        }

        // Order matters: drawPriceLines sets endX for touch clamping, and the crosshair is drawn
        // last so it sits on top.
        drawAxisLabels(canvas);
        // 绘制成交量/金额标签
        drawLabels(canvas);
        // 绘制价格线
        drawPriceLines(canvas);
        // 绘制成交量/金额
        if (isAmountMode) {
            // In amount mode drawTimeLabels draws amount bars; otherwise drawVolume draws volume
            // bars. Both also draw the ccl line.
            drawTimeLabels(canvas);
        } else {
            drawVolume(canvas);
        }

        // 绘制十字线
        if (showCrosshair) {
            drawCrosshair(canvas);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // DOWN only records the position; the long-click listener from initDimens reads it
                // to start dragging.
                touchX = event.getX();
                touchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves outside the plot area, or before a long press, leave the crosshair where
                // it is.
                if (plotRect.contains((int) event.getX(), (int) event.getY())) {
                    if (isDragging) {
                        touchX = event.getX();
                        touchX = touchX > endX ? endX : touchX;
                        showCrosshair = true;
                        getCurrentKLine();
                        mMoveListener.onMove(showCrosshair, currentInfo, touchX, midX, topPadding);
                        // Stopping the parent from intercepting lets horizontal drags move the
                        // crosshair instead of scrolling a parent container.
                        invalidate();
                        // 禁止父布局拦截触摸事件
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                // Lifting or cancelling always hides the crosshair and reports false to the
                // listener along with the last selected point.
                isDragging = false;
                showCrosshair = false;
                mMoveListener.onMove(showCrosshair, currentInfo, touchX, midX, topPadding);
                invalidate();
                // Every lift is timed, including the end of a drag; two lifts within 300 ms post
                // PageEvent(2, 2) on the default EventBus.
                if (isDoubleClick()) {
                    PageEvent mPageEvent = new PageEvent(2, 2);
                    EventBus.getDefault().post(mPageEvent);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                showCrosshair = false;
                mMoveListener.onMove(showCrosshair, currentInfo, touchX, midX, topPadding);
                invalidate();
                break;
        }
        // Passing every event to super keeps View's long-press detection working, which is what
        // starts the crosshair.
        return super.onTouchEvent(event);
    }

    /*
     * 注册监听事件，监听图上滑动
     */
    public void setOnMoveListener(MoveListener listeners) {
        mMoveListener = listeners;
    }


    /*
     * 更新图表数据
     */
    public void setRealStock(StockInfo stockInfo) {
        // Null is ignored and the previous stock stays. A wide session requires isKCB or isCYB and
        // the app's isShowPHFS flag; a short session is the delisted case. Drawing code checks
        // isWideSession first, and either case uses 8 grid columns instead of 3.
        if(stockInfo == null){
            return;
        }
        this.stockInfo = stockInfo;
        this.minuteCount = stockInfo.minuteCount;
        isWideSession = (KcbCybUtil.isKCB(stockInfo.market, stockInfo.zqlb) || KcbCybUtil.isCYB(stockInfo.market, stockInfo.zqlb)) && QlMobileApp.getInstance().isShowPHFS;
        isShortSession = SM_Define.isDelisted(stockInfo.market, stockInfo.zqlb);
        if((isWideSession || isShortSession)){
            columnCount = 8;
        }else{
            columnCount = 3;
        }

        L.d("TrendView", "走势推送 行情时间:" + stockInfo.hqtime);

    }
    public void setShowLine(boolean isShow, float x) {
        // Moves the line without recomputing currentIndex or currentInfo, so the dot stays at the
        // previously selected minute.
        showCrosshair= isShow;
        touchX = x;
        invalidate();
    }

    /**
     * 设置当前图表数据
     */
    public void setTrendData(TrendData trendData, int market) {
        // stockInfo must already be set: updateAxisRange returns early without it, and
        // updateLabels reads stockInfo.VOLUNIT. updateAxisRange runs first because it sets
        // volumeUnit, which updateLabels divides by. market is only logged.
        this.trendData = trendData;
        L.e("TrendView", "market: " + market);
        updateAxisRange(stockInfo);
        updateLabels(trendData);
        postInvalidate();
    }

    private void drawTimeLabels(Canvas canvas) {
        if(trendData == null || trendData.mTrendInfos == null || trendData.mTrendInfos.size() == 0) {
            return;
        }

        // 找出最大的金额 当做100%
        long maxAmount = trendData.mTrendInfos.get(0).amount;
        // Bars are scaled to the largest amount in the data, not to amountLabels; nothing is drawn
        // when that maximum or minuteCount is zero.
        for(TrendInfo item : trendData.mTrendInfos) {
            maxAmount = Math.max(maxAmount, item.amount);
        }
        if(maxAmount == 0 || minuteCount == 0) {
            return;
        }

        // priceLabels comes from updateLabels; its first and last entries bound the ccl line.
        float maxPrice = Float.parseFloat(priceLabels.get(0));
        float minPrice = Float.parseFloat(priceLabels.get(2));

        Paint paint = new Paint();
        paint.setPathEffect(new CornerPathEffect(2));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);// 设置空心
        paint.setStrokeWidth(2);//画笔宽度
        paint.setColor(SkinManager.getInstance().getColor(R.color.qlColorTextmain));
        Path path = new Path();


        int i = 0;
        float startX = 0;
        float startY = 0;
        float endY = chartBottom;
        for (TrendInfo item : trendData.mTrendInfos) {
            if(isWideSession){
                startX = leftPadding + (viewWidth - leftPadding - rightPadding) * i / 266f;
            }else if(isShortSession){
                startX = leftPadding + (viewWidth - leftPadding - rightPadding) * i / 271f;
            }else{
                startX = leftPadding + (float) columnWidth / 60 * i + 2;
            }
            L.e("TrendView", "drawAMT startX===: " + startX);
            L.e("TrendView", "drawAMT mLowerChartTop===: " + timeAxisTop);

            // Example: maxAmount 2,000,000 and amount 500,000 put the bar top three quarters of
            // twoRowHeight below timeAxisTop.
            startY = timeAxisTop + twoRowHeight * (float)(maxAmount - item.amount) / (float)(maxAmount);

            L.e("TrendView", "drawAMT startY===: " + startY);

            if(i>1){
                // Bar color follows the change in volume, not in amount, by the same rule as
                // drawVolume.
                if(trendData.mTrendInfos.get(i-1).volume < item.volume){
                    paint.setColor(resources.getColor(R.color.ql_price_up));
                } else{
                    paint.setColor(resources.getColor(R.color.ql_price_down));
                }
            }
            L.e("TrendView", "drawAMT endY===: " + chartBottom);
            canvas.drawLine(startX, startY, startX, endY, paint);

            float priceStartY = timeAxisTop + twoRowHeight / (float)(maxPrice - minPrice) * (maxPrice - item.ccl / volumeUnit);
            if(i==0){
                path.moveTo(startX, priceStartY);
            }else{
                path.lineTo(startX, priceStartY);
            }

            i++;
        }
        paint.setColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
        canvas.drawPath(path, paint);
    }

    public void setAmountMode(int isAmountMode) {
        // Only 1 selects amount mode; any other value selects volume.
        this.isAmountMode = isAmountMode == 1;
        invalidate();
    }

    /**
     * 获取左侧价格坐标，右侧 涨跌百分比坐标
     */
    private void updateAxisRange(StockInfo stockInfo) {
        // An exception is logged and can leave priceAxisTexts with fewer than five entries, in
        // which case drawAxisLabels and drawPriceLines draw nothing.
        try {
            // 数据未加载完成
            if(stockInfo == null || trendData == null) {
                return;
            }

            // 清空上次的数据
            priceAxisTexts = new ArrayList<>();

            // 现价等数据 小数点
            priceDecimals = stockInfo.priceTimes;
            volumeUnit = stockInfo.VOLUNIT.shortValue();

            // 计算最大最小
            int maxPrice, minPrice;
            // The range starts from the day's low and high (high floored at 0) and widens to cover
            // each average price, converted to priceTimes units by *10^priceTimes/10000; wide
            // sessions use only the first 241 points.
            minPrice = stockInfo.low;
            maxPrice = Math.max(0, stockInfo.high);

            int currentIndex = 0;
            for(TrendInfo item : trendData.mTrendInfos) {
                if(isWideSession && currentIndex >= 241) {
                    break;
                }
                maxPrice = (int) Math.max(maxPrice, item.average * Math.pow(10, stockInfo.priceTimes) / 10000);
                minPrice = (int) Math.min(minPrice, item.average * Math.pow(10, stockInfo.priceTimes) / 10000);

                currentIndex++;
            }

            // 找价格中间值
            int middleData;
            // ZRJSJ is the middle only when HqUtil.isQq holds for the market and isQqZsType is
            // false for zqlb; every other case uses yesterday.
            if(HqUtil.isQq(stockInfo.market)){
                if(HqUtil.isQqZsType(stockInfo.zqlb)){
                    middleData = stockInfo.yesterday;
                }else{
                    middleData = stockInfo.ZRJSJ;
                }
            }else{
                middleData = stockInfo.yesterday;
            }

            // The axis is symmetric about the middle: the larger distance to low or high becomes
            // the half-range, and unit is half of that. Example: middle 1000, low 960, high 1030
            // gives maxRange 40 and unit 20, so the values are 1040, 1020, 1000, 980 and 960,
            // formatted with priceTimes decimals.
            int maxGap = middleData - minPrice;
            int minGap = maxPrice - middleData;
            int maxRange = Math.max(Math.abs(minGap), Math.abs(maxGap));
            int unit = NumConverter.divide(maxRange, 2);

            // 计算出最大值和最小值
            maxPrice = middleData + maxRange;
            minPrice = middleData - maxRange;
            for (int i = 1; i < 6; i++) {
                if(i < 3) {
                    int data = NumConverter.sub(maxPrice, (i - 1) * unit);
                    priceAxisTexts.add(NumConverter.Int2Decimal(data, stockInfo.priceTimes, stockInfo.priceTimes));
                }else if(i == 3) {
                    // 第三个值为平的
                    priceAxisTexts.add(NumConverter.Int2Decimal(middleData, stockInfo.priceTimes, stockInfo.priceTimes));
                }else {
                    int data = NumConverter.add(minPrice, (5 - i) * unit);
                    priceAxisTexts.add(NumConverter.Int2Decimal(data, stockInfo.priceTimes, stockInfo.priceTimes));
                }
            }
            // Index 2 is fixed at 0.00% as the middle value; the others come from
            // getChangePercent, which reads the completed priceAxisTexts.
            rightAxisTexts = new ArrayList<>();
            for(int i = 0; i < 5; i++) {
                if(i == 2) {
                    rightAxisTexts.add("0.00%");
                }else {
                    String content = getChangePercent(i);
                    rightAxisTexts.add(content);
                }
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * 计算左侧第 index 个价格坐标相对中间值（第3个值）的涨跌幅
     */
    private String getChangePercent(int index) {
        double lastPrice, price;
        try {
            // Returns an empty string for a missing, non-numeric or unparsable value. Example:
            // 10.40 against a middle of 10.00 gives 0.40*100/10.00, rounded half-up to 4.00%.
            if ((priceAxisTexts == null) || (priceAxisTexts.size() != 5
                    || TextUtils.isEmpty(priceAxisTexts.get(index)))) {
                return "";
            }
            if (!StringUtils.isNumeric(priceAxisTexts.get(index))) {
                return "";
            }
            price = Float.parseFloat(priceAxisTexts.get(index));
            lastPrice = Float.parseFloat(priceAxisTexts.get(2));
        } catch (Exception e) {
            return "";
        }

        try {
            BigDecimal bigChange = BigDecimal.valueOf(price - lastPrice);
            BigDecimal bigZs = BigDecimal.valueOf(lastPrice);
            try {
                // A middle of zero makes the division throw, which yields 0.0%.
                return bigChange.multiply(BigDecimal.valueOf(100L))
                        .divide(bigZs, 2, RoundingMode.HALF_UP).toString() + "%";
            } catch (Exception e) {
                return "0.0%";
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 获取第二个图成交量或者成交额 共3个值，从上到下依次多少量（额）
     */
    private void updateLabels(TrendData trendData) {
        // Builds three label values each for volume, amount and ccl from their maxima (and the ccl
        // minimum) over all points.
        if(trendData == null || trendData.mTrendInfos.size() == 0) {
            return;
        }
        TrendInfo firstData = trendData.mTrendInfos.get(0);
        // 找到最大值量和额
        long maxVolume = firstData.volume;
        long maxAmount = firstData.amount;
        long maxValue = firstData.ccl;
        long minValue = firstData.ccl;
        for(TrendInfo item : trendData.mTrendInfos) {
            maxVolume = Math.max(maxVolume, item.volume);
            maxAmount = Math.max(maxAmount, item.amount);
        }

        for(TrendInfo item : trendData.mTrendInfos) {
            maxValue = Math.max(maxValue, item.ccl);
            minValue = Math.min(minValue, item.ccl);
        }

        // 成交量标签
        volumeLabels = new ArrayList<>();
        // Volume labels are the maximum and half of it in VOLUNIT units, then an empty bottom
        // slot; drawVolume parses the first as its scale top.
        volumeLabels.add(String.valueOf(maxVolume / (long) stockInfo.VOLUNIT.shortValue()));
        volumeLabels.add(String.valueOf(NumConverter.divide(maxVolume, 2) / (long)stockInfo.VOLUNIT.shortValue()));
        volumeLabels.add("");
        // 成交额标签
        amountLabels = new ArrayList<>();
        // Amount labels are the maximum divided by 100 and by 200, then an empty bottom slot.
        amountLabels.add(String.valueOf(maxAmount / 100));
        amountLabels.add(String.valueOf(NumConverter.divideToLongData(maxAmount, 200)));
        amountLabels.add("");
        // 持仓量标签
        priceLabels = new ArrayList<>();
        // ccl labels are max, midpoint and min, each divided by volumeUnit. Example: max 12000,
        // min 8000, volumeUnit 100 gives 120, 100 and 80.
        priceLabels.add(String.valueOf(maxValue/volumeUnit));
        priceLabels.add(String.valueOf((maxValue - NumConverter.divide(maxValue - minValue, 2))/volumeUnit));
        priceLabels.add(String.valueOf(minValue/volumeUnit));

    }

    private boolean isDoubleClick() {
        boolean flag = false;
        // The current time is recorded on every call, so three lifts 200 ms apart count as two
        // double taps.
        long curTime = SystemClock.uptimeMillis();
        if (curTime - lastClickTime < 300) {
            flag = true;
        }
        lastClickTime = curTime;
        return flag;
    }

}
