/*
 * Records one segment's chosen color span and a clickable span that forwards taps to the lambda,
 * for the spannable builder to read afterwards.
 */
package com.sellalia.utils

import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View

class DslSpanBuilderImpl : DslSpanBuilder {

    var foregroundColorSpan: ForegroundColorSpan? = null

    var onClickSpan: ClickableSpan? = null

    /**
     * Stays true unless onClick runs; the interface default for onClick then makes it false.
     */
    var useUnderLine = true

    override fun setColor(color: Int) {
        foregroundColorSpan = ForegroundColorSpan(color)
    }

    override fun onClick(useUnderLine: Boolean, onClick: (view: View) -> Unit) {
        onClickSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                onClick.invoke(widget)
            }
        }
        this.useUnderLine = useUnderLine
    }
}
