/*
 * Watches the media store for new images and shows a warning dialog about sensitive content when
 * the watched context's class passes ScreenShotUtil's name check. startListener creates and
 * registers the two MediaContentObserver instances, which call back into handleMediaContentChange.
 * isShowing keeps more than one warning from opening until the user confirms. stopListener
 * unregisters both observers.
 */
package com.sellalia.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import com.sellalia.common.app.IClickCallBack

class ScreenShotListenerManager private constructor(@field: SuppressLint("StaticFieldLeak")
                                                    private val context: Context) {

    /**
     * Set once a dialog is attempted and cleared only by the dialog's OK callback.
     */
    private var isShowing = false

    /**
     * The observers are bound to the main looper, so change callbacks and dialog creation run on
     * the UI thread.
     */
    private val mUiHandler = Handler(Looper.getMainLooper())

    /**
     * 内部存储器内容观察者
     */
    private lateinit var mInternalObserver: MediaContentObserver

    /**
     * 外部存储器内容观察者
     */
    private lateinit var mExternalObserver: MediaContentObserver

    private var dialogUtils: DialogUtils? = null


    /**
     * 处理媒体数据库的内容改变
     */
    fun handleMediaContentChange() {
        // Returns early when a warning is already up or the context's class name contains none of
        // the listed words.
        if (isShowing || !ScreenShotUtil.isScreenShotListenerClassName(context.javaClass)) return
        // Any older dialog that is still visible is closed before a new one replaces the
        // reference.
        dialogUtils?.let { if (it.isShowing) it.dismiss() }
        try {
            dialogUtils = DialogUtils(
                context, "提示",
                "此截图包含敏感信息,请您谨慎保存", null, true
            )
            dialogUtils?.let {
                it.setonClick(object : IClickCallBack {
                    override fun onClickOk() {
                        // Confirming re-arms the listener so the next image change can warn again.
                        isShowing = false
                    }

                    override fun onClickCancel() {
                    }
                })
                it.setCancelable(false)
                it.show()
            }
        } catch (exception: Exception) {
            L.e(exception.message)
            isShowing = false
        }
        isShowing = true
    }

    /**
     * 启动监听截屏
     */
    fun startListener() {
        // This must run before stopListener. Otherwise the lateinit fields are unset, and the
        // resulting exception is caught and logged there.
        mInternalObserver = MediaContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, mUiHandler, this)
        mExternalObserver = MediaContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, mUiHandler, this)
        context.contentResolver.registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, false, mInternalObserver)
        context.contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mExternalObserver)
    }

    /**
     * 停止监听截屏
     */
    fun stopListener() {
        try {
            context.contentResolver.unregisterContentObserver(mInternalObserver)
            context.contentResolver.unregisterContentObserver(mExternalObserver)
        } catch (exception: Exception) {
            L.e(exception.message)
        }
    }

    companion object {
        /**
         * 创建实例
         */
        fun creator(context: Context): ScreenShotListenerManager {
            // Each call builds a separate instance; no shared instance is kept.
            return ScreenShotListenerManager(context)
        }
    }
}
