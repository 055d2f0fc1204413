package com.sellalia.moni.bzj;

/**
 * 浮窗的表示层接口。
 */
public interface IBzjView {

    /**
     * 显示计算结果
     */
    void showPrice(String price);
}
