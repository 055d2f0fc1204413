/*
 * Provides an abstract Android chart view that draws a bordered, dashed grid and a touch-driven
 * cross-hair over content that each subclass draws in drawContent. Each onDraw recomputes the cell
 * sizes from the current view size, then paints content, grid, an extra divider and the cross-hair
 * in that order. Touch input is turned into shared flags: a tap toggles the cross-hair, a long
 * press shows it and makes it follow the finger, and a horizontal drag while it is hidden posts a
 * KLineMoveEvent. A handler hides the cross-hair three seconds after the last touch that showed or
 * moved it. Stock updates load the holding cost price and trade records through
 * HoldingStockCacheManager, derive a profit percentage, and pass results to subclasses through
 * overridable hooks.
 */
package com.sellalia.hq.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.common.bean.HoldingStockResp;
import com.sellalia.common.bean.KLineDrawInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.dict.IRealmHoldCallback;
import com.sellalia.common.holdingstock.HoldingStockCacheManager;
import com.sellalia.event.KLineMoveEvent;
import com.sellalia.hq.R;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Subclasses must implement drawContent and may override the empty hooks; loadBitmaps,
 * drawCostLine and drawCostLabel are never invoked by this class itself, so a subclass has to call
 * them.
 */
public abstract class TrendGridChartNew extends View {
    private final static String TAG = TrendGridChartNew.class.getSimpleName();
    /**
     * These four sizes are recomputed at the start of every onDraw, so they hold zero until the
     * first draw.
     */
    protected int viewWidth;
    protected int viewHeight;
    protected float columnWidth;
    protected float rowHeight;
    /**
     * Grid lines are drawn at indices 1..count, splitting the view into count+1 bands; with
     * rowCount 3 and height 400, rowHeight is 100 and lines fall at 100, 200 and 300.
     */
    protected int rowCount = 3;
    protected int columnCount = 3;
    /**
     * -1 marks "no touch position": drawCrossLine draws nothing while touchDownX is -1, and
     * resetTouchState puts it back to -1.
     */
    protected float touchDownX = -1;
    protected float touchDownY = -1;
    /**
     * Set by a long press, toggled by a tap, and cleared by the delayed hide message or
     * resetTouchState.
     */
    protected boolean isShowLine = false;
    /**
     * Only ever set to true here, by resetTouchState.
     */
    protected boolean isReset = false;
    private int dividerColor; // 分界线颜色
    private Paint gridPaint; // 网格绘制画笔
    private Paint textPaint;
    private Paint indicatorPaint;
    /**
     * While set, ACTION_MOVE makes the cross-hair follow the finger and ACTION_UP ends the long
     * press instead of toggling the line.
     */
    private boolean isLongClick = false;
    /**
     * The first tap after this is set should not show the cross-hair, but the default
     * resetSwitchIndicator clears the flag just before that check when the line is hidden, so the
     * early return in ACTION_UP only takes effect when a subclass overrides resetSwitchIndicator.
     */
    protected boolean isSwitchIndicator = false;
    protected int upColor;
    protected int downColor;
    protected int textMainColor;
    protected int columnRedColor;
    protected int columnGreenColor;
    protected int columnGrayColor;
    /**
     * Boxed Float constants; setStrokeWidth unboxes them.
     */
    public static final Float thickStrokeWidth = 3f;
    public static final Float thinStrokeWidth = 2f;
    /**
     * Dashes of 8 px drawn, 8 px gap, starting 1 px into the pattern.
     */
    public static final PathEffect dashEffect = new DashPathEffect(new float[]{8, 8, 8, 8}, 1);
    protected OnCurShowListener curShowListener = null;
    /**
     * This class only calls it with false, -1, -1 when the cross-hair is hidden; any true
     * notification has to come from a subclass.
     */
    public interface OnCurShowListener{
        void onCurShowChanged(boolean isShow,float curPrice,int curPosition);
    }
    /**
     * The bottom time label is drawn only when isBtmRectVisible is true and this text is
     * non-empty.
     */
    private String btmRectText;
    protected boolean isBtmRectVisible = false;
    /**
     * Used as a multiplier of 10^2 = 100 when formatting the cross-hair price.
     */
    private int decimalPlaces = 2;
    private StockInfo stockInfo;
    /**
     * When true, drags post KLineMoveEvent and onStockUpdate reloads K-line holdings; when false,
     * it reloads trend holdings instead.
     */
    private boolean isKLineMode = true;
    /**
     * minX and maxX give the price range that drawCrossLine maps the touch Y onto; the price box
     * is drawn only when this is non-null.
     */
    protected KLineDrawInfo kLineDrawInfo;
    /**
     * Replaced on a successful K-line load and cleared on failure.
     */
    protected List<HoldingStockResp> kLineHoldingStockList = new ArrayList<>();
    /**
     * 当前是否为缩放状态
     */
    private boolean isScaled = false;
    /**
     *是否为拖拽状态
     */
    private boolean isDragging = false;
    // 定义一个Handler
    @SuppressLint("HandlerLeak")
    private final Handler hideLineHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message -20 is handled, and the cross-hair is hidden only when a listener is
            // set; without one the line stays up after the timeout.
            if(msg.what == -20){
                if(curShowListener != null){
                    isShowLine = false;
                    curShowListener.onCurShowChanged(isShowLine,-1,-1);
                    invalidate();
                }
            }
        }
    };

    protected Paint bitmapPaint;
    /**
     * Plain and red variants of the buy, sell and T markers, each decoded at most once by
     * loadBitmaps.
     */
    protected Bitmap holdingBuyBitmap;
    protected Bitmap holdingSellBitmap;
    protected Bitmap holdingTBitmap;
    protected Bitmap holdingBuyRedBitmap;
    protected Bitmap holdingSellRedBitmap;
    protected Bitmap holdingTRedBitmap;
    /**
     * 当前持仓成本线位置
     */
    protected float costLineY = -1;
    /**
     * 当前持仓成本价
     */
    private float costPrice = 0;
    /**
     * 当前分时图历史持仓数据
     */
    protected List<HoldingStockResp> holdingStockList = new ArrayList<>();
    /**
     * Gates onStockUpdate; when false, updates are ignored.
     */
    private boolean isUpdateEnabled = true;
    /**
     * Text and colour pairs for the cost label. costItem is created when a non-empty cost result
     * arrives, and profitItem by each updateProfit call.
     */
    private StockItemData profitItem;
    private StockItemData costItem;
    /**
     * Minimum horizontal travel, in pixels, before a move counts as a drag.
     */
    private final int touchSlop;

    public TrendGridChartNew(Context context) {
        this(context, null);
    }

    public TrendGridChartNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read before initView so the value is set before any touch can arrive.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        initView();
    }

    private void initView() {
        // Colours are read from SkinManager once here; the fields keep these values, while colours
        // fetched inside the draw methods follow the current skin.
        setBackgroundColor(SkinManager.getInstance().getColor(R.color.qlColorContent));
        dividerColor = SkinManager.getInstance().getColor(R.color.qlColorDivider);
        upColor = SkinManager.getInstance().getColor(R.color.qlColorUp);
        downColor = SkinManager.getInstance().getColor(R.color.qlColorDown);
        textMainColor = SkinManager.getInstance().getColor(R.color.qlColorTextmain);
        columnRedColor = SkinManager.getInstance().getColor(R.color.qlColorColumnRed);
        columnGreenColor = SkinManager.getInstance().getColor(R.color.qlColorColumnGreen);
        columnGrayColor = SkinManager.getInstance().getColor(R.color.qlColorColumnGray);
        initPaints();
        // A long press is refused while a drag is in progress. It returns false, so the long click
        // is not reported as consumed.
        setOnLongClickListener(v -> {
            if(isDragging){
                return false;
            }
            isLongClick = true; //长按
            L.i(TAG, "OnLongClick--->isShowLine:" + isShowLine + "downX:" + touchDownX);
            isShowLine = true;
            // Starts the auto-hide timer, and lets a subclass snap touchDownX and update its
            // cursor data before the redraw.
            scheduleHideLine();
            onTouchPositionChanged();
            invalidate();
            return false;
        });
    }

    private void initPaints() {
        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setColor(dividerColor);
        indicatorPaint.setStrokeWidth(thinStrokeWidth);
        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(SkinManager.getInstance().getColor(R.color.qlColorBorder));
        gridPaint.setStrokeWidth(thinStrokeWidth);
        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setColor(dividerColor);
        indicatorPaint.setStrokeWidth(thinStrokeWidth);

        textPaint = new Paint();
        // This stroke width also sets the thickness of the cross-hair lines, which are drawn with
        // textPaint.
        textPaint.setStrokeWidth(getResources().getDimension(R.dimen.SPACE_1));
        textPaint.setColor(textMainColor);
        textPaint.setAntiAlias(true);
        // The typeface is built from the asset once per initPaints call; drawCostLabel builds it
        // again on every call.
        Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/digital.ttf");
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(getResources().getDimension(R.dimen.sub_text_12));
    }

    /**
     * 加载持仓标记图片
     */
    protected void loadBitmaps() {
        // Each resource is decoded only while its field is still null, so repeated calls cost
        // nothing after the first.
        if (bitmapPaint == null) {
            bitmapPaint = new Paint();
        }
        if (holdingBuyBitmap == null) {
            holdingBuyBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.holding_b);
        }
        if (holdingSellBitmap == null) {
            holdingSellBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.holding_s);
        }
        if (holdingTBitmap == null) {
            holdingTBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.holding_t);
        }
        if (holdingBuyRedBitmap == null) {
            holdingBuyRedBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.holding_b_r);
        }
        if (holdingSellRedBitmap == null) {
            holdingSellRedBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.holding_s_r);
        }
        if (holdingTRedBitmap == null) {
            holdingTRedBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.holding_t_r);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending hide message so it does not fire after the view leaves the window
        // while the cross-hair is visible.
        if (isShowLine){
            hideLineHandler.removeMessages(-20);
        }
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewWidth = getWidth();
        viewHeight = getHeight();
        // When scaled, a column is 30/266 of the width (width 532 gives 60). Otherwise it is
        // width/(columnCount+1), so 400 with 3 columns gives 100.
        columnWidth = isScaled ? viewWidth * 30 / 266.0f : viewWidth / (columnCount + 1.0f);// 列宽
        rowHeight = viewHeight / (rowCount + 1.0f);// 行高
        // Content is drawn first so the grid, divider and cross-hair are painted on top of it.
        drawContent(canvas);
        drawGrid(canvas); // 绘制网格
        drawIndicatorGrid(canvas);
        drawCrossLine(canvas); // 绘制十字线
    }

    /**
     * 绘制内容
     */
    protected abstract void drawContent(Canvas canvas);

    /**
     * 绘制网格
     */
    protected void drawGrid(Canvas canvas) {
        drawBorder(canvas);
        drawVerticalGrid(canvas);
        drawHorizontalGrid(canvas);
    }

    /**
     * 绘制边框
     */
    private void drawBorder(Canvas canvas) {
        // The stroke is centred on these coordinates, so half of each edge line falls outside the
        // view at 0 and at width/height.
        canvas.drawLine(0, 0, viewWidth, 0, gridPaint);
        canvas.drawLine(0, 0, 0, viewHeight, gridPaint);
        canvas.drawLine(viewWidth, 0, viewWidth, viewHeight, gridPaint);
        canvas.drawLine(0, viewHeight, viewWidth, viewHeight, gridPaint);
    }

    /**
     * 绘制垂直方向网格线
     */
    private void drawVerticalGrid(Canvas canvas) {
        gridPaint.setPathEffect(dashEffect);
        for (int i = 1; i <= columnCount; i++) {
            // With exactly 8 columns only even indices are drawn, giving lines at 2, 4, 6 and 8
            // column widths.
            if (columnCount == 8 && i % 2 == 1) continue;
            canvas.drawLine(columnWidth * i, 0, columnWidth * i, viewHeight, gridPaint);
        }
        // gridPaint is shared with drawBorder and drawIndicatorGrid, so the dash effect must be
        // removed before the next solid line.
        gridPaint.setPathEffect(null);
    }

    /**
     * 绘制水平方向网格线
     */
    private void drawHorizontalGrid(Canvas canvas) {
        for (int i = 1; i <= rowCount; i++) {
            gridPaint.setPathEffect(dashEffect);
            canvas.drawLine(0, rowHeight * i, viewWidth, rowHeight * i, gridPaint);
        }
        gridPaint.setPathEffect(null);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is not masked, so secondary-pointer actions match no case and fall through to
        // default.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // 手指按下
                // Each gesture starts as a non-drag; the flag blocks the long-click listener and
                // ACTION_UP's toggle.
                isDragging = false;
                this.touchDownX = event.getX();
                this.touchDownY = event.getY();
                L.i(TAG, "ACTION_DOWN--->isLongClick:" + isLongClick + " isShowLine:" + isShowLine + " downX:" + this.touchDownX);
                break;

            case MotionEvent.ACTION_MOVE: // 手指移动
                // Drag detection runs only while the cross-hair is hidden. The anchor moves to the
                // current x after each step, so each event carries the distance since the last
                // one: down at 100 with slop 16, a move to 80 posts a left move of 20 and
                // re-anchors at 80.
                if(!isShowLine){
                    float x = event.getX();
                    if(touchDownX - x > touchSlop){ // 向左
                        L.i(TAG, "向左滑动");
                        float mChildMoveDis = touchDownX - x;
                        touchDownX = x;
                        isDragging = true;
                        // isDragging is set even outside K-line mode, so a drag still suppresses
                        // the long press and the tap toggle there.
                        if (isKLineMode) {
                            EventBus.getDefault().post(new KLineMoveEvent(false, mChildMoveDis));
                        }
                    } else if(x - touchDownX > touchSlop) {
                        L.i(TAG, "向右滑动");
                        float mChildMoveDis = x - touchDownX;
                        touchDownX = x;
                        isDragging = true;
                        if (isKLineMode) {
                            EventBus.getDefault().post(new KLineMoveEvent(true, mChildMoveDis));
                        }
                    }
                }

                // Stops a scrolling parent from taking over the gesture, and restarts the timeout
                // on every move so the line stays while the finger moves.
                if (isLongClick) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // 长按后滑动
                    this.touchDownX = event.getX();
                    this.touchDownY = event.getY();
                    scheduleHideLine();
                    onTouchPositionChanged();
                    invalidate();
                    L.i(TAG, "ACTION_MOVE--->isShowLine:" + isShowLine + " downX:" + this.touchDownX);
                }
                break;
            case MotionEvent.ACTION_UP ://手指弹起
                // Lifting after a drag changes nothing on the cross-hair.
                if(!isDragging){
                    L.i(TAG,"ACTION_UP--->isLongClick:" + isLongClick);
                    if (isLongClick) {
                        // Ending a long press leaves the cross-hair visible; the pending timeout
                        // hides it later.
                        isLongClick = false;
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        if(!isShowLine){
                            resetSwitchIndicator();
                        }
                        L.i(TAG,"ACTION_UP--->isSwitchIndic:" + isSwitchIndicator);
                        if (isSwitchIndicator && !isShowLine){
                            //切换副图指标后的首次点击，不显示十字线
                            return super.onTouchEvent(event);
                        }
                        // A plain tap flips visibility.
                        isShowLine = !isShowLine;
                        L.i(TAG,"ACTION_UP--->isShowLine:" + isShowLine);
                        // When the line is shown with isSwitchIndicator still set, it is flagged
                        // visible but the listener is told it is hidden.
                        if (isShowLine && !isSwitchIndicator) {
                            scheduleHideLine();
                            onTouchPositionChanged();
                        }else{
                            if(curShowListener != null){
                                curShowListener.onCurShowChanged(false,-1,-1);
                            }
                        }
                        invalidate();
                        L.i(TAG,"ACTION_UP--->isShowLine:" + isShowLine + " downX:" + this.touchDownX);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Only the drag flag is reset on cancel.
                isDragging = false;
                break;
            default:
                break;
        }
        // Always delegates to View so its click and long-press detection runs; that detection is
        // what fires the long-click listener.
        return super.onTouchEvent(event);
    }

    protected void drawCrossLine(Canvas canvas) {
        // Nothing is drawn unless the line is on and a touch x exists.
        if (isShowLine && this.touchDownX != -1) {
            float endX = 0f;
            float btmRectWidth = 0f;
            float btmRectHeight = 0f;
            float leftRectX = 0f;
            float endY = viewHeight;
            if(isBtmRectVisible && !TextUtils.isEmpty(btmRectText)){
                Rect rect = new Rect();
                textPaint.getTextBounds(btmRectText, 0, btmRectText.length(), rect);
                Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
                btmRectWidth = measureText(textPaint, btmRectText);//得到总宽度
                // The label is centred on the finger and clamped to a 2 px margin: width 400,
                // label 60 and x 390 give 360, which is past 340, so it becomes 338.
                leftRectX = touchDownX - btmRectWidth / 2;
                if(leftRectX > viewWidth - btmRectWidth){//右侧遮挡红框
                    leftRectX = viewWidth - btmRectWidth - 2;
                }else if(leftRectX < 2){//左侧遮挡红框
                    leftRectX = 2;
                }
                // The label height comes from font metrics, and the vertical line stops at the
                // label's top edge.
                btmRectHeight = fm.descent - fm.ascent;
                endY = viewHeight - btmRectHeight;
                float bottom = viewHeight - 2;
                // Fill the background, draw the text, then stroke the border; the paint is left in
                // STROKE style for the lines below, and its colour is reset just after.
                textPaint.setStyle(Paint.Style.FILL);//恢复充满
                textPaint.setColor(SkinManager.getInstance().getColor(R.color.ql_page_bg));
                Paint paint = textPaint;
                canvas.drawRect(leftRectX - 2, endY, leftRectX + btmRectWidth + 0, bottom, paint);
                textPaint.setColor(SkinManager.getInstance().getColor(R.color.qlColorSecondText));
                canvas.drawText(btmRectText, leftRectX, bottom - 2, textPaint);
                textPaint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(leftRectX - 2, endY, leftRectX + btmRectWidth, bottom, textPaint);
            }
            textPaint.setColor(SkinManager.getInstance().getColor(R.color.qlColorTextmain));
            // Runs from the top edge (endX is still 0 here) down to endY.
            canvas.drawLine(touchDownX, endX, touchDownX, endY, textPaint); // 垂直线
            String priceStr = "";
            float startX = 0f;
            float startY = 0f;
            float rightRectWidth = viewWidth;
            float rightRectHeight = 0f;
            if(isBtmRectVisible && kLineDrawInfo != null){
                float value;
                // The touch Y is clamped to 0..viewHeight and mapped linearly, with the top giving
                // maxX and the bottom giving minX. For height 400, range 10..20 and y 100, the
                // price is 10 + 300/400*10 = 17.5.
                if(touchDownY < 0){
                    value = 0;
                }else if(this.touchDownY > viewHeight){
                    value = viewHeight;
                }else{
                    value = touchDownY;
                }
                value = kLineDrawInfo.minX + (viewHeight - value)/viewHeight * (kLineDrawInfo.maxX - kLineDrawInfo.minX);
                priceStr = NumConverter.Float2Decimal(value,  (int)Math.pow(10, decimalPlaces), StockUtils.getStockPointDot(stockInfo));
                Rect rect = new Rect();
                textPaint.getTextBounds(priceStr, 0, priceStr.length(), rect);
                Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
                rightRectWidth = measureText(textPaint, priceStr);//得到总宽度
                float rightRectX;
                // The price box goes to the half opposite the finger so it does not cover the
                // touch point.
                if (touchDownX > viewWidth / 2.0f) {//在右半页
                    rightRectX = 2;
                } else {
                    rightRectX = viewWidth - rightRectWidth - 2;
                }
                rightRectHeight = fm.descent - fm.ascent;
                // The box is centred on the finger vertically and clamped to stay inside the view.
                startY = touchDownY - rightRectHeight / 2.0f;
                if(startY > viewHeight - rightRectHeight){
                    startY = viewHeight - rightRectHeight;
                }else if(startY < 2){
                    startY = 2;
                }
                startX = rightRectX;
                // endX and startX are kept as the box's horizontal extent for the horizontal line
                // drawn next.
                endX = startX + rightRectWidth;
                float bottom = startY + rightRectHeight - 2;
                textPaint.setStyle(Paint.Style.FILL);//恢复充满
                textPaint.setColor(SkinManager.getInstance().getColor(R.color.ql_page_bg));
                Paint paint = textPaint;
                canvas.drawRect(startX, startY , endX, bottom, paint);
                textPaint.setColor(SkinManager.getInstance().getColor(R.color.qlColorSecondText));
                canvas.drawText(priceStr, startX, bottom - 2, textPaint);
                textPaint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(startX, startY , endX, bottom, textPaint);
            }
            // The horizontal line is drawn only when the runtime class name equals this fixed
            // string. touchDownY itself is clamped to 1..viewHeight-1, so the stored value
            // changes.
            if(TextUtils.equals(this.getClass().getName(),"com.qianlong.wealth.hq.widget.QLNewKLineUpView")){
                if(touchDownY != -1){
                    if(touchDownY > viewHeight - 1){
                        touchDownY = viewHeight - 1;
                    }else if(touchDownY < 1){
                        touchDownY = 1;
                    }
                    textPaint.setColor(SkinManager.getInstance().getColor(R.color.qlColorTextmain));
                    textPaint.setPathEffect(dashEffect);
                    if(isBtmRectVisible && !TextUtils.isEmpty(priceStr)){
                        // The line skips the price box: with the finger in the right half it runs
                        // from the box's right edge to the view's right edge, otherwise from 0 to
                        // the box's left edge.
                        canvas.drawLine(touchDownX > viewWidth / 2.0f ? endX : 0, touchDownY, touchDownX > viewWidth / 2.0f ? viewWidth : startX,  touchDownY, textPaint); // 中间水平线
                    }else{
                        canvas.drawLine(0, touchDownY, viewWidth, touchDownY, textPaint); // 中间水平线
                    }

                    textPaint.setPathEffect(null);
                }
            }
        }
    }
    /**
     * 绘制指标网格
     */
    private void drawIndicatorGrid(Canvas canvas) {
        // Only TrendUpView gets the divider, at the second row line (y 200 when rowHeight is 100);
        // with fewer than 2 rows nothing is drawn.
        for (int i = 1; i <= rowCount; i++) {
            if (i == 2 && this instanceof TrendUpView) {
                gridPaint.setPathEffect(dashEffect);
                gridPaint.setColor(SkinManager.getInstance().getColor(R.color.ql_macd_black));
                canvas.drawLine(0, rowHeight * i, viewWidth, rowHeight * i, gridPaint);
                break;
            }
        }
        // Restores the border colour and solid stroke that drawGrid expects on the next frame.
        gridPaint.setColor(SkinManager.getInstance().getColor(R.color.qlColorBorder));
        gridPaint.setPathEffect(null);
    }

    protected void drawCostLine(Canvas canvas) {
        if(costLineY == -1) return;
        // A new paint is built on each call, dashed and 4 px wide (twice the thin stroke).
        Paint paint = new Paint();
        paint.setAntiAlias(true);//抗锯齿
        paint.setColor(SkinManager.getInstance().getColor(R.color.qlColorPositionLine));//设置颜色
        paint.setStrokeWidth(thinStrokeWidth * 2);
        paint.setPathEffect(dashEffect);
        canvas.drawLine(0, costLineY, viewWidth, costLineY, paint);
    }


    /**
     * 成本线数据
     */
    protected void drawCostLabel(Canvas canvas, Paint paint) {
        // Requires costItem and profitItem to be non-null, which holds once a non-empty cost
        // result has been processed.
        if(!isShowLine || costLineY == -1) return;
        float startY;
        float endY;
        // The joined string is only measured to size the background; the pieces are drawn
        // separately so each can take its own colour.
        String content = "成本 " + costItem.stockItem + " 盈亏 " + profitItem.stockItem;
        paint.setStrokeWidth(getResources().getDimension(R.dimen.SPACE_1));
        Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/digital.ttf");
        paint.setTypeface(typeface);
        paint.setTextSize(getResources().getDimension(R.dimen.S_Font));
        float endX = measureText(paint, content);
        float contentHeight = getTextHeight(paint);
        paint.setStyle(Paint.Style.FILL);//恢复充满
        paint.setColor(SkinManager.getInstance().getColor(R.color.qlColorCostLine));
        // Alpha is set after setColor, because setColor replaces it; 65 of 255 makes the
        // background translucent.
        paint.setAlpha(65);
        // 10 px of padding above and below the text, kept inside the view. With costLineY 5 and
        // text height 30, startY is -20, so the box becomes 2..52.
        startY = costLineY - contentHeight / 2 - 10;
        endY = costLineY + contentHeight / 2 + 10;

        if (startY < 0) {
            startY = 2;
            endY = startY + contentHeight + 20;
        } else if (endY > viewHeight) {
            endY = viewHeight - 2;
            startY = endY - contentHeight - 20;
        }
        canvas.drawRect(0, startY, endX, endY, paint);

        paint.setColor(textMainColor);

        float textX = 0;

        float textY = startY + contentHeight/2 + 20;
        // textX advances by the measured width of each piece, so the four parts sit end to end.
        canvas.drawText("成本 ", textX, textY, paint);
        paint.setColor(costItem.colorId);
        textX += measureText(paint, "成本 ");
        canvas.drawText(costItem.stockItem, textX, textY, paint);

        paint.setColor(textMainColor);
        textX += measureText(paint, costItem.stockItem);
        canvas.drawText(" 盈亏 ", textX, textY, paint);

        textX += measureText(paint, " 盈亏 ");
        paint.setColor(profitItem.colorId);
        canvas.drawText(profitItem.stockItem, textX, textY, paint);
    }

    public float measureText(Paint paint, String text) {
        return paint.measureText(text);
    }

    public float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /**
     * Called on a tap while the line is hidden; subclasses may override it.
     */
    protected void resetSwitchIndicator() {
        isSwitchIndicator = false;
    }

    /**
     * 十字线随触摸显示或移动时调用：子类把 touchDownX 对齐到分钟并更新光标数据
     */
    protected void onTouchPositionChanged() {
    }

    public void setOnCurShowListener(OnCurShowListener onCurShowListener){
        this.curShowListener = onCurShowListener;
    }

    protected void scheduleHideLine() {
        // Removing first keeps only one pending message, so each call restarts the 3000 ms
        // countdown.
        hideLineHandler.removeMessages(-20);
        hideLineHandler.sendEmptyMessageDelayed(-20, 3000);
    }

    protected void setScaled(boolean scaled) {
        isScaled = scaled;
    }
    protected void setBtmRectText(String btmRectText){
        this.btmRectText = btmRectText;
    }
    public void setBtmRectVisibility(boolean isShow){
        isBtmRectVisible = isShow;
    }

    protected void setKLineMode(boolean isKLineMode) {
        this.isKLineMode = isKLineMode;
    }

    /**
     * Shows the line at x without starting the timeout or calling onTouchPositionChanged.
     */
    protected void showLineAt(boolean show, float x) {
        isShowLine = show;
        touchDownX = x;
        invalidate();
    }

    protected void resetTouchState() {
        isShowLine = false;
        touchDownX = -1;
        isReset = true;
        invalidate();
    }

    /**
     * 加载分时图持仓数据
     */
    protected void loadTrendHoldings(StockInfo stockInfo){
        HoldingStockCacheManager.getInstance().loadHoldingStockType2(stockInfo, new IRealmHoldCallback<List<HoldingStockResp>>() {
            @Override
            public void onSuccess(List<HoldingStockResp> results) {
                // A null result leaves the old list and skips the hook. Each trade time is
                // converted with hhmmssTohhmm before it is stored.
                if (results == null) return;
                holdingStockList.clear();
                for (HoldingStockResp resp : results) {
                    resp.hsCjTime = DateUtils.hhmmssTohhmm(resp.hsCjTime);
                    holdingStockList.add(resp);
                }
                onTrendHoldingsLoaded();
            }

            @Override
            public void onFailure() {
                // Failure empties the list but does not call onTrendHoldingsLoaded.
                holdingStockList.clear();
            }
        });
    }
    protected void onStockUpdate(StockInfo stockInfo) {
        if (!isUpdateEnabled) return;
        // Pushed quotes only recompute profit from the cached costPrice; nothing is reloaded or
        // redrawn here.
        if(stockInfo.isPush){
            updateProfit(costPrice, stockInfo.now);
            return;
        }
        HoldingStockCacheManager.getInstance().loadHoldingStockType1(stockInfo, new IRealmHoldCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The holdings for the current mode are reloaded before the cost result is
                // checked, so markers load even when there is no cost price.
                if(isKLineMode){
                    loadKLineHoldings(stockInfo);
                }else{
                    loadTrendHoldings(stockInfo);
                }
                if (TextUtils.isEmpty(result)) {
                    costLineY = -1;
                    return;
                }
                costItem = new StockItemData();
                costItem.stockItem = result;
                // Scales the text price to the integer quote scale used by stockInfo.now.
                costPrice = Float.parseFloat(result) * (float) Math.pow(10, stockInfo.priceTimes);
                updateProfit(costPrice, stockInfo.now);
                // The hook runs before invalidate, so a subclass can update costLineY in time for
                // the redraw.
                onCostPriceChanged(costPrice);
                invalidate();
            }

            @Override
            public void onFailure() {
                // Failure clears only the holdings list for the current mode; the cost fields keep
                // their previous values.
                if(isKLineMode){
                    kLineHoldingStockList.clear();
                }else{
                    holdingStockList.clear();
                }
            }
        });
    }

    /**
     * 子类实现：当持仓成本价变化时处理
     */
    protected void onCostPriceChanged(float newCostPrice) {
        // 默认为空，子类可重写
    }
    /**
     * 子类实现：当分时图历史持仓数据变化时处理
     */
    protected void onTrendHoldingsLoaded() {
        // 默认为空，子类可重写
    }
    /**
     * 子类实现：当K线图历史持仓数据变化时处理
     */
    protected void onHoldingsLoaded() {
        // 默认为空，子类可重写
    }

    /**
     * 加载K线持仓数据
     */
    private void loadKLineHoldings(StockInfo stockInfo) {
        HoldingStockCacheManager.getInstance().loadHoldingStockType3(stockInfo, new IRealmHoldCallback<List<HoldingStockResp>>() {
            @Override
            public void onSuccess(List<HoldingStockResp> results) {
                if (results == null) return;
                kLineHoldingStockList.clear();
                // Stored without time conversion, unlike the trend holdings.
                kLineHoldingStockList.addAll(results);
                onHoldingsLoaded();
            }

            @Override
            public void onFailure() {
                kLineHoldingStockList.clear();
            }
        });
    }

    private void updateProfit(float costPrice, long now) {
        // Computes (now - cost) * 100 / cost to 2 decimals: cost 10000 and now 10250 give 2.5
        // followed by "%". Both items get the up, down or main colour from the sign of the
        // difference, so costItem must exist whenever costPrice is non-zero. A zero cost yields
        // "0" and assigns no colours.
        profitItem = new StockItemData();
        if (costPrice != 0) {
            profitItem.stockItem = NumConverter.divide(100.0f * (now - costPrice), costPrice, 2) + "%";
            if (now > costPrice) {
                profitItem.colorId = costItem.colorId = upColor;
            } else if (now < costPrice) {
                profitItem.colorId = costItem.colorId = downColor;
            } else {
                profitItem.colorId = costItem.colorId = textMainColor;
            }
        } else {
            profitItem.stockItem = "0";
        }
    }

}
