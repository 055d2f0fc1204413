/*
 * Declares one callback with no arguments and no result, for click handling.
 */
package com.sellalia.utils

interface ButtonClickListener {
    fun onClick()
}
