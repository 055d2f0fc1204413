/*
 * Holds one titled series of value entries, with values starting as an empty list.
 */
package com.sellalia.zhdc.ui.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * description：刀背数据实体类
 */
public class ZhdcBataBean {

    public String title;

    public List<ZhdcBataValueBean> values = new ArrayList<>();

    public ZhdcBataBean() {
        new ArrayList<>();
    }

}
