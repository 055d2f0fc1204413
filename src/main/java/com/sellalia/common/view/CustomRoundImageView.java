/*
 * Clips an image view to a rounded rectangle with four corner radii set from XML. initAttrs reads
 * one shared radius and four per-corner radii, and a corner left at 0 takes the shared radius.
 * onLayout stores the view size. onDraw builds a clip path from that size before the image draws,
 * and skips the clip when the radii do not fit the view.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.sellalia.R;

public class CustomRoundImageView extends AppCompatImageView {
    private int viewWidth = 0;
    private int viewHeight = 0;

    /**
     * The value 0 also means "not set", so a corner set to 0 in XML still takes all_radius.
     */
    private int defaultRadius = 0;
    private int radius = 0;
    private int leftTopRadius = 0;
    private int rightTopRadius = 0;
    private int rightBottomRadius = 0;
    private int leftBottomRadius = 0;

    public CustomRoundImageView(Context context) {
        this(context, null);
    }

    public CustomRoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // Dimensions are read as whole pixels, and a missing attribute yields defaultRadius.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Custom_Round_Image_View);
        radius = ta.getDimensionPixelOffset(R.styleable.Custom_Round_Image_View_all_radius, defaultRadius);
        leftTopRadius = ta.getDimensionPixelOffset(R.styleable.Custom_Round_Image_View_left_top_radius, defaultRadius);
        rightTopRadius = ta.getDimensionPixelOffset(R.styleable.Custom_Round_Image_View_right_top_radius, defaultRadius);
        rightBottomRadius = ta.getDimensionPixelOffset(R.styleable.Custom_Round_Image_View_right_bottom_radius, defaultRadius);
        leftBottomRadius = ta.getDimensionPixelOffset(R.styleable.Custom_Round_Image_View_left_bottom_radius, defaultRadius);

        // Example: all_radius 10 px with left_top_radius 4 px gives 4 px at the top left and 10 px
        // at the other three corners.
        if (defaultRadius == leftTopRadius) leftTopRadius = radius;
        if (defaultRadius == rightTopRadius) rightTopRadius = radius;
        if (defaultRadius == rightBottomRadius) rightBottomRadius = radius;
        if (defaultRadius == leftBottomRadius) leftBottomRadius = radius;

        // The TypedArray must be recycled after it is read.
        ta.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // corner4 is the width the widest left and right corners need, and corner5 the height the
        // tallest top and bottom corners need. For radii lt 20, rt 30, rb 10, lb 0, that is 20 +
        // 30 = 50 wide and 30 + 10 = 40 high. A smaller view skips the clip and draws square
        // corners.
        final int corner4 = Math.max(leftTopRadius, leftBottomRadius) + Math.max(rightTopRadius, rightBottomRadius);
        final int corner5 = Math.max(leftTopRadius, rightTopRadius) + Math.max(leftBottomRadius, rightBottomRadius);
        if (viewWidth >= corner4 && viewHeight >= corner5) {
            // Each quadTo uses the corner point as its control point, so the corners are quadratic
            // curves, not circular arcs.
            Path path = new Path();
            path.moveTo(leftTopRadius, 0);
            path.lineTo(viewWidth - rightTopRadius, 0);
            path.quadTo(viewWidth, 0, viewWidth, rightTopRadius);
            path.lineTo(viewWidth, viewHeight - rightBottomRadius);
            path.quadTo(viewWidth, viewHeight,
                    viewWidth - rightBottomRadius, viewHeight);
            path.lineTo(leftBottomRadius, viewHeight);
            path.quadTo(0, viewHeight, 0, viewHeight - leftBottomRadius);
            path.lineTo(0, leftTopRadius);
            path.quadTo(0, 0, leftTopRadius, 0);
            // The clip is applied before super.onDraw, so the image is drawn only inside the path.
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The size is cached for onDraw. Before the first layout the height is 0, so no clip is
        // applied while any corner is rounded.
        viewWidth = getWidth();
        viewHeight = getHeight();
    }
}
