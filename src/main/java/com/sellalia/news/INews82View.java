/*
 * Callback through which the presenter delivers the text of one news item.
 */
package com.sellalia.news;

public interface INews82View {

    void showNewsContent(String sourceDesc);
}
