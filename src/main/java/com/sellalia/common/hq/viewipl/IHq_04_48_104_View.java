/*
 * Callback pair that delivers TrendData on success, or an error message string.
 */
package com.sellalia.common.hq.viewipl;

import com.sellalia.common.bean.TrendData;

public interface IHq_04_48_104_View {
    void onTrendData(TrendData trendData);
    void onError(String errorMsg);
}
