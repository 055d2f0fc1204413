/*
 * Callback that delivers a QuanXiList tagged with the id of its request.
 */
package com.sellalia.common.hq.viewipl;

import com.sellalia.common.bean.QuanXiList;

public interface IHq16View {

    void onQuanXiList(QuanXiList quanXiList, int reqId);
}
