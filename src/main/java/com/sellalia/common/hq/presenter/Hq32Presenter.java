/*
 * Requests K-line data for one instrument and forwards command-32 responses to the view, using a
 * loading flag to hold back type-101 updates until a type-100 response for the pending request has
 * arrived.
 */
package com.sellalia.common.hq.presenter;

import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;

import com.sellalia.common.basenew.BasePresenterNew;
import com.sellalia.common.bean.KLineBean;
import com.sellalia.common.bean.KLineData;
import com.sellalia.common.hq.viewipl.IHq32View;
import com.sellalia.common.liveeventbus.LiveEventBusInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.netty.hq.IOptHqNetty;
import com.sellalia.utils.L;

/**
 * desc： 32 K线
 */
public class Hq32Presenter extends BasePresenterNew<IHq32View> {
    private static final String tag4 = Hq32Presenter.class.getSimpleName();
    /**
     * Set by requestKLine and cleared only by a type-100 KLineData event; while it is true,
     * type-101 events are dropped.
     */
    private boolean loading = false;

    public Hq32Presenter(IHq32View baseView, Lifecycle lifecycle) {
        super(lifecycle);
        setView(baseView);
    }

    /**
     * Does nothing when the bean or its code is missing, so the loading flag keeps its previous
     * value.
     */
    public void requestKLine(IOptHqNetty hqNetExt, KLineBean kLineBean, int offset) {
        if (kLineBean == null || TextUtils.isEmpty(kLineBean.code)) {
            return;
        }
        loading = true;
        HqNetProcess.requestKLine(hqNetExt, kLineBean, offset);
    }

    @Override
    public void onHqEvent(int type, int marketCode, int cmdString, int cmdBackString, Object object, LiveEventBusInfo eventInfo) {
        if (cmdString == 32) {
            L.i(tag4, "onEvent--->type:行情32--->[" + type + "," + cmdString + "]");
            switch (type) {
                case 100:      // 执行前必须判空
                    if (object instanceof KLineData) {
                        // Clearing the flag here reopens the type-101 path; the view gets false
                        // for this case and true for type 101.
                        loading = false;
                        if (getView() != null)
                            getView().onKLineData(false, (KLineData) object);
                    }
                    break;
                case 101:      // 执行前必须判空
                    if (object instanceof KLineData && !loading)
                        if (getView() != null)
                            getView().onKLineData(true, (KLineData) object);
                    break;
            }
        }
    }
}
