/*
 * Callback for news titles that also supplies the parameters for requesting them.
 */
package com.sellalia.news;

import java.util.List;

public interface INews81View {

    void showNewsTitles(List<NewsResponse> list);

    NewsTitleBean getTitleBean();
}
