/*
 * Contract that lets a presenter observe a screen's lifecycle: the annotations map the ON_CREATE
 * and ON_DESTROY events to the matching methods, which receive the owner. dispatchEvent is the
 * single entry point for incoming bus events.
 */
package com.sellalia.common.basenew;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.sellalia.common.liveeventbus.LiveEventBusInfo;

/**
 * describe:Presenter基类接口，各Presenter根据需求集成
 * <p>
 *
 * @param <V> View基类接口
 */

public interface IPresenter<V> extends LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void onCreate(LifecycleOwner owner);

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy(LifecycleOwner owner);
    /***
     * @describe总派发
     */
    void dispatchEvent(LiveEventBusInfo multiEvent);
}
