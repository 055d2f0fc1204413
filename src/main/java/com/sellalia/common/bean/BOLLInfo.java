/*
 * Holds the three float line lists of a BOLL chart; each starts empty and is filled by callers.
 */
package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

public class BOLLInfo {
    public List<Float> mBollList = new ArrayList<>(); //线
    public List<Float> mUBollList = new ArrayList<>(); //线
    public List<Float> mDBollList = new ArrayList<>(); //线
}
