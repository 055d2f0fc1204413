/*
 * Runs a span-building block and sets its result as the TextView's text, turning on
 * LinkMovementMethod so click spans react to taps.
 */
@file:JvmName("DslUtilKt")

package com.sellalia.utils

import android.text.method.LinkMovementMethod
import android.widget.TextView

fun TextView.buildSpannableString(init: DslSpannableStringBuilder.() -> Unit) {
    val builder = DslSpannableStringBuilderImpl()
    init.invoke(builder)
    movementMethod = LinkMovementMethod.getInstance()
    text = builder.build()
}
