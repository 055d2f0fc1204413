/*
 * Single callback that delivers a QQDetailList once it is available.
 */
package com.sellalia.common.hq.viewipl;

import com.sellalia.common.bean.QQDetailList;

public interface IHq14View {
    void onQQDetailList(QQDetailList qqDetailList);
}
