/*
 * Adapts Android's TextWatcher to lambdas. Callers register handlers through the three
 * setter-style functions, and each override forwards its event to the matching handler.
 * Registering again replaces the earlier handler.
 */
package com.sellalia.utils

import android.text.Editable
import android.text.TextWatcher

class TextWatcherDslImpl : TextWatcher {
    /**
     * Stays null until the matching registration function runs.
     */
    private var afterTextChanged: ((s: Editable?) -> Unit)? = null
    private var beforeTextChanged: ((s: CharSequence?, start: Int, count: Int, after: Int) -> Unit)? = null
    private var onTextChanged: ((s: CharSequence?, start: Int, before: Int, count: Int) -> Unit)? = null

    fun afterTextChanged(method: (s: Editable?) -> Unit) {
        this.afterTextChanged = method
    }

    fun beforeTextChanged(method: (sequence: CharSequence?, start: Int, count: Int, after: Int) -> Unit) {
        this.beforeTextChanged = method
    }

    fun onTextChanged(method: (sequence: CharSequence?, start: Int, before: Int, count: Int) -> Unit) {
        this.onTextChanged = method
    }

    /**
     * If no handler is registered, the event does nothing instead of throwing.
     */
    override fun afterTextChanged(s: Editable?) {
        afterTextChanged?.invoke(s)
    }

    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
        beforeTextChanged?.invoke(sequence, start, count, after)
    }

    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
        onTextChanged?.invoke(sequence, start, before, count)
    }
}
