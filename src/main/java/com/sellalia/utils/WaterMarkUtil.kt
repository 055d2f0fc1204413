/*
 * Adds a centered FrameLayout that shows the given drawable over an activity's view tree.
 */
package com.sellalia.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.sellalia.R

object WaterMarkUtil {
    /**
     * @param rId 背景
     * @param rootGroup 添加到的view
     */
    @JvmStatic
    @SuppressLint("UseCompatLoadingForDrawables")
    fun setWaterMarkView(activity: Activity, rId: Int, rootGroup: ViewGroup?) {
        val screenWidth = ScreenUtils.getScreenWidth(activity)
        // When rootGroup is null the view is looked up by R.id.content, and if that lookup fails
        // nothing is added.
        val root_group = rootGroup ?: activity.findViewById<ViewGroup>(R.id.content)

        // A 1080-wide screen gives 720 × 540.
        val params =
            FrameLayout.LayoutParams((screenWidth / 1.5).toInt(), screenWidth / 2) //width height 背景图片大小
        params.gravity = Gravity.CENTER //中间
        val frameLayout = FrameLayout(activity)
        frameLayout.layoutParams = params
        frameLayout.background = activity.resources.getDrawable(rId)
        root_group?.addView(frameLayout) //最外层的节点上 添加水印。
    }
}
