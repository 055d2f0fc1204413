package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * All ticks of a [145,14] reply, gathered over its packages, and the page id it answers.
 */
public class QQDetailList {
    public int pagerId;
    public List<QQDetailResponse> qqDetails = new ArrayList<>();
}
