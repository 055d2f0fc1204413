/*
 * Callback that delivers KLineData together with a flag marking a refresh.
 */
package com.sellalia.common.hq.viewipl;

import com.sellalia.common.bean.KLineData;

public interface IHq32View {

    void onKLineData(boolean isRefresh, KLineData kLineData);
}
