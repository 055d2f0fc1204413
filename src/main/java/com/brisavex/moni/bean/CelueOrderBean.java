/*
 * Holds the order legs parsed from strategy JSON; the list starts empty.
 */
package com.brisavex.moni.bean;

import java.util.LinkedList;
import java.util.List;

public class CelueOrderBean {
    public List<CelueOrderList> orderList = new LinkedList<>();

}
