package com.sellalia.common.bean;

/**
 * An information category (id, typeName, totalNum) or one information item (title, content,
 * date), as the [145,114] and [145,115] replies give them.
 */
public class InformationBean {
    public int id;
    public String typeName;
    public int totalNum;
    public String title;
    public String content;
    public String date;
}
