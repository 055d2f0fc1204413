/*
 * Single callback that receives a TrendData result when it is ready.
 */
package com.sellalia.common.hq.viewipl;

import com.sellalia.common.bean.TrendData;

public interface IHq33View {

    void onTrendData(TrendData trendData);
}
