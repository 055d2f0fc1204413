/*
 * Base presenter that subscribes to the default EventBus and passes each ResponseEvent, on the
 * main thread, to two abstract handlers. There are two registration pairs: registerEventBus and
 * unregisterEventBus depend only on EventBus state, while registerOnce and unregisterOnce also
 * track a local flag.
 */
package com.sellalia.common.base;

import com.sellalia.utils.L;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BasePresenter {

    private boolean registered = false;
    private static final String logTag = BasePresenter.class.getSimpleName();

    public void unregisterEventBus() {
        try {
            // Unregisters without checking registration first; any exception is only logged.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    public void registerEventBus() {
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * EventBus的注册与反注册（多次调用没问题）
     */
    public void registerOnce() {
        try {
            // Both conditions must hold, so a presenter already registered through
            // registerEventBus is not registered again here, and the flag stays false.
            if (!EventBus.getDefault().isRegistered(this) && !registered) {
                EventBus.getDefault().register(this);
                registered = true;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    public void unregisterOnce() {
        try {
            // Also requires the flag, so it only undoes a registration made by registerOnce; one
            // made by registerEventBus is left in place.
            if (EventBus.getDefault().isRegistered(this) && registered) {
                EventBus.getDefault().unregister(this);
                registered = false;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * 网络请求或者其他返回对应事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ResponseEvent event) {
        int type = event.getType();
        int result = event.getResult();
        int arg2 = event.getArg2();
        Object obj = event.getObj();
        int arg1 = event.getArg1();
        L.i(logTag, "onEvent--->type:" + type + "--->[" + result + "," + arg2 + "]");
        // handleResponse always runs before handleResponseDetail, and both receive every event.
        handleResponse(type, result, arg2, obj);
        handleResponseDetail(type, result, arg1, arg2, obj);
    }

    public abstract void handleResponse(int type, int result, int arg2, Object obj);

    public abstract void handleResponseDetail(int type, int result, int arg1, int arg2, Object obj);
}
