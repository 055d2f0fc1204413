/*
 * A Handler on the main looper that holds its activity through a WeakReference, so pending
 * messages do not keep the activity alive.
 */
package com.sellalia.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/** handler
 *
 */
public class MainHandler extends Handler {

	 private WeakReference<Activity> mParent;
	
	public MainHandler(Activity activity) {
		super(Looper.getMainLooper());
		mParent = new WeakReference<Activity>(activity);
	}
	
    @Override  
    public void handleMessage(final Message msg) {  
   	 Activity activity = mParent.get();
        // Messages that arrive after the activity has been collected are dropped.
        if (activity == null) {
        	return;
        }
        
    }  
}
