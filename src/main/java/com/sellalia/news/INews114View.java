/*
 * Callback through which the presenter delivers the list of information types.
 */
package com.sellalia.news;

import com.sellalia.common.bean.InformationBean;

import java.util.List;

public interface INews114View {
    void showInformationTypes(List<InformationBean> informationBeans);
}
