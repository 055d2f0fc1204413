/*
 * Draws the background grid for an intraday time chart: an upper grid four rows tall with dashed
 * lines, a framed lower band, and time labels between the two. onDraw first sizes the columns,
 * then computeLayout works out the row height and the vertical bands from the view size and
 * paddings. The draw helpers read those fields, so computeLayout must run before them. The
 * isWideSession and isShortSession flags switch to narrower columns and move the labels. After
 * drawing, plotRect, labelRect, midX and the static gridBottom and chartBottom give the layout to
 * other code; the static ones are shared by every instance and hold the values from the chart
 * drawn last.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.R;

public class TrendGridChart extends View {

	protected float fourRowHeight;
	protected float twoRowHeight;
	protected float rowHeight;
	/**
	 * Static, so a change affects every chart; a value of 8 makes drawVerticalLines skip the odd
	 * lines.
	 */
	public static int columnCount = 3;
	protected float columnWidth;
	public static float gridBottom;
	
	public float	leftPadding;
	protected float	rightPadding;
	protected float	topPadding;
	protected float	labelHeight;
	protected float	bottomPadding;

	public float textSize;
	/**
	 * Dashes and gaps of 5 units each with a phase of 1, shared by all dashed grid lines.
	 */
	private static final PathEffect dashEffect = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
	protected float timeAxisTop;
	public static float chartBottom;
	public Rect plotRect;
	public int viewWidth;

	protected Rect labelRect;
	public float midX;
	public boolean isShortSession;
	public boolean isWideSession;

	public TrendGridChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDimens(context);
	}

	public TrendGridChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDimens(context);
	}

	public TrendGridChart(Context context) {
		super(context);
		initDimens(context);
	}

	private void initDimens(Context context) {
		// These literal defaults are replaced by the resource dimensions below, except
		// bottomPadding, which stays 20.
		textSize = 22;
		topPadding = 20;
		labelHeight = 40;
		bottomPadding = 20;
		Resources resources = context.getResources();
		textSize = resources.getDimension(R.dimen.text_coordinate);
		topPadding = resources.getDimension(R.dimen.SPACE_10);
		labelHeight = resources.getDimension(R.dimen.SPACE_40);
		rightPadding = resources.getDimension(R.dimen.SPACE_5);
		leftPadding = resources.getDimension(R.dimen.SPACE_5);
		plotRect = new Rect();
		labelRect = new Rect();
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		viewWidth = getWidth();
		setBackgroundResource(android.R.color.transparent);
		int viewHeight = getHeight();
		int totalWidth = getWidth();

		if (isWideSession) {
			// computeLayout recomputes columnWidth and midX from the same width, so the drawing
			// uses its values, not the ones set here.
			columnWidth = (totalWidth - leftPadding - rightPadding) * 30 / 266;
		} else if (isShortSession) {
			columnWidth = (totalWidth - leftPadding - rightPadding) * 30 / 271;
		}
		else {
			columnWidth = (float) (totalWidth - leftPadding - rightPadding) / (columnCount + 1);
		}
		midX = leftPadding + columnWidth * 2;
		computeLayout(getWidth(), getHeight());

		drawGridFrame(canvas, viewWidth);

		drawFrame(canvas, viewWidth);
		drawVerticalLines(canvas, columnWidth);
		drawHorizontalLines(canvas, viewWidth, rowHeight);
		drawTimeLabels(canvas);
		// The rectangles are filled in after drawing and cut to whole pixels, for code that needs
		// the plot area and the label area.
		plotRect.left = (int) leftPadding;
		plotRect.right = (int) (viewWidth - rightPadding);
		plotRect.top = (int) topPadding;
		plotRect.bottom = (int) gridBottom;
		labelRect.left = (int) leftPadding;
		labelRect.right = (int) (viewWidth - rightPadding);
		labelRect.top = (int) timeAxisTop;
		labelRect.bottom = (int) chartBottom;
	}

	/**
	 * 布局计算
	 */
	private void computeLayout(int width, int height) {
		if (isWideSession) {
			// In session mode a column is 30/270 of the usable width, so nine columns fill it
			// exactly: a usable width of 810 gives 90 per column; 30/271 leaves a small remainder.
			columnWidth = (float) (width - leftPadding - rightPadding) * 30 / 270;
		} else if (isShortSession) {
			columnWidth = (float) (width - leftPadding - rightPadding) * 30 / 271;
		}
		else {
			// The default mode splits the width into columnCount + 1 columns; with the default of
			// 3 that makes four columns, so two columns reach halfway and midX is the centre of
			// the usable width.
			columnWidth = (float) (width - leftPadding - rightPadding) / (columnCount + 1);
		}
		midX = leftPadding + columnWidth * 2;
		// The height left after the paddings and the label band is split into six rows, four for
		// the upper grid and two for the lower band. Example: height 600, top 10, label 40, bottom
		// 20 gives rowHeight 88.3, gridBottom 364.3, timeAxisTop 404.3 and chartBottom 580, so the
		// lower band is about one pixel shorter than twoRowHeight.
		rowHeight = (height - topPadding - labelHeight - bottomPadding) / 6.0f;
		fourRowHeight = rowHeight * 4;
		twoRowHeight = rowHeight * 2;
		gridBottom = topPadding + 1 + fourRowHeight;
		timeAxisTop = gridBottom + labelHeight;
		chartBottom = height - bottomPadding;
	}

	private void drawFrame(Canvas canvas, int width) {
		Paint paint = new Paint();
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(2);
		float horizontalLineY = timeAxisTop;
		canvas.drawLine(leftPadding, horizontalLineY, width - rightPadding, horizontalLineY, paint);
		canvas.drawLine(leftPadding, timeAxisTop, leftPadding, chartBottom, paint);
		canvas.drawLine(width - rightPadding, chartBottom, width - rightPadding, timeAxisTop, paint);
		canvas.drawLine(width - rightPadding, chartBottom, leftPadding, chartBottom, paint);
	}

	private void drawGridFrame(Canvas canvas, int width) {
		Paint paint = new Paint();
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(2);
		float horizontalLineY = topPadding;
		canvas.drawLine(leftPadding, horizontalLineY, width - rightPadding, horizontalLineY, paint);
		canvas.drawLine(leftPadding, topPadding, leftPadding, gridBottom, paint);
		canvas.drawLine(width - rightPadding, gridBottom, width - rightPadding, topPadding, paint);
		canvas.drawLine(width - rightPadding, gridBottom, leftPadding, gridBottom, paint);
	}

	private void drawVerticalLines(Canvas canvas, float width) {
		Paint paint = new Paint();
		paint.setColor(Color.GRAY);
		paint.setStyle(Style.STROKE);
		paint.setAntiAlias(true);
		paint.setPathEffect(dashEffect);

		for (int i = 1; i <= columnCount; i++) {
			// With eight columns only the even lines are drawn, so a line falls at every second
			// column.
			if (columnCount == 8 && i % 2 == 1) {
				continue;
			}
			Path path = new Path();
			path.moveTo(leftPadding + i * width, topPadding);
			path.lineTo(leftPadding + i * width, gridBottom);
			canvas.drawPath(path, paint);
		}
	}
	
	private void drawHorizontalLines(Canvas canvas, int width, float height) {
		Paint paint = new Paint();
		paint.setColor(Color.GRAY);
		paint.setStyle(Style.STROKE);
		paint.setAntiAlias(true);
		paint.setPathEffect(dashEffect);
		for (int i = 1; i <= 3; i++) {
			// The middle line of the three lies two rows down, halfway through the four-row grid,
			// and is drawn thicker in the skin's main text colour as the zero axis.
			if (i == 2) {
				paint.setStrokeWidth(2);
				// 设置0轴对应颜色
				paint.setColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
			}
			else {
				paint.setStrokeWidth(1);
				paint.setColor(Color.GRAY);
			}
			Path path = new Path();
			// The lines are measured from topPadding without the extra pixel that is added to
			// gridBottom.
			path.moveTo(leftPadding, topPadding + i * height);
			path.lineTo(width - rightPadding, topPadding + i * height);
			canvas.drawPath(path, paint);
		}
	}

	private void drawTimeLabels(Canvas canvas) {
		String prefix = (isWideSession || isShortSession) ? "15:30" : "15:00";
		Paint paint = new Paint();
		paint.setColor(Color.GRAY);
		paint.setTextSize(textSize);
		paint.setAntiAlias(true);
		float left = leftPadding;
		// The baseline sits just under the grid: one tenth of the label band's spare height plus
		// one text size below gridBottom.
		float textY = gridBottom  + (labelHeight - this.measureTextHeight(paint))/10 + textSize;
		canvas.drawText("09:30", (float) (left + 1), textY, paint);
		// The midday label goes at column 4 of 9 in session mode and at column 2 of 4 otherwise,
		// moved left by a fifth of its width.
		left = (isWideSession || isShortSession) ? columnWidth * 4 : columnWidth * 2;
		canvas.drawText("11:30", left + leftPadding - measureTextWidth(paint, "11:30") / 5, textY, paint);
		// The closing label is right-aligned at the last column: columnWidth times 9 or 4 spans
		// about the usable width, so the text ends at the right padding.
		left = (isWideSession || isShortSession) ? columnWidth * 9 : columnWidth * 4;
		canvas.drawText(prefix, left + leftPadding - measureTextWidth(paint, prefix), textY, paint);
	}

	/**
	 * @desc 测试指定字符串的宽度
	 */
	public float measureTextWidth(Paint p, String text) {
		return p.measureText(text);
	}

	/**
	 * @desc 测量字体高度
	 */
	public float measureTextHeight(Paint p) {
		FontMetrics fm = p.getFontMetrics();
		// Full height from ascent to descent; ascent is negative, so the difference is positive.
		float fontHeight = fm.descent - fm.ascent;
		return fontHeight;
	}
}
