/*
 * A text view that centers its text together with one left or right compound drawable by shifting
 * the canvas before the normal draw. onDraw uses the left drawable when there is one and otherwise
 * the right one. drawCenteredDrawable computes the shift from the measured text width, the
 * drawable width and the padding.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class DrawableCenterTextView extends AppCompatTextView {
    public DrawableCenterTextView(Context context) {
        super(context);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void drawCenteredDrawable(Drawable drawable, Canvas canvas) {
        // Measures the whole text as one line, so multi-line text counts at its full single-line
        // width.
        float textWidth = getPaint().measureText(getText().toString());
        int drawablePadding = getCompoundDrawablePadding();
        int drawableWidth = drawable.getIntrinsicWidth();

        // Example: text 80 px, drawable 24 px and padding 8 px make 112 px. In a 200 px view the
        // canvas shifts by (200 - 112) / 2 = 44 px, right for a left drawable and left for a right one.
        float bodyWidth = textWidth + drawableWidth + drawablePadding;

        float offset = (getWidth() - bodyWidth) / 2;
        // The right drawable is found by reference against slot 2. Content wider than the view
        // gives a negative offset and shifts the other way.
        canvas.translate(drawable == getCompoundDrawables()[2] ? -offset : offset, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            Drawable leftDrawable = drawables[0];
            if (leftDrawable != null) {
                drawCenteredDrawable(leftDrawable, canvas);
            }

            Drawable rightDrawable = drawables[2];
            // With both drawables present, only the left one sets the shift; a second call would
            // add another translation.
            if (rightDrawable != null && leftDrawable == null) {
                drawCenteredDrawable(rightDrawable, canvas);
            }
        }

        // The translation stays on the canvas, so super.onDraw draws the text and drawables in
        // their shifted positions.
        super.onDraw(canvas);
    }
}
