/*
 * Reply holding a count, board type, flag, the stock items and a sha1 that CybSqlManager saves
 * after caching.
 */
package com.sellalia.common.kcbcyb;

import java.util.ArrayList;
import java.util.List;

public class KcbCybResp {
    public short resultCode;
    public int count;
    public int boardType;
    public byte flag;
    public List<KcbCybItem> items = new ArrayList<>();
    public String sha1;
}
