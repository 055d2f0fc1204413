/*
 * Collects text segments into one SpannableStringBuilder and styles each segment only over its own
 * range. addText runs the block on a fresh DslSpanBuilderImpl, then sets click, no-underline and
 * color spans; build returns the same builder instance.
 */
package com.sellalia.utils

import android.text.SpannableStringBuilder
import android.text.Spanned

class DslSpannableStringBuilderImpl : DslSpannableStringBuilder {

    var lastIndex = 0

    private val builder = SpannableStringBuilder()

    var isClickable = false

    override fun addText(text: String, init: (DslSpanBuilder.() -> Unit)?) {

        //设置开始结束索引
        val start = lastIndex
        builder.append(text)
        // end is the segment length, not an offset: appending "ab" then "cde" gives ranges 0 to 2
        // and 2 to 5.
        val end = text.length
        lastIndex += end

        val spanBuilderImpl = DslSpanBuilderImpl()
        init?.invoke(spanBuilderImpl)

        //对这个Span进行设置
        spanBuilderImpl.onClickSpan?.let {
            builder.setSpan(it, start, lastIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            isClickable = true
        }

        // Segments with no onClick keep useUnderLine true, so they get no NoUnderlineSpan.
        if (spanBuilderImpl.useUnderLine.not()) {
            builder.setSpan(NoUnderlineSpan(), start, lastIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        spanBuilderImpl.foregroundColorSpan?.let {
            builder.setSpan(it, start, lastIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }


    fun build(): SpannableStringBuilder {
        return builder
    }
}
