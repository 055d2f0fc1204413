package com.sellalia.common.bean;

/**
 * Risk check reply shown by the risk check screen, and the answer it submits.
 */
public class MarkInfo {
    public String retinfo;
    public String retinfo_title;
    public String tworetinfo;
    public String riskmark;
    public String tipInfo;
    public String dictentryname;
    public String surveyscore;
    public String answer;
}
