package com.sellalia.common.bean;

public class KDJ {
    /**
     * One point of the K, D and J lines.
     */
    public float m; //K值
    public float n; //D值
    public float p; //J值
}
