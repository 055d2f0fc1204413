/*
 * Forwards media-store change notifications to a ScreenShotListenerManager, delivered on the
 * Handler given at construction.
 */
package com.sellalia.utils

import android.database.ContentObserver
import android.net.Uri
import android.os.Handler

class MediaContentObserver : ContentObserver {

    /**
     * Stored by the three-argument constructor but not read anywhere in this class.
     */
    private var mContentUri: Uri? = null

    private var screenShotListenerManager: ScreenShotListenerManager? = null

    constructor(handler: Handler?) : super(handler) {

    }

    constructor(contentUri: Uri, handler: Handler?,screenShotListenerManager: ScreenShotListenerManager) : this(handler) {
        this.mContentUri=contentUri
        this.screenShotListenerManager = screenShotListenerManager
    }

    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        // With the one-argument constructor the manager stays null, so a change is ignored.
        screenShotListenerManager?.handleMediaContentChange()
    }

}
