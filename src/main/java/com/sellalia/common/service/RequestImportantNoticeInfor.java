/*
 * Singleton whose start() launches the 145/16 and 145/29 requesters, each a singleton of its own
 * created with this instance's Context.
 */
package com.sellalia.common.service;

import android.content.Context;

public class RequestImportantNoticeInfor {
    private static RequestImportantNoticeInfor instance;
    private Context context;

    private RequestImportantNoticeInfor(Context context) {
        this.context = context;
    }

    public static RequestImportantNoticeInfor getInstance(Context mContext) {
        if (instance == null) {
            instance = new RequestImportantNoticeInfor(mContext);
        }
        return instance;
    }

    /**
     * Each call only sends a first request; the two chains then advance independently.
     */
    public void start() {
        RequestHq16Infor.getInstance(context).start();
        RequestHq29Infor.getInstance(context).start();
    }
}
