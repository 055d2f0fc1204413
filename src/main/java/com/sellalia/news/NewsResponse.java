/*
 * Holds one headline row (title, date and code) filled by NewsPresenter.
 */
package com.sellalia.news;

public class NewsResponse {
    public String title;
    public String date;
    public String code;
}
