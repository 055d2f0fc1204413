/*
 * Declares the styling one text segment accepts: a foreground color and a click handler.
 */
package com.sellalia.utils

import android.view.View

interface DslSpanBuilder {
    /**
     * 设置前景色
     */
    fun setColor(color: Int)


    /**
     * 设置点击，可以设置是否用下划线
     */
    fun onClick(useUnderLine: Boolean = false, onClick: (view: View) -> Unit)

}
