/*
 * Pre-status reply that holds a result code and a list of Hq0481Bean entries.
 */
package com.sellalia.common.kcbcyb;

import com.sellalia.common.bean.Hq0481Bean;

import java.util.ArrayList;
import java.util.List;

public class CybPreResp {
    public short resultCode;
    /**
     * Starts as an empty list, so loops over items see no null unless the field is reassigned.
     */
    public List<Hq0481Bean> items = new ArrayList<>();
}
