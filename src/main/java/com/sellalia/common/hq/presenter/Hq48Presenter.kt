/*
 * Sends a request built from a Hq48Bean over NettyManager's hqNet1 connection and hands the
 * matching reply to the attached IHq48View. Replies arrive through onHqEvent. An event reaches
 * view.onRep48Bean only when type is 145, arg1 is 48, what is 100 and obj is a Rep48Bean. Every
 * other event is ignored.
 */
package com.sellalia.common.hq.presenter

import androidx.lifecycle.Lifecycle

import com.sellalia.common.basenew.BasePresenterNew
import com.sellalia.common.bean.Hq48Bean
import com.sellalia.common.bean.Rep48Bean
import com.sellalia.common.hq.viewipl.IHq48View
import com.sellalia.common.liveeventbus.LiveEventBusInfo
import com.sellalia.common.net.HqNetProcess
import com.sellalia.common.net.netty.NettyManager

class Hq48Presenter : BasePresenterNew<IHq48View> {
    /**
     * Runs the lifecycle constructor first, then attaches the view that onHqEvent later calls.
     */
    constructor(view: IHq48View, lifecycle: Lifecycle?) : this(lifecycle) {
        attachView(view)
    }

    constructor(lifecycle: Lifecycle?) : super(lifecycle)

    fun sendHq48Request(bean: Hq48Bean) {
        HqNetProcess.requestHq48(NettyManager.getInstance().hqNet1, bean)
    }

    override fun onHqEvent(
        what: Int,
        type: Int,
        arg1: Int,
        arg2: Int,
        obj: Any?,
        info: LiveEventBusInfo?
    ) {
        when (type) {
            145 ->
                when (arg1) {
                    48 -> {
                        when (what) {
                            100 -> {
                                if (obj !is Rep48Bean) return
                                view.onRep48Bean(obj)
                            }
                        }
                    }
                }
        }
    }
}
