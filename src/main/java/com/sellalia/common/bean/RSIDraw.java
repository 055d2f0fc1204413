/*
 * Three RSI lists sharing one min and max range, both starting at zero.
 */
package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

public class RSIDraw {
    public float maxValue = 0;
    public float minValue = 0;
    public List<RSI> RSI6List = new ArrayList<>();
    public List<RSI> RSI12List = new ArrayList<>();
    public List<RSI> RSI24List = new ArrayList<>();

}
