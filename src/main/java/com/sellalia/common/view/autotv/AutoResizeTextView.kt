/*
 * Shrinks a TextView's text to fit inside the view's padded bounds, trying whole pixel sizes from
 * the minimum up to just below the recorded maximum. Text and size changes, and most setters, call
 * autoResize, which records the available width and height and then calls fitTextSize.
 * searchTextSize binary-searches the sizes and asks sizeTester whether each candidate fits. The
 * tester measures a single line directly, or lays out several lines with StaticLayout and rejects
 * sizes that exceed maxLines or split a word. The result goes to super.setTextSize, because the
 * overridden setTextSize only records a new maximum.
 */
package com.sellalia.common.view.autotv

import android.annotation.TargetApi
import android.content.Context
import android.content.res.Resources
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.method.TransformationMethod
import android.util.AttributeSet
import android.util.TypedValue

import androidx.appcompat.widget.AppCompatTextView

class AutoResizeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /** Returns -1 when the text fits [availableSpace] at [size], 1 otherwise. */
    private fun interface SizeTester {
        fun fits(size: Int, availableSpace: RectF): Int
    }


    /**
     * Holds the padded width and height. autoResize sets right and bottom, while left and top stay
     * 0 to match the tester's bounds, which are offset to the origin.
     */
    private val availableRect = RectF()
    private var availableWidth: Int = 0
    private var lineSpacingAdd = 0f
    private var lineSpacingMult = 1.0f
    /**
     * Upper size bound in pixels. It is set from the initial textSize and from setTextSize, never
     * from the size fitTextSize applies.
     */
    private var maxTextSize: Float = 0f
    /**
     * A value of -1 means no line limit. A value of 1 switches the tester to single-line
     * measuring.
     */
    private var maxLines: Int = 0
    private var minTextSize: Float = 0f
    private var textPaint: TextPaint? = null
    /**
     * autoResize returns early until init has run, since the superclass constructor can call the
     * overridden setters first.
     */
    private var initialized = false

    private val sizeTester = object : SizeTester {
        private val tempBounds = RectF()

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        override fun fits(size: Int, availableSpace: RectF): Int {
            val paint = this@AutoResizeTextView.textPaint!!
            paint.textSize = size.toFloat()
            val transformationMethod: TransformationMethod? =
                this@AutoResizeTextView.transformationMethod
            val s = if (transformationMethod != null) {
                transformationMethod.getTransformation(text, this@AutoResizeTextView).toString()
            } else {
                text.toString()
            }

            // A single line has the font spacing as its height and the measured text as its width,
            // with no wrapping.
            if (this@AutoResizeTextView.maxLines == 1) {
                tempBounds.bottom = this@AutoResizeTextView.textPaint!!.fontSpacing
                tempBounds.right =
                    this@AutoResizeTextView.textPaint!!.measureText(s).toDouble().toFloat()
            } else {
                // API 23 and later use StaticLayout.Builder, older versions the constructor. Both
                // use the same width, spacing, alignment and padding.
                val layout = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    StaticLayout.Builder.obtain(
                        s,
                        0,
                        s.length,
                        this@AutoResizeTextView.textPaint!!,
                        this@AutoResizeTextView.availableWidth
                    ).setLineSpacing(
                        this@AutoResizeTextView.lineSpacingAdd,
                        this@AutoResizeTextView.lineSpacingMult
                    )
                        .setAlignment(Layout.Alignment.ALIGN_NORMAL)

                        .setIncludePad(true).build()
                } else {
                    StaticLayout(
                        s,
                        this@AutoResizeTextView.textPaint,
                        this@AutoResizeTextView.availableWidth,
                        Layout.Alignment.ALIGN_NORMAL,
                        this@AutoResizeTextView.lineSpacingMult,
                        this@AutoResizeTextView.lineSpacingAdd,
                        true
                    )
                }
                // For example, maxLines 2 and a layout of 3 lines returns 1, so the size is too
                // big.
                if (this@AutoResizeTextView.maxLines != -1 && layout.lineCount > this@AutoResizeTextView.maxLines) {
                    return 1
                }
                tempBounds.bottom = layout.height.toDouble().toFloat()
                val numLines = layout.lineCount
                var maxLineWidth = -1

                for (i in 0..<numLines) {
                    val end = layout.getLineEnd(i)
                    // Rejects a size whose wrap splits a word, i.e. a line not ending after a
                    // space, hyphen or newline. Skipping the last line keeps s[end] in range, and
                    // end > 0 guards s[end - 1].
                    if (i < numLines - 1 && end > 0 && s[end - 1] != '\n' && !this@AutoResizeTextView.isWordBreak(
                            s[end - 1],
                            s[end]
                        )
                    ) {
                        return 1
                    }
                    // Tracks the widest line, which becomes the width checked against
                    // availableSpace.
                    if (maxLineWidth < layout.getLineRight(i) - layout.getLineLeft(i)) {
                        maxLineWidth =
                            layout.getLineRight(i).toInt() - layout.getLineLeft(i)
                                .toInt()
                    }
                }
                tempBounds.right = maxLineWidth.toDouble().toFloat()
            }
            tempBounds.offsetTo(0.0f, 0.0f)
            // -1 means the measured width and height both lie within the available rectangle.
            return if (availableSpace.contains(tempBounds)) -1 else 1
        }
    }

    init {
        minTextSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            12.0f,
            this.resources.displayMetrics
        )
        // Starts from the text size given in XML or the style, in pixels.
        maxTextSize = textSize
        textPaint = TextPaint(paint)
        // A 0 here is treated as unlimited.
        if (maxLines == 0) {
            maxLines = -1
        }
        initialized = true
    }

    /**
     * Returns this class's own record, -1 when unlimited, rather than the superclass value.
     */
    override fun getMaxLines(): Int {
        return maxLines
    }

    private fun fitTextSize(targetWidth: Int) {
        // Calls super.setTextSize directly because the override would store the result as a new
        // maximum and resize again. targetWidth carries the minimum size as the search's lower
        // bound.
        super.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            searchTextSize(
                targetWidth,
                maxTextSize.toInt(),
                sizeTester,
                availableRect
            ).toDouble().toFloat()
        )
    }

    private fun autoResize() {
        if (!initialized) {
            return
        }

        val startSize = minTextSize.toInt()
        val heightLimit =
            this.measuredHeight - this.compoundPaddingBottom - this.compoundPaddingTop
        availableWidth =
            this.measuredWidth - this.compoundPaddingLeft - this.compoundPaddingRight
        // Before layout, measuredWidth is 0, so no size is chosen until a positive width exists.
        if (availableWidth <= 0) {
            return
        }
        // Takes a fresh copy of the view's paint so typeface and caps changes are picked up. Sizes
        // set on it by the tester then leave the view's paint untouched.
        textPaint = TextPaint(this.paint)
        availableRect.right = this.availableWidth.toFloat()
        availableRect.bottom = heightLimit.toFloat()
        fitTextSize(startSize)
    }

    override fun onSizeChanged(width: Int, height: Int, oldwidth: Int, oldheight: Int) {
        super.onSizeChanged(width, height, oldwidth, oldheight)
        // Only a real change of size triggers a new fit.
        if (width != oldwidth || height != oldheight) {
            autoResize()
        }
    }

    override fun onTextChanged(text: CharSequence, start: Int, before: Int, after: Int) {
        super.onTextChanged(text, start, before, after)
        autoResize()
    }

    override fun setAllCaps(allCaps: Boolean) {
        super.setAllCaps(allCaps)
        autoResize()
    }

    override fun setLineSpacing(add: Float, mult: Float) {
        super.setLineSpacing(add, mult)
        // Stored for the tester's StaticLayout. No refit is done here.
        lineSpacingMult = mult
        lineSpacingAdd = add
    }

    override fun setLines(lines: Int) {
        super.setLines(lines)
        maxLines = lines
        autoResize()
    }

    override fun setMaxLines(maxLines: Int) {
        super.setMaxLines(maxLines)
        this.maxLines = maxLines
        autoResize()
    }

    fun setMinTextSize(minTextSize: Float) {
        this.minTextSize = minTextSize
        autoResize()
    }

    override fun setSingleLine() {
        super.setSingleLine()
        maxLines = 1
        autoResize()
    }

    /**
     * A bare size is taken as sp, as in TextView.
     */
    override fun setTextSize(size: Float) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    }

    override fun setTextSize(unit: Int, size: Float) {
        val c = this.context
        val r = if (c == null) Resources.getSystem() else c.resources
        // For example, 20 sp with a scaled density of 2 gives a 40 px maximum, so autoResize
        // searches 12 sp worth of pixels up to 39.
        maxTextSize = TypedValue.applyDimension(unit, size, r.displayMetrics)
        autoResize()
    }

    override fun setTypeface(tf: Typeface?) {
        super.setTypeface(tf)
        autoResize()
    }

    /** Binary search over text sizes between [start] and [end] using [tester]. */
    private fun searchTextSize(
        start: Int,
        end: Int, tester: SizeTester, availableSpace: RectF
    ): Int {
        // Returns whatever was last written to lastPossible. Example: if sizes up to 30 fit, start
        // 12 and end 40 try 25 (fits, lastPossible 12), 32 (no, 31), 28 (fits, 26), 30 (fits, 29)
        // and 31 (no, 30), and then return 30.
        var suggestion: Int
        var lastPossible: Int = start
        var startSize = start
        // The search excludes end itself.
        var endSize = end - 1
        while (startSize <= endSize) {
            // Using ushr keeps the midpoint correct even if the sum of two non-negative ints
            // overflows.
            suggestion = (startSize + endSize).ushr(1)
            val temp = tester.fits(suggestion, availableSpace)
            if (temp < 0) {
                lastPossible = startSize
                startSize = suggestion + 1
            } else {
                if (temp <= 0) {
                    lastPossible = suggestion
                    break
                }
                endSize = suggestion - 1
                lastPossible = endSize
            }
        }
        return lastPossible
    }

    override fun setSingleLine(singleLine: Boolean) {
        super.setSingleLine(singleLine)
        // Turning single line off removes the line limit (-1).
        maxLines = if (singleLine) 1 else -1
        autoResize()
    }

    /**
     * Only the character before the break is tested, so a wrapped line must end in a space or
     * hyphen.
     */
    fun isWordBreak(startChar: Char, endChar: Char): Boolean {
        return (startChar == ' ' || startChar == '-')
    }

    companion object
}
