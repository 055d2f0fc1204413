/*
 * Base presenter that ties event-bus registration and view binding to a lifecycle. When built with
 * a Lifecycle it observes it, so ON_CREATE registers with LiveEventBusUtils and ON_DESTROY clears
 * the view and unregisters. The view sits in a map under the key "view", and getView returns null
 * once it is cleared. dispatchEvent routes each bus event by type to one of five no-op handlers
 * for subclasses to override. It swaps arg1 and arg2 on the way and drops events while no view is
 * attached.
 */
package com.sellalia.common.basenew;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.liveeventbus.LiveEventBusInfo;
import com.sellalia.common.liveeventbus.LiveEventBusUtils;

import java.util.HashMap;
import java.util.Map;

/***
 * @Describe 一些提供的公用接口
 */
public abstract class BasePresenterNew<V> implements IPresenter<V> {
    /**
     * Set in bindLifecycle, so it is ready even when no lifecycle is passed.
     */
    public QlMobileApp app;
    protected final String tag = getClass().getSimpleName();
    /**
     * Holds at most one entry, key "view"; emptying it is what detaches the view.
     */
    private final Map<String, Object> viewMap = new HashMap<>();


    //辅助n构造函数生命周期
    protected BasePresenterNew(Lifecycle lifecycle) {
        // With a null lifecycle nothing observes creation or destruction, so attachView and
        // release must be called by hand.
        bindLifecycle(lifecycle);
    }

    private void bindLifecycle(Lifecycle lifecycle) {
        if (lifecycle != null) {
            lifecycle.addObserver(this);
        }
        app = QlMobileApp.getInstance();
    }

    /***
     * @Describe 获取view
     */
    public V getView() {
        //不为空
        if (!viewMap.isEmpty()) {
            // Unchecked cast: whatever setView stored is returned as V.
            return (V) viewMap.get("view");
        }
        return null;
    }

    public void registerBus() {
        LiveEventBusUtils.registerPresenter(this);
    }

    /***
     * @Describe 清空view并取消订阅
     */
    public void release() {
        // The view is cleared before unregistering, so an event that arrives in between finds no
        // view and is dropped by dispatchEvent.
        clearView();
        LiveEventBusUtils.unregisterPresenter(this);
    }

    /***
     * @Describe 停止刷新
     */
    public void unregisterBus() {
        //停止刷新
        LiveEventBusUtils.unregisterPresenter(this);
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        registerBus();
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        release();
    }

    /***
     * @Describe 设置view
     */
    public void setView(V v) {
        // A second call replaces the earlier view.
        viewMap.put("view", v);
    }

    /***
     * @Describe 绑定view层 以及初始化
     */
    public void attachView(V v) {
        // Also registers with the bus, which onCreate does as well when a lifecycle is bound.
        setView(v);
        registerBus();
    }

    /***
     * @Describe 清空
     */
    public void clearView() {
        if (!viewMap.isEmpty()) {
            viewMap.clear();
        }
    }

    /***
     * @Describe 对响应的进行分发
     */
    @Override
    public void dispatchEvent(LiveEventBusInfo multiEvent) {
        //根据type进行分发
        Object obj = multiEvent.obj;
        // The decoders put the child type in arg1 and the main type in arg2; the handlers take
        // the main type first.
        int arg2 = multiEvent.arg1;
        // Example: an event with arg1 = 3 and arg2 = 8 reaches a handler as arg1 = 8, arg2 = 3.
        int arg1 = multiEvent.arg2;
        // The event's pageId is passed on as the extra argument.
        int extra = multiEvent.pageId;
        //展示内容的
        int type = multiEvent.type;
        //多个项目分发
        int what = multiEvent.what;
        // Events that arrive with no view attached, such as after release, are dropped before any
        // handler runs.
        if (getView() == null) {
            return;
        }
        switch (type) {
            case 1:
                onAttestationEvent(what, arg1, arg2, extra, obj, multiEvent);
                break;
            case 2:
            // Types 2, 6 and 7 all go to onHqEvent. Any unlisted type is ignored.
            case 6:
            case 7:
                onHqEvent(what, arg1, arg2, extra, obj, multiEvent);
                break;
            case 3:
                onMessageEvent(what, arg1, arg2, extra, obj, multiEvent);
                break;
            case 4:
                onQqTradeEvent(what, arg1, arg2, extra, obj, multiEvent);
                break;
            case 5:
                onGpTradeEvent(what, arg1, arg2, extra, obj, multiEvent);
                break;
            default:
                break;
        }
    }

    /**
     * Each handler here is empty by default; a subclass overrides only the types it cares about
     * and gets the swapped args.
     */
    public void onGpTradeEvent(int what, int arg1, int arg2, int extra, Object obj, LiveEventBusInfo multiEvent) {
    }


    public void onHqEvent(int what, int arg1, int arg2, int extra, Object obj, LiveEventBusInfo multiEvent) {
    }

    public void onQqTradeEvent(int what, int arg1, int arg2, int extra, Object obj, LiveEventBusInfo multiEvent) {
    }

    public void onAttestationEvent(int what, int arg1, int arg2, int extra, Object obj, LiveEventBusInfo multiEvent) {
    }

    public void onMessageEvent(int what, int arg1, int arg2, int extra, Object obj, LiveEventBusInfo multiEvent) {
    }
}
