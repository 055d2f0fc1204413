package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * K-line reply ([145,32]): the bars, the start and newest times, and the page id it answers.
 * Also stored as JSON by the K-line views.
 */
public class KLineData {
    public List<KLineInfo> mKLineInfos = new ArrayList<>();
    public int startTime;
    public int newTime;
    public int pagerId;
}
