/*
 * Draws a span in the paint's link colour with the underline turned off.
 */
package com.sellalia.utils

import android.text.TextPaint
import android.text.style.UnderlineSpan

//去掉下划线
class NoUnderlineSpan : UnderlineSpan() {
    override fun updateDrawState(ds: TextPaint) {
        ds.color = ds.linkColor
        ds.isUnderlineText = false
    }
}
