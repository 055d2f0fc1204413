/*
 * Declares appending a text segment with an optional styling block run on DslSpanBuilder.
 */
package com.sellalia.utils

interface DslSpannableStringBuilder {
    fun addText(text: String, init: (DslSpanBuilder.() -> Unit)? = null)
}
