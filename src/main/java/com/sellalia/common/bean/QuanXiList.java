/*
 * A page id plus a QuanXiInfo list, with helpers that delegate to it.
 */
package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

public class QuanXiList {
    public int pageId;
    public List<QuanXiInfo> qxDetails = new ArrayList<>();

    /**
     * Appends the other list's entries in order, sharing the same objects; returns false for null
     * or empty input. pageId is left untouched.
     */
    public boolean addAll(QuanXiList list) {
        if (list == null || list.size() == 0) return false;
        int len = list.size();
        for (int i = 0; i < len; i++) {
            QuanXiInfo info = list.get(i);
            qxDetails.add(info);
        }
        return true;
    }

    public void clear() {
        qxDetails.clear();
    }

    public QuanXiInfo get(int i) {
        return qxDetails.get(i);
    }

    public int size() {
        return qxDetails.size();
    }
}
