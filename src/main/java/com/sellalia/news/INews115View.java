/*
 * Callback through which the presenter delivers one page of information items.
 */
package com.sellalia.news;

import com.sellalia.common.bean.InformationBean;

import java.util.List;

public interface INews115View {
    void showInformationList(List<InformationBean> informationBraneItems);
}
